/*
 * Downloads one file per incoming intent on the IntentService worker thread and reports through
 * toasts and a single notification with id 0. onHandleIntent first copies the intent extras into
 * fields through analyzeIntentData, then sets up the notification builder, then starts an OkHttp
 * GET with a FileCallBack built from mDirName and mFileName. Progress redraws the notification
 * only when the whole percent changes. On success an apk gets its install screen launched, while
 * any other file gets a tap-to-open notification typed by mMimetype. The callback and
 * updateProgress share mBuilder and mNotifyManager, so both are set before execute is called.
 */
package com.caldanor.hcm.hcmcloud.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.net.OkHttpUtils;
import com.caldanor.hcm.hcmcloud.net.callback.FileCallBack;
import com.caldanor.hcm.hcmcloud.utils.FileUtils;
import com.caldanor.hcm.hcmcloud.utils.LogUtils;
import com.caldanor.hcm.hcmcloud.utils.StorageUtils;
import com.caldanor.hcm.hcmcloud.utils.ToastUtils;
import com.squareup.okhttp.Request;

import java.io.File;

/**
 * 后台下载Service
 */
public class DownloadService extends IntentService {
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;

    private  String mUrl = "";
    private  String mMimetype = "*/*";
    private  String mTitle;
    private  String mDirName;
    private  String mFileName;
    private  int mIcon;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This must run first, because the builder's title and icon and the download target all
        // come from the fields it fills.
        analyzeIntentData(intent);

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(DownloadService.this);
        mBuilder.setContentTitle(mTitle).setSmallIcon(mIcon);

        OkHttpUtils.get().url(mUrl).build().execute(new FileCallBack(mDirName,mFileName) {
            // oldProgress lives in the callback and starts at 0, so a first report of 0% draws
            // nothing.
            int oldProgress = 0;

            @Override
            public void onBefore(Request request)
            {
                super.onBefore(request);
                ToastUtils.showMessage("开始下载...");
            }

            @Override
            public void inProgress(float progress)
            {
                // The fraction is truncated to a whole percent, so 0.257 and 0.259 both give 25
                // and only the first of them redraws. This caps the redraws at about 100.
                int content = (int) (progress * 100);
                if (content != oldProgress)
                    updateProgress(content);
                oldProgress = content;
            }

            @Override
            public void onError(Request request, Exception e)
            {
                e.printStackTrace();
                ToastUtils.showMessage("下载失败");
                // setProgress(0, 0, false) removes the bar, and reusing id 0 replaces the progress
                // notification with the failure text.
                mBuilder.setContentText(getString(R.string.download_failure)).setProgress(0, 0, false);
                mNotifyManager.notify(0, mBuilder.build());
            }

            @Override
            public void onResponse(File file)
            {
                ToastUtils.showMessage("下载完成");
                // The extension is compared case-sensitively, so a name ending in "APK" takes the
                // open-file branch.
                if (FileUtils.getFileExt(mFileName).equals("apk")) {
                    mBuilder.setContentText(getString(R.string.download_success_and_install)).setProgress(0, 0, false);
                    Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
                    try {
                        // chmod 644 makes the file readable by all users so another app can read
                        // it. A failure here is only logged, and the install attempt goes on.
                        String[] command = {"chmod","644",file.toString()};
                        ProcessBuilder p =   new   ProcessBuilder(command);
                        p.start().waitFor();
                    }
                    catch (Exception e)
                    {
                        LogUtils.e("download apk file error", e);
                    }
                    installAPKIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // NEW_TASK is required because startActivity is called from a Service rather
                    // than an Activity.
                    installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installAPKIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The same install intent also becomes the notification's tap action, so the
                    // install screen can be opened again later.
                    PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, installAPKIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pendingIntent);
                    startActivity(installAPKIntent);
                }
                else {
                    mBuilder.setContentText(getString(R.string.download_success_and_open)).setProgress(0, 0, false);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), mMimetype);
                    PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pendingIntent);
                }
                Notification noti = mBuilder.build();
                // Assigning flags replaces whatever the builder set with auto-cancel alone, so
                // tapping the notification dismisses it.
                noti.flags = Notification.FLAG_AUTO_CANCEL;
                mNotifyManager.notify(0, noti);
            }
        });
    }

    private void analyzeIntentData(Intent intent)
    {
        // With no extras, every field keeps its initial value.
        if (intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            mUrl = getString(data,"downloadUrl", "");
            mMimetype = getString(data,"downloadMimeType", "*/*");
            mTitle = getString(data,"notificationTitle", getString(getApplicationInfo().labelRes));
            mDirName = getString(data,"downloadFileDir", StorageUtils.getCacheDirectory(this).toString());
            // The default file name is taken from the URL, so mUrl must be read before this line.
            mFileName = getString(data,"downloadFileName", FileUtils.getFileName(mUrl));
            // Without this extra the app's own icon is used.
            mIcon = data.getInt("notificationIcon", getApplicationInfo().icon);
        }
    }

    /**
     * The default is returned only when the key is absent or maps to null; a stored empty string
     * comes back as is.
     */
    private String getString(Bundle bundle, String key, String defaultValue) {
        String value = bundle.getString(key);
        if (value != null)
            return value;
        else
            return defaultValue;
    }

    private void updateProgress(int progress) {
        // download_progress is formatted with the percentage, and the bar's maximum of 100 matches
        // the 0 to 100 scale from inProgress.
        mBuilder.setContentText(getString(R.string.download_progress, progress)).setProgress(100, progress,
                false);
        // Each update sets a fresh blank intent as the tap action, and FLAG_CANCEL_CURRENT cancels
        // the matching earlier PendingIntent before a new one is made.
        PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, new Intent(),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotifyManager.notify(0, mBuilder.build());
    }
}
