/*
 * Click listener that only calls onCancel2; it holds no dialog and closes nothing, and its
 * callback must not be null because it is called unchecked.
 */
package com.selroza.sdk.util;

import android.view.View;

class CancelCallbackListener implements View.OnClickListener {
    final DialogUtil.ConfirmCancelCallback callback;

    CancelCallbackListener(DialogUtil.ConfirmCancelCallback confirmCancelCallback) {
        this.callback = confirmCancelCallback;
    }

    @Override
    public void onClick(View view) {
        this.callback.onCancel2();
    }
}
