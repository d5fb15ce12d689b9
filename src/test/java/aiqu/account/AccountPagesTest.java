package aiqu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.game.agent.sdk.GameSDK;
import com.selroza.example.ExampleGameActivity;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.sdk.util.MResource;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.floatwindow.ShareGamePanel;
import aiqu.login.LoginDialog;
import aiqu.ui.DialogHelper;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;
import aiqu.util.PrefUtils;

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
        resetSdk();
        PlatformBackend.start();
        PlatformBackend.addAccount("player1", "pass123");
        PlatformBackend.setBalance("player1", 25, 0, 0, 0);
        SdkConfig.gameInfo.shareGameUrl = null;
        PrefUtils.put(RuntimeEnvironment.getApplication(), "aiqu_isagree", true);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor(() -> SdkConfig.gameInfo.shareGameUrl != null && LoginDialog.instance != null);
        WancmsSDKManager.getInstance(game).setLogoutListener(logout -> loggedOut.add(logout.username));
        SdkConfig.wancmsUserInfo.username = "player1";
        WancmsSDKManager.loginlistener.loginSuccess(new LogincallBack("player1", 0, ""));
        LoginDialog.instance.dismiss();
        shown("iv_float").performClick();
        waitFor(() -> "账号: player1".equals(text("main_id")));
    }

    @After
    public void tearDown() throws Exception {
        // A page's last request (a reload after a change) still gets its answer from the stand-in.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> queued = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(queued);
            queued.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PlatformBackend.stop();
        resetSdk();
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
        assertEquals("实名认证", ((TextView) find(dialog, "title")).getText().toString());
        ((EditText) find(dialog, "name_et")).setText("张三");
        ((EditText) find(dialog, "number_et")).setText("110101199001011234");
        find(dialog, "sumbit").performClick();

        waitFor(() -> !dialog.isAttachedToWindow());
        assertTrue(SdkConfig.wancmsUserInfo.isRz);
        assertTrue(SdkConfig.wancmsUserInfo.age >= 18);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNamePageMarksTheSettingsRow() {
        openSettingsRow("real_re");
        find(lastWindow(), "back").performClick();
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
        find(list.getAdapter().getView(0, null, list), "change_nickname").performClick();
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
        GameSDK.sentMessages.clear();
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
        assertTrue(SdkConfig.loggedIn);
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
        SdkConfig.gameInfo.cancellation_show = true;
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

    private int id(String name) {
        return MResource.getIdByName(game, "id", name);
    }

    private View find(View root, String name) {
        return root.findViewById(id(name));
    }

    private View dialogView(String name) {
        return ShadowDialog.getLatestDialog().findViewById(id(name));
    }

    private void dialogType(String name, String value) {
        ((EditText) dialogView(name)).setText(value);
    }

    private void type(String name, String value) {
        ((EditText) shown(name)).setText(value);
    }

    private List<View> windows() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        List<View> attached = new ArrayList<>();
        for (View root : windows.getViews()) {
            if (root.isAttachedToWindow()) {
                attached.add(root);
            }
        }
        return attached;
    }

    private View lastWindow() {
        List<View> attached = windows();
        return attached.get(attached.size() - 1);
    }

    /** The topmost view with that id now shown over the game, or null: pages lie over the home tab. */
    private View shown(String name) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, id(name), found);
        }
        for (int i = found.size() - 1; i >= 0; i--) {
            if (found.get(i).isShown()) {
                return found.get(i);
            }
        }
        return null;
    }

    private String text(String name) {
        View view = shown(name);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The SDK keeps its screens in statics; each test starts from none. */
    private static void resetSdk() throws Exception {
        clear(WancmsSDKManager.class, "instance");
        clear(WancmsSDKManager.class, "consented");
        clear(FloatBallManager.class, "instance");
        clear(ShareGamePanel.class, "instance");
        clear(aiqu.popup.PopupBuilder.class, "popups");
        clear(DialogHelper.class, "windows");
        HomePageWindow.instance = null;
        LoginDialog.instance = null;
        SdkConfig.loggedIn = false;
        SdkConfig.exiting = false;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof List) {
            ((List<?>) value).clear();
        } else {
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }
}
