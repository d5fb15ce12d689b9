package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.view.View;

/**
 * Calls onCancel2 before dismissing, so the dialog is still open during the callback. The callback
 * must not be null.
 */
class CancelCallbackDismissListener implements View.OnClickListener {
    final DialogUtil.ConfirmCancelCallback val$callback;
    final AlertDialog val$dialog;

    CancelCallbackDismissListener(DialogUtil.ConfirmCancelCallback confirmCancelCallback, AlertDialog alertDialog) {
        this.val$callback = confirmCancelCallback;
        this.val$dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.val$callback.onCancel2();
        this.val$dialog.dismiss();
    }
}
