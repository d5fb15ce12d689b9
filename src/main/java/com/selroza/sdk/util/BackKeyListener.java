/*
 * Dialog key listener that consumes key codes 84 (search) and 4 (back) and passes every other key
 * through.
 */
package com.selroza.sdk.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    BackKeyListener() {
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return i == 84 || i == 4;
    }
}
