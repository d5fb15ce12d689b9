package aiqu.account;

import static com.selroza.example.Screens.lastWindow;
import static com.selroza.example.Screens.shown;
import static com.selroza.example.Screens.text;
import static com.selroza.example.Screens.type;
import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.game.agent.sdk.GameSDK;
import com.selroza.example.ExampleGameActivity;
import com.selroza.example.Screens;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import aiqu.config.SdkConfig;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;

/**
 * The account pages that the home tab opens, from the start: the example game starts the SDK,
 * player1 logs in, the float ball opens the panel, and each page talks to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    private ExampleGameActivity game;
    private final List<String> loggedOut = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screens.start();
        startGame();
    }

    /** Starts the game, logs player1 in and opens the home panel. */
    private void startGame() {
        PlatformBackend.addAccount("player1", "pass123");
        PlatformBackend.setBalance("player1", 25, 0, 0, 0);
        game = Screens.startGame("player1");
        WancmsSDKManager.getInstance(game).setLogoutListener(logout -> loggedOut.add(logout.username));
        shown("iv_float").performClick();
        waitFor(() -> "账号: player1".equals(text("main_id")));
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        openSettingsRow("password_re");
        type("old_password", "pass123");
        type("new_password", "newpass1");
        type("new_password2", "newpass1");
        shown("sumbit").performClick();

        waitFor(() -> shown("old_password") == null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, login("newpass1"));
        assertEquals(0, login("pass123"));
    }

    @Test
    public void wrongOldPasswordKeepsThePage() {
        openSettingsRow("password_re");
        type("old_password", "nope");
        type("new_password", "newpass1");
        type("new_password2", "newpass1");
        shown("sumbit").performClick();

        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown("sumbit").isClickable());
        assertEquals(1, login("pass123"));
    }

    @Test
    public void forgotPasswordResetsItByTheBoundPhone() {
        PlatformBackend.setPhone("player1", "13800001111");
        openSettingsRow("password_re");
        shown("forget").performClick();
        type("phone_et", "13800001111");
        shown("btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13800001111") != null);
        type("yzm_et", PlatformBackend.lastSmsCode("13800001111"));
        type("new_password", "reset99");
        type("new_password2", "reset99");
        shown("sumbit").performClick();

        waitFor(() -> shown("phone_et") == null);
        assertNotNull(shown("old_password"));
        assertEquals(1, login("reset99"));
    }

    @Test
    public void bindThenUnbindAPhone() {
        openSettingsRow("phone_re");
        type("phone_et", "13800001111");
        shown("btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13800001111") != null);
        type("yzm_et", PlatformBackend.lastSmsCode("13800001111"));
        shown("sumbit").performClick();

        waitFor(() -> "138****1111".equals(text("bind_status")));
        assertEquals("修改手机", text("bind_text"));
        shown("phone_re").performClick();
        assertEquals("您的手机号:138****1111", text("phone"));
        shown("btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13800001111") != null);
        type("yzm_et", PlatformBackend.lastSmsCode("13800001111"));
        shown("sumbit").performClick();

        waitFor(() -> "去绑定".equals(text("bind_status")));
        assertEquals("绑定手机", text("bind_text"));
        shown("back").performClick();
        waitFor(() -> "手机: ".equals(text("main_phone")));
    }

    @Test
    public void wrongSmsCodeDoesNotBind() {
        openSettingsRow("phone_re");
        type("phone_et", "13800001111");
        type("yzm_et", "000000");
        shown("sumbit").performClick();

        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shown("phone_et"));
    }

    @Test
    public void realNameDialogVerifiesTheAccount() {
        openSettingsRow("real_re");
        View dialog = lastWindow();
        assertEquals("实名认证", text(dialog, "title"));
        type(dialog, "name_et", "张三");
        type(dialog, "number_et", "110101199001011234");
        view(dialog, "sumbit").performClick();

        waitFor(() -> !dialog.isAttachedToWindow());
        assertTrue(SdkConfig.wancmsUserInfo.isRz);
        assertTrue(SdkConfig.wancmsUserInfo.age >= 18);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNamePageMarksTheSettingsRow() {
        openSettingsRow("real_re");
        view(lastWindow(), "back").performClick();
        type("name_et", "张三");
        type("number_et", "123");
        shown("sumbit").performClick();
        waitFor(() -> "姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SdkConfig.wancmsUserInfo.isRz);

        type("number_et", "110101199001011234");
        shown("sumbit").performClick();
        waitFor(() -> "已实名".equals(text("bind_real")));
        assertNull(shown("name_et"));
        assertFalse(shown("real_re").isClickable());
    }

    @Test
    public void addAndRenameSubAccounts() {
        shown("ll_home_xiaohaogl").performClick();
        waitFor(() -> rows().equals(List.of("小号1")));

        shown("add_trumpet2").performClick();
        dialogType("et_nick", "打金号");
        dialogView("tv_confirm").performClick();
        waitFor(() -> rows().equals(List.of("小号1", "打金号")));

        ListView list = (ListView) shown("trumpet_list");
        view(list.getAdapter().getView(0, null, list), "change_nickname").performClick();
        assertEquals("修改小号昵称", ((TextView) dialogView("tv_title")).getText().toString());
        dialogType("et_nick", "主号");
        dialogView("tv_confirm").performClick();
        waitFor(() -> rows().equals(List.of("主号", "打金号")));
    }

    @Test
    public void alipayTopUpOrderReachesTheStandInAndStaysUnpaid() {
        shown("ll_gocharge").performClick();
        ViewGroup grid = (ViewGroup) shown("grid");
        assertEquals("500", ((TextView) grid.getChildAt(2)).getText().toString());
        grid.getChildAt(2).performClick();
        shown("lin_zfb").performClick();

        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent pay = nextStarted();
        String order = PlatformBackend.lastOrderId();
        assertTrue(order.startsWith("yxzfb"));
        assertEquals(AlipayH5WebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url").endsWith("orderId=" + order));
        shown("lin_zfb").performClick();
        assertEquals("请勿频繁点击！", ShadowToast.getTextOfLatestToast());

        assertEquals("25.0", ApiClient.getInstance(game).getAmount().getData().getUinfo().getPtb());
        shown("back").performClick();
        assertNull(shown("lin_zfb"));
    }

    @Test
    public void wechatTopUpLoadsThePayPageWithTheReferer() {
        shown("ll_gocharge").performClick();
        type("edit_ptb", "30");
        shown("lin_wx").performClick();

        WebView page = (WebView) shown("wv_content");
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(PlatformBackend.lastOrderId().startsWith("yxwx"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("orderId=" + PlatformBackend.lastOrderId()));
        assertEquals(SdkConfig.officialUrl, shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void cloudGameHandsTheTopUpToTheGameSdk() {
        SdkConfig.exiting = true;
        shown("ll_gocharge").performClick();
        shown("lin_zfb").performClick();

        waitFor(() -> !GameSDK.sentMessages.isEmpty());
        String event = GameSDK.sentMessages.get(0);
        assertTrue(event.contains("\"name\":\"aiqu_game_pay_request\""));
        assertTrue(event.contains(PlatformBackend.lastOrderId()));
        assertTrue(event.contains("\"type\":\"zfb\""));
        assertNull(nextStarted());
    }

    @Test
    public void quickLoginSwitchIsKept() {
        openSettingsRow("iv_zddl");

        assertFalse(SdkConfig.sdkEnabled);
        assertFalse(game.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isquicklogin", true));
        shown("back").performClick();
        openSettingsRow("iv_zddl");
        assertTrue(SdkConfig.sdkEnabled);
    }

    @Test
    public void hidingTheFloatBallClosesPanelAndBall() {
        openSettingsRow("iv_xfc");
        dialogView("tv_confirm").performClick();

        assertNull(HomePageWindow.instance);
        assertNull(shown("iv_float"));
        assertTrue(SdkConfig.floatBallClosed);
    }

    @Test
    public void agreementRowsOpenTheirPages() {
        openSettingsRow("rl_yhxy");
        assertEquals("用户协议", text("title"));
        assertEquals("https://static.portal.example/xieyi/sdk/yhxy.html",
                shadowOf((WebView) shown("wv_content")).getLastLoadedUrl());
        shown("back").performClick();
        assertNull(shown("wv_content"));
        assertEquals("设置", text("title"));
    }

    @Test
    public void accountCancellationLogsOut() throws Exception {
        Screens.stop();
        Screens.start();
        PlatformBackend.setGameSettings(false, true);
        startGame();
        openSettingsRow("rl_account_cancel");
        WebView page = (WebView) shown("wv_content");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("AccountCancel?username=player1"));

        Object bridge = shadowOf(page).getJavascriptInterface("JsBridge");
        Method result = bridge.getClass().getMethod("onAccountDeleteResult", String.class);
        result.invoke(bridge, "1");
        shown("back").performClick();
        assertEquals(List.of("player1"), loggedOut);
        assertNull(HomePageWindow.instance);
    }

    /** Opens the settings page from the home tab and taps one of its rows. */
    private void openSettingsRow(String row) {
        shown("iv_home_setting").performClick();
        shown(row).performClick();
    }

    /** Logs in as the SDK's login does, with player1 and the password; the reply's code. */
    private int login(String password) {
        SdkConfig.wancmsUserInfo.password = password;
        return ApiClient.getInstance(game).login(SdkConfig.wancmsUserInfo.buildJson(game).toString()).code;
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) shown("trumpet_list");
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TrumpetResult.DataBean) list.getAdapter().getItem(i)).getNickname());
        }
        return names;
    }

    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    private View dialogView(String name) {
        return view(ShadowDialog.getLatestDialog(), name);
    }

    private void dialogType(String name, String value) {
        ((EditText) dialogView(name)).setText(value);
    }
}
