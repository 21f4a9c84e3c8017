/*
 * Entry point for HTTP: one static OkHttpClient shared by every RequestCall, plus a factory for
 * GET builders.
 */
package com.caldanor.hcm.hcmcloud.net;

import com.caldanor.hcm.hcmcloud.net.builder.GetBuilder;
import com.squareup.okhttp.OkHttpClient;

/**
 * 网络请求入口：所有请求共用一个 OkHttpClient
 */
public class OkHttpUtils {
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        // Returns a new builder each time, so no url, params or headers carry over between
        // requests.
        return new GetBuilder();
    }
}
