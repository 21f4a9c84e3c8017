/*
 * Process-wide list of live activities that BaseActivity adds to on create and removes from on
 * destroy, so AppExit can finish every open page.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的 Activity 栈：退出应用时全部关闭
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void AppExit(Context context) {
        // Iterates over a copy, so the stack may change while pages finish.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Emptied at once instead of waiting for each page's onDestroy.
        activityStack.clear();
    }
}
