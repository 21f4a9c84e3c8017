/*
 * A fragment without a view that asks a server URL for the newest app version and tells the user
 * by dialog or notification. The static entry points add a new instance with the notice type and
 * URL in its arguments. onAttach reads those arguments and starts the request, and onAfter removes
 * the fragment once the request is done. The response JSON must carry updateMessage, downloadUrl
 * and versionCode. parseJson shows an UpdateDialog or posts a notification that starts
 * DownloadService, and it does so only when versionCode is greater than the installed version.
 */
package com.caldanor.hcm.hcmcloud.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.net.OkHttpUtils;
import com.caldanor.hcm.hcmcloud.net.callback.StringCallback;
import com.caldanor.hcm.hcmcloud.utils.LogUtils;
import com.caldanor.hcm.hcmcloud.utils.NetWorkUtils;
import com.caldanor.hcm.hcmcloud.utils.SystemConfig;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示更新辅助类
 */
public class UpdateChecker extends Fragment {

    /**
     * Both constants are argument key names; APP_UPDATE_SERVER_URL is not itself a URL.
     */
    private static final String NOTICE_TYPE_KEY = "type";
    private static final String APP_UPDATE_SERVER_URL = "app_update_server_url";

    /**
     * If the type argument is missing, getInt returns 0, which matches neither value, so no notice
     * is shown.
     */
    private static final int NOTICE_DIALOG = 1;
    private static final int NOTICE_NOTIFICATION = 2;

    private int mTypeOfNotice;
    private FragmentActivity mContext;

    /**
     * 检查下载更新,当有新版本时会出现对话框显示新版本信息并提示用户更新
     *
     * @param activity activity FragmentActivity
     */
    public static void checkForDialog(FragmentActivity activity, String url) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        UpdateChecker updateChecker = new UpdateChecker();

        Bundle args = new Bundle();
        args.putInt(NOTICE_TYPE_KEY, NOTICE_DIALOG);
        args.putString(APP_UPDATE_SERVER_URL, url);
        updateChecker.setArguments(args);

        // Adding with no container and a null tag gives a fragment without a view. commit only
        // schedules the add, so onAttach and the check run later.
        fragmentTransaction.add(updateChecker, null).commit();
    }

    /**
     * 检查下载更新,当有新版本时会通过notification通知用户更新
     *
     * @param activity activity FragmentActivity
     */
    public static void checkForNotification(FragmentActivity activity, String url) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        UpdateChecker updateChecker = new UpdateChecker();

        Bundle args = new Bundle();
        args.putInt(NOTICE_TYPE_KEY, NOTICE_NOTIFICATION);
        args.putString(APP_UPDATE_SERVER_URL, url);
        updateChecker.setArguments(args);

        fragmentTransaction.add(updateChecker, null).commit();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast holds when the fragment is added through the static methods, which use a
        // FragmentActivity's support fragment manager.
        mContext = (FragmentActivity) context;

        Bundle args = getArguments();
        mTypeOfNotice = args.getInt(NOTICE_TYPE_KEY);
        String url = args.getString(APP_UPDATE_SERVER_URL);

        // A check starts every time the fragment is attached.
        checkForUpdates(url);
    }


    /**
     * 使用OKhttp 获取部署更新到服务器的apk的信息,并解析返回的json
     */
    private void checkForUpdates(String url) {
        // Without a network no request is made, so none of the callbacks below run.
        if (NetWorkUtils.IsNetWorkEnable(mContext)) {
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    if (null != response)
                        parseJson(response);
                    else
                        LogUtils.e("can't get app update json");
                }

                @Override
                public void onAfter() {
                    // 检查结束即移除，Activity 重建时不再重复检查
                    mContext.getSupportFragmentManager().beginTransaction().remove(UpdateChecker.this).commitAllowingStateLoss();
                }
            });//End of execute(...)
        }
    }


    /**
     * 解析服务器返回的json字段,然后判断是否需要提示更新,如果更新,以对话框或通知提示用户
     *
     * @param json json串
     */
    private void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing key or wrong type throws JSONException, which is logged below, and then no
            // notice is shown.
            String updateMessage = obj.getString("updateMessage");
            String apkUrl = obj.getString("downloadUrl");
            int apkCode = obj.getInt("versionCode");
            int versionCode = SystemConfig.getVersionCode();

            // Example: a server versionCode of 12 against an installed 11 shows a notice, while 12
            // against 12 shows nothing.
            if (apkCode > versionCode) {
                if (mTypeOfNotice == NOTICE_NOTIFICATION)
                    showNotification(updateMessage, apkUrl);
                else if (mTypeOfNotice == NOTICE_DIALOG)
                    showDialog(updateMessage, apkUrl);
            }
        } catch (JSONException e) {
            LogUtils.e("parse json error", e);
        } catch (Exception e) {
            LogUtils.e("other error", e);
        }
    }


    public void showDialog(String content, String apkUrl) {
        UpdateDialog dialog = new UpdateDialog();

        Bundle args = new Bundle();
        // The dialog gets the same key names that the server JSON uses.
        args.putString("updateMessage", content);
        args.putString("downloadUrl", apkUrl);
        dialog.setArguments(args);

        dialog.show(mContext.getSupportFragmentManager(), null);
    }


    public void showNotification(String content, String apkUrl) {

        // The intent carries only downloadUrl, so DownloadService uses its defaults for the title,
        // folder, file name (taken from the URL), MIME type and icon.
        Intent myIntent = new Intent(mContext, DownloadService.class);
        myIntent.putExtra("downloadUrl", apkUrl);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getService means that tapping the notification starts the download service directly.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int smallIcon = mContext.getApplicationInfo().icon;

        Notification noti = new NotificationCompat.Builder(mContext).setTicker(getString(R.string.find_new_update))
                                                                    .setContentTitle(getString(R.string.find_new_update))
                                                                    .setContentText(content).setSmallIcon(smallIcon)
                                                                    .setContentIntent(pendingIntent)
                                                                    .build();

        // Assigning flags replaces any builder flags with auto-cancel, so the notice disappears
        // when it is tapped.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // DownloadService also uses id 0, so its progress notification replaces this notice once
        // the download begins.
        notificationManager.notify(0, noti);
    }
}
