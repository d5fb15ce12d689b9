package com.selroza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selroza.sdk.domain.ControllPayResult;
import com.selroza.sdk.domain.GMInfo;
import com.selroza.sdk.domain.GameInfo;
import com.selroza.sdk.domain.GameSettingResult;
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.OnLoginListener;
import com.selroza.sdk.domain.OnLogoutListener;
import com.selroza.sdk.domain.OnPaymentListener;
import com.selroza.sdk.domain.OrderInfo;
import com.selroza.sdk.domain.SpeedSettingResult;
import com.selroza.sdk.toolbox.AiquToolboxBridge;
import com.selroza.sdk.ui.ChargeActivity;
import com.selroza.sdk.ui.LoginActivity;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.toolbox.AndroidToolbox;

import org.json.JSONObject;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.login.LoginDialog;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;
import aiqu.util.PrefUtils;

/**
 * SDK入口：游戏调用的初始化、登录、角色上报、注销、悬浮球和回收
 */
public class WancmsSDKManager {

    // 登录结果回调，登录页面直接读取
    public static OnLoginListener loginlistener;
    // 游戏的Activity
    public static Context acontext;

    private static WancmsSDKManager instance;
    private static boolean consented = false;
    private static String pendingLogin = null;

    private WancmsSDKManager(Activity activity) {
        acontext = activity;
        SdkUtils.loadMetaData(activity);
        // 快速登录开关，设置页保存在user_setting中
        SdkConfig.sdkEnabled = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isquicklogin", true);
        // 工具箱预初始化（生命周期回调、H5预初始化），不收集信息，先于协议
        AndroidToolbox.preinit(activity);
        // 已同意过协议则直接初始化，否则先弹出协议，同意后由DialogUtil调用initializeAfterPrivacyConsent
        if (PrefUtils.getBoolean(activity, "aiqu_isagree", false)) {
            initializeAfterPrivacyConsent(activity);
        } else {
            DialogUtil.popAgreementView(activity, new DialogUtil.AgreeCallback() {
                @Override
                public void onAgree() {
                    Logger.msg("用户同意协议");
                }
            });
        }
    }

    /**
     * 初始化SDK，游戏在主Activity的onCreate中调用
     */
    public static synchronized WancmsSDKManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new WancmsSDKManager(activity);
        }
        acontext = activity;
        return instance;
    }

    public static Activity getActivity() {
        return (Activity) acontext;
    }

    /**
     * 同意隐私协议后的初始化：设备信息、游戏设置、加速设置、工具箱
     */
    public static void initializeAfterPrivacyConsent(final Activity activity) {
        acontext = activity;
        consented = true;
        SdkConfig.deviceMsg = SdkUtils.getDeviceMsg(activity, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient api = ApiClient.getInstance(activity);
                GameSettingResult game = api.getGameSetting();
                SpeedSettingResult speed = api.getSpeedSetting();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (game != null && game.getData() != null) {
                            GameInfo info = game.getData();
                            info.Hum_Id = SdkConfig.gameInfo.Hum_Id;
                            SdkConfig.gameInfo = info;
                        }
                        if (speed != null && speed.getData() != null) {
                            SdkConfig.gmInfo = speed.getData();
                        }
                        initAiquSetting(activity);
                    }
                });
            }
        }).start();
        if (pendingLogin != null) {
            String unionId = pendingLogin;
            pendingLogin = null;
            LoginDialog.getInstance(activity).startLogin(unionId);
        }
    }

    /**
     * 工具箱（加速、连点、录屏、小窗）初始化
     */
    public static void initAiquSetting(Activity activity) {
        AiquToolboxBridge.init(activity, SdkUtils.getAppName(activity));
    }

    /**
     * 登录；unionId为云游戏下发的token信息，普通登录传空串。登录成功后显示悬浮球
     */
    public void showLogin(final Activity activity, String unionId, final OnLoginListener listener) {
        acontext = activity;
        loginlistener = new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                SdkConfig.floatBallClosed = false;
                FloatBallManager.getInstance(activity).show();
                listener.loginSuccess(logincallBack);
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                listener.loginError(loginErrorMsg);
            }
        };
        // 旧版登录页面LoginActivity使用同一个回调
        LoginActivity.loginlistener = loginlistener;
        if (consented) {
            LoginDialog.getInstance(activity).startLogin(unionId == null ? "" : unionId);
        } else {
            pendingLogin = unionId == null ? "" : unionId;
        }
    }

    /**
     * 上报角色信息，并保存供联系客服复制
     */
    public void setRoleData(final String rolename, final String roleid, final String serverid,
                            final String servername, final String levelname, final JSONObject ext) {
        SdkConfig.roleData.setRole(rolename, roleid, serverid, servername, levelname);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance(acontext).setRole(rolename, roleid, serverid, servername, levelname, ext);
            }
        }).start();
    }

    /**
     * 支付：先取支付控制（折扣、福利币抵扣、折后抵扣、百亿补贴比例），再打开支付页面；结果由订单查询回调listener
     */
    public void showPay(final Activity activity, String roleid, double money, String serverid, String productname,
                        String productdesc, String cpOrderId, String attach, String sign, OnPaymentListener listener) {
        acontext = activity;
        ChargeActivity.paymentListener = listener;
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.roleId = roleid;
        orderInfo.serverId = serverid;
        orderInfo.originalPrice = money;
        orderInfo.realPrice = money;
        orderInfo.productName = productname;
        orderInfo.productDesc = productdesc;
        orderInfo.cpOderId = cpOrderId;
        orderInfo.attach = attach;
        orderInfo.sign = sign;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ControllPayResult result = ApiClient.getInstance(activity).getPayControl();
                final ControllPayResult control = result != null && result.getCode() == 1 ? result : new ControllPayResult();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderInfo.discount = control.getDiscount();
                        Intent intent = new Intent(activity, ChargeActivity.class);
                        intent.putExtra("order_info", orderInfo);
                        intent.putExtra("is_ldyzhe", control.isIs_ldyzhe());
                        intent.putExtra("is_open_flb", control.isIs_open_flb());
                        intent.putExtra("is_bybt_ratio", control.getIs_bybt_ratio());
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /**
     * 注销监听，切换账号时回调
     */
    public void setLogoutListener(OnLogoutListener listener) {
        SdkConfig.logoutListener = listener;
    }

    /**
     * 游戏主动注销
     */
    public void logout() {
        SdkUtils.logout();
    }

    public void showFloatView() {
        FloatBallManager.getInstance(acontext).show();
    }

    public void hideFloatView() {
        FloatBallManager.getInstance(acontext).hide();
    }

    /**
     * 游戏退出时回收
     */
    public void recycle() {
        FloatBallManager.getInstance(acontext).destroy();
        HomePageWindow.destroy();
        instance = null;
    }
}
