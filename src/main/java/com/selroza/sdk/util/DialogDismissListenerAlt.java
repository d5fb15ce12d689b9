/*
 * Click listener whose only action is to dismiss the AlertDialog given at construction; the
 * clicked view is ignored.
 */
package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListenerAlt implements View.OnClickListener {
    final AlertDialog dialog;

    DialogDismissListenerAlt(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
