/*
 * Streams a response body into destFileName inside destFileDir on the background thread, creating
 * the directory when needed. After every chunk written it posts the download fraction to the main
 * thread. The finished File is then passed to onResponse.
 */
package com.caldanor.hcm.hcmcloud.net.callback;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把响应保存到 destFileDir/destFileName，并在主线程报告进度
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws IOException {
        // contentLength is -1 when the server sends no length, and progress then stays 0.
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the directory is missing, opening the stream
            // throws and the error reaches onError.
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        Handler delivery = new Handler(Looper.getMainLooper());
        // An existing file with that name is overwritten, and both streams close even when the
        // copy fails.
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buf = new byte[2048];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Example: 1024 of 4096 bytes gives 0.25. The value is captured per chunk because
                // the Runnable runs later.
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress);
                    }
                });
            }
        }
        return file;
    }
}
