/*
 * Shows a real-name verification form and submits the entered name and ID number for the current
 * user. Confirm checks both fields for empty text, then builds a JSON body with the username and
 * SdkConfig.appId and sends it through GetDataImpl.identify off the UI thread. The result updates
 * the shared SdkConfig.wancmsUserInfo verification flag and age on the UI thread. On success it
 * reports to the IdentifyCallback; on failure it shows the server message. The confirm-success and
 * cancel paths call clickListener directly, so setClickListener is expected before the dialog is
 * shown.
 */
package com.selroza.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import aiqu.config.SdkConfig;
import com.selroza.sdk.domain.IdentifyCallback;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyDialog extends AlertDialog {
    /**
     * Kept for inflating the layout, resolving resource ids by name and showing Toasts.
     */
    private Context context;
    private EditText et_name;
    private EditText et_identify;
    private Button btn_in;
    private Button btn_cancel;

    private Button btn_get;

    /**
     * Receives onBindSuccess after a successful verification and doCancel from the cancel button.
     */
    private IdentifyCallback clickListener;

    public IdentifyDialog(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name through MResource, so these names
        // must exist as resources at runtime.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_indentify"), null);
        setContentView(view);
        et_name = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_username"));
        et_identify = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_identify"));
        btn_cancel = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        // Confirm and cancel use the same listener class, which tells the buttons apart by
        // comparing view ids.
        btn_cancel.setOnClickListener(new ClickListener());
        btn_in = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_in"));
        btn_in.setOnClickListener(new ClickListener());

        btn_get = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_get"));

        // Confirming this prompt opens a specific activity if its package is installed. Otherwise
        // it opens a web page that carries SdkConfig.sessionToken as a query parameter.
        btn_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.popupWarmPromptDialog(context, true, false, "去领取首充",
                        "完成实名认证即可领取200元抵用券\n更有送648充值卡，详情请点击去领取按钮", "去领取", "关闭", new DialogUtil.ICallBack() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOkClick() {
                                Intent intent;
                                if (SdkUtils.isAppInstalled(
                                        context, "com.box.aiqu5536")) {
                                    intent = new Intent();
                                    ComponentName cn = new ComponentName("com.box.aiqu5536", "com.box.aiqu5536.activity.main.MainActivity");
                                    intent.setComponent(cn);
                                    intent.putExtra("type", 1);
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else {
                                    intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse("https://m.gamebox.example/box?tgid=" + SdkConfig.sessionToken));
                                }
                                context.startActivity(intent);
                            }
                        });

            }
        });
    }

    public void setClickListener(IdentifyCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does nothing until onCreate has bound et_name. Focus is enabled first so the input method
     * has a focusable target, and flag 0 asks for no extra show behaviour.
     */
    public void showKeyboard() {
        if (et_name != null) {
            //设置可获得焦点
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_name, 0);
        }
    }

    /**
     * The two id checks are separate ifs, so each click is matched against both ids, and at most
     * one can match.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == MResource.getIdByName(context, "id", "btn_in")) {
                // This is an exact empty check: whitespace-only text passes here and is sent as
                // typed.
                if (et_name.getText().toString().equals("")) {
                    Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                if (et_identify.getText().toString().equals("")) {
                    Toast.makeText(context, "请填写身份证号", Toast.LENGTH_LONG).show();
                    return;
                }

                // The request runs in doInBackground on a worker thread; onPostExecute runs back
                // on the UI thread, where the Toasts and the callback are used.
                new AsyncTask<Void, Void, ResultCode>(){

                    @SuppressLint("WrongThread")
                    @Override
                    protected ResultCode doInBackground(Void... voids) {
                        // The short keys i, r, id and g are the field names in the request body.
                        // If a put throws, the stack trace is printed and the partly filled object
                        // is still sent.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("i",  SdkConfig.wancmsUserInfo.username);
                            jsonObject.put("r",  et_name.getText().toString());
                            jsonObject.put("id", et_identify.getText().toString());
                            jsonObject.put("g", SdkConfig.appId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ResultCode resultCode = GetDataImpl.getInstance(context).identify(jsonObject.toString());
                        return resultCode;
                    }

                    @Override
                    protected void onPostExecute(ResultCode resultCode) {
                        super.onPostExecute(resultCode);
                        // Code 1 means success. The age comes from the server response, and the
                        // callback receives resultCode.isRz rather than the local true.
                        if (resultCode.code == 1){
                            SdkConfig.wancmsUserInfo.isRz = true;
                            SdkConfig.wancmsUserInfo.age = resultCode.age;
                            clickListener.onBindSuccess(resultCode.isRz);
                        } else {
                            // A failed attempt clears any earlier verified state and sets age to
                            // -1.
                            SdkConfig.wancmsUserInfo.isRz = false;
                            SdkConfig.wancmsUserInfo.age = -1;
                            Toast.makeText(context,resultCode.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();

            }
            // Cancel only forwards to the callback; this listener never dismisses the dialog
            // itself.
            if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
             clickListener.doCancel();
            }
        }
    }
}
