/*
 * Binds a phone number to the current account with an SMS code, using a landscape or portrait
 * layout. The get-code button starts a background request that, on success, starts a 60-second
 * countdown on that button. Submit sends the phone and code in the background. On success it
 * stores the phone on SdkConfig.wancmsUserInfo, closes the dialog and calls onBindSuccess(true).
 * The close and no-tip buttons both dismiss and call doCancel, and no-tip also saves a preference
 * first.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import aiqu.config.SdkConfig;
import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.IdentifyCallback;
import com.selroza.sdk.domain.ResultCode;
import aiqu.util.SmsCountDownTimer;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import aiqu.util.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneDialog extends AlertDialog {

    /**
     * Gets doCancel when the user leaves without binding and onBindSuccess(true) after a
     * successful bind.
     */
    private IdentifyCallback identifyCallback;
    private EditText phone_et;
    private EditText yzm_et;
    private Button btn_get_identifycode;

    public BindPhoneDialog(Context context, IdentifyCallback identifyCallback) {
        super(context);
        this.identifyCallback = identifyCallback;
    }

    private void init() {
        phone_et = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "phone_et"));
        yzm_et = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "yzm_et"));
        // 获取验证码按钮
        btn_get_identifycode = (Button) findViewById(MResource.getIdByName(getContext(), "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected, so a number made of spaces still
                // triggers a request.
                if (!phone_et.getText().toString().equals("")) {
                    // 获取验证码异步处理
                    new GetIdentifyCodeTask().execute();
                } else {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
//提交按钮
        findViewById(MResource.getIdByName(getContext(), "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the code, so only the first missing field is
                // reported.
                if (phone_et.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
                } else if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_LONG).show();
                } else {
                    sumbit();
                }
            }
        });
    }


    private void sumbit() {
        // ABCResult's A is compared with "1" to detect success, and B carries the server message
        // shown on failure.
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                ABCResult bindPhone = GetDataImpl.getInstance(getContext()).BindPhone(phone_et.getText().toString(), yzm_et.getText().toString());
                return bindPhone;
            }

            @Override
            protected void onPostExecute(ABCResult aBCResult) {
                super.onPostExecute(aBCResult);
                // A null result closes nothing and shows no message, so the user can retry.
                if (aBCResult != null) {
                    if (aBCResult.getA().equals("1")) {
                        Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_LONG).show();
                        // The phone is stored on the static userinfo, and the dialog closes
                        // before the callback runs.
                        SdkConfig.wancmsUserInfo.phone = phone_et.getText().toString();
                        dismiss();
                        identifyCallback.onBindSuccess(true);
                    } else {
                        // If the server sends no message, a generic failure text is shown instead.
                        Toast.makeText(getContext(), aBCResult.getB() != null ? aBCResult.getB() : "获取结果失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenOrientation = getContext().getResources().getConfiguration().orientation;
        // The value 2 equals Configuration.ORIENTATION_LANDSCAPE, so landscape gets the horizontal
        // layout and every other orientation gets the vertical one.
        if (screenOrientation == 2) {
            setContentView(MResource.getIdByName(getContext(), "layout", "dialog_phone_bind_horizontal"));
        } else {
            setContentView(MResource.getIdByName(getContext(), "layout", "dialog_phone_bind_vertical"));
        }
//关闭弹窗,直接不绑定手机号
        findViewById(MResource.getIdByName(getContext(), "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                identifyCallback.doCancel();
            }
        });
//不在提示绑定手机号
        findViewById(MResource.getIdByName(getContext(), "id", "tv_no_tip")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // The choice is saved under the key "bind_no_tip" with value "1" before the caller
                // is told the user cancelled.
                PrefStore.getInstance(getContext()).save("bind_no_tip", "1");
                identifyCallback.doCancel();
            }
        });
        // init runs last because it finds the input fields and buttons in the layout set above.
        init();

    }

    /**
     * 获取验证码异步任务
     */
    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            // Request body keys: "b" is the typed phone, "z" is the SDK app key, and "c" is the
            // fixed value "4". If a put fails, the error is only printed and the partly built
            // object is still sent.
            JSONObject jo = new JSONObject();
            try {
                jo.put("b", phone_et.getText().toString());
                jo.put("z", SdkConfig.appKey);
                jo.put("c", "4");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ResultCode resultcode = GetDataImpl.getInstance(getContext()).getIdentifyCode(jo.toString());
            return resultcode;
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (result.code == 1) {
                // 60000 ms with 1000 ms ticks gives the button a one-minute countdown, updated
                // once per second.
                new SmsCountDownTimer(getContext(), btn_get_identifycode, 60000, 1000).start();
                Toast.makeText(getContext(), "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), result.msg != null ? result.msg : "参数错误", Toast.LENGTH_LONG).show();
            }
        }
    }
}
