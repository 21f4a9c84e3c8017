/*
 * Returns the app's cache directory, preferring external storage and falling back to internal
 * cache when getExternalCacheDir gives null.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.content.Context;

import java.io.File;

/**
 * 存储目录工具类
 */
public class StorageUtils {

    /**
     * 外部缓存目录，没有时用内部缓存目录
     */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
