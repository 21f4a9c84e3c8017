/*
 * Reads the app's own version code and version name from the package manager through the
 * application context, and holds shared key strings and a mutable login-person id.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.caldanor.hcm.hcmcloud.HcmApplication;

public class SystemConfig {

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode() {
        // Stays -1 if the package lookup fails, since the exception is swallowed.
        int versionCode = -1;
        try {
            PackageManager pm = HcmApplication.getContext().getPackageManager();
            // GET_CONFIGURATIONS is passed as the flag, but only the version fields are read.
            PackageInfo pinfo = pm.getPackageInfo(HcmApplication.getContext().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 返回当前程序版本名
     */
    public static String getVersionName() {
        // Stays an empty string if the package lookup fails.
        String versionName = "";
        try {
            PackageManager pm = HcmApplication.getContext().getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(HcmApplication.getContext().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    // 登录人员ID
    public static String LOGIN_PERSON_ID = "";
    // apk 版本号
    public static final String APK_VERSION_CODE = "versionCode";
    // apk 更新内容
    public static final String APK_UPDATE_CONTENT = "updateMessage";

    /**
     * Key names for passing download parameters, not the values themselves.
     */
    public static class Download {
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String NOTIFICATION_TITLE = "notificationTitle";
        public static final String DOWNLOAD_FILE_NAME = "downloadFileName";
        public static final String DOWNLOAD_FILE_DIR = "downloadFileDir";
        public static final String DOWNLOAD_MIMETYPE = "downloadMimeType";
        public static final String NOTIFICATION_ICON = "notificationIcon";
    }

}
