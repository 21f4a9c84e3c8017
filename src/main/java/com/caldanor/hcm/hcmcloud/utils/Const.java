/*
 * Request codes that tell results from the upload and QR-scan activities apart when they return.
 */
package com.caldanor.hcm.hcmcloud.utils;

/**
 * 常量类：
 * 管理常量值，便于调整和修改
 * UPLOAD_REQUEST_CODE:
 * 上传文件请求码
 * SCAN_REQUEST_CODE:
 * 扫描二维码请求码
 */
public class Const {

    public static final int UPLOAD_REQUEST_CODE = 0;
    public static final int SCAN_REQUEST_CODE = 1;
}
