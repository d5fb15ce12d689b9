/*
 * Builds the forgot-password screen from an inflated layout and runs two network requests from it.
 * The code button checks the phone number format, starts a countdown on the button and sends the
 * phone number to the verification-code endpoint on a background thread. The submit button checks
 * that both password fields are filled and equal, disables itself and sends the phone, code and
 * both passwords to the reset endpoint; the button is re-enabled when that request returns. A
 * successful reset and the back control both pass rootView to the OnFinishedListener set through
 * setCallback.
 */
package aiqu.account;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import aiqu.config.SdkConfig;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;
import aiqu.util.SmsCountDownTimer;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordView implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    public LinearLayout rootView;

    private EditText newPasswordEdit;  // 新密码
    private EditText confirmPasswordEdit;  // 确认密码
    private TextView submitButton;  // 确认重置
    private Button getCodeButton;  // 获取验证码
    private EditText phoneEdit;  // 手机号输入框
    private EditText codeEdit;  // 验证码输入框
    private OnFinishedListener callback;  // 关闭页面回调

    /**
     * Package-private, so outside code gets instances through create. The layout is inflated with
     * a null parent, so rootView has no parent until the caller adds it. initBackTitle receives
     * this as its click listener, which is how the back control reaches onClick below. bindViews
     * must run after inflation because it looks up children of rootView.
     */
    ForgetPasswordView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,
                "layout", "view_forget"), null);
        SdkUtils.initBackTitle(context, rootView, "忘记密码", this);
        bindViews();
    }

    public static ForgetPasswordView create(Context context) {
        return new ForgetPasswordView(context);
    }

    /**
     * Called with rootView both after a successful reset and when the back control is tapped.
     */
    public interface OnFinishedListener {
        void onFinished(View v);
    }

    /**
     * 发送重置密码验证码
     */
    private void sendVerifyCode() {
        // The countdown starts before the request is sent and does not depend on its outcome, so
        // the button runs a 60000 ms countdown with 1000 ms ticks whatever the server answers.
        new SmsCountDownTimer(context, getCodeButton, 60000L, 1000L).start();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // The request body uses the server's short keys. A JSONException is only printed,
                // and the request is still sent with whatever keys were put before it.
                JSONObject object = new JSONObject();
                try {
                    object.put("b", phoneEdit.getText().toString());
                    object.put("z", SdkConfig.appKey);
                    object.put("c", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).verifyCode(object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Code 1 shows the success text. Any other code shows the server message, or a
                // generic failure text when that message is null.
                Toast.makeText(context, result.code == 1 ? "获取验证码成功,请查看手机!" : result.msg == null ? "获取失败" : result.msg, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * 验证手机号码是否正确
     */
    public static boolean isValidPhone(String phone) {
        // Accepts an optional +86 prefix, then a 1, a digit from 3 to 9 and nine more digits,
        // which makes 11 digits in all. Pattern.matches needs the whole string to match, so
        // leading or trailing spaces fail. It also compiles the regex on each call.
        String regex = "^(\\+86)?1[3-9]\\d{9}$";
        return Pattern.matches(regex, phone);
    }

    /**
     * Looks up each widget by resource name through MResource, so the layout must define ids with
     * exactly these names, including the spelling sumbit.
     */
    private void bindViews() {
        getCodeButton = rootView.findViewById(MResource.getIdByName(this.context, "id", "btn_get_identifycode"));
        codeEdit = rootView.findViewById(MResource.getIdByName(this.context, "id", "yzm_et"));
        phoneEdit = rootView.findViewById(MResource.getIdByName(this.context, "id", "phone_et"));
        newPasswordEdit = rootView.findViewById(MResource.getIdByName(this.context, "id", "new_password"));
        confirmPasswordEdit = rootView.findViewById(MResource.getIdByName(this.context, "id", "new_password2"));
        submitButton = rootView.findViewById(MResource.getIdByName(this.context, "id", "sumbit"));

        // The checks run in order and stop at the first failure: empty new password, empty
        // confirmation, then mismatch. The phone and code fields are not checked here. Disabling
        // the button before submitting blocks repeat taps until onPostExecute re-enables it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newPasswordEdit.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (confirmPasswordEdit.getText().toString().equals("")) {
                    Toast.makeText(context, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    Toast.makeText(context, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitButton.setClickable(false);
                submitNewPassword();
            }
        });

        // Only the phone format gates sending a code; when the format is invalid, no countdown
        // starts.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isValidPhone(phoneEdit.getText().toString())) {
                    Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendVerifyCode();
            }
        });
    }

    private void submitNewPassword() {
        // The loading overlay shown here is hidden in onPostExecute, and the submit button is
        // re-enabled there too. Both happen before the result is examined, so they also happen
        // when the result is null.
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, HttpResult<Object>>() {
            @Override
            protected HttpResult<Object> doInBackground(Void... params) {

                JSONObject object = new JSONObject();
                try {
                    object.put("phone", phoneEdit.getText().toString());
                    object.put("yzm", codeEdit.getText().toString());
                    object.put("password", newPasswordEdit.getText().toString());
                    object.put("repassword", confirmPasswordEdit.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).forgetPassword(object.toString());
            }

            @Override
            protected void onPostExecute(HttpResult<Object> result) {
                super.onPostExecute(result);
                HomePageWindow.getInstance(context).hideLoading();
                submitButton.setClickable(true);
                if (result != null) {
                    // Success is the string code "1", and it hands rootView to the listener. A
                    // null result shows no message at all.
                    if (result.getCode().equals("1")) {
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onFinished(rootView);
                        }
                    } else {
                        Toast.makeText(context, result.getMsg() != null ? result.getMsg() : "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns this so the call can be chained after create.
     */
    public ForgetPasswordView setCallback(OnFinishedListener callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the back control reacts. Its id is resolved by name on each click and compared with
        // the clicked view's id.
        if (view.getId() == MResource.getIdByName(context, "id", "back")) {
            if (callback != null) {
                callback.onFinished(rootView);
            }
        }
    }
}
