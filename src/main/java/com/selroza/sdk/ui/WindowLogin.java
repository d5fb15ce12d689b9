/*
 * Shows a full-screen login dialog and switches among phone, ordinary-account and quick-register
 * panels, with secondary panels (identity, forgot password, notice board) stacked on top in one
 * FrameLayout. showLoginContent picks the starting panel from the last locally stored account,
 * then from an account read through a content provider, and may start an automatic login. Each
 * login request runs on an AsyncTask through GetDataImpl and writes its results into the shared
 * static WancmsSDKAppService.userinfo. A successful login leads to the identity panel or the
 * notice board, whose backToLogin callback reports the outcome to WancmsSDKManager.loginlistener
 * and closes the dialog. One static instance holds the dialog from getInstance until Recycle.
 */
package com.selroza.sdk.ui;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DialogUtil;
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import aiqu.util.PrefStore;
import com.selroza.sdk.view.login.ViewLoginForget;
import com.selroza.sdk.view.login.ViewLoginIdentify;
import com.selroza.sdk.view.login.ViewLoginOrdinary;
import com.selroza.sdk.view.login.ViewLoginPhone;
import com.selroza.sdk.view.login.ViewLoginQuickRegister;
import com.selroza.sdk.view.login.ViewLoginTrumpet;

import org.json.JSONObject;

/**
 * 登陆框
 */
public class WindowLogin extends AlertDialog implements
        View.OnClickListener {
    /**
     * Shared dialog: getInstance creates it once and Recycle clears it, so the next getInstance
     * builds a fresh dialog bound to the context passed at that time.
     */
    public static WindowLogin instance;

    /**
     * Hides the global loading indicator and the dialog before dropping the reference; with no
     * instance it only nulls the field.
     */
    public static void Recycle() {
        if (instance != null) {
            DialogUtil.hideLoading();
            instance.hideWindow();
        }
        instance = null;
    }

    private ImageView iv_pd;// 转圈的imageview
    private Configuration mConfiguration;// 横屏竖屏的配置参数
    private Context mContext;
    /**
     * Orientation read in onCreate; it chooses between the right-anchored landscape window and the
     * bottom-anchored portrait window.
     */
    private int ori;
    /**
     * Receives sendMessage(false) only when hideWindow actually cancels a dialog that is showing.
     */
    private HamePageMessage hamePageMessage;
    private int gameSystemVisibility=0;
    private int landscapeDirection=0;
    private ViewLoginPhone view_login_phone;
    private ViewLoginQuickRegister view_login_quick_register;
    private ViewLoginOrdinary view_login_ordinary;
    /**
     * In-dialog loading overlay toggled by showLoadSelf/hideLoadSelf; this is separate from the
     * global indicator driven by DialogUtil.
     */
    private LinearLayout ll_load;
    /**
     * Host for all panels: primary panels are added once and reused, and secondary panels are
     * added on each setSecondNavigation call and removed by their own callbacks.
     */
    private FrameLayout fl_container;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. show() runs onCreate
     * and therefore initview, so fl_container and the phone panel exist once the constructor
     * returns.
     */
    WindowLogin(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        mContext = context;
        Activity activity = (Activity)context;
        WancmsSDKManager.initializeAfterPrivacyConsent(activity);
        WancmsSDKManager.initAiquSetting(activity);

        show();
    }

    /**
     * Primary panels, each cached in its own field and reused by setNavigation.
     */
    public enum Type {
        VIEW_LOGIN_PHONE, VIEW_LOGIN_ORDINARY,
        VIEW_LOGIN_QUICK_REGISTER
    }

    /**
     * Secondary panels, overlaid on the container and not cached in this class.
     */
    public enum SecondType {
        VIEW_LOGIN_IDENTIFY, VIEW_LOGIN_FORGET_PASSWORD,
        VIEW_LOGIN_TRUMPET
    }

    /**
     * Reads the last row of the provider query; returns null when there is no resolver, no cursor
     * or no row. Unlike getSqliteUser, empty username or password values are not filtered out
     * here.
     */
    @SuppressLint("Range")
    private WancmsUserInfo getBoxUserInfo() {
        Log.e("ll"," getBoxUserInfo---");
        WancmsUserInfo wancmsUserInfo;
        Uri uri = Uri.parse("content://com.box.aiqu5536/userlogin");
        ContentResolver resolver = mContext.getContentResolver();
        if(resolver == null){
            return null;
        }
        // Projection asks for one column, yet username and password are then looked up by name in
        // the returned cursor.
        Cursor cursor = resolver.query(uri, new String[]{"NewSDK"}, null, null, null);

        if (cursor == null) {
            return null;
        }
        if(cursor.moveToLast()){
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
     * Lazy and unsynchronized; the context from the first call stays bound until Recycle clears
     * the instance.
     */
    public static WindowLogin getInstance(Context context) {
        if(instance != null){
            return instance;
        }
        instance = new WindowLogin(context);
        return instance;
    }

    /**
     * Shows the dialog, clears the global loading indicator and overlays the notice-board panel.
     */
    private void getNoticeBoard() {
        showNormal();
        setSecondNavigation(SecondType.VIEW_LOGIN_TRUMPET);
    }

    /**
     * Returns the most recently stored account only when both username and password are non-empty,
     * otherwise null.
     */
    private WancmsUserInfo getSqliteUser() {
        Log.e("ll"," getSqliteUser---");
        WancmsUserInfo userinfo;
        userinfo = UserLoginInfoDao.getInstance(mContext).getUserInfoLast();
        if (userinfo == null || TextUtils.isEmpty(userinfo.username) || TextUtils.isEmpty(userinfo.password)) {
            return null;
        }
        return userinfo;
    }

    /**
     * Swaps the dialog for the global loading indicator; used before background logins so only the
     * spinner stays on screen.
     */
    private void hideNormal() {
        hideWindow();
        DialogUtil.showLoading(mContext);
    }

    /**
     * Cancels only when showing; cancel also fires the OnCancelListener set in onCreate, and
     * hamePageMessage is told only in that case.
     */
    private void hideWindow() {
        if (isShowing()) {
            cancel();
            if (null != hamePageMessage) {
                hamePageMessage.sendMessage(false);
            }
        }
    }

    /**
     * Must run after setContentView, because the lookups need the inflated layout; the phone panel
     * is shown by default.
     */
    private void initview() {
        fl_container = (FrameLayout) findViewById(MResource.getIdByName(
                mContext, "id", "fl_container"));
        ll_load=(LinearLayout) findViewById(MResource.getIdByName(
                mContext, "id", "ll_load"));
        iv_pd = (ImageView) findViewById(MResource.getIdByName(
                mContext, "id", "iv_circle"));
        Animation operatingAnim = AppUtil.rotaAnimation();
        iv_pd.startAnimation(operatingAnim);
        setNavigation(Type.VIEW_LOGIN_PHONE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout",
                "window_login"));
        initview();
        mConfiguration = mContext.getResources().getConfiguration(); // 获取设置的配置信息
        ori = mConfiguration.orientation; // 获取屏幕方向
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: width is screen width plus 52dp. At a density of 3, for example, a
            // 1080px-wide screen gives 1080 + 156 = 1236px, anchored to the right.
            lp.width =DensityUtil.getScreenWidth(mContext)+DensityUtil.dip2px(mContext, 52);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.3f;
            lp.gravity = Gravity.RIGHT;
            lp.windowAnimations = MResource.getIdByName(mContext,"style", "RightAnimStyle");
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Portrait mirrors this: full width, with height equal to screen height plus 52dp,
            // anchored to the bottom.
            lp.height = DensityUtil.getScreenHeight(mContext)+DensityUtil.dip2px(mContext, 52);
            lp.dimAmount = 0.3f;
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = MResource.getIdByName(mContext, "style", "BottomAnimStyle");
        }
        dialogWindow.setAttributes(lp);
        // Clearing both flags lets the dialog window take focus so the panels' text fields can
        // raise the soft keyboard.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Back and outside taps do not close the dialog; it closes only through hideWindow.
        this.setCancelable(false);
        // Each time the dialog is shown, setSystemVisibility is posted to the Activity's UI
        // thread; cancel triggers clearSystemVisibility.
        setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ((Activity) mContext).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        setSystemVisibility();
                    }

                });
            }

        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                clearSystemVisibility();
            }

        });
    }
    /**
     * Only logs; called on each show.
     */
    private void setSystemVisibility(){
        Log.i("gmh","setSystemVisibility");
    }
    /**
     * Only logs; called on each cancel.
     */
    private void clearSystemVisibility(){
        Log.i("gmh","clearSystemVisibility");
    }
    /**
     * Moves to the ordinary-login panel first, so the dialog falls back there under the identity
     * or notice-board overlay.
     */
    public void oneKeyIsShowIdentify(boolean isRz){
        setCurrentTab(Type.VIEW_LOGIN_ORDINARY);
        isShowIdentify(isRz);
    }
    /**
     * Not yet verified: ensure a RoleData exists, copy the username into it and show the identity
     * panel. Verified: go straight to the notice board. Needs WancmsSDKAppService.userinfo to be
     * non-null.
     */
    private void isShowIdentify(boolean isRz){
        Log.e("ll", " isShowIdentify st");
        if (!isRz) {
            if(WancmsSDKAppService.roleData==null){
                WancmsSDKAppService.roleData=new RoleData();
            }
            WancmsSDKAppService.roleData.setUserName(WancmsSDKAppService.userinfo.username);
            showNormal();
            Log.e("ll", "WancmsSDKAppService.userinfo6 = "+WancmsSDKAppService.userinfo);
            setSecondNavigation(SecondType.VIEW_LOGIN_IDENTIFY);
            Log.e("ll", "WancmsSDKAppService.userinfo7 = "+WancmsSDKAppService.userinfo);
        } else {
            getNoticeBoard();
        }
    }
    /**
     * Shows the in-dialog overlay and writes the credentials into the shared userinfo before
     * starting the task, because buildJson reads them from there in the background.
     */
    private void loginApi(final String phone, final String password) {
        showLoadSelf();

        WancmsSDKAppService.userinfo.username = phone;
        WancmsSDKAppService.userinfo.password = password;

        new AsyncTask<Void, Void, ResultCode>() {// 登录
            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode resultCode;
                JSONObject json = WancmsSDKAppService.userinfo.buildJson(mContext);
                resultCode = GetDataImpl.getInstance(mContext).login(json.toString());

                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                hideLoadSelf();
                if (resultCode.code == 1) {
                    //登陆成功
                    WancmsSDKAppService.userinfo.token = resultCode.token;
                    WancmsSDKAppService.userinfo.username = resultCode.username;
                    WancmsSDKAppService.userinfo.phone = resultCode.phone;
                    WancmsSDKAppService.userinfo.password = resultCode.password;
                    WancmsSDKAppService.userinfo.avatar = resultCode.avatar;
                    // The dialog is hidden here and shown again by isShowIdentify, either directly
                    // or through getNoticeBoard.
                    hideNormal();
                    // Saves the account under the submitted name; the callback refills the
                    // ordinary panel if it has been created.
                    AppUtil.saveUserInfo(mContext, phone, new AppUtil.SaveCallBack() {
                        @Override
                        public void success(String username,String password) {
                            if (view_login_ordinary != null) {
                                view_login_ordinary.setUsername(username, password);
                            }
                        }
                    });
                    isShowIdentify(resultCode.isRz);
                } else {
                    // Turns off quick login so showLoginContent will not retry automatically, and
                    // deletes the stored entry for this name so it is no longer offered.
                    WancmsSDKAppService.isQuickLogin = false;
                    if (UserLoginInfoDao.getInstance(mContext).findUserLoginInfoByName(phone)) {
                        UserLoginInfoDao.getInstance(mContext).deleteUserLoginByName(phone);
                    }
                    showNormal();
                    // Clears the shared credentials so a failed attempt leaves no partial login
                    // state.
                    WancmsSDKAppService.userinfo.token = "";
                    WancmsSDKAppService.userinfo.username = "";
                    WancmsSDKAppService.userinfo.password = "";
                    int errorCode = resultCode.code;
                    String msg = resultCode.msg;
                    // Falls back to a fixed message when the server gave none.
                    if (msg == null) {
                        msg ="网络出问题了，请稍后再试";
                    }
                    LoginErrorMsg loginErrorMsg = new LoginErrorMsg(errorCode, msg);
                    // The login listener is optional; the toast is shown either way.
                    if (null != WancmsSDKManager.loginlistener) {
                        WancmsSDKManager.loginlistener.loginError(loginErrorMsg);
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Used by the ordinary and quick-register panels; delegates to loginApi.
     */
    private void doLogin(final String username, final String password) {
        loginApi(username, password);
    }

    /**
     * Used by automatic login in showLoginContent; delegates to loginApi.
     */
    private void quickLogin(String username, String password) {
        Log.e("ll", " quickLogin---");
        loginApi(username, password);
    }

    /**
     * 设置当前显示的登录界面
     *
     * @param currentView
     */
    private void setCurrentViewVisibility(View currentView) {
        // Hides the phone panel's container and shows the given view; the z-order between panels
        // comes from bringChildToFront in setNavigation.
        if (view_login_phone != null)
            view_login_phone.containerView.setVisibility(View.GONE);
        if (currentView != null)
            currentView.setVisibility(View.VISIBLE);
    }

    public WindowLogin setCallBack(HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        return this;
    }

    /**
     * Returns this so it can be chained after getInstance or setCallBack.
     */
    public WindowLogin setCurrentTab(Type type) {
        setNavigation(type);
        return this;
    }

    /**
     * The first request for a panel creates it and adds it to fl_container; later requests refocus
     * it and bring it to the front. fl_container must already exist, so this must run after
     * onCreate.
     */
    public void setNavigation(Type type) {
        if (type == Type.VIEW_LOGIN_PHONE) {//手机一键登录
            if (null == view_login_phone) {
                view_login_phone = ViewLoginPhone.getInstance((Activity) mContext,
                        new ViewLoginPhone.LoginPhoneListener() {
                            @Override
                            public void loginSuccess(String username,String password, String phone, boolean isRz) {
                                Log.e("ll", "WancmsSDKAppService.userinfo2 = "+WancmsSDKAppService.userinfo);

                                Log.e("ggmmhh3", username);
                                Log.e("ll", " initView -loginSuccess--");
                                // Refills the ordinary panel only when a password came back and
                                // that panel has been created.
                                if (!TextUtils.isEmpty(password)) {
                                    if (view_login_ordinary != null) {
                                        Log.e("ll", "WancmsSDKAppService.userinfo4 = "+WancmsSDKAppService.userinfo);
                                        view_login_ordinary.setUsername(username,password);
                                        Log.e("ll", "WancmsSDKAppService.userinfo5 = "+WancmsSDKAppService.userinfo);
                                    }
                                }
                                isShowIdentify(isRz);
                                Log.e("ll", "WancmsSDKAppService.userinfo3 = "+WancmsSDKAppService.userinfo);
                            }
                        });
                fl_container.addView(view_login_phone.containerView);
                setCurrentViewVisibility(view_login_phone.containerView);
            } else {
                view_login_phone.setFocus();
                setCurrentViewVisibility(view_login_phone.containerView);
                fl_container.bringChildToFront(view_login_phone.containerView);
            }

        } else if (type == Type.VIEW_LOGIN_ORDINARY) {//普通登录
            // Submissions from this panel go through doLogin and then loginApi.
            if (null == view_login_ordinary) {
                view_login_ordinary = ViewLoginOrdinary.getInstance((Activity) mContext, new LoginLinener() {

                    @Override
                    public void SumbitLogin(String username, String password) {
                        Log.e("ll", " checkUpdate -SumbitLogin--");
                        doLogin(username, password);
                    }

                });
                fl_container.addView(view_login_ordinary.containerView);
                setCurrentViewVisibility(view_login_ordinary.containerView);
            } else {
                view_login_ordinary.setFocus();
                setCurrentViewVisibility(view_login_ordinary.containerView);
                fl_container.bringChildToFront(view_login_ordinary.containerView);
            }

        } else if (type == Type.VIEW_LOGIN_QUICK_REGISTER) {//快速注册
            // Quick-register submissions use the same doLogin path as ordinary login.
            if (null == view_login_quick_register) {
                view_login_quick_register = ViewLoginQuickRegister.getInstance((Activity) mContext, new LoginLinener() {

                    @Override
                    public void SumbitLogin(String username, String password) {
                        doLogin(username, password);
                    }

                });
                fl_container.addView(view_login_quick_register.containerView);
                setCurrentViewVisibility(view_login_quick_register.containerView);
            } else {
                view_login_quick_register.setFocus();
                setCurrentViewVisibility(view_login_quick_register.containerView);
                fl_container.bringChildToFront(view_login_quick_register.containerView);
            }

        }
    }

    /**
     * Submit callback shared by the ordinary and quick-register panels.
     */
    public interface LoginLinener {
        public void SumbitLogin(String username, String password);
    }

    /**
     * Each call adds a new overlay on top of fl_container; only the callbacks remove it again.
     */
    public void setSecondNavigation(SecondType type) {
        if (type == SecondType.VIEW_LOGIN_IDENTIFY) {//实名认证
            fl_container.addView(ViewLoginIdentify.getInstance(mContext).setCallBack(new ViewLoginIdentify.CallBack() {
                @Override
                public void back(View view) {
                    // Back removes the identity overlay and shows the dialog again; a successful
                    // bind continues to the notice board.
                    fl_container.removeView(view);
                    showNormal();
                }

                @Override
                public void onBindSuccess(View view, boolean isInModifyPWD) {
                    Log.e("ll", "WancmsSDKAppService.userinfo8 = "+WancmsSDKAppService.userinfo);
                    fl_container.removeView(view);
                    getNoticeBoard();
                    Log.e("ll", "WancmsSDKAppService.userinfo9 = "+WancmsSDKAppService.userinfo);
                }
            }).containerView);
        } else if (type == SecondType.VIEW_LOGIN_FORGET_PASSWORD) {
            fl_container.addView(ViewLoginForget.getInstance(mContext).setCallBack(new ViewLoginForget.CallBack() {
                @Override
                public void back(View view) {
                    fl_container.removeView(view);
                }
            }).containerView);
        } else if (type == SecondType.VIEW_LOGIN_TRUMPET) {//获取公告、token成功并成功返回登录账号
            Log.e("ll", "WancmsSDKAppService.userinfo10 = "+WancmsSDKAppService.userinfo);
            fl_container.addView(ViewLoginTrumpet.getInstance((Activity) mContext,
                    new ViewLoginTrumpet.LoginTrumpetListener() {

                        @Override
                        public void back(View view) {
                            fl_container.removeView(view);
                        }

                        @Override
                        public void backToLogin(View view, String username, long userid, String token) {
                            // Final step of every login path: an empty username is reported as
                            // error -1, otherwise username, user id and token go to loginSuccess.
                            // With no listener a toast is shown instead. In every case the global
                            // loading indicator and the dialog are then hidden.
                            fl_container.removeView(view);
                            if (null != WancmsSDKManager.loginlistener) {
                                if (TextUtils.isEmpty(username)) {
                                    LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "获取到的用户名为空");
                                    WancmsSDKManager.loginlistener.loginError(errorMsg);
                                } else {
                                    LogincallBack callBack = new LogincallBack(username, userid, token);
                                    WancmsSDKManager.loginlistener.loginSuccess(callBack);
                                }
                            } else {
                                Toast.makeText(mContext, "登录回调onLoginListener为空", Toast.LENGTH_SHORT).show();
                            }
                            DialogUtil.hideLoading();
                            hideWindow();
                        }
                    }).containerView);
        }
    }

    /**
     * Shows the in-dialog loading overlay; loginApi hides it again in onPostExecute.
     */
    public void showLoadSelf() {
        ll_load.setVisibility(View.VISIBLE);
    }

    public void hideLoadSelf() {
        ll_load.setVisibility(View.GONE);
    }

    /**
     * Shows the dialog and hides the global loading indicator, the inverse of hideNormal.
     */
    private void showNormal() {
        showWindow();
        DialogUtil.hideLoading();
    }

    private void showWindow() {
        if (!isShowing()) {
            show();
        }
    }
    /**
     * Picks the starting panel: a stored local account with both fields set opens the ordinary
     * panel prefilled, otherwise an account from the provider does the same, and with neither the
     * phone panel opens.
     */
    public void showLoginContent(){
        Log.e("sdk","showLogin WancmsSDKAppService.gameInfo.onkeylogin:"+ WancmsSDKAppService.gameInfo.onkeylogin);
            WancmsUserInfo userinfo = getSqliteUser();
            if (userinfo != null) {
                setNavigation(WindowLogin.Type.VIEW_LOGIN_ORDINARY);
                // setNavigation has just created or reused view_login_ordinary, so it is non-null
                // here.
                view_login_ordinary.setUsername(userinfo.username,userinfo.password);
                Log.e("ggmmhh1", userinfo.username);
            } else {
                userinfo=getBoxUserInfo();
                if(userinfo==null){
                    setNavigation(WindowLogin.Type.VIEW_LOGIN_PHONE);
                }else{
                    setNavigation(WindowLogin.Type.VIEW_LOGIN_ORDINARY);
                    view_login_ordinary.setUsername(userinfo.username,userinfo.password);
                    Log.e("ggmmhh2", userinfo.username);
                }

            }
        Log.e("sdk","showLogin WancmsSDKAppService.isQuickLogin:"+ WancmsSDKAppService.isQuickLogin);
        // With quick login on and an account found: if it has a password, log in with it;
        // otherwise use the username plus the stored "token" preference in the password slot. If
        // neither is available, just show the dialog.
        if (WancmsSDKAppService.isQuickLogin) {
            if(userinfo!=null){
                Logger.msg("quick login");
                if (!TextUtils.isEmpty(userinfo.username) && !TextUtils.isEmpty(userinfo.password)) {
                    // Only the global spinner stays visible while the automatic login runs;
                    // loginApi's result brings the dialog back.
                    hideNormal();
                    quickLogin(userinfo.username, userinfo.password);
                } else if (!TextUtils.isEmpty(userinfo.username) && !TextUtils.isEmpty(PrefStore.getInstance(mContext).get("token"))) {
                    hideNormal();
                    quickLogin(userinfo.username, PrefStore.getInstance(mContext).get("token"));
                } else {
                    showNormal();
                }
            }else{
                showNormal();
            }

        } else {
            showNormal();
        }
    }
}
