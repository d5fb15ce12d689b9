/*
 * Click listener whose only action is to dismiss the AlertDialog given at construction; the
 * clicked view is ignored.
 */
package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.view.View;

class DismissOnlyListener implements View.OnClickListener {
    final AlertDialog dialog;

    DismissOnlyListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
