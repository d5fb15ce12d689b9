package com.selroza.sdk.util;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Forwards the click to callback.onDownload. The constructor takes callback, bar, dialog,
 * text and button, while onDownload receives bar, dialog, text and button.
 */
class DownloadClickListener implements View.OnClickListener {
    final Dialog dialog;
    final ProgressBar progressBar;
    final Button closeButton;
    final DialogUtil.DownloadCallback callback;
    final TextView downloadTypeText;

    DownloadClickListener(DialogUtil.DownloadCallback downloadCallback, ProgressBar progressBar, Dialog dialog, TextView textView, Button button) {
        this.callback = downloadCallback;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.downloadTypeText = textView;
        this.closeButton = button;
    }

    @Override
    public void onClick(View view) {
        this.callback.onDownload(this.progressBar, this.dialog, this.downloadTypeText, this.closeButton);
    }
}
