package com.selroza.sdk.util;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Forwards the click to val$tv_confirm.onDownload. The constructor takes callback, bar, dialog,
 * text and button, while onDownload receives bar, dialog, text and button.
 */
class DownloadClickListener implements View.OnClickListener {
    final Dialog val$mAlertDialog;
    final ProgressBar val$pr;
    final Button val$tv_close;
    final DialogUtil.DownloadCallback val$tv_confirm;
    final TextView val$tv_download_type;

    DownloadClickListener(DialogUtil.DownloadCallback downloadCallback, ProgressBar progressBar, Dialog dialog, TextView textView, Button button) {
        this.val$tv_confirm = downloadCallback;
        this.val$pr = progressBar;
        this.val$mAlertDialog = dialog;
        this.val$tv_download_type = textView;
        this.val$tv_close = button;
    }

    @Override
    public void onClick(View view) {
        this.val$tv_confirm.onDownload(this.val$pr, this.val$mAlertDialog, this.val$tv_download_type, this.val$tv_close);
    }
}
