/*
 * SimpleDialog click listener that cancels the dialog it is handed, then calls onConfirm on a
 * callback that must not be null.
 */
package com.selroza.sdk.util;

import android.view.View;

class ConfirmDialogListener implements SimpleDialog.ViewClickListener {
    final DialogUtil.ConfirmCancelCallback callback;

    ConfirmDialogListener(DialogUtil.ConfirmCancelCallback confirmCancelCallback) {
        this.callback = confirmCancelCallback;
    }

    @Override
    public void onViewClick(SimpleDialog dialog, View view) {
        dialog.cancel();
        this.callback.onConfirm();
    }
}
