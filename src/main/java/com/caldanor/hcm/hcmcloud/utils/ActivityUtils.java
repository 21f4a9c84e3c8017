/*
 * Starts a target Activity by explicit class, optionally carrying a bundle's extras. The Context
 * passed in must be an Activity, because both methods cast it before starting.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtils {

    /**
     * 跳转到指定Activity
     *
     * @param class_2go
     * 要跳转到的Activity的类
     */
    public static void gotoActivity(Context context, Class<?> class_2go) {
        Intent intent = new Intent();

        intent.setClass(context, class_2go);
        ((Activity) context).startActivity(intent);
    }

    public static void gotoActivity(Context context, Class<?> class_2go, Bundle bundle) {
        Intent intent = new Intent();

        intent.setClass(context, class_2go);
        // A null bundle still starts the target, just with no extras.
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivity(intent);
    }
}
