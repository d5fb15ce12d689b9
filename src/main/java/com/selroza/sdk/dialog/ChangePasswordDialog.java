/*
 * Resets the account password with a phone number, an SMS code and a new password, all entered in
 * one dialog. The get-code button calls getyzm, which requests a code in the background and, on
 * success, starts a 60-second countdown on the button. The eye icon switches the password field
 * between hidden and visible text. Submit checks the three fields and then calls sumbit, which
 * sends them to the server in the background. The dialog closes only when the server reports
 * success.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ABCResult;
import aiqu.util.SmsCountDownTimer;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

public class ChangePasswordDialog extends AlertDialog {

    private ImageView btn_cancel;
    private EditText et_phone;
    private EditText et_yzm;
    private EditText et_password;
    private Button btn_get_identifycode;
    private TextView btn_in;

    public ChangePasswordDialog(Context context) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
    }

    /**
     * Passes the fixed value "5" together with the typed phone. A result whose A is "1" starts the
     * countdown; any other result shows its B text, and a null result shows nothing.
     */
    private void getyzm() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                ABCResult result = GetDataImpl.getInstance(getContext()).GetPhoneYzm("5", et_phone.getText().toString());
                return result;
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                if (result != null) {
                    if (result.getA().equals("1")) {
                        new SmsCountDownTimer(getContext(), btn_get_identifycode, 60000, 1000).start();
                        Toast.makeText(getContext(), "获取成功请查收短信", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }


    /**
     * Tracks whether the password is currently shown. It starts false to match the hidden state
     * the eye toggle assumes, and each click flips it.
     */
    private boolean is_pwdshow = false;
    private ImageView iv_pwdishow;

    private void initview() {
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        et_password = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_password"));
        iv_pwdishow = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "iv_pwdishow"));
        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch changes the icon, the flag and the input type together, so they stay
                // in step. For example, the first click sets the open-eye icon, sets the flag to
                // true and uses the visible-password type.
                if (is_pwdshow) {
                    is_pwdshow = false;
                    iv_pwdishow.setImageResource(MResource.getIdByName(getContext(), "drawable", "wancms_eye_close"));
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    iv_pwdishow.setImageResource(MResource.getIdByName(getContext(), "drawable", "wancms_eye_open"));
                    is_pwdshow = true;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Moves the cursor back to the end of the text after the input type changes, so
                // typing continues after the existing characters.
                Editable etable = et_password.getText();
                Selection.setSelection(etable, etable.length());
            }
        });
        et_phone = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_phone"));
        et_yzm = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_yzm"));
        btn_get_identifycode = (Button) findViewById(MResource.getIdByName(getContext(), "id", "btn_get_identifycode"));
        btn_in = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    getyzm();
                }
            }
        });

        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order code, new password, phone, and only the first
                // empty one is reported. A field containing only spaces passes.
                if (et_yzm.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机的验证码", Toast.LENGTH_SHORT).show();
                } else if (et_password.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入新的手机密码", Toast.LENGTH_SHORT).show();
                } else if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    sumbit();
                }
            }
        });
    }

    private void sumbit() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                ABCResult result = GetDataImpl.getInstance(getContext()).ChangePassword(et_yzm.getText().toString(), et_phone.getText().toString(), et_password.getText().toString());
                return result;
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // The server message B is always shown for a non-null result. When A is "1", a
                // success toast follows and the dialog closes; otherwise the dialog stays open so
                // the user can correct the input.
                if (result != null) {
                    Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                    if (result.getA().equals("1")) {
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
        setContentView(MResource.getIdByName(getContext(), "layout", "change_password_dialog"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // setPadding takes pixels, so the dialog window has a 30-pixel inset on the left and right
        // whatever the screen density.
        int mPadding = 30;
        getWindow().getDecorView().setPadding(mPadding, 0, mPadding, 0);
        getWindow().setAttributes(params);
        initview();
    }
}
