/*
 * Handles taps on the add button of the sub-account page. It opens a TrumpetAddDialog and checks
 * the name the dialog sends back. A non-empty name shorter than eight characters goes to
 * TrumpetActivity.addTrumpet; any other name only shows a toast.
 */
package com.selroza.sdk.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.selroza.sdk.dialog.TrumpetAddDialog;
import aiqu.account.TrumpetPanel;

class AddClickListener implements View.OnClickListener {

    final TrumpetActivity activity;

    AddClickListener(TrumpetActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = new TrumpetAddDialog(activity , new TrumpetPanel.sendMessage() {
            @Override
            public void send(String result) {
                if (result.equals("")){
                    Toast.makeText(activity.getApplication(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                }else if (result.length() < 8){
                    activity.addTrumpet(result);
                }else {
                    Toast.makeText(activity.getApplication(),"昵称长度不能超过8位",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // These flags are cleared after show(), once the dialog window exists, so the window can
        // take focus and work with the input method.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
