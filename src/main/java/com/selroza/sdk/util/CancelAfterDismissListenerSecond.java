package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.view.View;

/**
 * Dismisses first, then calls onCancel2 only when a callback was given. A null callback just
 * closes the dialog.
 */
class CancelAfterDismissListenerSecond implements View.OnClickListener {
    final AlertDialog val$mAlertDialog;
    final DialogUtil.ConfirmCancelCallback val$tv_confirm;

    CancelAfterDismissListenerSecond(AlertDialog alertDialog, DialogUtil.ConfirmCancelCallback confirmCancelCallback) {
        this.val$mAlertDialog = alertDialog;
        this.val$tv_confirm = confirmCancelCallback;
    }

    @Override
    public void onClick(View view) {
        this.val$mAlertDialog.dismiss();
        DialogUtil.ConfirmCancelCallback confirmCancelCallback = this.val$tv_confirm;
        if (confirmCancelCallback != null) {
            confirmCancelCallback.onCancel2();
        }
    }
}
