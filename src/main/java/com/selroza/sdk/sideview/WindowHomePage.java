/*
 * Shows a centered, dimmed user panel as a window-manager overlay and sends taps on its entries to
 * stacked sub-pages. The constructor adds the root layout to the window, binds its views, then
 * loads user data on a background task and fills the name, djq and ptb labels when the reply's
 * status is "1". Sub-pages are pushed with addView onto ViewData, popped with remove, and all
 * detached by GoneView or GoneViewshowFloat. The window manager, layout params, root view,
 * callback and current instance are static, so each new construction overwrites them and only the
 * latest page is reachable.
 */
package com.selroza.sdk.sideview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.dialog.CloseFloatTipDialog;
import com.selroza.sdk.dialog.TipsDialog;
import com.selroza.sdk.dialog.XHHSDialog;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.LogoutcallBack;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.floatwindow.FloatWindowManager;
import com.selroza.sdk.ui.LoginActivity;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.Md5Util;
import aiqu.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowHomePage implements View.OnClickListener {

    /**
     * Callback given to the latest constructor; GoneViewshowFloat passes false to it when the
     * panel is closed by its back or close button.
     */
    private static HamePageMessage hamePageMessage;
    /**
     * Set by getInstance and cleared by GoneView and GoneViewshowFloat; the static helpers read it
     * without a null check, so they need a live page.
     */
    public static WindowHomePage instance;
    /**
     * Root layout added to the window in initWindow; every findViewById in initView and init
     * searches inside it.
     */
    private static LinearLayout containerView;
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;
    /**
     * Stack of sub-page views added through addView, in the order they were opened; remove pops
     * the newest and the Gone methods detach them all.
     */
    private List<LinearLayout> ViewData = new ArrayList<>();

    /**
     * Badge views, one per menu entry, shown until their entry is first tapped; the state is kept
     * in the "user_setting" preferences.
     */
    private View red_activity;
    private View red_setting;
    private View red_message;
    private View red_gift;
    private View red_coupon;
    private View red_kefu;
    private SharedPreferences sharedPreferences;

    private ImageView ptb_refer;
    private TextView page_setting;
    private TextView activity_text;
    private TextView gift_text;
    private TextView coupon_text;
    private TextView message_text;
    private TextView kefu_text;
    private TextView rebate_text;
    private TextView month_text;
    private TextView fanli_text;
    private TextView switch_text;
    private LayoutInflater inflater;
    private TextView user_name;
    private TextView user_djq;
    private TextView user_ptb;
    private ImageView user_icon;
    private TextView charge_ptb;
    private Animation an_in;
    private Animation an_out;
    private TextView tv_hid_float;

    private Context mContext;
    /**
     * Latest successful reply from getMainData; it stays null until the first load succeeds, and
     * the settings and month entries ignore taps until then.
     */
    private MainfragmentResult datas;
    XHHSDialog xhhsDialog;
    /**
     * Default referer, replaced by the server value whenever a reply carries a non-empty one.
     */
    String referer="http://www.gamebox.example";
    /**
     * One-method confirm callback handed to the dialogs built here; sure() runs when the user
     * accepts.
     */
    public interface TipsLinener {
        abstract void sure();
    }

    /**
     * Shows a loading dialog, fetches user info off the main thread and applies it in
     * onPostExecute on the main thread. Any exception in the fetch is printed and turned into a
     * null result, so a failed load just closes the dialog and leaves the labels as they were.
     */
    public void getMainData() {
        DialogUtil.showLoadingDialog(mContext);
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... param) {
                try {
                    MainfragmentResult main = GetDataImpl.getInstance(mContext)
                            .getUserInfo();
                    return main;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // The loading dialog is dismissed before any early return, so it closes even on
            // failure.
            protected void onPostExecute(MainfragmentResult main) {
                super.onPostExecute(main);
                DialogUtil.dismissLoadingDialog();
                // The referer is updated and published to the service before the status check, so
                // it is kept even from a reply whose status is not "1".
                if (main!=null&&!TextUtils.isEmpty(main.getC().getReferer())){
                    referer = main.getC().getReferer();
                    WancmsSDKAppService.referer=referer;
                }
                if (mContext == null) {
                    return;
                }
                // Only a reply whose status field is exactly "1" is applied; otherwise the data
                // and labels from the previous load remain.
                if (main == null || !main.getA().equals("1")) {
                    return;
                }
                datas = main;
                user_name.setText("用户名: " + WancmsSDKAppService.userinfo.username);
                user_djq.setText("代金券: " + datas.getC().getUinfo().getDjq());
                user_ptb.setText("平台币: " + datas.getC().getUinfo().getPtb());
                // Copies the uid into the shared user info, where the month dialog later reads it
                // as an intent extra.
                WancmsSDKAppService.userinfo.uid=datas.getC().getUinfo().getUid();
                if (!TextUtils.isEmpty(datas.getC().getUinfo().getAvatar())) {
                    AppUtil.loadImage(datas.getC().getUinfo().getAvatar(),user_icon,1);
                } else {
                    user_icon.setImageResource(MResource.getIdByName(mContext,
                            "drawable", "aiqu_user_icon"));
                }

                // The fanli entry is shown only when the fan-li mode is "0"; any other value hides
                // it with INVISIBLE, so it still takes up its space in the layout.
                if (!datas.getC().getGinfo().getFanlimode().equals("0")) {
                    fanli_text.setVisibility(View.INVISIBLE);
                } else {
                    fanli_text.setVisibility(View.VISIBLE);
                }
                Log.e("ll","sdk getMainData datas.getC().getAnxinwanMessage()= "+datas.getC().getAnxinwanMessage());
                // 查询到小号使用过并且未退出登录  则弹框提示
                if(datas.getC().isAnxinwanRecovery()){
                       // When isAnxinwanRecovery() is true, a dialog that cannot be dismissed
                       // forces a logout. On confirm it closes the panel, tells the logout
                       // listener, stores "xiaohao_logout" as "1" and opens LoginActivity.
                       xhhsDialog = new XHHSDialog(mContext, new TipsLinener() {
                            @Override
                            public void sure() {
                                xhhsDialog.dismiss();

                                WancmsSDKAppService.isLogin = false;
                                // Checks instance because GoneView reads it without a check, and
                                // the panel may already be closed by the time the user confirms.
                                if (WindowHomePage.instance != null) {
                                    WindowHomePage.GoneView();
                                }
                                if(null!=WancmsSDKAppService.logoutlistener){
                                    LogoutcallBack logoutcallBack=new LogoutcallBack();
                                    logoutcallBack.username=WancmsSDKAppService.userinfo.username;
                                    WancmsSDKAppService.logoutlistener.logoutSuccess(logoutcallBack);
                                }
                                PrefUtils.put(mContext,"xiaohao_logout","1");
                                Intent stopLogin=new Intent(mContext, LoginActivity.class);
                                // NEW_TASK is needed because mContext is not certain to be an
                                // Activity, and a non-Activity context needs it to start an
                                // activity.
                                stopLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(stopLogin);
                            }
                        },datas.getC().getAnxinwanMessage());
                	xhhsDialog.show();
                	// Cancel behaviour is set after show(), so back presses and outside taps do
                	// not close the prompt and the user must confirm.
                	xhhsDialog.setCancelable(false);
                	xhhsDialog.setCanceledOnTouchOutside(false);
                }
            }
        }.execute();
    }

    /**
     * initWindow must run first because it creates containerView, which initView searches;
     * initView then starts the first data load.
     */
    WindowHomePage(Context context, HamePageMessage interface_xuanfu) {

        hamePageMessage = interface_xuanfu;
        mContext = context;
        initWindow();
        initView();
    }

    /**
     * Detaches every stacked sub-page and then the root view, and clears instance. A second call
     * with instance already null fails at the first line.
     */
    public static void GoneView() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        instance = null;
    }

    /**
     * Same teardown as GoneView, but it also tells the stored callback false before clearing
     * instance.
     */
    public static void GoneViewshowFloat() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        hamePageMessage.sendMessage(false);
        instance = null;
    }

    /**
     * All sub-pages share the root view's wmParams, so each one gets the same centered, dimmed
     * window size and sits above the pages added before it.
     */
    public static void addView(LinearLayout view) {
        instance.ViewData.add(view);
        mWindowManager.addView(view, wmParams);
    }

    /**
     * A fresh page is built and stored on every call; the previous instance is replaced without
     * detaching its views here.
     */
    public static WindowHomePage getInstance(Context context, HamePageMessage interface_xuanfu) {
        if (instance != null) {
            instance = null;
        }
        instance = new WindowHomePage(context, interface_xuanfu);
        return instance;
    }


    private void initView() {
        red_activity = containerView.findViewById(MResource.getIdByName(mContext,
                "id", "red_activity"));
        red_setting = containerView.findViewById(MResource.getIdByName(mContext,
                "id", "red_setting"));
        red_message = containerView.findViewById(MResource.getIdByName(mContext,
                "id", "red_message"));
        red_gift = containerView.findViewById(MResource.getIdByName(mContext,
                "id", "red_gift"));
        red_coupon = containerView.findViewById(MResource.getIdByName(mContext,
                "id", "red_coupon"));
        red_kefu = containerView.findViewById(MResource.getIdByName(mContext,
                "id", "red_kefu"));

        // Badge flags default to true, so on a first run with no stored values every badge is
        // visible.
        sharedPreferences = mContext.getSharedPreferences("user_setting", Context.MODE_PRIVATE);

        red_kefu.setVisibility(sharedPreferences.getBoolean("red_kefu", true) ? View.VISIBLE : View.GONE);
        red_activity.setVisibility(sharedPreferences.getBoolean("red_activity", true) ? View.VISIBLE : View.GONE);
        red_setting.setVisibility(sharedPreferences.getBoolean("red_setting", true) ? View.VISIBLE : View.GONE);
        red_message.setVisibility(sharedPreferences.getBoolean("red_message", true) ? View.VISIBLE : View.GONE);
        red_gift.setVisibility(sharedPreferences.getBoolean("red_gift", true) ? View.VISIBLE : View.GONE);
        red_coupon.setVisibility(sharedPreferences.getBoolean("red_coupon", true) ? View.VISIBLE : View.GONE);
        init();
        getMainData();
    }

    /**
     * Sets up a dimmed, centered dialog-type window sized in dp and picks a layout by orientation.
     * For example, at density 2.0 landscape gives 1000x560 px with home_page, and portrait gives
     * 640x800 px with home_page_p.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = 1;
        wmParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // 0.6 dims what lies behind the panel to 60 percent; FLAG_DIM_BEHIND above makes this
        // value take effect.
        wmParams.dimAmount = 0.6f;
        wmParams.gravity = Gravity.CENTER;
        float density = mContext.getResources().getDisplayMetrics().density;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            wmParams.width = (int) (500 * density);
            wmParams.height = (int) (280 * density);
            containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,
                    "layout", "home_page"), null);
        } else {
            wmParams.width = (int) (320 * density);
            wmParams.height = (int) (400 * density);
            containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,
                    "layout", "home_page_p"), null);
        }

        // The root view is on screen before its children are bound or any data arrives.
        mWindowManager.addView(containerView, wmParams);
    }

    /**
     * Pops the newest sub-page from both the window and ViewData; it expects at least one stacked
     * page, because on an empty list size() - 1 is -1.
     */
    public static void remove() {
        mWindowManager.removeView(instance.ViewData.get(instance.ViewData.size() - 1));
        instance.ViewData.remove(instance.ViewData.size() - 1);
    }

    /*
     * 点击其他弹框
     */
    @Override
    public void onClick(View v) {

        if (switch_text.getId() == v.getId()) {
            WancmsSDKAppService.isLogin = false;
            // Casts mContext to Activity, so this branch needs the page to have been built with an
            // Activity context.
            FloatWindowManager.getInstance((Activity) mContext).hideFloatView();
            GoneView();
            if(null!=WancmsSDKAppService.logoutlistener){
                LogoutcallBack logoutcallBack=new LogoutcallBack();
                logoutcallBack.username=WancmsSDKAppService.userinfo.username;
                WancmsSDKAppService.logoutlistener.logoutSuccess(logoutcallBack);
            }
        }

        if (page_setting.getId() == v.getId() && datas != null) {
            addView(WindowSetting.getInstance(mContext, datas.getC().getUinfo()));
            // Clearing the flag hides this badge now and, through the stored preference, on every
            // later opening; the same pattern follows for each badged entry.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("red_setting", false);
            edit.commit();
            red_setting.setVisibility(View.GONE);
        }

        if (activity_text.getId() == v.getId()) {
            addView(WindowActivity.getInstance(mContext));
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("red_activity", false);
            edit.commit();
            red_activity.setVisibility(View.GONE);
        }

        if (gift_text.getId() == v.getId()) {
            addView(WindowGift.getInstance(mContext));
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("red_gift", false);
            edit.commit();
            red_gift.setVisibility(View.GONE);
        }

        if (coupon_text.getId() == v.getId()) {
            addView(WindowCoupon.getInstance(mContext));
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("red_coupon", false);
            edit.commit();
            red_coupon.setVisibility(View.GONE);
        }

        if (message_text.getId() == v.getId()) {
            addView(WindowMessage.getInstance(mContext));
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("red_message", false);
            edit.commit();
            red_message.setVisibility(View.GONE);
        }

        if (kefu_text.getId() == v.getId()) {
            addView(WindowKefu.getInstance(mContext));
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("red_kefu", false);
            edit.commit();
            red_kefu.setVisibility(View.GONE);
        }

        if (rebate_text.getId() == v.getId()) {
            addView(WindowFanli.getInstance(mContext));
        }


        // Opens a confirm dialog built from the is_flb flag. On confirm it either launches the
        // companion app package or opens the download page in a browser with the agent id as tgid.
        if (month_text.getId() == v.getId() && datas != null) {
            AlertDialog dialog = new TipsDialog(mContext, datas.getC().getGinfo().getIs_flb(), new WindowHomePage.TipsLinener() {
                @Override
                public void sure() {
                    if(AppUtil.isAppInstalled(mContext,"com.box.aiqu5536")){
                        Intent contentIntent = new Intent();
                        ComponentName cn1 = new ComponentName("com.box.aiqu5536",
                                "com.selroza.welfare.ui.SavingCard.MoneySavingCardActivity");
                        ComponentName cn2 = new ComponentName("com.box.aiqu5536", "com.box.aiqu5536.activity.task.MoneySavingCardActivity");
                        int versionCode = AppUtil.getVersionCode(mContext, "com.box.aiqu5536");
                        // Version code 205 or higher uses the first component name and anything
                        // lower uses the second. For example, 204 takes cn2.
                        if(versionCode>=205){
                            contentIntent.setComponent(cn1);
                        }else{
                            contentIntent.setComponent(cn2);
                        }
                        contentIntent.putExtra("uid", WancmsSDKAppService.userinfo.uid);
                        contentIntent.setAction(Intent.ACTION_VIEW);
                        ((Activity)mContext).startActivityForResult(contentIntent,800);
                    }else{
                        Intent contentIntent = new Intent();
                        contentIntent.setAction(Intent.ACTION_VIEW);
                        contentIntent.setData(Uri.parse("https://m.gamebox.example/box?tgid=" + WancmsSDKAppService.agentid));
                        mContext.startActivity(contentIntent);
                    }
                }
            });
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        if (charge_ptb.getId() == v.getId()) {
            // The charge page gets an empty callback, so its show or hide messages are not used
            // here.
            addView(WindowChargePtb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isShow) {

                }
            }));
        }

        if (fanli_text.getId() == v.getId()) {
            addView(WindowRabate.getInstance(mContext));
        }

        if(tv_hid_float.getId()==v.getId()){
            AlertDialog dialog = new CloseFloatTipDialog(mContext);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The owner activity is set so the dialog is tied to mContext; this also casts it to
            // Activity.
            dialog.setOwnerActivity((Activity) mContext);
        }
    }

    /**
     * Binds the header buttons and every menu entry. Both back and close run GoneViewshowFloat,
     * and the other entries route through onClick.
     */
    public  void init() {

        containerView.findViewById(MResource.getIdByName(mContext,
                "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoneViewshowFloat();
            }
        });

        containerView.findViewById(MResource.getIdByName(mContext,
                "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoneViewshowFloat();
            }
        });
        user_name = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "user_name"));
        user_djq = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "user_djq"));
        user_ptb = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "user_ptb"));

        user_icon = (ImageView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "user_icon"));
        tv_hid_float=(TextView)containerView.findViewById(MResource.getIdByName(mContext,
                "id", "tv_hid_float"));

        tv_hid_float.setOnClickListener(this);
        switch_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "switch_text"));
        switch_text.setOnClickListener(this);
        ptb_refer = (ImageView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "ptb_refer"));

        ptb_refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the icon twice (720 degrees) about its center over 1500 ms, slowing at the
                // end; fill-after keeps it at its final angle, then the data is loaded again.
                RotateAnimation animation = new RotateAnimation(0f, 360f + 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1500);//设置动画持续时间
                animation.setRepeatCount(0);//设置重复次数
                animation.setFillAfter(true);
                animation.setInterpolator(new DecelerateInterpolator());
                ptb_refer.setAnimation(animation);
                ptb_refer.startAnimation(animation);
                getMainData();
            }
        });

        page_setting = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "page_setting"));
        page_setting.setOnClickListener(this);

        activity_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "activity_text"));
        activity_text.setOnClickListener(this);

        gift_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "gift_text"));
        gift_text.setOnClickListener(this);

        coupon_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "coupon_text"));
        coupon_text.setOnClickListener(this);

        message_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "message_text"));
        message_text.setOnClickListener(this);

        kefu_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "kefu_text"));
        kefu_text.setOnClickListener(this);

        rebate_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "rebate_text"));
        rebate_text.setOnClickListener(this);


        month_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "month_text"));
        month_text.setOnClickListener(this);

        charge_ptb = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "charge_ptb"));
        charge_ptb.setOnClickListener(this);

        fanli_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext,
                "id", "fanli_text"));
        fanli_text.setOnClickListener(this);
    }

    /**
     * Builds a signed query for Url. logintime is the current millisecond time with its last three
     * digits removed, which gives whole seconds: 12345678901 becomes "12345678". The sign is the
     * MD5 of username, appkey and logintime, and the appkey itself is not put in the URL.
     */
    public String url(String Url) {
        String res;
        long l = System.currentTimeMillis();
        String valueOf = String.valueOf(l);
        String logintime = valueOf.substring(0, valueOf.length() - 3);
        String sb2 = "username=" + WancmsSDKAppService.userinfo.username + "&appkey=" + "YOUR_APP_KEY" + "&logintime=" + logintime;
        String md5 = Md5Util.md5(sb2);

        // Output has the form Url?gameid=G&username=U&logintime=T&sign=S, with the values appended
        // without URL encoding.
        StringBuilder sb = new StringBuilder();
        sb.append(Url);
        sb.append("?");
        sb.append("gameid=");
        sb.append(WancmsSDKAppService.gameid);
        sb.append("&");
        sb.append("username=");
        sb.append(WancmsSDKAppService.userinfo.username);
        sb.append("&");
        sb.append("logintime=");
        sb.append(logintime);
        sb.append("&");
        sb.append("sign=");
        sb.append(md5);
        res = sb.toString();
        return res;
    }

}
