/*
 * SimpleDialog click listener that cancels the dialog it is handed, then calls onCancel2 on a
 * callback that must not be null.
 */
package com.selroza.sdk.util;

import android.view.View;

class CancelDialogListener implements SimpleDialog.ViewClickListener {
    final DialogUtil.ConfirmCancelCallback callback;

    CancelDialogListener(DialogUtil.ConfirmCancelCallback confirmCancelCallback) {
        this.callback = confirmCancelCallback;
    }

    @Override
    public void onViewClick(SimpleDialog dialog, View view) {
        dialog.cancel();
        this.callback.onCancel2();
    }
}
