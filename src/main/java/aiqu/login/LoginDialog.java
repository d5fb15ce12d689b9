/*
 * Runs the SDK's login flow inside one dialog that slides in from the right in landscape or from
 * the bottom in portrait. A FrameLayout container holds the phone, ordinary and quick-register
 * pages, and overlays for identity check, password reset and the final trumpet step. startLogin is
 * the entry point: a token JSON logs in via the server, otherwise stored accounts prefill the form
 * and may trigger an automatic login. Every successful path goes through onIdentifyResult to the
 * identity overlay or straight to the trumpet overlay. The trumpet overlay reports to
 * WancmsSDKManager.loginlistener and closes the dialog. Login state is shared through static
 * fields of SdkConfig rather than held here.
 */
package aiqu.login;

import aiqu.config.SdkConfig;
import aiqu.login3.ForgetPasswordView;
import aiqu.login3.IdentifyView;
import aiqu.login3.OrdinaryLoginView;
import aiqu.login3.PhoneLoginView;
import aiqu.login3.QuickRegisterView;
import aiqu.login3.TrumpetView;
import aiqu.util.ApiClient;
import aiqu.util.DensityUtil;
import aiqu.util.PrefStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.Event;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.domain.TokenGetUserInfoResult;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.cloud.game.agent.sdk.GameSDK;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single dialog that alternates between being shown and cancelled while the global DialogUtil
 * spinner is up; hideLoading and showLoading are the two switches.
 */
public class LoginDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Only assigned in getInstance and never reset here, so later calls return this dialog even
     * when given a different context.
     */
    public static LoginDialog instance;
    private int loginState = 0;
    private int windowState = 0;
    private Context context;
    /**
     * Read once in onCreate to pick the window size and side; a later rotation does not resize the
     * window.
     */
    private Configuration configuration;
    private int orientation;
    private ImageView iv_circle;
    private LinearLayout ll_load;
    /**
     * Not set in this class; when non-null, dismissDialog tells it false after cancelling.
     */
    private HamePageMessage pageMessage;
    /**
     * Holds every page and overlay; children added later are drawn above earlier ones.
     */
    private FrameLayout container;
    /**
     * The three page views are built on first request in showPage and then reused, so they keep
     * typed text between switches.
     */
    private PhoneLoginView phoneView;
    private OrdinaryLoginView ordinaryView;
    private QuickRegisterView registerView;

    /**
     * Pages switched by showPage; at most one page is visible at a time.
     */
    public enum LoginPage {
        VIEW_LOGIN_PHONE,
        VIEW_LOGIN_ORDINARY,
        VIEW_LOGIN_QUICK_REGISTER
    }

    /**
     * Views that showOverlay stacks on top of the current page; each is rebuilt per call and
     * removes itself through its listener.
     */
    public enum LoginOverlay {
        VIEW_LOGIN_IDENTIFY,
        VIEW_LOGIN_FORGET_PASSWORD,
        VIEW_LOGIN_TRUMPET
    }

    /**
     * show() at the end triggers onCreate, so the views and the phone page exist once the
     * constructor returns.
     */
    LoginDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
        // new Handler() binds to the calling thread's Looper, so construction must happen on a
        // looper thread; the zero delay only pushes analytics setup after the constructor
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UMConfigure.setLogEnabled(true);
                // Umeng's init takes the app key, a channel string (here SdkConfig.sessionToken),
                // a device type (1 is phone) and a push secret.
                UMConfigure.init(context, "YOUR_UMENG_APPKEY", SdkConfig.sessionToken, 1, "");
            }
        }, 0);
        if (SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
            SdkUtils.initDouYin(context);
        }
        SdkConfig.deviceMsg = SdkUtils.getDeviceMsg(context,1);
        show();
    }

    /**
     * Lazy singleton without synchronization: the first call builds and shows the dialog, later
     * calls return it unchanged.
     */
    public static LoginDialog getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        return instance = new LoginDialog(context);
    }

    private void clearSystemVisibility() {
        Log.i("gmh", "clearSystemVisibility");
    }

    /**
     * Hides all three pages, then shows the given view; overlays are left untouched. Quick
     * register exposes its root as view, not rootView.
     */
    private void showView(View view) {
        if (phoneView != null)
            phoneView.rootView.setVisibility(View.GONE);
        if (ordinaryView != null)
            ordinaryView.rootView.setVisibility(View.GONE);
        if (registerView != null)
            registerView.view.setVisibility(View.GONE);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }


    /**
     * Exchanges a token for user info off the main thread. A result whose getA() is "1" counts as
     * success: it stores username and phone in SdkConfig.wancmsUserInfo and routes on the verified
     * flag.
     */
    private void loginWithToken(final String token) {
        new AsyncTask<Void, Void, TokenGetUserInfoResult>() {
            @Override
            protected TokenGetUserInfoResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getUserInfoByToken(token);
            }

            @Override
            protected void onPostExecute(TokenGetUserInfoResult result) {
                super.onPostExecute(result);
                if (result != null && "1".equals(result.getA())) {
                    SdkConfig.exiting = true;
                    SdkConfig.wancmsUserInfo.username = result.getC().getUsername();
                    SdkConfig.wancmsUserInfo.phone = result.getC().getPhone();
                    onIdentifyResult(result.getC().isIsRz());
                } else {
                    // On a null result the fixed network-error text is shown, otherwise the
                    // server's message from getB(). hideLoading then brings the cancelled dialog
                    // back.
                    Toast.makeText(context, result == null ? "网络出问题了，请稍后再试" : result.getB(), Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            }
        }.execute();
    }


    /**
     * Shared entry for the ordinary and quick-register pages; it forwards unchanged to
     * performLogin.
     */
    private void relayLogin(String username, String password)

    {
        performLogin(username, password);
    }

    /**
     * A false flag shows the identity overlay; a true one skips it and goes to the trumpet
     * overlay. Both branches call hideLoading, directly or through showTrumpet, which re-shows the
     * dialog that showLoading cancelled.
     */
    private void onIdentifyResult(boolean isShowIdentify) {
        Log.e("ll", " isShowIdentify st");
        if (!isShowIdentify) {
            // roleData is created on demand so setUserName cannot hit a null.
            if (SdkConfig.roleData == null)
                SdkConfig.roleData = new RoleData();
            SdkConfig.roleData.setUserName(SdkConfig.wancmsUserInfo.username);
            hideLoading();
            Log.e("ll", "WancmsSDKAppService.userinfo6 = " + SdkConfig.wancmsUserInfo);
            showOverlay(LoginOverlay.VIEW_LOGIN_IDENTIFY);
            Log.e("ll", "WancmsSDKAppService.userinfo7 = " + SdkConfig.wancmsUserInfo);
        } else {
            showTrumpet();
        }
    }

    /**
     * Serializes an event with Gson and sends it to GameSDK; startLogin calls it at the start of
     * the token path.
     */
    private void reportLoginSuccess() {
        Event event = new Event("aiqu_game_login_result", "success");
        GameSDK.sendMessage(new Gson().toJson(event));
    }

    /**
     * Shows the in-dialog bar and writes the credentials into SdkConfig.wancmsUserInfo before the
     * request. buildJson reads from that object, so the two assignments must come first.
     */
    private void performLogin(final String username, final String password) {
        showLoadingBar();
        SdkConfig.wancmsUserInfo.username = username;
        SdkConfig.wancmsUserInfo.password = password;
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject json = SdkConfig.wancmsUserInfo.buildJson(context);

                return ApiClient.getInstance(context).login(json.toString());
            }


            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // The in-dialog bar is hidden for success and failure alike.
                hideLoadingBar();
                // Success copies token, username, phone, password and avatar from the server reply
                // over the values sent.
                if (resultCode.code == 1) {
                    SdkConfig.wancmsUserInfo.token = resultCode.token;
                    SdkConfig.wancmsUserInfo.username = resultCode.username;
                    SdkConfig.wancmsUserInfo.phone = resultCode.phone;
                    SdkConfig.wancmsUserInfo.password = resultCode.password;
                    SdkConfig.wancmsUserInfo.avatar = resultCode.avatar;
                    // Cancels this dialog and raises the global spinner. onIdentifyResult later
                    // reverses this through hideLoading.
                    showLoading();
                   // The callback fills the ordinary page with the returned id and phone, but only
                   // if that page has already been built.
                   SdkUtils.autoLogin(context,username, new SdkUtils.LoginCallback() {
                        @Override
                        public void onLogin(String userid, String telephone) {
                            if (ordinaryView != null) {
                                ordinaryView.fillCredentials(userid,
                                        telephone);
                            }
                        }

                    });
                    onIdentifyResult(resultCode.isRz);
                } else {
                    // Clearing sdkEnabled stops startLogin from auto-logging in on its next call
                    // after a failure.
                    SdkConfig.sdkEnabled = false;

                    // The saved account with this name is deleted only when the DAO reports it
                    // exists.
                    if (UserLoginInfoDao.getInstance(context).findUserLoginInfoByName(username)) {
                        UserLoginInfoDao.getInstance(context).deleteUserLoginByName(username);
                    }
                    hideLoading();
                    SdkConfig.wancmsUserInfo.token = "";
                    SdkConfig.wancmsUserInfo.username = "";
                    SdkConfig.wancmsUserInfo.password = "";
                    int errorCode = resultCode.code;
                    // A null message falls back to the fixed network-error text. The same text
                    // goes to the listener and the toast.
                    String errorMsg = resultCode.msg == null ? "网络出问题了，请稍后再试" : resultCode.msg;
                    LoginErrorMsg loginErrorMsg = new LoginErrorMsg(errorCode, errorMsg);
                    if (WancmsSDKManager.loginlistener != null) {
                        WancmsSDKManager.loginlistener.loginError(loginErrorMsg);
                    }

                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

                }
            }
        }.execute();
    }


    /**
     * Reads an account from another app's content provider with projection "NewSDK" and takes the
     * last row. It returns null when there is no resolver, no cursor or no rows. The cursor is
     * closed on both the found and the empty path.
     */
    private WancmsUserInfo readBoxUser() {
        Log.e("ll", " getBoxUserInfo---");
        Uri uri = Uri.parse("content://com.box.aiqu5536/userlogin");
        WancmsUserInfo wancmsUserInfo = null;
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }
        Cursor cursor = cr.query(uri, new String[]{"NewSDK"}, null, null, null);
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToLast()) {
            wancmsUserInfo = new WancmsUserInfo();
            wancmsUserInfo.username = cursor.getString(cursor.getColumnIndex("username"));
            wancmsUserInfo.password = cursor.getString(cursor.getColumnIndex("password"));
            cursor.close();
            return wancmsUserInfo;
        }
        cursor.close();
        return null;
    }

    /**
     * Used by startLogin's automatic login; forwards to performLogin.
     */
    private void quickLogin(final String username, final String password) {
        Log.e("ll", " quickLogin---");
        performLogin(username, password);
    }

    /**
     * hideLoading comes first, so the dialog is visible again before the trumpet overlay is added
     * to it.
     */
    private void showTrumpet() {
        hideLoading();
        showOverlay(LoginOverlay.VIEW_LOGIN_TRUMPET);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the most recent account in the local database, or null unless both username and
     * password are non-empty.
     */
    private WancmsUserInfo readSqliteUser() {
        Log.e("ll", " getSqliteUser---");
        WancmsUserInfo userInfo = null;
        userInfo = UserLoginInfoDao.getInstance(context).getUserInfoLast();
        if (userInfo == null || TextUtils.isEmpty(userInfo.username) || TextUtils.isEmpty(userInfo.password)) {
            return null;
        }
        return userInfo;
    }


    /**
     * Cancels the dialog before showing the global spinner, so the two are never visible together.
     */
    private void showLoading() {
        dismissDialog();
        DialogUtil.showLoading(context);
    }

    /**
     * Acts only while showing, so pageMessage gets false once per hide. cancel() rather than
     * dismiss() fires the cancel listener; setCancelable(false) does not block this programmatic
     * cancel.
     */
    private void dismissDialog() {
        if (isShowing()) {
            cancel();
            if (pageMessage != null) {
                pageMessage.sendMessage(false);
            }
        }
    }

    /**
     * Runs on the first show(): inflates the layout by resource name, builds the views, then sizes
     * the window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "window_login"));

        initViews();

        configuration = context.getResources().getConfiguration();
        orientation = configuration.orientation;
        //根据横竖屏设置不同的窗口参数
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            // The window is wider than the screen by 52 dp as converted by DensityUtil.dp2px. For
            // example, if that returns 104, a 1920-px-wide screen gives 2024 px, anchored to the
            // right.
            attributes.width = DensityUtil.getScreenWidth(context) + DensityUtil.dp2px(context, 52);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.dimAmount = 0.3f;
            attributes.gravity = Gravity.RIGHT;
            attributes.windowAnimations = MResource.getIdByName(context, "style", "RightAnimStyle");
        } else {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Same idea for portrait: full width, screen height plus the 52 dp offset, anchored to
            // the bottom.
            attributes.height = DensityUtil.getScreenHeight(context) + DensityUtil.dp2px(context, 52);
            attributes.dimAmount = 0.3f;
            attributes.gravity = Gravity.BOTTOM;
            attributes.windowAnimations = MResource.getIdByName(context, "style", "BottomAnimStyle");
        }
        getWindow().setAttributes(attributes);
        // Clearing these flags lets text fields in the pages take focus and open the soft
        // keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Back key and outside touches no longer close the dialog; only dismissDialog hides it.
        setCancelable(false);

        // The cast requires the context to be an Activity; the callback only reaches a logging
        // method.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSystemVisibility();
                    }
                });
            }
        });
        // Runs on every cancel, including those from dismissDialog and showLoading.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearSystemVisibility();

            }
        });


    }

    /**
     * Views are looked up by resource name through MResource. The spinner rotation starts here,
     * and the phone page is the default page.
     */
    private void initViews() {
        container = (FrameLayout) (findViewById(MResource.getIdByName(context, "id", "fl_container")));
        ll_load = (LinearLayout) (findViewById(MResource.getIdByName(context, "id", "ll_load")));
        iv_circle = (ImageView) (findViewById(MResource.getIdByName(context, "id", "iv_circle")));
        iv_circle.startAnimation(SdkUtils.createRotateAnimation());
        showPage(LoginPage.VIEW_LOGIN_PHONE);
    }

    private void setSystemVisibility() {
        Log.i("gmh", "setSystemVisibility");
    }


    /**
     * The counterpart of showLoading: it re-shows the dialog if cancelled, then removes the global
     * spinner.
     */
    private void hideLoading() {
        ensureShowing();
        DialogUtil.hideLoading();
    }

    private void ensureShowing() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Each call builds a new overlay and adds it last to the container, so it sits above the
     * current page. A null mode matches no branch and adds nothing.
     */
    public void showOverlay(LoginOverlay mode) {
        View overlay = null;
        if (mode == LoginOverlay.VIEW_LOGIN_IDENTIFY) {
            overlay = IdentifyView.create(context).setListener(new IdentifyView.IdentifyListener() {
                @Override
                public void onBack(View view) {
                    // Backing out of identity removes the overlay and restores the dialog without
                    // continuing the login.
                    container.removeView(view);
                    hideLoading();
                }

                @Override
                public void onVerified(View view, boolean bound) {
                    Log.e("ll", "WancmsSDKAppService.userinfo8 = " + SdkConfig.wancmsUserInfo);
                    container.removeView(view);
                    // A verified identity continues to the trumpet overlay regardless of the bound
                    // flag.
                    showTrumpet();
                    Log.e("ll", "WancmsSDKAppService.userinfo9 = " + SdkConfig.wancmsUserInfo);
                }
            }).rootView;
        } else if (mode == LoginOverlay.VIEW_LOGIN_FORGET_PASSWORD) {
            overlay = ForgetPasswordView.create(context).setListener(new ForgetPasswordView.ForgetPasswordListener() {
                @Override
                public void onDone(View view) {
                    container.removeView(view);
                }
            }).rootView;
        } else if (mode == LoginOverlay.VIEW_LOGIN_TRUMPET) {
            Log.e("ll", "WancmsSDKAppService.userinfo10 = " + SdkConfig.wancmsUserInfo);
            overlay = TrumpetView.create((Activity) context, new TrumpetView.TrumpetListener() {
                @Override
                public void onFinish(View view) {
                    container.removeView(view);
                }

                @Override
                public void onLogin(View view, String username, long userId, String userToken) {
                    container.removeView(view);
                    if (WancmsSDKManager.loginlistener != null) {
                        if (TextUtils.isEmpty(username)) {
                            LoginErrorMsg loginErrorMsg = new LoginErrorMsg(-1, "获取到的用户名为空");
                            WancmsSDKManager.loginlistener.loginError(loginErrorMsg);

                        } else {
                            LogincallBack logincallBack = new LogincallBack(username, userId, userToken);
                            WancmsSDKManager.loginlistener.loginSuccess(logincallBack);
                        }
                    } else {
                        Toast.makeText(context, "登录回调onLoginListener为空", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtil.hideLoading();
                    dismissDialog();
                }
            }).rootView;
        } else {
            return;
        }
        container.addView(overlay);
    }

    /**
     * On first request a page is created, added to the container and shown. Later requests focus
     * its first field, show it and bring it to the front, above any overlays still attached.
     */
    public void showPage(LoginPage page) {
        View pageView = null;
        if (page == LoginPage.VIEW_LOGIN_PHONE) {
            if (phoneView == null) {
                phoneView = PhoneLoginView.create((Activity) context, new PhoneLoginView.LoginListener() {
                    @Override
                    public void onLogin(String account, String password, String token, boolean isRz) {
                        Log.e("ll", "WancmsSDKAppService.userinfo2 = " + SdkConfig.wancmsUserInfo);
                        Log.e("ggmmhh3", account);
                        Log.e("ll", " initView -loginSuccess--");
                        // Only a non-empty password is copied into the ordinary page, and only if
                        // that page exists.
                        if (!TextUtils.isEmpty(password)) {
                            if (ordinaryView != null) {
                                Log.e("ll", "WancmsSDKAppService.userinfo4 = " + SdkConfig.wancmsUserInfo);
                                ordinaryView.fillCredentials(account,
                                        password);
                                Log.e("ll", "WancmsSDKAppService.userinfo5 = " + SdkConfig.wancmsUserInfo);
                            }
                        }
                        onIdentifyResult(isRz);
                        Log.e("ll", "WancmsSDKAppService.userinfo3 = " + SdkConfig.wancmsUserInfo);
                    }
                });
                container.addView(phoneView.rootView);
                pageView = phoneView.rootView;
                showView(pageView);
            } else {
                pageView = phoneView.rootView;
                phoneView.focusPhone();
                showView(pageView);
                container.bringChildToFront(phoneView.rootView);
            }
        } else if (page == LoginPage.VIEW_LOGIN_ORDINARY) {
            if (ordinaryView == null) {
                ordinaryView = OrdinaryLoginView.create((Activity) context, new CredentialsListener() {
                    @Override
                    public void onCredentials(String username, String password) {
                        Log.e("ll", " checkUpdate -SumbitLogin--");
                        relayLogin(username, password);
                    }
                });
                container.addView(ordinaryView.rootView);
                pageView = ordinaryView.rootView;
                showView(pageView);
            } else {
                pageView = ordinaryView.rootView;
                ordinaryView.focusUsername();
                showView(pageView);
                container.bringChildToFront(ordinaryView.rootView);
            }
        } else if (page == LoginPage.VIEW_LOGIN_QUICK_REGISTER) {
            if (registerView == null) {
                registerView = QuickRegisterView.create((Activity) context, new CredentialsListener() {
                    @Override
                    public void onCredentials(String username, String password) {
                        relayLogin(username, password);
                    }
                });
                container.addView(registerView.view);
                pageView = registerView.view;
                showView(pageView);
            } else {
                pageView = registerView.view;
                registerView.focusUsername();
                showView(pageView);
                container.bringChildToFront(registerView.view);
            }
        }
    }

    /**
     * A non-empty unionId must be JSON with a "token" key and takes the token path. Otherwise the
     * local database is tried first, then the content provider, then the plain phone page.
     */
    public void startLogin(String unionId) {
        if (!TextUtils.isEmpty(unionId)) {
            reportLoginSuccess();
            showLoading();
            try {
                Logger.msg("yun");
                // Invalid JSON or a missing "token" key throws JSONException, which only restores
                // the dialog.
                JSONObject jsonObject = new JSONObject(unionId);
                loginWithToken(jsonObject.getString("token"));
            } catch (JSONException e) {
                e.printStackTrace();
                hideLoading();
            }

        } else {
            Log.e("sdk", "showLogin WancmsSDKAppService.gameInfo.onkeylogin:" + SdkConfig.gameInfo.onkeylogin);
            WancmsUserInfo user = readSqliteUser();
            if (user != null) {

                showPage(LoginPage.VIEW_LOGIN_ORDINARY);
                // showPage(VIEW_LOGIN_ORDINARY) just built ordinaryView if needed, so it is
                // non-null here.
                ordinaryView.fillCredentials(user.username,
                        user.password);
                Log.e("ggmmhh1", user.username);
            } else {
                user = readBoxUser();
                if (user == null) {
                    showPage(LoginPage.VIEW_LOGIN_PHONE);

                } else {
                    showPage(LoginPage.VIEW_LOGIN_ORDINARY);
                    ordinaryView.fillCredentials(user.username,
                            user.password);
                    Log.e("ggmmhh2", user.username);
                }
            }

            Log.e("sdk", "showLogin WancmsSDKAppService.isQuickLogin:" + SdkConfig.sdkEnabled);


            // Automatic login needs sdkEnabled and a found account. For example, a database
            // account "a"/"p" calls performLogin("a", "p") after the form is prefilled.
            if (SdkConfig.sdkEnabled) {
                if (user != null) {
                    Logger.msg("quick login");
                    if (!TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(user.password)) {
                        showLoading();
                        quickLogin(user.username, user.password);
                    } else {
                        // readSqliteUser never returns an empty password, so this branch is
                        // reached only by a provider account. The saved "token" preference is then
                        // sent in the password slot.
                        if (!TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(PrefStore.getInstance(context).getString("token"))) {
                            showLoading();
                            quickLogin(user.username, PrefStore.getInstance(context).getString("token"));
                        } else {
                            hideLoading();
                        }
                    }
                } else {
                    hideLoading();
                }
            } else {
                hideLoading();
            }
        }
    }

    /**
     * ll_load is the in-dialog loading bar, separate from the global DialogUtil spinner.
     */
    public void hideLoadingBar() {
        ll_load.setVisibility(View.GONE);
    }

    public void showLoadingBar() {
        ll_load.setVisibility(View.VISIBLE);
    }

    /**
     * Callback through which the ordinary and quick-register pages hand submitted credentials to
     * relayLogin.
     */
    public interface CredentialsListener {
        void onCredentials(String username, String password);
    }

}
