/*
 * Abstract builder for one HTTP request. Subclasses keep the url, tag, headers and params in the
 * protected fields, and each setter returns an OkHttpRequestBuilder so calls can chain. build then
 * turns the collected values into a RequestCall, as in get().url(...).build().execute(callback).
 */
package com.caldanor.hcm.hcmcloud.net.builder;

import com.caldanor.hcm.hcmcloud.net.request.RequestCall;

import java.util.Map;

/**
 * 封装了所有构造 Request 用到的参数的抽象类
 */
public abstract class OkHttpRequestBuilder {
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    /**
     * 接收 url 参数的类型是 String
     */
    protected String url;

    public abstract OkHttpRequestBuilder url(String url);

    public abstract OkHttpRequestBuilder tag(Object tag);

    public abstract OkHttpRequestBuilder params(Map<String, String> params);

    public abstract OkHttpRequestBuilder addParams(String key, String val);

    public abstract OkHttpRequestBuilder headers(Map<String, String> headers);

    public abstract OkHttpRequestBuilder addHeader(String key, String val);

    public abstract RequestCall build();
}
