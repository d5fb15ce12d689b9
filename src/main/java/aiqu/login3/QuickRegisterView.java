/*
 * Builds the quick-registration page of the login dialog, with a username field, a password field
 * and buttons for submitting, for generating new credentials and for switching to the ordinary or
 * phone login pages. The constructor wires every listener and then immediately requests a
 * server-generated username, which arrives asynchronously and overwrites both fields. On submit,
 * the privacy-agreement preference is checked first, then the fields are validated, and then a
 * background registration call runs. On success the credentials go into the shared SdkConfig user
 * info and an auto-login is started. The credentials returned by the server reach the
 * CredentialsListener either directly or after the RegisterSuccessView overlay is closed.
 */
package aiqu.login3;

import aiqu.config.SdkConfig;
import aiqu.login.LoginDialog;
import aiqu.login.LoginDialog.CredentialsListener;
import aiqu.util.ApiClient;
import aiqu.util.PrefUtils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import java.security.SecureRandom;

public class QuickRegisterView {
    /**
     * Holds the view most recently built by create; each call replaces it.
     */
    private static QuickRegisterView instance;
    public View view;
    private Activity activity;
    private RelativeLayout container;
    private ImageView passwordToggle;
    private EditText passwordInput;
    private EditText usernameInput;
    private TextView submitButton;
    /**
     * Starts true, so the first tap on the toggle switches the field to masked input and shows the
     * closed-eye image.
     */
    private boolean passwordVisible = true;
    private TextView generateButton;
    /**
     * Receives the server-returned username and password after a successful registration.
     */
    private CredentialsListener listener;
    private TextView ordinaryLoginButton;
    private TextView phoneLoginButton;

    /**
     * The activity is used both for resource lookup and as the context for every toast, preference
     * and API call below.
     */
    public QuickRegisterView(Activity activity, CredentialsListener listener) {
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so the caller must attach view to a container itself.
        view = inflater.inflate(MResource.getIdByName(activity, "layout", "view_login_quick_register"), null);
        container = view.findViewById(MResource.getIdByName(activity, "id", "rl_container"));
        passwordToggle = view.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        // This listener reads passwordInput only when tapped, which is after the constructor has
        // assigned it further down.
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordToggle.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_login_eyes_close"));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordToggle.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_login_eyes_open"));
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // Moves the cursor back to the end of the text after the input type changes, so
                // typing continues after the last character.
                Editable editable = passwordInput.getText();
                Selection.setSelection(editable, editable.length());
            }
        });
        passwordInput = view.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        usernameInput= view.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        submitButton = view.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is stored once and defaults to false, so the prompt appears only until
                // the user accepts it.
                boolean isAgreePrivacy = PrefUtils.getBoolean(activity, "isAgreePrivacy", false);
                if(!isAgreePrivacy){
                    // Only the onCancel2 branch counts as agreement; the onConfirm branch just
                    // shows a reminder toast and does not register.
                    DialogUtil.popLoginAgreementView(activity, new DialogUtil.ConfirmCancelCallback() {
                        @Override
                        public void onConfirm() {
                            Toast.makeText(activity, "请同意隐私政策后再进行登录", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onCancel2() {
                            // The flag is saved before validation runs, so agreement is remembered
                            // even if validation then rejects empty fields.
                            PrefUtils.putBoolean(activity, "isAgreePrivacy", true);
                            validateAndLogin();
                        }
                    });
                } else {
                    validateAndLogin();
                }
            }
        });
        generateButton = view.findViewById(MResource.getIdByName(activity, "id", "tv_generate"));
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateAccount();
            }
        });
        // Fills the fields as soon as the page is built; a late reply replaces anything the user
        // has typed meanwhile.
        generateAccount();
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Next action by moving focus to the password field; other actions
                // fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                    return true;
                } else {
                    return false;
                }
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(passwordInput);
                    return true;
                } else {
                    return false;
                }
            }
        });
        ordinaryLoginButton = view.findViewById(MResource.getIdByName(activity, "id", "tv_login_ordinary"));
        ordinaryLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the shared dialog to another page rather than opening a new dialog.
                LoginDialog.getInstance(activity).showPage(LoginDialog.LoginPage.VIEW_LOGIN_ORDINARY);
            }
        });
        phoneLoginButton = view.findViewById(MResource.getIdByName(activity, "id", "tv_login_phone"));
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.getInstance(activity).showPage(LoginDialog.LoginPage.VIEW_LOGIN_PHONE);
            }
        });
        focusUsername();
    }

    /**
     * Builds a fresh view on every call, so listeners and field contents are never shared between
     * calls.
     */
    public static QuickRegisterView create(Activity activity, CredentialsListener listener) {
        instance = new QuickRegisterView(activity, listener);
        return instance;
    }

    /**
     * Shows the dialog's loading bar before the request and hides it in onPostExecute, so the two
     * calls stay paired on the UI thread.
     */
    private void quickRegister() {
        LoginDialog.getInstance(activity).showLoadingBar();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                ResultCode resultCode = ApiClient.getInstance(activity).registerAccount(
                        usernameInput.getText().toString(),
                        passwordInput.getText().toString(),
                        SdkUtils.getDeviceId(activity)
                );
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                LoginDialog.getInstance(activity).hideLoadingBar();
                // A code of 1 means success; any other code falls to the toast branch below.
                if (result.code == 1) {

                    // Stores the typed values, not the server-returned ones, in the shared user
                    // info, and clears phone because this account has none.
                    SdkConfig.wancmsUserInfo.username = usernameInput.getText().toString();
                    SdkConfig.wancmsUserInfo.phone = "";
                    SdkConfig.wancmsUserInfo.password = passwordInput.getText().toString();
                    // The auto-login callback is empty, so nothing here waits on or reacts to its
                    // outcome.
                    SdkUtils.autoLogin(activity, usernameInput.getText().toString(), new SdkUtils.LoginCallback() {
                        @Override
                        public void onLogin(String statCode, String deviceId) {
                        }
                    });

                    // On the DouYin channel the success overlay is skipped and the credentials go
                    // straight to the listener.
                    if (SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                        listener.onCredentials(result.username, result.password);
                    } else {
                        // The overlay is added on top of this page inside container, and it must
                        // remove itself before the listener fires.
                        container.addView(RegisterSuccessView.create(activity, new RegisterSuccessView.OnCloseListener() {
                            @Override
                            public void onClose(View successView) {
                                container.removeView(successView);
                                listener.onCredentials(result.username, result.password);
                            }
                        }, result.username, result.password).setRegisterType(RegisterSuccessView.RegisterType.REGISTER_NORMAL).view);
                    }
                } else {
                    // Falls back to an empty string so the toast call never receives a null
                    // message.
                    Toast.makeText(activity, result.msg != null ? result.msg : "", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    // 用于隐藏软键盘的方法
    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Replaces any existing text in both fields.
     */
    public void fillAccount(String username, String password) {

        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    public void validateAndLogin() {
        // 校验密码和用户名
        if (passwordInput.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Password is checked first, so when both fields are empty only the password message
        // appears; whitespace-only input passes both checks.
        if (usernameInput.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        quickRegister();
    }

    /**
     * Also bound to the generate button, so each tap requests a new username and overwrites both
     * fields.
     */
    public void generateAccount() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                ResultCode resultCode = ApiClient.getInstance(activity).oneKeyRegister();
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // A null result or a non-1 code leaves the fields unchanged without any message.
                if (result != null) {
                    if (result.code == 1) {
                        // Ignores the server's password and uses a random six-digit one instead:
                        // nextInt(900000) gives 0 to 899999, so adding 100000 yields 100000 to
                        // 999999.
                        int randomNum = new SecureRandom().nextInt(900000) + 100000;
                        fillAccount(result.username, randomNum + "");
                    }
                }
            }
        }.execute();
    }

    /**
     * Places the cursor after any existing text instead of at the start.
     */
    public void focusUsername() {
        usernameInput.requestFocus();
        usernameInput.setSelection(usernameInput.getText().length());
    }


}
