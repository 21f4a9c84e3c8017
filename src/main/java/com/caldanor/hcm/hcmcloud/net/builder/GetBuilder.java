/*
 * Builds a GET request with chained setters that store url, tag, query parameters and headers in
 * OkHttpRequestBuilder fields. build then turns them into an OkHttp Request wrapped in a
 * RequestCall. Parameters are URL-encoded and appended to the URL as a query string, and headers
 * are added one entry at a time.
 */
package com.caldanor.hcm.hcmcloud.net.builder;

import com.caldanor.hcm.hcmcloud.net.request.RequestCall;
import com.caldanor.hcm.hcmcloud.net.utils.Exceptions;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET 请求：参数拼接到 URL 的查询串中
 */
public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        // Replaces any earlier map, including entries from addParams. The given map is kept as is,
        // so later addParams calls write into it.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            // LinkedHashMap keeps insertion order, so parameters appear in the query in the order
            // they were added.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        if (url == null) {
            // A missing url is reported through Exceptions.illegalArgument before any OkHttp
            // request is built.
            Exceptions.illegalArgument("url can not be null.");
        }
        Request.Builder builder = new Request.Builder().url(appendParams(url, params)).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Each map key appears once, so each header name is added once per build.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return new RequestCall(builder.build());
    }

    private static String appendParams(String url, Map<String, String> params) {
        // Null or empty params leave the URL unchanged, with no trailing "?".
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Uses "&" when the URL already has a query. Example: "a?x=1" with {k: "v w"} becomes
        // "a?x=1&k=v+w", because URLEncoder turns a space into "+".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        // Drops the trailing "&" left by the loop.
        return sb.substring(0, sb.length() - 1);
    }
}
