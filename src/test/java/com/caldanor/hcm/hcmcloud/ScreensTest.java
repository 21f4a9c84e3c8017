/*
 * Checks the secondary screens. The main menu opens settings, feedback and about, each with its
 * title and an Up arrow that closes it. Settings lists three switches backed by the SPUtils keys
 * settings_item_0 to settings_item_2. About shows the version name. MessageActivity lays out a
 * pushed message by its template type and, when tapped, opens the message's URL in MainActivity.
 */
package com.caldanor.hcm.hcmcloud;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.hcm.hcmcloud.activity.AboutActivity;
import com.caldanor.hcm.hcmcloud.activity.FeedbackActivity;
import com.caldanor.hcm.hcmcloud.activity.MainActivity;
import com.caldanor.hcm.hcmcloud.activity.MessageActivity;
import com.caldanor.hcm.hcmcloud.activity.SettingsActivity;
import com.caldanor.hcm.hcmcloud.utils.SPUtils;
import com.sevenheaven.iosswitch.ShSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void menuOpensEachScreenWithTitleAndUpArrow() {
        MainActivity main = TestSupport.startMain();
        // The three arrays run in parallel: menu item i must open screens[i] with the title
        // titles[i].
        int[] items = {R.id.menu_settings, R.id.menu_feedback, R.id.menu_about};
        Class<?>[] screens = {SettingsActivity.class, FeedbackActivity.class, AboutActivity.class};
        String[] titles = {"设置", "问题反馈", "关于"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // asSubclass narrows the Class so buildActivity accepts it. The cast to
            // AppCompatActivity is needed to read the support action bar.
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertEquals(titles[i], screen.getTitle());
            // Checks the DISPLAY_HOME_AS_UP bit in the display options bitmask, so other option
            // bits do not affect the result.
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // android.R.id.home is the Up arrow's menu item; choosing it must finish the screen.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void settingsShowAndStoreEachSwitch() {
        // Seeded before the activity starts, so row 1 starts switched on.
        SPUtils.put(RuntimeEnvironment.getApplication(), "settings_item_1", true);
        ListView list = (ListView) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.lv_settings);
        // There are three rows, one per settings_item key, indexed by list position.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("声音提醒", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_settings_item)).getText());
        assertTrue(settingSwitch(list, 1).isOn());
        ShSwitchView first = settingSwitch(list, 0);
        assertFalse(first.isOn());
        // A click toggles the switch and writes its new state to the preference straight away.
        first.performClick();
        assertEquals(true, SPUtils.get(RuntimeEnvironment.getApplication(), "settings_item_0", false));
        // A newly built activity reads the stored state back, which shows the change persisted.
        list = (ListView) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.lv_settings);
        assertTrue(settingSwitch(list, 0).isOn());
    }

    /**
     * Builds a new row view from the adapter, so the switch reflects the stored value at that
     * moment.
     */
    private static ShSwitchView settingSwitch(ListView list, int position) {
        return (ShSwitchView) list.getAdapter().getView(position, null, list).findViewById(R.id.swv_settings_item);
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void pushedMessageShowsItsTemplateAndOpensItsUrl() {
        // The extras carry a pushed message: "type" selects the template and the rest fill its
        // fields.
        Intent intent = new Intent().putExtra("type", "1").putExtra("title", "审批").putExtra("send_date", "2026-12-16")
                .putExtra("first", "您有新的审批").putExtra("keyword1", "请假").putExtra("keyword2", "张三")
                .putExtra("remark", "请尽快处理").putExtra("url", "http://localhost:18080/approve.html");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        int[] ids = {R.id.tv_title, R.id.tv_send_date, R.id.tv_first, R.id.tv_keyword1, R.id.tv_keyword2, R.id.tv_remark};
        String[] texts = {"审批", "2026-12-16", "您有新的审批", "请假", "张三", "请尽快处理"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) message.findViewById(ids[i])).getText().toString());
        }
        // The type 1 template has no keyword3 view at all.
        assertNull(message.findViewById(R.id.tv_keyword3));
        // Tapping the message body opens its url in MainActivity and finishes the message screen.
        message.findViewById(R.id.vg_msgbody).performClick();
        Intent open = shadowOf(message).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://localhost:18080/approve.html", open.getStringExtra("url"));
        assertTrue(message.isFinishing());

        // The same intent with type 2 and a keyword3 extra selects the template that has a third
        // keyword.
        intent.putExtra("type", "2").putExtra("keyword3", "三天");
        message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("三天", ((TextView) message.findViewById(R.id.tv_keyword3)).getText().toString());
    }
}
