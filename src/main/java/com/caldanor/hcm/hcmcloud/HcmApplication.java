/*
 * Process-wide application object: on start it clears the shared initedJs flag, keeps the
 * application context in a static field for code that has no Context of its own, and turns off log
 * output.
 */
package com.caldanor.hcm.hcmcloud;

import android.app.Application;
import android.content.Context;

import com.caldanor.hcm.hcmcloud.utils.LogUtils;

public class HcmApplication extends Application {

    /**
     * 是否已经初始化了js
     */
    public static boolean initedJs = false;

    private static Context context;

    public void onCreate() {
        super.onCreate();
        LogUtils.e("application初始化");
        initedJs = false;
        context = getApplicationContext();
        LogUtils.closeOutputLog();
    }

    public static Context getContext() {
        return context;
    }

}
