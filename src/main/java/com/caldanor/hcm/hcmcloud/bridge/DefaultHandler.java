/*
 * Fallback handler that always replies with a fixed string, so a page callback still runs when no
 * named handler matched.
 */
package com.caldanor.hcm.hcmcloud.bridge;

/**
 * 页面消息没有指定 handler 时的默认处理：回复页面，让页面的回调得以执行
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
