/*
 * Checks the launch path. SplashActivity seeds default settings and, within three seconds, hands
 * over to MainActivity. MainActivity's WebView loads the local index page unless a "url" extra
 * names another page. The test also covers the back key in MainActivity: it goes back in the page
 * while it can, then needs two presses to exit, and exiting also finishes the other open
 * activities.
 */
package com.caldanor.hcm.hcmcloud;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.caldanor.hcm.hcmcloud.activity.AboutActivity;
import com.caldanor.hcm.hcmcloud.activity.MainActivity;
import com.caldanor.hcm.hcmcloud.activity.SplashActivity;
import com.caldanor.hcm.hcmcloud.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashStoresSettingsAndHandsOverToMain() {
        // A value stored before the splash survives it, so only missing keys get their defaults:
        // keys 0 and 2 become false while 1 stays true.
        SPUtils.put(RuntimeEnvironment.getApplication(), "settings_item_1", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(false, SPUtils.get(splash, "settings_item_0", true));
        assertEquals(true, SPUtils.get(splash, "settings_item_1", false));
        assertEquals(false, SPUtils.get(splash, "settings_item_2", true));
        // Moves the clock three seconds forward so the delayed hand-over runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        WebView inner = TestSupport.inner(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        assertEquals("http://localhost:18080/index.html", shadowOf(inner).getLastLoadedUrl());
        // The app appends "hcmcloud/1.0" to the WebView's user agent string.
        assertTrue(inner.getSettings().getUserAgentString().endsWith("hcmcloud/1.0"));
        // A "url" extra replaces the default index page.
        Intent withUrl = new Intent().putExtra("url", "http://localhost:18080/other.html");
        inner = TestSupport.inner(Robolectric.buildActivity(MainActivity.class, withUrl).setup().get());
        assertEquals("http://localhost:18080/other.html", shadowOf(inner).getLastLoadedUrl());
    }

    @Test
    public void leavingSplashEarlyStartsNothing() {
        // Destroying the splash before the delay fires must cancel the pending hand-over.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInThePageThenExitsOnASecondPress() {
        // Another activity is opened first to show that exiting finishes every activity, not only
        // MainActivity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MainActivity main = TestSupport.startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(TestSupport.inner(main)).setCanGoBack(true);
        // While the page has history, back calls goBack once and keeps the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(TestSupport.inner(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());

        shadowOf(TestSupport.inner(main)).setCanGoBack(false);
        // With no page history, the first press only shows a toast telling the user to press again
        // to exit.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // An immediate second press finishes MainActivity and also the AboutActivity opened
        // earlier.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }
}
