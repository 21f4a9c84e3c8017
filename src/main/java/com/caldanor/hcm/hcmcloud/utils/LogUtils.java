/*
 * Logging wrapper with a single tag. closeOutputLog silences all output for the rest of the
 * process, and nothing turns it back on.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.util.Log;

/**
 * 日志工具类：closeOutputLog 之后不再输出
 */
public class LogUtils {
    private static final String TAG = "hcmcloud";
    private static boolean isOutput = true;

    public static void closeOutputLog() {
        isOutput = false;
    }

    public static void e(String msg) {
        if (isOutput) Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        if (isOutput) Log.e(TAG, msg, tr);
    }

    public static void i(String msg) {
        if (isOutput) Log.i(TAG, msg);
    }
}
