/*
 * Dialog that announces a new version. Its arguments supply the message text and the download URL.
 * Confirming starts DownloadService with that URL as the downloadUrl extra, and the negative
 * button only closes the dialog.
 */
package com.caldanor.hcm.hcmcloud.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.caldanor.hcm.hcmcloud.R;

/**
 * 新版本提示对话框：确认后在后台下载 downloadUrl
 */
public class UpdateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments Bundle must be set by whoever shows the dialog; the URL is read once so
        // the click listener captures it.
        final String downloadUrl = getArguments().getString("downloadUrl");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.find_new_update)
                .setMessage(getArguments().getString("updateMessage"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra("downloadUrl", downloadUrl);
                        getActivity().startService(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
    }
}
