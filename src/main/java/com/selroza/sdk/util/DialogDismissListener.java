/*
 * Click listener whose only action is to dismiss the AlertDialog given at construction; the
 * clicked view is ignored.
 */
package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final AlertDialog dialog;

    DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
