/*
 * Reads a QR code from the live camera preview and returns its text to the caller as the "result"
 * extra with RESULT_OK. init opens the camera during setContentView and makes this activity the
 * preview callback. Preview starts in surfaceCreated, once the SurfaceView has a surface. Every
 * preview frame goes to one zxing QRCodeReader, and the first successful decode finishes the page.
 * onDestroy detaches the callback and releases the camera.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.utils.LogUtils;
import com.caldanor.hcm.hcmcloud.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：逐帧解码相机预览，扫到后以 result 返回
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView mPreviewSv;
    private Camera mCamera;
    /**
     * A single reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
    }

    @Override
    public void doBeforeInit() {
        setBackArrow(true);
        setTitle("扫一扫");
    }

    @Override
    public void analyzeIntentData() {

    }

    @Override
    public void findViews() {
        mPreviewSv = (SurfaceView) findViewById(R.id.sv_scan);
    }

    @Override
    public void init() {
        try {
            // Camera.open() with no argument opens the first back-facing camera. It returns null
            // when there is none and throws RuntimeException when the camera is busy or access is
            // refused.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.e("open camera", e);
        }
        // Handles both the exception and a null return; returning early means no callback is set
        // on a missing camera.
        if (mCamera == null) {
            ToastUtils.showMessage(this, "无法打开相机");
            finish();
            return;
        }
        mCamera.setPreviewCallback(this);
    }

    @Override
    public void addListener() {
        // Registered in addListener, which runs after init, so surfaceCreated sees mCamera already
        // set or left null.
        mPreviewSv.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Null when init could not open the camera and the page is already finishing.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtils.e("camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the frame as a luminance plane covering the full preview size from offset 0,0,
        // unmirrored. In the default NV21 preview format, the first width*height bytes are that Y
        // plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            // The result is set before finish so the caller receives the decoded text.
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有二维码
        } finally {
            // Runs after success or failure, so no state carries over from one frame to the next.
            mReader.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before stopping and releasing, so no frame arrives for a
        // released camera; nulling the field marks it closed.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }
}
