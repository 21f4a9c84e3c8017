/*
 * Single-method callback that receives a string passed back over the bridge.
 */
package com.caldanor.hcm.hcmcloud.bridge;

/**
 * 回调函数定义
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
