/*
 * Closes the charge activity from a confirm/cancel dialog: both onConfirm and onCancel2 finish it,
 * so either choice ends the screen.
 */
package com.selroza.sdk.ui;

import com.selroza.sdk.util.DialogUtil;

class DialogCloseListener implements DialogUtil.ConfirmCancelCallback {
    private final ChargeActivity activity;

    DialogCloseListener(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onCancel2() {
        activity.finish();
    }
}
