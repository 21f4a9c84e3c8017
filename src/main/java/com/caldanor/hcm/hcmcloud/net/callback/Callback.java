/*
 * Base for request callbacks run by RequestCall. onBefore runs first, then parseNetworkResponse on
 * OkHttp's background thread. onResponse with the parsed value, or onError, follows on the main
 * thread, and onAfter runs last.
 */
package com.caldanor.hcm.hcmcloud.net.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 请求回调：parseNetworkResponse 在后台线程，其余在主线程
 */
public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /**
     * @param progress 0 到 1
     */
    public void inProgress(float progress) {
    }

    /**
     * Any exception thrown here is sent to onError instead of onResponse.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
