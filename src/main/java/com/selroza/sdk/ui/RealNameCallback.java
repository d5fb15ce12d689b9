/*
 * Responds to the real-name identification flow started from the charge activity. If the user
 * cancels, it closes the given loading dialog. A successful bind shows a success toast, dismisses
 * the dialog and finishes the activity; a false result leaves both open.
 */
package com.selroza.sdk.ui;

import aiqu.dialog.LoadingDialog;

import android.widget.Toast;

import com.selroza.sdk.domain.IdentifyCallback;

class RealNameCallback implements IdentifyCallback {
    private final ChargeActivity activity;
    private final LoadingDialog dlg;

    RealNameCallback(ChargeActivity activity, LoadingDialog dlg) {
        this.activity = activity;
        this.dlg = dlg;
    }

    @Override
    public void doCancel() {
        dlg.dismiss();
    }

    @Override
    public void onBindSuccess(boolean success) {
        if(success) {
            Toast.makeText(activity,"实名认证成功",Toast.LENGTH_SHORT).show();
            dlg.dismiss();
            activity.finish();
        }
    }
}
