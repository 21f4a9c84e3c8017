/*
 * Reports connectivity from the active network. One method gives a plain connected check for any
 * context. The other gives a network type label based on the application context, grouping mobile
 * subtypes into 2g, 3g and 4g. Both read ConnectivityManager.getActiveNetworkInfo, so they
 * describe the network the system currently uses.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.caldanor.hcm.hcmcloud.HcmApplication;

/**
 * 网络状态工具类
 */
public class NetWorkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean IsNetWorkEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型：wifi、2g、3g、4g、mobile 或 none
     */
    public static String getCurrentNetworkType() {
        NetworkInfo info = activeNetwork(HcmApplication.getContext());
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, is also reported
        // as "none".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "none";
        }
        // Mobile subtypes are grouped by generation; for example, HSPA gives "3g" and LTE gives
        // "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            default:
                // Any unlisted mobile subtype, including unknown ones, gives "mobile".
                return "mobile";
        }
    }
}
