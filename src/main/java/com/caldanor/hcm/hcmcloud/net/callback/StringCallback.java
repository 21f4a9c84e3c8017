/*
 * Callback whose result is the entire response body read as one String on the background thread.
 */
package com.caldanor.hcm.hcmcloud.net.callback;

import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws IOException {
        return response.body().string();
    }
}
