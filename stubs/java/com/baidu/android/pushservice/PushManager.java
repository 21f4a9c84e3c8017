// Stand-in for the Baidu push SDK: the push server can't be had, so starting only logs.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey);
    }
}
