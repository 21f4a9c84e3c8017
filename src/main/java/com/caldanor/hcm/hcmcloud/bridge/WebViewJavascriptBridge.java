/*
 * Contract for sending string data over the bridge, with or without a reply callback.
 */
package com.caldanor.hcm.hcmcloud.bridge;

/**
 * WebViewJavascriptBridge 主要定义了两个接口方法，以便自定义回调函数或者使用默认回调。
 */
public interface WebViewJavascriptBridge {
    void send(String data);

    void send(String data, CallBackFunction responseCallback);
}
