/*
 * Shows a two-button dialog whose style, layout and button ids are looked up by name at runtime,
 * and reports the user's choice through the callback passed to the constructor. onCreate sets the
 * layout, then initview wires the buttons; each button calls the callback first and closes the
 * dialog after.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.MResource;

public class AgreementTipDialog extends AlertDialog {
    private TextView cancle;
    private TextView sure;
    private DialogUtil.ICallBack iCallBack;

    public AgreementTipDialog(Context context,DialogUtil.ICallBack iCallBack) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
        this.iCallBack = iCallBack;
    }


    /**
     * Has to run after setContentView, because both buttons are looked up in the inflated layout.
     */
    private void initview() {
        cancle = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel"));
        sure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still showing, and the dialog is dismissed
                // only after it returns.
                iCallBack.onOkClick();
                dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iCallBack.onCancel();
                dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "tips_dialog"));
        initview();
    }
}
