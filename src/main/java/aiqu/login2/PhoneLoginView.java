/*
 * Builds the phone-number login panel: the user enters a number, requests a verification code, and
 * submits number and code, and the server's answer decides whether LoginCallback.onLoginSuccess
 * fires. Both requests run in AsyncTasks that build a JSON body from the inputs and SdkConfig
 * values, call ApiClient on a background thread and handle the ResultCode on the UI thread. A
 * successful code request starts a countdown on the get-code button. On registration success any
 * saved account of the same name is deleted and, under channel or package conditions, saved again.
 * When the server returns a password, a RegisterDialog shows it and the callback waits for its
 * confirm button; otherwise the callback runs at once with the token as the password.
 */
package aiqu.login2;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;
import aiqu.util.ScreenshotUtil;
import aiqu.util.SmsCountDownTimer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.floatwindow.FloatWebActivity;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.view.RegisterDialog;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：手机号登录（注册）
 */

public class PhoneLoginView {

    private Activity activity;
    /**
     * Receives the final username, password, phone number and isRz flag after registration
     * succeeds.
     */
    private LoginCallback listener;
    private View rootView;

    private ImageView agreeCheckbox;
    private TextView userAgreementView;
    private TextView privacyView;
    /**
     * Starts false, so submit is refused until the checkbox is tapped; only the checkbox handler
     * changes it.
     */
    private boolean agreed = false;

    private Button getCodeButton;
    private EditText codeInput;
    private EditText phoneInput;
    private TextView submitButton;
    /**
     * Visible only while the phone input holds text, kept so by the text watcher.
     */
    private ImageView clearButton;

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        /**
         * isRz is passed on unchanged from the server result.
         */
        void onLoginSuccess(String username, String password,String phone, boolean isRz);
    }

    public PhoneLoginView(final Activity context, LoginCallback listener) {
        this.activity = context;
        this.listener = listener;
        rootView = context.getLayoutInflater().inflate(MResource.getIdByName(context, "layout", "login_phone"), null);

        getCodeButton = (Button) rootView.findViewById(MResource.getIdByName(context, "id", "btn_get_identifycode"));
        codeInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "et_yzm"));
        phoneInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "et_phone"));

        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: agreement, then code, then phone, so with both fields
                // empty the code message appears first. Only emptiness is tested; the number's
                // format is not checked here.
                if (!agreed) {
                    Toast.makeText(context, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitRegistration(phoneInput.getText().toString(), codeInput.getText().toString());
            }
        });

        agreeCheckbox = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_agree"));
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeCheckbox.setImageResource(MResource.getIdByName(context, "drawable", "wancms_corner_square"));
                } else {
                    agreed = true;
                    agreeCheckbox.setImageResource(MResource.getIdByName(context, "drawable", "wancms_crossout"));
                }
            }
        });

        userAgreementView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_user_aggrement"));
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FloatWebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://oss.portal.example/xieyi/sdk/yhxy.html");
                context.startActivity(intent);
            }
        });
        privacyView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_privacy"));
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FloatWebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://oss.portal.example/xieyi/sdk/ysxy.html");
                context.startActivity(intent);
            }
        });

        // Only an empty number is rejected before the request is sent.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                if (phone.equals("")) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestVerificationCode(phone);
            }
        });

        clearButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_clear"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires the watcher below, which hides the button as well.
                phoneInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        // 监听手机号输入
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, typed or set from code, so the clear icon follows
                // whether the phone field is empty.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode(String phone) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // If a put throws, the error is only printed and the request is still sent with
                // the fields added so far.
                JSONObject object = new JSONObject();
                try {
                    object = new JSONObject();
                    object.put("b", phone);
                    object.put("z", SdkConfig.appKey);
                    object.put("c", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Blocking network call, kept in doInBackground so it does not run on the UI
                // thread.
                ResultCode result = ApiClient.getInstance(activity).verifyCode(object.toString());
                return result;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Code 1 starts a countdown of 60000 ms in 1000 ms steps, so 60 ticks, on
                // getCodeButton; any other code shows the server message, or a parameter-error
                // text when msg is null.
                if (result.code == 1) {
                    SmsCountDownTimer timer = new SmsCountDownTimer(activity, getCodeButton, 60000L, 1000L);
                    timer.start();
                    Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, result.msg == null ? "参数错误" : result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * 提交注册信息：手机号，验证码
     */
    private void submitRegistration(final String phone, final String verificationCode) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The keys and the SdkConfig values must match what phoneRegister's server side
                // expects; device values come from SdkConfig.deviceMsg, filled before this runs.
                JSONObject object = new JSONObject();
                try {
                    object = new JSONObject();
                    object.put("z", phone);
                    object.put("c", SdkConfig.deviceMsg.device);
                    object.put("d", SdkConfig.appId);
                    object.put("e", SdkUtils.getDeviceId(activity));
                    object.put("f", SdkConfig.sessionToken);
                    object.put("x", SdkConfig.appKey);
                    object.put("h", SdkConfig.deviceMsg.deviceinfo);
                    object.put("i", verificationCode);
                    object.put("isSimulator", SdkConfig.deviceMsg.isSimulator);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ResultCode result = ApiClient.getInstance(activity).phoneRegister(object.toString());
                return result;
            }

            @Override
            protected void onPostExecute(final ResultCode result) {
                super.onPostExecute(result);
                Toast toast = null;
                // A null result falls through to the last branch, which shows the fallback
                // server-error message.
                if (result != null) {
                    Log.i("ll", "LoginPhone ==== onPostExecute result.code=" + result.code);
                    if (result.code == -7)//手机号已经注册过
                    {
                        toast = Toast.makeText(activity, "此手机号已经注册过!", Toast.LENGTH_SHORT);
                    } else if (result.code == 1) {
                        // A non-empty password in the result marks a new account whose generated
                        // password must be shown to the user.
                        if (!TextUtils.isEmpty(result.password)) {
                            // The conversion register event is reported only for this channel
                            // type.
                            if (SdkUtils.ChannelType.DouYin == SdkUtils.channelType) {
                                ConvertReportHelper.onEventRegister("phone_register", true);
                            }
                            // Any saved entry with the same username is deleted first, so the save
                            // below replaces it instead of adding to it.
                            if (UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(result.username)) {//账户存在
                                UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(result.username);
                            }
                            String channelName = SdkUtils.getChannel(activity);
                            Log.e("ll", "LoginPhone 11 渠道号 channelName=" + channelName);
                            String packageName = SdkUtils.getPackageName2(activity);
                            Log.w("ll", "LoginPhone 11 包名 packageName=" + packageName);
                            // The account is saved when a channel name exists and
                            // SdkConfig.exiting is false, and also whenever the package name
                            // equals the fixed package checked below.
                            if (!TextUtils.isEmpty(channelName) && !SdkConfig.exiting) {
                                UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(result.username, result.password);
                            }
                            if ("com.selroza.demo".equals(packageName)) {
                                UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(result.username, result.password);
                            }

                            Log.d("ll", "LoginPhone 11 onPostExecute phone=" + phone + " ,result.username=" + result.username);
                            // The dialog shows the phone number and generated password; the
                            // callback waits until it is confirmed.
                            RegisterDialog dialog = new RegisterDialog(activity, "手机号注册成功", phone, result.password);
                            dialog.setClicklistener(new RegisterDialog.ClickListenerInterface() {
                                @Override
                                public void doConfirm(View showlayout2) {
                                    // On Android 10 (API 29) and above, the dialog layout is
                                    // captured as a bitmap and saved before login is reported;
                                    // older versions skip the image.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Bitmap screenshot = ScreenshotUtil.captureView(showlayout2);
                                        ScreenshotUtil.saveBitmap(activity, screenshot);
                                    }
                                    listener.onLoginSuccess(result.username, result.password, phone, result.isRz);
                                }
                            });
                            dialog.show();
                            // Returns before the toast block, which would find toast null on this
                            // path anyway.
                            return;
                        } else {
                            // Without a password the token takes its place, both for storage and
                            // for the callback; if the token is empty too, the password stays as
                            // returned.
                            if (!TextUtils.isEmpty(result.token)) {
                                result.password = result.token;
                            }
                            if (UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(result.username)) {//账户存在
                                UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(result.username);
                            }
                            String channelName = SdkUtils.getChannel(activity);
                            Log.e("ll", "111 LoginPhone 渠道号 channelName=" + channelName);
                            String packageName = SdkUtils.getPackageName2(activity);
                            Log.w("ll", "111 LoginPhone 包名 packageName=" + packageName);
                            if (!TextUtils.isEmpty(channelName) && !SdkConfig.exiting) {
                                UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(result.username, result.password);
                            }
                            if ("com.selroza.demo".equals(packageName)) {
                                UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(result.username, result.password);
                            }
                            // No dialog on this path, so login is reported at once.
                            listener.onLoginSuccess(result.username, result.password, phone, result.isRz);
                        }
                    } else {
                        // Any other code shows the server's message.
                        toast = Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT);
                    }
                } else {
                    toast = Toast.makeText(activity, result != null ? result.msg : "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT);
                }
                // toast is only set on failure paths, so success paths show nothing here.
                if (toast != null) {
                    toast.show();
                }
            }
        }.execute();
    }

    public View getRootView() {
        return rootView;
    }
}
