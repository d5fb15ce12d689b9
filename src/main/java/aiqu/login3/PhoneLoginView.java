/*
 * Builds the phone-and-SMS-code login page and exposes it as rootView for LoginDialog. The
 * send-code button starts a 60-second countdown, posts the number in the background through
 * ApiClient.verifyCode and shows the result in a toast. Submit checks the same stored
 * privacy-consent flag as the password page, then checks both fields and runs loginWithPhone.
 * loginWithPhone posts device and session details through ApiClient.login. On success it fills the
 * shared SdkConfig.wancmsUserInfo, starts SdkUtils.autoLogin and notifies the LoginListener; the
 * other buttons only switch LoginDialog pages.
 */
package aiqu.login3;

import aiqu.config.SdkConfig;
import aiqu.login.LoginDialog;
import aiqu.util.ApiClient;
import aiqu.util.DeviceUtils;
import aiqu.util.PrefUtils;
import aiqu.util.SmsCountDownTimer;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginView {
    private RelativeLayout containerLayout;
    private EditText phoneInput;
    private ImageView clearPhoneButton;
    private EditText codeInput;
    private Button sendCodeButton;
    private TextView ordinaryLoginButton;
    private TextView quickRegisterButton;

    public View rootView;
    private Activity activity;
    /**
     * Receives the result of a successful phone login from loginWithPhone.
     */
    private LoginListener loginListener;
    private TextView submitButton;

    /**
     * Holds the most recent view made by create; each call replaces it.
     */
    private static PhoneLoginView instance;
    static public PhoneLoginView create(Activity activity, LoginListener listener) {
        instance = new PhoneLoginView(activity,listener);
        return instance;
    };

    public PhoneLoginView(Activity activity, LoginListener listener) {
        this.activity = activity;
        this.loginListener = listener;
        // Views are found by names resolved through MResource, so the layout must contain each id
        // used below.
        this.rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,"layout","view_login_phone"),null);
        containerLayout = this.rootView.findViewById(MResource.getIdByName(activity,"id","rl_container"));
        sendCodeButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","btn_get_identifycode"));
        codeInput = this.rootView.findViewById(MResource.getIdByName(activity,"id","et_yzm"));
        phoneInput = this.rootView.findViewById(MResource.getIdByName(activity,"id","et_phone"));
        submitButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","sumbit"));
        // Same consent gate as the password page: without a stored isAgreePrivacy flag the
        // agreement dialog runs, and only its onCancel2 path stores the flag and submits.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //第一次点击登录 ,弹出隐私政策
                boolean isAgreePrivacy = PrefUtils.getBoolean(activity, "isAgreePrivacy", false);
                if (!isAgreePrivacy){
                    DialogUtil.popLoginAgreementView(activity, new DialogUtil.ConfirmCancelCallback() {
                        @Override
                        public void onConfirm() {
                            Toast.makeText(activity, "请同意隐私政策后再进行登录", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel2() {
                            PrefUtils.putBoolean(activity, "isAgreePrivacy", true);
                            submit();
                        }
                    });
                }else{
                    submit();
                }
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused here; any other text is sent as the number
                // without a format check.
                if(phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
            requestSmsCode(phoneInput.getText().toString());
            }
        });
        clearPhoneButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","iv_clear"));
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             phoneInput.setText("");
             clearPhoneButton.setVisibility(View.GONE);
            }
        });
        // Shows the clear button only while the phone field has text.
        phoneInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String phoneContent = s.toString();
                if(TextUtils.isEmpty(phoneContent)) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        ordinaryLoginButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","tv_login_ordinary"));
        quickRegisterButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","tv_login_quick_register"));
        ordinaryLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginDialog.getInstance(activity).showPage(LoginDialog.LoginPage.VIEW_LOGIN_ORDINARY);
            }
        });
        quickRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            LoginDialog.getInstance(activity).showPage(LoginDialog.LoginPage.VIEW_LOGIN_QUICK_REGISTER);
            }
        });
        // Focuses the phone field with the cursor after any existing text.
        focusPhone();
    }

    private void submit() {
        //手机登录
        if(codeInput.getText().toString().equals("")) {
            // The code is checked before the phone, so with both empty only the code prompt shows;
            // whitespace-only text counts as filled.
            Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(phoneInput.getText().toString().equals("")) {
            Toast.makeText(activity, "请填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        loginWithPhone(phoneInput.getText().toString(), codeInput.getText().toString());
    }

    private void requestSmsCode(String phone) {
        //点击发送验证码 按钮，执行时间为60s
        SmsCountDownTimer smsCountDownTimer = new SmsCountDownTimer(activity, sendCodeButton, 60000L, 1000L);
        smsCountDownTimer.start();

        // doInBackground runs the network call off the main thread; onPostExecute shows the toast
        // back on the main thread.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject postData = new JSONObject();
                try {
                    postData = new JSONObject();
                    // The short keys are sent as they stand. A JSONException is only printed, and
                    // the request still goes out with the keys set before the failure.
                    postData.put("b", phone);
                    postData.put("z", SdkConfig.appKey);
                    postData.put("c","4");
                } catch(JSONException e) {
                    e.printStackTrace();
                }
                return  ApiClient.getInstance(activity).verifyCode(postData.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                Toast t;
                // A code of 1 means the SMS was sent; otherwise the server message is shown, with
                // a parameter-error text when the message is null.
                if(result.code == 1) {
                    t = Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT);
                } else {
                    t = Toast.makeText(activity, result.msg==null?"参数错误":result.msg, Toast.LENGTH_SHORT);
                }
                t.show();
            }
        }.execute();
    }

    private void loginWithPhone(String phone, String code) {
        // The loading bar is hidden again in onPostExecute on every path.
        LoginDialog.getInstance(activity).showLoadingBar();

        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject postData = new JSONObject();
                try {
                    postData = new JSONObject();
                    // Sends the phone, code, device and session details from SdkConfig together
                    // with the Android ID; a JSONException leaves out the keys after the failing
                    // put.
                    postData.put("z", phone);
                    postData.put("c", SdkConfig.deviceMsg.device);
                    postData.put("d",  SdkConfig.appId);
                    postData.put("e", SdkUtils.getDeviceId(activity));
                    postData.put("f", SdkConfig.sessionToken);
                    postData.put("x", SdkConfig.appKey);
                    postData.put("h", SdkConfig.deviceMsg.deviceinfo);
                    postData.put("i",code);
                    postData.put("isSimulator",SdkConfig.deviceMsg.isSimulator);
                    postData.put("AndroidId",DeviceUtils.getAndroidId(activity));

                } catch(JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(activity).login(postData.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                LoginDialog.getInstance(activity).hideLoadingBar();
                // A null result is treated as a server error below; otherwise the code picks the
                // branch.
                if(result != null) {
                Log.i("ll", "LoginPhone ==== onPostExecute result.code="+result.code);
                    // Code -7 only shows a toast saying the number is already registered, and the
                    // listener is not called.
                    if(result.code == -7) {
                        Toast.makeText(activity, "此手机号已经注册过!", Toast.LENGTH_SHORT).show();
                    } else if(result.code == 1) {  //登录成功
                        // Both branches copy the same response fields into the shared user info.
                        // They differ only in the callback given to autoLogin and in whether a
                        // registration event is reported.
                        if(!TextUtils.isEmpty(result.password)){
                            SdkConfig.wancmsUserInfo.token = result.token;
                            SdkConfig.wancmsUserInfo.username = result.username;
                            SdkConfig.wancmsUserInfo.phone = phone;
                            SdkConfig.wancmsUserInfo.password = result.password;
                            SdkConfig.wancmsUserInfo.avatar = result.avatar;
                            SdkUtils.autoLogin(activity,phone, PhoneLoginView.this::onAutoLoginSuccess);
                            //--------------抖音注册上报-----------------------------------------
                            if (SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                                // Reports a phone_register event through ConvertReportHelper only
                                // when SdkUtils.channelType is DouYin.
                                ConvertReportHelper.onEventRegister("phone_register", true);
                            }
                        }else {
                            SdkConfig.wancmsUserInfo.token = result.token;
                            SdkConfig.wancmsUserInfo.username = result.username;
                            SdkConfig.wancmsUserInfo.phone = phone;
                            SdkConfig.wancmsUserInfo.password = result.password;
                            SdkConfig.wancmsUserInfo.avatar = result.avatar;
                            SdkUtils.autoLogin(activity,phone, PhoneLoginView.this::onAutoLoginFailure);
                        }
                        // Runs after autoLogin has started, whichever branch ran. The phone is
                        // passed as both the username and the phone, with the password from the
                        // response.
                        loginListener.onLogin(phone, result.password, phone, result.isRz);

                    } else {  //登录失败
                        // Any other code shows the server message as the failure toast.
                        Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // With no response, token, username, phone and password are emptied, but
                    // avatar keeps its earlier value.
                    SdkConfig.wancmsUserInfo.token = "";
                    SdkConfig.wancmsUserInfo.username = "";
                    SdkConfig.wancmsUserInfo.phone = "";
                    SdkConfig.wancmsUserInfo.password = "";
                    Toast.makeText(activity, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
                    LoginDialog.getInstance(activity).hideLoadingBar();
                }
            }
        }.execute();
    }

    private void onAutoLoginSuccess(String result, String msg) {
    }

    private void onAutoLoginFailure(String state, String msg) {
    }

    public void focusPhone() {
        phoneInput.requestFocus();
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * Implemented by the caller to receive the username, password, phone and the isRz flag after a
     * successful login.
     */
    public interface LoginListener {
        public void onLogin(String username, String password, String phone, boolean isRz);
    }


}
