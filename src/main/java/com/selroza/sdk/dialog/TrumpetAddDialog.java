/*
 * Collects a nickname in a text field and hands it to the TrumpetPanel.sendMessage callback. A
 * clear icon is shown only while the field has text. Confirm rejects blank input with a Toast, and
 * otherwise sends the text and dismisses. Cancel only dismisses.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import aiqu.account.TrumpetPanel;
import com.selroza.sdk.util.MResource;

public class TrumpetAddDialog extends AlertDialog {

    private TrumpetPanel.sendMessage sendMessage;

    private TextView btn_in;
    private EditText et_nick;
    private ImageView edit_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_add_dialog"));
        // Pads the decor view by 30 raw pixels on the left and right, not dp, so the visible
        // margin changes with screen density. The existing layout params are written back
        // unchanged.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(lp);

        edit_close = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "edit_close"));
        // The clear handler uses et_nick, which is assigned a few lines below. This works because
        // a click can only arrive after onCreate has finished.
        edit_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_nick.setText("");
            }
        });

        et_nick = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        et_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility is updated only after an edit, so before the first keystroke the icon
                // keeps whatever visibility the layout declares.
                if (et_nick.getText().toString().length() > 0) {
                    edit_close.setVisibility(View.VISIBLE);
                } else {
                    edit_close.setVisibility(View.GONE);
                }
            }
        });

        btn_in = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blankness is checked on the trimmed text, but send receives the untrimmed text,
                // including any leading or trailing spaces.
                if (et_nick.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage.send(et_nick.getText().toString());
                    dismiss();
                }
            }
        });

        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TrumpetAddDialog(Context context, TrumpetPanel.sendMessage sendMessage) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.sendMessage = sendMessage;
    }
}
