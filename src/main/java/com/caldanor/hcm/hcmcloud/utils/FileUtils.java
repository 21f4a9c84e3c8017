/*
 * Filename helpers: one splits on the last dot, the other takes the last path segment of a URL.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.net.Uri;

/**
 * 文件名工具类
 */
public class FileUtils {

    /**
     * 文件扩展名，如 "a.apk" 的 "apk"
     */
    public static String getFileExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A name with no dot, or ending in a dot as in "a.", gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * URL 路径的最后一段
     */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
