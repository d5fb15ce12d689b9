/*
 * Click listener that calls onConfirm before dismissing the dialog, so the callback runs while the
 * dialog still shows; the callback is called unchecked and must not be null.
 */
package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.view.View;

class ConfirmCallbackDismissListener implements View.OnClickListener {
    final DialogUtil.ConfirmCancelCallback callback;
    final AlertDialog dialog;

    ConfirmCallbackDismissListener(DialogUtil.ConfirmCancelCallback confirmCancelCallback, AlertDialog alertDialog) {
        this.callback = confirmCancelCallback;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.callback.onConfirm();
        this.dialog.dismiss();
    }
}
