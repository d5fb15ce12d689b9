/*
 * Runs the SDK login screen. onCreate runs the post-consent SDK setup and then initView, which
 * builds phone, account and quick-register tabs that share one frame. When SdkConfig.sdkEnabled is
 * set and a saved or companion-app account exists, initView shows a countdown panel that logs in
 * by itself. Every login path writes the account into the shared SdkConfig.wancmsUserInfo. On
 * success it goes through the real-name identity dialog, then the notice board, then
 * TrumpetActivity; on failure it clears the shared credentials, shows the form and reports to the
 * static loginlistener. A version check can bind DownloadService and show its progress in the
 * update dialog, and static nested classes repeat these callbacks and tasks through a stored
 * activity reference.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.login2.PhoneLoginView;
import aiqu.util.ApiClient;
import aiqu.util.PrefStore;
import aiqu.util.TimerUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.dialog.IdentifyDialog;
import com.selroza.sdk.domain.IdentifyCallback;
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.OnLoginListener;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TokenGetUserInfoResult;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.DialogUtil;
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.DownloadService;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.view.LoginOrdinary;
import com.selroza.sdk.view.LoginPhone;
import com.selroza.sdk.view.LoginQuickRegister;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {

    /**
     * Static, so a caller can set it before the activity starts. onActivityResult and both login
     * tasks check it for null before calling it, so a missing listener never throws here. A failed
     * login is then only shown as a toast.
     */
    public static OnLoginListener loginlistener;
    private FrameLayout frame;
    private RadioGroup radioGroup;
    private RadioButton rad1;
    private RadioButton rad2;
    private RadioButton rad3;
    /**
     * The three tab objects. Each run of initView creates them again, and each one's getView() is
     * swapped into frame by the radio group listener.
     */
    private LoginPhone loginPhone;
    private LoginOrdinary loginOrdinary;
    private LoginQuickRegister loginQuickRegister;


    /**
     * ll_quick is the countdown auto-login panel and ll_normal the tabbed form. Every place in
     * this class that changes them sets one VISIBLE and the other GONE.
     */
    private LinearLayout ll_quick, ll_normal;
    /**
     * Assigned only in quickLogin. The cancel handlers, TokenLoginTask's failure branch and the
     * finish callbacks all call cancel() on it, so they must not run before quickLogin has created
     * it.
     */
    private TimerUtils countDownTimerUtils;

    /**
     * These views belong to the update dialog and are assigned only when the user accepts the
     * update. conn's progress listener writes into them later.
     */
    private ProgressBar mProgressBar;//下载进度条
    private TextView downloadProgressTv;//下载百分比
    /**
     * Holds bindService's return value. The unbind calls check it and then clear it, so
     * unbindService runs at most once per successful bind.
     */
    private boolean isBindService;//服务是否绑定


    /**
     * Receives the DownloadService binder after bindService succeeds and registers the progress
     * listener that drives the dialog views held in the fields above.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast only works with the binder that DownloadService itself returns; any other
            // binder would throw ClassCastException here.
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = downloadBinder.getService();
            //接口回调，用于实时更新进度
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float currentProgress, Uri uri) {
                    // currentProgress is a fraction. For example, 0.375 becomes (int) 37.5 = 37,
                    // so the text shows "37%" and the bar gets 37.
                    downloadProgressTv.setText((int) (currentProgress * 100) + "%");
                    mProgressBar.setProgress((int) (currentProgress * 100));
                    // Unbinds only when progress is exactly 1. The isBindService check stops a
                    // repeated final callback from unbinding twice, which would make unbindService
                    // throw IllegalArgumentException.
                    if (currentProgress == 1 && isBindService) {
                        unbindService(conn);
                        isBindService = false;
                    }
                }

                // Only the text changes here; the bar keeps the last progress it reached.
                @Override
                public void onFailed() {
                    // Unbound, so the download button starts a new download.
                    downloadProgressTv.setText("下载失败");
                    if (isBindService) {
                        unbindService(conn);
                        isBindService = false;
                    }
                }
            });
        }

        // Nothing is reset here, so isBindService keeps its value if the service connection drops
        // without an unbind.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // 获取设备消息
        SdkConfig.deviceMsg = SdkUtils.getDeviceMsg(this, 1);
        // 删除已经下载过的apk文件
        String externalFilesDir = getExternalFilesDir("Download").getAbsolutePath();
        // Removes APKs left in the app-specific external Download directory before the check, so a
        // new download does not pile up beside old ones.
        SdkUtils.deleteApks(externalFilesDir);
        // The network call runs in doInBackground and the version compare runs on the main thread.
        // Every branch that does not offer an update calls initView, so the form still appears
        // when there is no update or the reply cannot be parsed.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jb = new JSONObject();
                try {
                    // Sends the session token, app id and device type under these keys. If a put
                    // fails, only the stack trace prints and the partial JSON is still sent.
                    jb.put("cpsId", SdkConfig.sessionToken);
                    jb.put("gid", SdkConfig.appId);
                    jb.put("type", SdkConfig.deviceMsg.device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(LoginActivity.this).getVersionCode(jb.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // As in every result check in this class, code 1 means success; any other code
                // goes straight to initView.
                if (resultCode.code == 1) {
                    try {
                        final JSONObject jsonObject = new JSONObject(resultCode.data);
                        int version = jsonObject.getInt("version");
                        // Example: installed version 3 and server version 4 gives 3 < 4, so the
                        // update is offered. A server version of 3 or lower skips the prompt and
                        // builds the form.
                        if (SdkUtils.getVersionCode(LoginActivity.this) < version) {
                            String downUrl = jsonObject.getString("download_url");
                            // Only a value that starts with "http" is treated as a link. Any other
                            // value in download_url is just logged, and the form is shown.
                            if (downUrl.startsWith("http")) {
                                // This branch does not call initView; the dialog's OK callback
                                // only starts the download.
                                DialogUtil.updateDialog(LoginActivity.this, new DialogUtil.UpdateBack() {
                                    @Override
                                    public void onOkClick(ProgressBar progressBar, Dialog dialog, TextView percentTv, Button but) {
                                        // Keeps the dialog's views in fields so that conn's
                                        // listener, which runs later on service callbacks, can
                                        // update them.
                                        downloadProgressTv = percentTv;
                                        mProgressBar = progressBar;
                                        try {
                                            Intent intent = new Intent(LoginActivity.this, DownloadService.class);
                                            intent.putExtra("download_url", jsonObject.getString("download_url"));
                                            // The URL reaches the service through the
                                            // "download_url" extra. BIND_AUTO_CREATE creates the
                                            // service if it is not already running.
                                            isBindService = bindService(intent, conn, BIND_AUTO_CREATE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                String msg = jsonObject.getString("download_url");
                                Logger.msg(msg);
                                initView();
                            }
                        } else {
                            initView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        initView();
                    }
                } else {
                    initView();
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK setup runs before initView, so the view and its account lookups are built after
        // it.
        WancmsSDKManager.initializeAfterPrivacyConsent(this);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 800 with result 900 is a finished login coming back from a launched screen. An
        // empty "username" extra is reported as error -1 with the "msg" extra. Otherwise
        // loginSuccess receives the username, "logintime" (-1 when absent) and "sign". The
        // activity finishes in either case, even when no listener is set.
        if (requestCode == 800 && resultCode == 900) {
            if (loginlistener != null) {
                if (TextUtils.isEmpty(data.getStringExtra("username"))) {
                    LoginErrorMsg loginErrorMsg = new LoginErrorMsg(-1, data.getStringExtra("msg"));
                    loginlistener.loginError(loginErrorMsg);
                } else {
                    LogincallBack back = new LogincallBack(data.getStringExtra("username"), data.getLongExtra("logintime", -1),
                            data.getStringExtra("sign"));
                    loginlistener.loginSuccess(back);
                }
            } else {
                Toast.makeText(this, "登录回调onLoginListener为空", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
        // Result 1000 on the same request only switches back to the form and keeps the activity
        // open.
        if (requestCode == 800 && resultCode == 1000) {
            ll_quick.setVisibility(View.GONE);
            ll_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用户登录
     *
     * @param username 用户名
     * @param pwd      密码
     */
    private void doLogin(String username, String pwd) {
        // UserLoginAsyTask reads the credentials from SdkConfig.wancmsUserInfo through buildJson,
        // not from parameters. That is why both fields must be set before the task runs.
        SdkConfig.wancmsUserInfo.username = username;
        SdkConfig.wancmsUserInfo.password = pwd;
        showDialog("登录中...");
        // The progress dialog opened above is closed in the task's onPostExecute.
        new UserLoginAsyTask().execute();
    }

    private WancmsUserInfo getBoxUserInfo() {
        // Reads the account from another app's content provider. It returns null when there is no
        // resolver, no cursor or no rows, so initView treats each of these as "no account".
        Uri parse = Uri.parse("content://com.box.aiqu5536/userlogin");
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            return null;
        }
        // Only the "NewSDK" column is requested, but the values are then read by the username and
        // password column names.
        Cursor cursor = resolver.query(parse, new String[]{"NewSDK"}, null, null, null);
        if (cursor == null) {
            return null; //未取到
        } else {
            // Takes the last row the provider returns. Both branches close the cursor before
            // returning.
            if (cursor.moveToLast()) {
                WancmsUserInfo userInfo = new WancmsUserInfo();
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String pwd = cursor.getString(cursor.getColumnIndex("password"));

                userInfo.username = username;
                userInfo.password = pwd;
                cursor.close();
                return userInfo;
            } else {
                cursor.close();
                return null;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getNoticeBoard() {
        // Runs after every successful login. Each path ends at TrumpetActivity.startSelf, either
        // directly or after the user closes the notice dialog.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jb = new JSONObject();
                try {
                    // App id, session token and current username go under the keys c, b and z. A
                    // put failure only prints a stack trace.
                    jb.put("c", SdkConfig.appId);
                    jb.put("b", SdkConfig.sessionToken);
                    jb.put("z", SdkConfig.wancmsUserInfo.username);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(LoginActivity.this).getNoticeBoard(jb.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                if (resultCode.code == 1) {
                    try {
                        JSONObject jj = new JSONObject(resultCode.data);
                        // org.json returns the text "null" from getString for a JSON null. Such a
                        // notice counts as absent and goes straight to TrumpetActivity.
                        if (jj.getString("content").equals("null")) {
                            TrumpetActivity.startSelf(LoginActivity.this);
                            return;
                        }
                        // The dialog gets the "url" field, stored under the bundle key "content".
                        String content = jj.getString("url");
                        Logger.msg("notice_id" + PrefStore.getInstance(mContext).get("notice_id"));
                        // Each notice id is shown only once. The id is saved under "notice_id"
                        // before showing. Example: stored "12" and server "12" skips the dialog;
                        // server "13" with status 1 shows it and stores "13". Any status other
                        // than 1 also skips it.
                        if (jj.getInt("status") == 1 && !jj.getString("id").equals(PrefStore.getInstance(mContext).get("notice_id"))) {
                            PrefStore.getInstance(mContext).save("notice_id", jj.getString("id"));
                            final NoticeDialogFragment noticeBoardFragment = new NoticeDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("content", content);
                            noticeBoardFragment.setArguments(bundle);
                            noticeBoardFragment.show(LoginActivity.this.getFragmentManager(), NoticeDialogFragment.class.getName());
                            // The listener is set after show(), which is fine because doCancel
                            // only fires on a later user action. TrumpetActivity starts only when
                            // the dialog is cancelled this way.
                            noticeBoardFragment.setClicklistener(new NoticeDialogFragment.ClickListenerInterface() {
                                @Override
                                public void doCancel() {
                                    noticeBoardFragment.dismiss();
                                    TrumpetActivity.startSelf(LoginActivity.this);
                                }
                            });

                        } else {
                            TrumpetActivity.startSelf(LoginActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TrumpetActivity.startSelf(LoginActivity.this);
                    }
                } else {
                    TrumpetActivity.startSelf(LoginActivity.this);
                }
            }
        }.execute();
    }

    /**
     * 从数据库中获取用户信息
     *
     * @return wancmsUserInfo
     */
    private WancmsUserInfo getSqliteUser() {
        // Returns the last saved login only when both username and password are non-empty.
        // Otherwise it returns null, and initView falls back to the companion-app lookup.
        WancmsUserInfo wancmsUserInfo = UserLoginInfoDao.getInstance(this).getUserInfoLast();
        if (wancmsUserInfo != null && !TextUtils.isEmpty(wancmsUserInfo.username) && !TextUtils.isEmpty(wancmsUserInfo.password)) {
            return wancmsUserInfo;
        } else {
            return null;
        }
    }

    /**
     * Can run more than once: from onCreate and from the update-check branches. Each run replaces
     * the content view and looks up all views and tab objects again.
     */
    private void initView() {
        Logger.msg("initView");
        Log.e("ll_normal:", "" + MResource.getIdByName(this, "id", "ll_normal"));
        // Resource IDs are found by name at run time. The layout must define ll_normal, ll_quick,
        // RadG, frame, rad1 to rad3, btn_exchange, tv_quick_login and img.
        setContentView(MResource.getIdByName(this, "layout", "wancms_activity_login"));
        ll_normal = findViewById(MResource.getIdByName(this, "id", "ll_normal"));
        ll_quick = findViewById(MResource.getIdByName(this, "id", "ll_quick"));
        // In landscape the form is made 400 dp wide. The cast requires ll_normal's parent to be a
        // RelativeLayout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏判断
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_normal.getLayoutParams();
            params.width = DensityUtil.dip2px(mContext, 400);
            ll_normal.setLayoutParams(params);
        }
        // Phone-tab success stores the username and phone in the shared config. A user who is not
        // yet verified gets a dialog that cannot be cancelled. Only onBindSuccess continues to the
        // notice board; doCancel just dismisses, so the user stays on this screen.
        loginPhone = new LoginPhone(this, new LoginPhone.LoginPhoneListener() {
            @Override
            public void loginSuccess(final String username, String pwd, String phone, boolean isRenzhen) {
                SdkConfig.wancmsUserInfo.username = username;
                SdkConfig.wancmsUserInfo.phone = phone;
                // The password is passed to the account tab only when present, so that tab is
                // pre-filled for a later login.
                if (!TextUtils.isEmpty(pwd)) {
                    loginOrdinary.setUsername(username, pwd);
                }
                if (!isRenzhen) {    // 未实名认证时弹出认证窗口
                    final IdentifyDialog identifyDialog = new IdentifyDialog(LoginActivity.this);
                    identifyDialog.setCanceledOnTouchOutside(false);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the soft
                    // keyboard for its input fields.
                    identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    EditText edittext = new EditText(LoginActivity.this);
                    identifyDialog.setView(edittext);
                    identifyDialog.setCancelable(false);
                    identifyDialog.show();
                    identifyDialog.setClickListener(new IdentifyCallback() {
                        @Override
                        public void doCancel() {
                            identifyDialog.dismiss();
                        }

                        @Override
                        public void onBindSuccess(boolean result) {
                            identifyDialog.dismiss();
                            getNoticeBoard();
                        }
                    });
                } else {
                    getNoticeBoard();
                }
            }
        });
        // The account tab and the quick-register tab both lead to doLogin, so they share
        // UserLoginAsyTask's success and failure handling.
        loginOrdinary = new LoginOrdinary(this, new LoginLinener() {
            @Override
            public void SumbitLogin(String username, String pwd) {
                doLogin(username, pwd);
            }
        });
        loginQuickRegister = new LoginQuickRegister(this, new LoginLinener() {
            @Override
            public void SumbitLogin(String username, String pwd) {
                doLogin(username, pwd);
            }
        });

        // The phone tab is added to frame before the listener is set, so it shows even if no radio
        // button is checked yet.
        radioGroup = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "RadG"));
        frame = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "frame"));
        frame.addView(loginPhone.getView());
        rad1 = (RadioButton) findViewById(MResource.getIdByName(this, "id", "rad1"));
        rad2 = (RadioButton) findViewById(MResource.getIdByName(this, "id", "rad2"));
        rad3 = (RadioButton) findViewById(MResource.getIdByName(this, "id", "rad3"));

        // Each branch clears frame and adds one tab view. The selected label becomes bold at size
        // 13 and the others normal at size 12, the same styling the initial selection below
        // applies.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == rad1.getId()) {
                    // 点击额第一个RadioButton
                    frame.removeAllViews();
                    frame.addView(loginPhone.getView());
                    rad1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    rad2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    rad3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    rad1.setTextSize(13);
                    rad2.setTextSize(12);
                    rad3.setTextSize(12);
                }
                if (checkedId == rad2.getId()) {
                    // 点击第二个RadioButton
                    frame.removeAllViews();
                    frame.addView(loginOrdinary.getView());
                    rad1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    rad2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    rad3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    rad1.setTextSize(12);
                    rad2.setTextSize(13);
                    rad3.setTextSize(12);
                }
                if (checkedId == rad3.getId()) {
                    // 点击第三个RadioButton
                    frame.removeAllViews();
                    frame.addView(loginQuickRegister.getView());
                    rad1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    rad2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    rad3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    rad1.setTextSize(12);
                    rad2.setTextSize(12);
                    rad3.setTextSize(13);
                }
            }
        });

        //数据库查询数据
        WancmsUserInfo sqliteUser = getSqliteUser();

        // A saved local account wins: the account tab is pre-filled and selected. check() fires
        // the listener above when the selection changes, which swaps the frame. The styling lines
        // repeat what that listener sets.
        if (sqliteUser != null) {
            //查询不为空
            loginOrdinary.setUsername(sqliteUser.username, sqliteUser.password);
            // Without a saved account, the companion-app account is fetched but not pre-filled,
            // and the phone tab is selected.
            radioGroup.check(MResource.getIdByName(this, "id", "rad2"));
            rad1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            rad2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            rad3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            rad1.setTextSize(12);
            rad2.setTextSize(13);
            rad3.setTextSize(12);

        } else {
            //box user info
            sqliteUser = getBoxUserInfo();

            radioGroup.check(MResource.getIdByName(this, "id", "rad1"));
            rad1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            rad2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            rad3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            rad1.setTextSize(13);
            rad2.setTextSize(12);
            rad3.setTextSize(12);

        }
        // Auto-login starts only when sdkEnabled is set and either lookup found an account. For
        // example, no saved row and an empty provider leave the form visible and start no
        // countdown.
        if (SdkConfig.sdkEnabled && sqliteUser != null) {
            ll_quick.setVisibility(View.VISIBLE);
            ll_normal.setVisibility(View.GONE);
            quickLogin(sqliteUser.username, sqliteUser.password);
        } else {
            ll_quick.setVisibility(View.GONE);
            ll_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used after the server login tasks and the token login. It has the same identity-then-notice
     * flow as the phone-tab callback, and cancelling the dialog stops before the notice board.
     */
    private void isShowIdentify(boolean isRenzhen) {
        if (!isRenzhen) {    // 未实名认证时弹出认证窗口

            final IdentifyDialog identifyDialog = new IdentifyDialog(LoginActivity.this);
            identifyDialog.setCanceledOnTouchOutside(false);
            identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            EditText edittext = new EditText(LoginActivity.this);
            identifyDialog.setView(edittext);
            identifyDialog.setCancelable(false);
            identifyDialog.show();
            identifyDialog.setClickListener(new IdentifyCallback() {
                @Override
                public void doCancel() {
                    identifyDialog.dismiss();
                }

                @Override
                public void onBindSuccess(boolean isRenzhen) {
                    identifyDialog.dismiss();
                    getNoticeBoard();
                }
            });
        } else {
            getNoticeBoard();
        }
    }

    /**
     * The callback type that LoginOrdinary and LoginQuickRegister receive; each implementation
     * here passes both values to doLogin.
     */
    public interface LoginLinener {
        void SumbitLogin(String user, String pwd);
    }

    /**
     * Implemented by the two static forwarder classes below, which also pass both values to
     * doLogin.
     */
    public interface LoginSubmitListener {
        void submit(String user, String pwd);
    }

    // 用户登录异步类
    public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

        /**
         * The request body is built from the shared config, so the caller must fill username and
         * password before execute.
         */
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject jb = SdkConfig.wancmsUserInfo.buildJson(LoginActivity.this);
            return GetDataImpl.getInstance(LoginActivity.this).login(jb.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // The quick-login path runs this task without calling showDialog. Any exception while
            // dismissing is only printed, so it cannot stop result handling.
            try {
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result returns here with nothing else changed: no listener call, no toast,
            // and the panels stay as they are.
            if (resultCode == null) {
                return;
            }
            if (resultCode != null && resultCode.code == 1) {
                //保存用户密码到本地
                if (UserLoginInfoDao.getInstance(LoginActivity.this).findUserLoginInfoByName(resultCode.username)) {
                    UserLoginInfoDao.getInstance(LoginActivity.this).deleteUserLoginByName(resultCode.username);
                }

                String channelName = SdkUtils.getChannel(LoginActivity.this);
                Log.e("ll", "LoginAct 渠道号 channelName=" + channelName);

                final String packageName = SdkUtils.getPackageName2(LoginActivity.this);
                Log.w("ll", "LoginAct 包名 packageName=" + packageName);
                // The account is saved only when a channel name exists, or when the package name
                // equals the fixed name checked below.
                if (!TextUtils.isEmpty(channelName)) {
                    UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(resultCode.username, resultCode.password);
                }

                if("com.selroza.demo".equals(packageName)) {
                    UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(resultCode.username, resultCode.password);
                }

                // The shared config takes the server's username and phone rather than the typed
                // values. The account tab is refilled, and then the identity check decides whether
                // the notice board follows.
                SdkConfig.wancmsUserInfo.phone = resultCode.phone;
                SdkConfig.wancmsUserInfo.username = resultCode.username;

                // 更新选项卡中的数据
                loginOrdinary.setUsername(resultCode.username, resultCode.password);
                isShowIdentify(resultCode.isRz);
            } else {
                if (ll_quick.getVisibility() == View.VISIBLE) {
                    ll_quick.setVisibility(View.GONE);
                    ll_normal.setVisibility(View.VISIBLE);
                }
                SdkConfig.wancmsUserInfo.username = "";
                SdkConfig.wancmsUserInfo.password = "";
                // Because the null case returned earlier, code is the server's code here. The
                // message falls back to the fixed network text when the server sends none. The
                // shared credentials are cleared before reporting.
                int code = resultCode != null ? resultCode.code : 0;
                String msg = resultCode.msg != null ? resultCode.msg : "网络出问题了，请稍后再试";
                final LoginErrorMsg loginErrorMsg = new LoginErrorMsg(code, msg);
                if (loginlistener != null) {
                    loginlistener.loginError(loginErrorMsg);
                }
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 外部登录
    public class ExternalLoginTask extends AsyncTask<Void, Void, ResultCode> {

        /**
         * Has the same flow as UserLoginAsyTask, except that the request goes through ApiClient
         * and the channel-based save also needs SdkConfig.exiting to be false.
         */
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject jb = SdkConfig.wancmsUserInfo.buildJson(LoginActivity.this);
            return ApiClient.getInstance(LoginActivity.this).login(jb.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            try {
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultCode == null) {
                return;
            }
            if (resultCode != null && resultCode.code == 1) {
                //保存用户密码到本地
                if (UserLoginInfoDao.getInstance(LoginActivity.this).findUserLoginInfoByName(resultCode.username)) {
                    UserLoginInfoDao.getInstance(LoginActivity.this).deleteUserLoginByName(resultCode.username);
                }

                String channelName = SdkUtils.getChannel(LoginActivity.this);
                Log.e("ll", "LoginAct 渠道号 channelName=" + channelName);

                final String packageName = SdkUtils.getPackageName2(LoginActivity.this);
                Log.w("ll", "LoginAct 包名 packageName=" + packageName);
                // TokenLoginTask sets SdkConfig.exiting to true. After a token login, this channel
                // check no longer saves, while the package-name check below still does.
                if (!TextUtils.isEmpty(channelName) && !SdkConfig.exiting) {
                    UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(resultCode.username, resultCode.password);
                }

                if("com.selroza.demo".equals(packageName)) {
                    UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(resultCode.username, resultCode.password);
                }

                SdkConfig.wancmsUserInfo.phone = resultCode.phone;
                SdkConfig.wancmsUserInfo.username = resultCode.username;

                // 更新选项卡中的数据
                loginOrdinary.setUsername(resultCode.username, resultCode.password);
                isShowIdentify(resultCode.isRz);
            } else {
                if (ll_quick.getVisibility() == View.VISIBLE) {
                    ll_quick.setVisibility(View.GONE);
                    ll_normal.setVisibility(View.VISIBLE);
                }
                SdkConfig.wancmsUserInfo.username = "";
                SdkConfig.wancmsUserInfo.password = "";
                int code = resultCode != null ? resultCode.code : 0;
                String msg = resultCode.msg != null ? resultCode.msg : "网络出问题了，请稍后再试";
                final LoginErrorMsg loginErrorMsg = new LoginErrorMsg(code, msg);
                if (loginlistener != null) {
                    loginlistener.loginError(loginErrorMsg);
                }
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs in with a token only. No password is stored, so wancmsUserInfo.password keeps whatever
     * it held before.
     */
    public class TokenLoginTask extends AsyncTask<Void, Void, TokenGetUserInfoResult> {

        private String token;

        public TokenLoginTask(String token) {
            this.token = token;
        }

        @Override
        protected TokenGetUserInfoResult doInBackground(Void... params) {
            // Runs off the main thread; the result is read on the main thread in onPostExecute.
            return ApiClient.getInstance(LoginActivity.this).getUserInfoByToken(token);
        }

        @Override
        protected void onPostExecute(TokenGetUserInfoResult resultCode) {
            super.onPostExecute(resultCode);

            // Success needs a non-null result whose getA() equals "1". The username and phone then
            // come from getC(), exiting is set, and the identity check follows.
            if (resultCode != null && "1".equals(resultCode.getA())) {//code为1
                SdkConfig.wancmsUserInfo.username = resultCode.getC().getUsername();
                SdkConfig.exiting = true;
                SdkConfig.wancmsUserInfo.phone = resultCode.getC().getPhone();
                isShowIdentify(resultCode.getC().isIsRz());
            } else {
                // Shows getB() when there is a result, otherwise the fixed network text. It then
                // returns to the form and cancels the countdown, so countDownTimerUtils must
                // already exist.
                Toast.makeText(LoginActivity.this, resultCode == null ? "网络出问题了，请稍后再试" : resultCode.getB(), Toast.LENGTH_SHORT).show();
                ll_quick.setVisibility(View.GONE);
                ll_normal.setVisibility(View.VISIBLE);
                countDownTimerUtils.cancel();
            }
        }
    }

    private void quickLogin(String username, String pwd) {
        // btn_exchange cancels auto-login: it shows the form and cancels the countdown.
        Button btnCancel = findViewById(MResource.getIdByName(this, "id", "btn_exchange"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_quick.setVisibility(View.GONE);
                ll_normal.setVisibility(View.VISIBLE);
                countDownTimerUtils.cancel();
            }
        });
        TextView tvback = findViewById(MResource.getIdByName(this, "id", "tv_quick_login"));
        // The welcome text is the username followed by the fixed suffix.
        tvback.setText(username + "欢迎登录");
        ImageView img = findViewById(MResource.getIdByName(this, "id", "img"));
        img.setAnimation(rotaAnimation());
        // TimerUtils gets the cancel button, 3000, 1000 and a finish listener. The listener
        // captures the method's username and pwd.
        countDownTimerUtils = new TimerUtils(btnCancel, 3000, 1000, new TimerUtils.OnFinishListener() {
            @Override
            public void onFinish() {
                //跳转到登录接口
                SdkConfig.wancmsUserInfo.password = pwd;
                // Writes the captured credentials into the shared config just before
                // UserLoginAsyTask reads them, then stops the image animation.
                SdkConfig.wancmsUserInfo.username = username;
                countDownTimerUtils.cancel();
                img.clearAnimation();
                new UserLoginAsyTask().execute();
            }
        });
        countDownTimerUtils.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.msg("onDestroy");
    }

    /**
     * 倒计时后快速登录.
     */
    static class QuickLoginFinishCallback implements TimerUtils.OnFinishListener {

        /**
         * A standalone form of the countdown finish action. Unlike quickLogin's inline listener,
         * it runs ExternalLoginTask. activity.countDownTimerUtils must already be assigned.
         */
        private final LoginActivity activity;
        private final String password;
        private final String username;
        private final ImageView imageView;

        QuickLoginFinishCallback(LoginActivity activity, String password, String username, ImageView imageView) {
            this.activity = activity;
            this.password = password;
            this.username = username;
            this.imageView = imageView;
        }

        /**
         * Stores the credentials in the shared config before starting the task, because
         * ExternalLoginTask reads them from there.
         */
        @Override
        public void onFinish() {
            SdkConfig.wancmsUserInfo.password = password;
            SdkConfig.wancmsUserInfo.username = username;
            activity.countDownTimerUtils.cancel();
            imageView.clearAnimation();
            activity.new ExternalLoginTask().execute();
        }
    }

    /**
     * 实名认证窗口回调.
     */
    static class IdentifyDialogCallback implements IdentifyCallback {

        /**
         * A standalone form of the identity dialog listener. Only a successful bind continues to
         * the notice board.
         */
        private final LoginActivity activity;
        private final IdentifyDialog dialog;

        IdentifyDialogCallback(LoginActivity activity, IdentifyDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void doCancel() {
            dialog.dismiss();
        }

        /**
         * The result flag is not checked; any call here dismisses the dialog and fetches the
         * notice.
         */
        @Override
        public void onBindSuccess(boolean result) {
            dialog.dismiss();
            activity.getNoticeBoard();
        }
    }

    /**
     * 获取公告任务.
     */
    static class NoticeBoardTask extends AsyncTask<Void, Void, com.selroza.sdk.domain.ResultCode> {

        /**
         * Has the same notice flow as getNoticeBoard, but the request goes through ApiClient and
         * the activity is reached through the stored reference.
         */
        private final LoginActivity activity;

        NoticeBoardTask(LoginActivity activity) {
            this.activity = activity;
        }

        /**
         * Sends app id, session token and username under c, b and z, as getNoticeBoard does.
         */
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject jb = new JSONObject();
            try {
                jb.put("c", SdkConfig.appId);
                jb.put("b", SdkConfig.sessionToken);
                jb.put("z", SdkConfig.wancmsUserInfo.username);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ApiClient.getInstance(activity).getNoticeBoard(jb.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // A result code other than 1 goes straight to TrumpetActivity.
            if (resultCode.code == 1) {
                try {
                    JSONObject jj = new JSONObject(resultCode.data);
                    if (jj.getString("content").equals("null")) {
                        TrumpetActivity.startSelf(activity);
                        return;
                    }
                    String content = jj.getString("url");

                    Logger.msg("notice_id" + PrefStore.getInstance(activity.mContext).get("notice_id"));
                    // The same once-per-id rule as getNoticeBoard, with PrefStore reached through
                    // the activity's context.
                    if (jj.getInt("status") == 1 && !jj.getString("id").equals(PrefStore.getInstance(activity.mContext).get("notice_id"))) {
                        PrefStore.getInstance(activity.mContext).save("notice_id", jj.getString("id"));
                        final NoticeDialogFragment noticeBoardFragment = new NoticeDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("content", content);
                        noticeBoardFragment.setArguments(bundle);
                        noticeBoardFragment.show(activity.getFragmentManager(), NoticeDialogFragment.class.getName());
                        noticeBoardFragment.setClicklistener(new NoticeDialogFragment.ClickListenerInterface() {
                            @Override
                            public void doCancel() {
                                noticeBoardFragment.dismiss();
                                TrumpetActivity.startSelf(activity);
                            }
                        });

                    } else {
                        TrumpetActivity.startSelf(activity);
                    }
                } catch (Exception e) {

                }
            } else {
                TrumpetActivity.startSelf(activity);
            }
        }
    }

    /**
     * 版本检测任务.
     */
    static class UpdateCheckTask extends AsyncTask<Void, Void, ResultCode> {

        /**
         * Has the same version check as checkUpdate through ApiClient. It neither sets
         * SdkConfig.deviceMsg nor deletes old APKs, so deviceMsg must already be set before
         * execute.
         */
        private final LoginActivity activity;

        UpdateCheckTask(LoginActivity activity) {
            this.activity = activity;
        }

        /**
         * Sends session token, app id and device type under cpsId, gid and type.
         */
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject jb = new JSONObject();
            try {
                jb.put("cpsId", SdkConfig.sessionToken);
                jb.put("gid", SdkConfig.appId);
                jb.put("type", SdkConfig.deviceMsg.device);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ApiClient.getInstance(activity).getVersionCode(jb.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode.code == 1) {
                try {
                    final JSONObject jsonObject = new JSONObject(resultCode.data);
                    int version = jsonObject.getInt("version");
                    // Example: installed 5 and server 6 offers the update; equal or higher builds
                    // the form through activity.initView.
                    if (SdkUtils.getVersionCode(activity) < version) {
                        String downUrl = jsonObject.getString("download_url");
                        if (downUrl.startsWith("http")) {
                            DialogUtil.updateDialog(activity, new DialogUtil.UpdateBack() {
                                @Override
                                public void onOkClick(ProgressBar progressBar, Dialog dialog, TextView percentTv, Button but) {
                                    activity.downloadProgressTv = percentTv;
                                    activity.mProgressBar = progressBar;
                                    try {
                                        Intent intent = new Intent(activity, DownloadService.class);
                                        intent.putExtra("download_url", jsonObject.getString("download_url"));
                                        activity.isBindService = activity.bindService(intent, activity.conn, BIND_AUTO_CREATE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            String msg = jsonObject.getString("download_url");
                            Logger.msg(msg);
                            activity.initView();
                        }
                    } else {
                        activity.initView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.initView();
                }
            } else {
                activity.initView();
            }
        }
    }

    /**
     * 手机号登录完成回调.
     */
    static class PhoneLoginCallback implements PhoneLoginView.LoginCallback {

        /**
         * A standalone form of the phone-tab success callback, for PhoneLoginView.LoginCallback.
         */
        private final LoginActivity activity;

        PhoneLoginCallback(LoginActivity activity) {
            this.activity = activity;
        }

        /**
         * Stores username and phone, pre-fills the account tab only when pwd is present, then
         * shows the identity dialog or fetches the notice board.
         */
        @Override
        public void onLoginSuccess(final String username, String pwd, String phone, boolean isRenzhen) {
            SdkConfig.wancmsUserInfo.username = username;
            SdkConfig.wancmsUserInfo.phone = phone;
            if (!TextUtils.isEmpty(pwd)) {
                activity.loginOrdinary.setUsername(username, pwd);
            }
            if (!isRenzhen) {    // 未实名认证时弹出认证窗口
                final IdentifyDialog identifyDialog = new IdentifyDialog(activity);
                identifyDialog.setCanceledOnTouchOutside(false);
                identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                EditText edittext = new EditText(activity);
                identifyDialog.setView(edittext);
                identifyDialog.setCancelable(false);
                identifyDialog.show();
                identifyDialog.setClickListener(new IdentifyCallback() {
                    @Override
                    public void doCancel() {
                        identifyDialog.dismiss();
                    }

                    @Override
                    public void onBindSuccess(boolean result) {
                        identifyDialog.dismiss();
                        activity.getNoticeBoard();
                    }
                });
            } else {
                activity.getNoticeBoard();
            }
        }
    }

    /**
     * 普通登录转发.
     */
    static class OrdinaryLoginForwarder implements LoginActivity.LoginSubmitListener {

        /**
         * Passes the account-tab submit to doLogin, which shows the progress dialog and runs
         * UserLoginAsyTask.
         */
        private final LoginActivity activity;

        OrdinaryLoginForwarder(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void submit(String user, String pwd) {
            activity.doLogin(user, pwd);
        }
    }

    /**
     * 快速注册登录转发.
     */
    static class QuickRegisterLoginForwarder implements LoginActivity.LoginSubmitListener {

        /**
         * Passes the quick-register submit to doLogin, the same path the account tab uses.
         */
        private final LoginActivity activity;

        QuickRegisterLoginForwarder(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void submit(String user, String pwd) {
            activity.doLogin(user, pwd);
        }
    }

    /**
     * 倒计时后带token登录.
     */
    static class TokenVerifyCallback implements TimerUtils.OnFinishListener {

        /**
         * A countdown finish action for token login. json must be a JSON object text with a
         * "token" string.
         */
        private final LoginActivity activity;
        private final ImageView imageView;
        private final String json;

        TokenVerifyCallback(LoginActivity activity, ImageView imageView, String json) {
            this.activity = activity;
            this.imageView = imageView;
            this.json = json;
        }

        @Override
        public void onFinish() {
            activity.countDownTimerUtils.cancel();
            imageView.clearAnimation();
            try {
                Logger.msg("yun");
                // If parsing fails, only the stack trace prints. No task starts, and the countdown
                // is already cancelled.
                JSONObject jbb = new JSONObject(json);
                activity.new TokenLoginTask(jbb.getString("token")).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消快速登录.
     */
    static class CancelQuickClickListener implements View.OnClickListener {

        /**
         * A standalone form of the btn_exchange handler.
         */
        private final LoginActivity activity;

        CancelQuickClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns to the form and cancels the countdown, which requires
         * activity.countDownTimerUtils to be assigned.
         */
        @Override
        public void onClick(View v) {
            activity.ll_quick.setVisibility(View.GONE);
            activity.ll_normal.setVisibility(View.VISIBLE);
            activity.countDownTimerUtils.cancel();
        }
    }
}
