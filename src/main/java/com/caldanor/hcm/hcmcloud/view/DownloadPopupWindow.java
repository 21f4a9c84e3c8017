/*
 * Builds a full-width, white-backed popup that asks before a web download, showing the file name
 * taken from the URL and the content length formatted as a readable size. Both buttons share one
 * click listener from the caller, which tells them apart by view id and reads getFileName and
 * getFileDir to start the download. The popup's own code neither dismisses itself nor downloads
 * anything.
 */
package com.caldanor.hcm.hcmcloud.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.utils.FileUtils;

/**
 * 网页下载确认弹窗：显示文件名和大小，确认和取消都交给 listener
 */
public class DownloadPopupWindow extends PopupWindow {
    private final String mFileName;
    private final String mFileDir;

    public DownloadPopupWindow(Activity context, String url, long contentLength, View.OnClickListener listener) {
        super(context);
        mFileName = FileUtils.getFileName(url);
        // The target is the public Downloads folder, fixed at construction, so a confirmed
        // download always goes there.
        mFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_download, null);
        ((TextView) view.findViewById(R.id.tv_file_name)).setText(mFileName);
        ((TextView) view.findViewById(R.id.tv_file_size)).setText(Formatter.formatFileSize(context, contentLength));
        // The same listener serves both buttons, so its code must check the clicked view's id.
        view.findViewById(R.id.btn_posi).setOnClickListener(listener);
        view.findViewById(R.id.btn_nega).setOnClickListener(listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input and key events from the activity while it shows.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileDir() {
        return mFileDir;
    }
}
