/*
 * Runs one prepared OkHttp Request asynchronously on the shared client and reports the outcome to
 * a Callback on the main thread. onBefore is posted first, and then the call is enqueued. When the
 * call completes, the response is parsed on OkHttp's thread. deliver then posts onResponse or
 * onError, followed by onAfter.
 */
package com.caldanor.hcm.hcmcloud.net.request;

import android.os.Handler;
import android.os.Looper;

import com.caldanor.hcm.hcmcloud.net.OkHttpUtils;
import com.caldanor.hcm.hcmcloud.net.callback.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 一次请求：在共用的 OkHttpClient 上排队执行，回调（parseNetworkResponse 除外）回到主线程
 */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler delivery = new Handler(Looper.getMainLooper());
        // Posted before enqueue, so onBefore runs on the main thread ahead of any result, which is
        // posted to the same looper later.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
            }
        });
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(delivery, callback, null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx code becomes an error without parsing the body; for example, 404
                    // yields "request failed, response code 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    deliver(delivery, callback, callback.parseNetworkResponse(response), null);
                } catch (Exception e) {
                    // Exceptions from parseNetworkResponse land here too, so they end in onError.
                    deliver(delivery, callback, null, e);
                }
            }
        });
    }

    private <T> void deliver(Handler delivery, final Callback<T> callback, final T result, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    callback.onError(request, e);
                } else {
                    callback.onResponse(result);
                }
                // onAfter runs after either outcome.
                callback.onAfter();
            }
        });
    }
}
