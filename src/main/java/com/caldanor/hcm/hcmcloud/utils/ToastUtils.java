/*
 * Shows short or long toasts, either with the caller's context or with the application context
 * from HcmApplication, so callers without a context can still show a message.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.content.Context;
import android.widget.Toast;

import com.caldanor.hcm.hcmcloud.HcmApplication;

/**
 * Toast消息提示类
 */
public class ToastUtils {
    /**
     * 短时间显示Toast
     *
     * @param context
     *            程序Context
     * @param info
     *            显示的信息
     */
    public static void showMessage(Context context, String info) {

        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }


    /**
     * 短时间显示Toast
     *
     * @param info
     *            显示的信息
     */
    public static void showMessage(String info) {

        // Toast.makeText needs a thread with a Looper, which is why JSHandler calls the long form
        // from runOnUiThread.
        Toast.makeText(HcmApplication.getContext(), info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     * @param context
     * @param info
     */
    public static void showMessageLongTime(Context context, String info) {
        // LENGTH_LONG keeps the message up longer than the short variants, for warnings the user
        // must act on.
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * 长时间显示Toast
     * @param info
     */
    public static void showMessageLongTime(String info) {
        Toast.makeText(HcmApplication.getContext(), info, Toast.LENGTH_LONG).show();
    }
}
