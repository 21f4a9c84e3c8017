/*
 * Full-screen launch page. On create it stores false for any missing settings flags, starts the
 * update check against the app_check_update_server_url resource, and starts push work with the
 * api_key from PushUtils.getMetaValue. After three seconds it opens MainActivity and finishes. The
 * delay runs through a static Handler that holds the activity only weakly, and onDestroy removes
 * its pending messages so the switch does not fire after the splash is gone.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.update.UpdateChecker;
import com.caldanor.hcm.hcmcloud.utils.PushUtils;
import com.caldanor.hcm.hcmcloud.utils.SPUtils;

import java.lang.ref.WeakReference;

/**
 * 启动页
 */
public class SplashActivity extends FragmentActivity {

    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initSetting();
        UpdateChecker.checkForDialog(this, getResources().getString(R.string.app_check_update_server_url));
        PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(this, "api_key"));
    }

    private void initSetting() {
        // Stores one flag per entry of the settings array, keyed by the settings_item_prefix
        // resource plus the index; e.g. three entries give prefix0, prefix1 and prefix2. Values
        // already stored are kept.
        String[] settings = getResources().getStringArray(R.array.settings);
        for (int i = 0; i < settings.length; i++) {
            String setting = getResources().getString(R.string.settings_item_prefix) + i;
            if(!SPUtils.contains(this, setting)) {
                SPUtils.put(this, setting, false);
            }
        }
        // This delayed message is the only trigger for leaving the splash, and its contents are
        // ignored.
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }


    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    static class MyHandler extends Handler {
        private WeakReference<SplashActivity> mActivity;

        public MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mActivity.get();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(activity, MainActivity.class);
            // NEW_TASK starts MainActivity from the activity held by the weak reference, just
            // before the splash finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
