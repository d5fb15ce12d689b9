/*
 * Click listener that closes its AlertDialog first and then reports the cancel choice through
 * onCancel2 of the stored callback.
 */
package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.view.View;

class CancelAfterDismissListener implements View.OnClickListener {
    final AlertDialog dialog;
    final DialogUtil.ConfirmCancelCallback callback;

    CancelAfterDismissListener(AlertDialog alertDialog, DialogUtil.ConfirmCancelCallback confirmCancelCallback) {
        this.dialog = alertDialog;
        this.callback = confirmCancelCallback;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // A null callback is allowed; the click then only dismisses the dialog.
        if (this.callback != null) {
            this.callback.onCancel2();
        }
    }
}
