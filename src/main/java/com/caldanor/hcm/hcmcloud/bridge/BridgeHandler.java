/*
 * Contract for handling one bridge message's data and answering through a CallBackFunction.
 */
package com.caldanor.hcm.hcmcloud.bridge;

/**
 * 通过Bridge交互时自定义解析处理逻辑或者默认处理逻辑
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
