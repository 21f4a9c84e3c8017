/*
 * Launches SplashActivity under Robolectric, advances the main looper three seconds so its
 * hand-over runs, then builds MainActivity from the intent it started and prints each screen and
 * the URL its web view loaded.
 */
package com.caldanor.hcm.hcmcloud;

import android.content.Intent;

import com.caldanor.hcm.hcmcloud.activity.MainActivity;
import com.caldanor.hcm.hcmcloud.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its host would, under Robolectric (see the README); not a test, so the suite skips it. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("shown: SplashActivity");
        // Runs the main-looper tasks due within 3 s. Without it no activity has been started yet,
        // getNextStartedActivity returns null and the next line throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("after 3 s, SplashActivity hands over to " + next.getComponent().getShortClassName());
        // Passing the captured intent lets MainActivity see whatever extras the splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("shown: MainActivity, its web view loaded " + TestSupport.lastUrl(main));
    }
}
