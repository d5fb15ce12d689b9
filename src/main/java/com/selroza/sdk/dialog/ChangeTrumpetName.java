/*
 * Renames one entry identified by the xiaohao string passed in. The typed nickname is sent to the
 * server in the background. On success it is passed back through the caller's sendMessage, after
 * which a toast is shown and the dialog closes. An empty or blank nickname is rejected before any
 * request is made.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ABCResult;
import aiqu.account.TrumpetPanel;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

public class ChangeTrumpetName extends AlertDialog {

    private EditText et_nick;
    private TextView btn_in;
    private TrumpetPanel.sendMessage sendMessage;
    /**
     * Passed unchanged to ChangeNick with every rename request.
     */
    private String xiaohao;

    public ChangeTrumpetName(Context context, TrumpetPanel.sendMessage sendMessage, String xiaohao) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
        this.sendMessage = sendMessage;
        this.xiaohao = xiaohao;
    }

    private void sumbit() {
        // The nickname is read on the UI thread before the task starts, so later edits in the
        // field do not change what is sent or reported.
        final String nick = et_nick.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(getContext()).ChangeNick(nick, xiaohao);
            }

            @Override
            protected void onPostExecute(ABCResult aBCResult) {
                super.onPostExecute(aBCResult);
                // On failure or a null result nothing is shown, and the dialog stays open.
                if (aBCResult != null) {
                    if (aBCResult.getA().equals("1")) {
                        // The name passed on is the one that was sent with the request.
                        sendMessage.send(nick);
                        Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            }
        }.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_name_dialog"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int mPadding = 30;
        getWindow().getDecorView().setPadding(mPadding, 0, mPadding, 0);
        getWindow().setAttributes(params);
        et_nick = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        btn_in = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is only used for this check. Text with leading or trailing
                // spaces is sent untrimmed.
                if (et_nick.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    sumbit();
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
}
