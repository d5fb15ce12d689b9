/*
 * Global, mutable SDK state kept in public static fields: app credentials, user, game, device, GM,
 * upgrade and role data, the session token, UI and flow flags, and a logout listener. Code
 * elsewhere reads and writes these fields directly, for example the payment channel list reading
 * user balances, and nothing here enforces locking or an initialization order.
 */
package aiqu.config;

import com.selroza.sdk.domain.DeviceMsg;
import com.selroza.sdk.domain.GMInfo;
import com.selroza.sdk.domain.GameInfo;
import com.selroza.sdk.domain.OnLogoutListener;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.domain.UpInfo;
import com.selroza.sdk.domain.WancmsUserInfo;

public class SdkConfig {
    /**
     * Both start null, and nothing in this class assigns them.
     */
    public static String appId = null, appKey = null;

    //悬浮按钮是否显示
    public static boolean floatButtonVisible = true, sdkEnabled = true;

    // 玩成用户信息
    public static WancmsUserInfo wancmsUserInfo = new WancmsUserInfo();

    //游戏信息
    public static GameInfo gameInfo = new GameInfo();
    //设备信息
    public static DeviceMsg deviceMsg;
    //GM信息
    public static GMInfo gmInfo = new GMInfo();
    //升级信息
    public static UpInfo upInfo = new UpInfo();

    //角色信息
    public static RoleData roleData = new RoleData();
    //渠道号：meta-data WANCMS_AGENT，或包里写入的渠道
    public static String sessionToken;
    public static boolean floatBallClosed = false;
    //已选小号登录
    public static boolean isSubAccountLogin = false;

    // 正在支付中
    public static boolean paying = false, exiting = false;

    /**
     * Starts null, so any caller must null-check it before invoking it.
     */
    public static OnLogoutListener logoutListener = null;

    public static String officialUrl = "http://www.sdk-portal.example"; //网站地址

}
