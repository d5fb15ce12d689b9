/*
 * Builds the account settings screen from a layout looked up by name. Every row tap goes through a
 * single onClick that compares the tapped view's id with each stored row. Most rows push another
 * screen onto HomeView.instance as an overlay, with a listener that removes it again. The phone
 * and real-name screens report back, so this screen can rewrite its labels, mutate the shared
 * userInfo object and ask HomeView to reload its data. The image switches handle the quick-login
 * flag stored in the user_setting preferences and a dialog for closing the floating ball.
 */
package aiqu.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.SimpleDialog;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.ui.DialogHelper;
import aiqu.ui.HomePageWindow;
import aiqu.ui.InputDialog;

/**
 * Settings screen. Rows open sub-screens as HomeView overlays, and the phone and real-name rows update
 * their own labels when those screens report back.
 */
public class SettingsView implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    public LinearLayout view;

    /**
     * Row containers. onClick matches a tap by comparing ids with these, so each must have a
     * distinct id in the layout.
     */
    private RelativeLayout passwordLayout, phoneLayout, realNameLayout, chargeLayout, accountCancelLayout,agreementLayout,privacyLayout,thirdPartyLayout;
    private TextView bindStatusView, bindRealView;
    private TextView bindTextView;
    private TextView versionView;

    private ImageView quickLoginSwitch,floatIconSwitch;

    /**
     * Mirrors the isquicklogin preference, and defaults to true both here and when that key is
     * absent.
     */
    private boolean quickLoginEnabled = true;
    /**
     * Shared with the phone screens and changed in their callbacks, so its mobile and phone values
     * follow binds and unbinds done from this screen.
     */
    private MainfragmentResult.CBean.UinfoBean userInfo;

    /**
     * Inflation comes first because initBackTitle and initViews look up children of view. userInfo
     * must be set before initViews reads it.
     */
    SettingsView(Context context, MainfragmentResult.CBean.UinfoBean userInfo) {
        this.context = context;
        this.userInfo = userInfo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_setting"), null);
        SdkUtils.initBackTitle(context, view, "设置", this);
        initViews();
    }

    /**
     * Static factory that calls the package-private constructor. The userInfo object is stored as
     * passed.
     */
    public static SettingsView create(Context context, MainfragmentResult.CBean.UinfoBean userInfo) {
        return new SettingsView(context, userInfo);
    }

    /**
     * Wires every row to this listener, then sets the initial labels from userInfo and the switch
     * image from the saved quick-login state.
     */
    private void initViews() {
        passwordLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "password_re"));
        passwordLayout.setOnClickListener(this);
        phoneLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "phone_re"));
        phoneLayout.setOnClickListener(this);
        bindStatusView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bind_status"));
        bindRealView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bind_real"));
        bindTextView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bind_text"));
        quickLoginSwitch = (ImageView)view.findViewById(MResource.getIdByName(context, "id", "iv_zddl"));
        floatIconSwitch = (ImageView)view.findViewById(MResource.getIdByName(context, "id", "iv_xfc"));
        accountCancelLayout = view.findViewById(MResource.getIdByName(context, "id", "rl_account_cancel"));
        agreementLayout = view.findViewById(MResource.getIdByName(context, "id", "rl_yhxy"));
        agreementLayout.setOnClickListener(this);
        privacyLayout = view.findViewById(MResource.getIdByName(context, "id", "rl_yszc"));
        privacyLayout.setOnClickListener(this);
        thirdPartyLayout = view.findViewById(MResource.getIdByName(context, "id", "rl_dsf"));
        thirdPartyLayout.setOnClickListener(this);
        versionView = view.findViewById(MResource.getIdByName(context, "id", "tv_bbh"));
        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                versionView.setText(SdkConfig.sessionToken);
                return false;
            }
        });
        quickLoginSwitch.setOnClickListener(this);
        floatIconSwitch.setOnClickListener(this);
        accountCancelLayout.setOnClickListener(this);
        realNameLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "real_re"));
        realNameLayout.setOnClickListener(this);
        // A mobile of "1" with a non-empty phone shows the masked number, keeping the first three
        // and last four characters; for example, 13812345678 becomes 138****5678. A phone shorter
        // than four characters would make substring throw.
        if (!TextUtils.isEmpty(userInfo.getPhone()) && userInfo.getMobile().equals("1")) {
            bindStatusView.setText(userInfo.getPhone().substring(0, 3) + "****" + userInfo.getPhone().substring(userInfo.getPhone().length()-4, userInfo.getPhone().length()));
            bindStatusView.setTextColor(Color.parseColor("#999999"));
            bindTextView.setText("修改手机");
        }
        // An id_card of "1" shows the verified label and makes the row unclickable.
        // setClickable(false) must come after the setOnClickListener call above, because setting a
        // listener makes a view clickable again.
        if (userInfo.getId_card().equals("1")) {
            realNameLayout.setClickable(false);
            bindRealView.setTextColor(Color.parseColor("#999999"));
            bindRealView.setText("已实名");
        }
        chargeLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "charge_re"));
        chargeLayout.setOnClickListener(this);

        //隐藏账号注销功能
        if(!SdkConfig.gameInfo.cancellation_show){
            accountCancelLayout.setVisibility(View.GONE);
        }
        //读取登陆开关
        SharedPreferences preferences = context.getSharedPreferences("user_setting",Context.MODE_PRIVATE);
        // onClick's quick-login branch rewrites this same key, so the switch image matches the
        // last saved choice whenever the screen is rebuilt.
        quickLoginEnabled = preferences.getBoolean("isquicklogin",true);
        if(quickLoginEnabled)
        this.quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_setting_switch_open"));
        else this.quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_setting_switch_close"));
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == MResource.getIdByName(context, "id", "back")) {
            // this.view is needed because the parameter named view shadows the field.
            HomeView.instance.removeOverlay(this.view);
        } else if(accountCancelLayout.getId() == view.getId()){
            // Account cancellation is a web page opened with the current username in its query
            // string. Its back listener removes the page's own root view.
            HomeView.instance.addOverlay(
                    WebPageView.create(context, "账号注销", "https://web.portal.example/#/AccountCancel?username=" + SdkConfig.wancmsUserInfo.username)
                    .setBackListener(new WebPageView.BackListener() {
                        @Override
                        public void onBack(View view) {
                            HomeView.instance.removeOverlay(view);
                        }
                    }).rootView
            );
        }else if (passwordLayout.getId() == view.getId()) {

            // No listener is attached because the password screen removes itself through HomeView.
            HomeView.instance.addOverlay(
                    ChangePasswordView.create(context).view

            );
        } else if (phoneLayout.getId() == view.getId()) {
            // A bound phone opens the unbind screen and an unbound one opens the bind screen. The
            // choice is re-read on each tap, so the callbacks below change which screen the next
            // tap opens.
            if (userInfo.getMobile().equals("1")) {
                HomeView.instance.addOverlay(
                        UnbindPhoneView.create(
                                context,
                                userInfo,
                                new HamePageMessage() {
                                    @Override
                                    public void sendMessage(boolean isLogin) {
                                        // After unbinding, the local user info and labels are
                                        // reset to the unbound state, so the next tap on the row
                                        // opens binding instead. loadMainData reloads the home data.
                                        userInfo.setMobile("0");
                                        userInfo.setPhone("");
                                        bindStatusView.setText("去绑定");
                                        bindTextView.setText("绑定手机");
                                        bindStatusView.setTextColor(Color.parseColor("#ff0000"));
                                        HomeView.instance.loadMainData();
                                    }
                                }
                        ).view
                );
            } else {
                HomeView.instance.addOverlay(
                        PhoneBindView.create(context, userInfo)
                                .setBindListener(new PhoneBindView.BindListener() {
                                    @Override
                                    public void onPhoneBound(String phone) {
                                        // Mirror of the unbind callback: it marks userInfo as
                                        // bound, stores the new number and shows it masked as in
                                        // initViews, which again needs at least four characters.
                                        userInfo.setMobile("1");
                                        userInfo.setPhone(phone);
                                        bindStatusView.setText(userInfo.getPhone().substring(0, 3) + "****" + userInfo.getPhone().substring(userInfo.getPhone().length()-4, userInfo.getPhone().length()));
                                        bindTextView.setText("修改手机");
                                        bindStatusView.setTextColor(Color.parseColor("#999999"));
                                        HomeView.instance.loadMainData();
                                    }
                                }).rootView
                );
            }
        } else if (realNameLayout.getId() == view.getId()) {
            // The real-name screen closes through its callback. onBack removes it as is, and
            // onVerified refreshes the home data before removing it.
            HomeView.instance.addOverlay(
                    RealNameView.create(context)
                            .setCallback(new RealNameView.RealNameCallback() {
                                @Override
                                public void onBack(View v) {
                                    HomeView.instance.removeOverlay(v);
                                }

                                @Override
                                public void onVerified(View v, boolean success) {
                                    // On success this shows the same verified look as an id_card of
                                    // "1". The row stays unclickable for the life of this screen.
                                    if (success) {
                                        realNameLayout.setClickable(false);
                                        bindRealView.setTextColor(Color.parseColor("#999999"));
                                        bindRealView.setText("已实名");
                                    }
                                    // Home data is reloaded and the overlay removed whether or not
                                    // success is true.
                                    HomeView.instance.loadMainData();
                                    HomeView.instance.removeOverlay(v);
                                }
                            })
                            .view
            );
            // Along with the overlay, an input dialog with an empty message handler is attached
            // through DialogHelper.
            DialogHelper.attachView(InputDialog.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isLogin) {
                }
            }));
        }else if (chargeLayout.getId() == view.getId()) {
            // The bill page gets the uid, app id and token from the shared user info in its query
            // string.
            HomeView.instance.addOverlay(
                    WebPageView.create(context, "游戏账单", "https://web.portal.example/#/sdkBill?uid=" + SdkConfig.wancmsUserInfo.uid + "&gid=" + SdkConfig.appId + "&token=" + SdkConfig.wancmsUserInfo.token).setBackListener(new WebPageView.BackListener() {
                        @Override
                        public void onBack(View view) {
                            HomeView.instance.removeOverlay(view);
                        }
                    }).rootView
            );
        }else if(floatIconSwitch.getId() == view.getId()){
            // Builds a confirmation dialog from the common tip layout. Cancel only closes it.
            // Confirm closes it, destroys the home window and sets floatBallClosed, then hides and
            // destroys the float ball.
            SimpleDialog.create((Activity) context).setContentView(MResource.getIdByName(context,"layout","window_common_tip")).setViewText(MResource.getIdByName(context, "id", "tv_title"), "隐藏悬浮标").setViewText(MResource.getIdByName(context, "id", "tv_content"), "下次启动游戏时，悬浮图标将会重新启动").setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                @Override
                public void onViewClick(SimpleDialog dialog, View v) {
                    dialog.cancel();
                }
            }).setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                @Override
                public void onViewClick(SimpleDialog dialog, View v) {
                    dialog.cancel();
                    HomePageWindow.destroy();
                    SdkConfig.floatBallClosed = true;
                    FloatBallManager.getInstance(context).hide();
                    FloatBallManager.getInstance(context).destroy();
                }
            });
        }else if(quickLoginSwitch.getId() == view.getId()){
            // Each tap flips quickLoginEnabled and SdkConfig.sdkEnabled together and swaps the
            // switch image, then saves sdkEnabled under isquicklogin. commit writes synchronously,
            // so the value is stored before onClick returns.
            SharedPreferences preferences = context.getSharedPreferences("user_setting",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit =preferences.edit();
            if (quickLoginEnabled){
                quickLoginEnabled = false;
                SdkConfig.sdkEnabled = false;
                this.quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_setting_switch_close"));
            }else {
                this.quickLoginEnabled = true;
                SdkConfig.sdkEnabled = true;
                this.quickLoginSwitch.setImageResource(MResource.getIdByName(context, "drawable", "wancms_setting_switch_open"));
            }
            edit.putBoolean("isquicklogin",SdkConfig.sdkEnabled);
            edit.commit();
        }else if(agreementLayout.getId() == view.getId()){
            // The agreement, privacy and third-party rows each open a fixed static page this way,
            // and each page is removed by its own back listener.
            HomeView.instance.addOverlay(
                    WebPageView.create(context, "用户协议", "https://static.portal.example/xieyi/sdk/yhxy.html").setBackListener(new WebPageView.BackListener() {
                        @Override
                        public void onBack(View view) {
                            HomeView.instance.removeOverlay(view);
                        }
                    }).rootView
            );
        }else if(privacyLayout.getId() == view.getId()){
            HomeView.instance.addOverlay(
                    WebPageView.create(context, "隐私政策", "https://static.portal.example/xieyi/sdk/ysxy.html").setBackListener(new WebPageView.BackListener() {
                        @Override
                        public void onBack(View view) {
                            HomeView.instance.removeOverlay(view);
                        }
                    }).rootView
            );
        }else if(thirdPartyLayout.getId() == view.getId()){
            HomeView.instance.addOverlay(
                    WebPageView.create(context, "第三方共享清单", "https://static.portal.example/xieyi/sdk/disanfang.html").setBackListener(new WebPageView.BackListener() {
                        @Override
                        public void onBack(View view) {
                            HomeView.instance.removeOverlay(view);
                        }
                    }).rootView
            );
        }
    }
}
