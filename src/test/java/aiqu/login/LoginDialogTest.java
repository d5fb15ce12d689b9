package aiqu.login;

import static com.selroza.example.Screens.text;
import static com.selroza.example.Screens.type;
import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.game.agent.sdk.GameSDK;
import com.selroza.example.Screens;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.OnLoginListener;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;
import aiqu.util.PrefUtils;

/** The login jobs of LoginDialog and its pages, from the game's login call to its listener, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private Activity game;
    private LogincallBack success;
    private LoginErrorMsg error;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The game's privacy consent and the login pages' privacy prompt were agreed before.
        PrefUtils.putBoolean(game, "aiqu_isagree", true);
        PrefUtils.putBoolean(game, "isAgreePrivacy", true);
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    @Test
    public void quickRegisterThenLogsInWithTheNewAccount() throws Exception {
        startLogin("");
        click(page(), "tv_login_quick_register");
        View register = page();
        TextView name = view(register, "et_username");
        waitFor(() -> name.length() > 0);
        String username = name.getText().toString();
        click(register, "sumbit");
        waitFor(() -> view(register, "tv_account") != null);
        assertEquals(username, text(register, "tv_account"));
        PlatformBackend.setRealName(username, "张三", 30);
        click(register, "answer_detail_send");
        assertEquals("截图已保存到相册", ShadowToast.getTextOfLatestToast());
        pickSubAccount(0);
        assertEquals(username + "_1", success.username);
        assertTrue(UserLoginInfoDao.getInstance(game).findUserLoginInfoByName(username));
    }

    @Test
    public void wrongPasswordAfterThePrivacyPromptReachesLoginError() throws Exception {
        PrefUtils.putBoolean(game, "isAgreePrivacy", false);
        PlatformBackend.addAccount("player1", "right123");
        startLogin("");
        click(page(), "tv_login_ordinary");
        type(page(), "et_username", "player1");
        type(page(), "et_password", "wrong123");
        click(page(), "sumbit");
        view(ShadowDialog.getLatestDialog(), "tv_cancel").performClick();
        assertEquals("请同意隐私政策后再进行登录", ShadowToast.getTextOfLatestToast());
        click(page(), "sumbit");
        view(ShadowDialog.getLatestDialog(), "tv_confirm").performClick();
        waitFor(() -> error != null);
        assertEquals(0, error.code);
        assertEquals("密码错误", error.msg);
        assertNull(success);
    }

    @Test
    public void phoneCodeLoginGoesThroughRealNameToTheListener() throws Exception {
        startLogin("");
        View phone = page();
        type(phone, "et_phone", "13800000001");
        click(phone, "btn_get_identifycode");
        assertEquals("重新获取(60s)", text(phone, "btn_get_identifycode"));
        waitFor(() -> PlatformBackend.lastSmsCode("13800000001") != null);
        type(phone, "et_yzm", PlatformBackend.lastSmsCode("13800000001"));
        click(phone, "sumbit");
        waitFor(() -> view(page(), "btn_in") != null);
        type(page(), "et_username", "李四");
        type(page(), "et_identify", "110101199001011234");
        click(page(), "btn_in");
        pickSubAccount(0);
        assertEquals("13800000001_1", success.username);
        assertTrue(SdkConfig.wancmsUserInfo.isRz);
    }

    @Test
    public void realNameGateHoldsTheLoginUntilVerified() throws Exception {
        PlatformBackend.addAccount("player2", "pass2222");
        startLogin("");
        logIn("player2", "pass2222");
        waitFor(() -> view(page(), "btn_in") != null);
        View identify = page();
        type(identify, "et_username", "孙七");
        type(identify, "et_identify", "123");
        click(identify, "btn_in");
        waitFor(() -> "姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(identify, page());
        click(identify, "back");
        assertNotSame(identify, page());
        assertNull(success);
    }

    @Test
    public void forgotPasswordThenLogsInWithTheNewPassword() throws Exception {
        PlatformBackend.addAccount("player3", "old33333");
        PlatformBackend.setPhone("player3", "13900000003");
        PlatformBackend.setRealName("player3", "王五", 25);
        startLogin("");
        click(page(), "tv_login_ordinary");
        View ordinary = page();
        click(ordinary, "iv_pwdishow");
        View forget = page();
        type(forget, "phone_et", "13900000003");
        click(forget, "btn_get_identifycode");
        waitFor(() -> PlatformBackend.lastSmsCode("13900000003") != null);
        type(forget, "yzm_et", PlatformBackend.lastSmsCode("13900000003"));
        type(forget, "new_password", "new33333");
        type(forget, "new_password2", "new33333");
        click(forget, "sumbit");
        waitFor(() -> page() == ordinary);
        type(ordinary, "et_username", "player3");
        type(ordinary, "et_password", "new33333");
        click(ordinary, "sumbit");
        waitFor(() -> view(page(), "trumpet_listview") != null);
        assertEquals("账号：player3", text(page(), "trumpet_username"));
    }

    @Test
    public void subAccountAddedThenPickedAfterBindingAPhone() throws Exception {
        PlatformBackend.addAccount("player4", "pass4444");
        PlatformBackend.setRealName("player4", "赵六", 40);
        startLogin("");
        logIn("player4", "pass4444");
        waitFor(() -> view(page(), "trumpet_listview") != null);
        ListView list = view(page(), "trumpet_listview");
        waitFor(() -> list.getCount() == 1);
        click(page(), "trumpet_add");
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) view(add, "et_nick")).setText("二号");
        view(add, "tv_confirm").performClick();
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        Dialog bind = ShadowDialog.getLatestDialog();
        ((TextView) view(bind, "phone_et")).setText("13700000004");
        view(bind, "btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13700000004") != null);
        ((TextView) view(bind, "yzm_et")).setText(PlatformBackend.lastSmsCode("13700000004"));
        view(bind, "sumbit").performClick();
        waitFor(() -> success != null);
        assertEquals("player4_2", success.username);
        assertEquals("13700000004", SdkConfig.wancmsUserInfo.phone);
        assertFalse(bind.isShowing());
    }

    @Test
    public void accountPageShowsItsLoginButtonWhole() {
        startLogin("");
        click(page(), "tv_login_ordinary");
        View login = view(page(), "sumbit");
        Rect shown = new Rect();
        assertTrue(login.getGlobalVisibleRect(shown));
        assertEquals(login.getHeight(), shown.height());
    }

    @Test
    public void switchingLoginPagesHidesThePageLeft() {
        startLogin("");
        click(page(), "tv_login_ordinary");
        View ordinary = page();
        click(ordinary, "tv_login_quick_register");
        assertEquals(View.GONE, ordinary.getVisibility());
    }

    @Test
    public void quickLoginUsesTheLastSavedAccount() throws Exception {
        PlatformBackend.addAccount("player5", "pass5555");
        PlatformBackend.setRealName("player5", "钱八", 35);
        UserLoginInfoDao.getInstance(game).saveUserLoginInfo("player5", "pass5555");
        startLogin("");
        waitFor(() -> view(page(), "trumpet_listview") != null);
        assertEquals("账号：player5", text(page(), "trumpet_username"));
    }

    @Test
    public void phoneCodeLoginToAnAccountIsOfferedByQuickLoginAtTheNextStart() throws Exception {
        PlatformBackend.addAccount("player9", "pass9999");
        PlatformBackend.setPhone("player9", "13600000009");
        PlatformBackend.setRealName("player9", "吴十", 40);
        startLogin("");
        type(page(), "et_phone", "13600000009");
        click(page(), "btn_get_identifycode");
        waitFor(() -> PlatformBackend.lastSmsCode("13600000009") != null);
        type(page(), "et_yzm", PlatformBackend.lastSmsCode("13600000009"));
        click(page(), "sumbit");
        pickSubAccount(0);
        Screens.finishBackgroundWork();

        Screens.resetSdk();
        startLogin("");
        waitFor(() -> view(page(), "trumpet_listview") != null);
        assertEquals("账号：player9", text(page(), "trumpet_username"));
    }

    @Test
    public void boxAppAccountFillsTheLoginPageWhenQuickLoginIsOff() throws Exception {
        ShadowContentResolver.registerProviderInternal("com.box.aiqu5536", new BoxAccounts());
        quickLoginOff();
        startLogin("");
        assertEquals("boxplayer", text(page(), "et_username"));
        assertEquals("boxpass1", text(page(), "et_password"));
    }

    @Test
    public void savedAccountsDropDownFillsAndDeletes() throws Exception {
        UserLoginInfoDao.getInstance(game).saveUserLoginInfo("player6", "pass6666");
        UserLoginInfoDao.getInstance(game).saveUserLoginInfo("player7", "pass7777");
        quickLoginOff();
        startLogin("");
        assertEquals("player7", text(page(), "et_username"));
        click(page(), "iv_userselect");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView accounts = view(popup.getContentView(), "lv_pw");
        assertEquals(2, accounts.getCount());
        accounts.performItemClick(null, 1, 1);
        assertEquals("player6", text(page(), "et_username"));
        assertEquals("pass6666", text(page(), "et_password"));
        view(accounts.getAdapter().getView(0, null, accounts), "ib_delete").performClick();
        assertFalse(UserLoginInfoDao.getInstance(game).findUserLoginInfoByName("player7"));
    }

    @Test
    public void cloudTokenLoginTellsTheCloudAndLogsIn() throws Exception {
        PlatformBackend.addAccount("player8", "pass8888");
        PlatformBackend.setRealName("player8", "周九", 28);
        String token = ApiClient.getInstance(game).login("{\"z\":\"player8\",\"b\":\"pass8888\"}").token;
        startLogin("{\"token\":\"" + token + "\"}");
        assertTrue(GameSDK.sentMessages.get(GameSDK.sentMessages.size() - 1).contains("aiqu_game_login_result"));
        waitFor(() -> view(page(), "trumpet_listview") != null);
        assertEquals("账号：player8", text(page(), "trumpet_username"));
        assertTrue(SdkConfig.exiting);
    }

    /** The game asks for the login as WancmsSDKManager's callers do. */
    private void startLogin(String unionId) {
        WancmsSDKManager.getInstance(game).showLogin(game, unionId, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                success = logincallBack;
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                error = loginErrorMsg;
            }
        });
        Screens.idle();
    }

    /** The player turned quick login off on the settings page before this start. */
    private void quickLoginOff() {
        game.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putBoolean("isquicklogin", false).apply();
    }

    private void logIn(String username, String password) {
        click(page(), "tv_login_ordinary");
        type(page(), "et_username", username);
        type(page(), "et_password", password);
        click(page(), "sumbit");
    }

    /** Waits for the sub-account page, picks the row and closes the bind-phone prompt that a player with no phone gets. */
    private void pickSubAccount(int row) throws Exception {
        waitFor(() -> view(page(), "trumpet_listview") != null);
        ListView list = view(page(), "trumpet_listview");
        waitFor(() -> list.getCount() > row);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        list.performItemClick(null, row, row);
        if (TextUtils.isEmpty(SdkConfig.wancmsUserInfo.phone)) {
            view(ShadowDialog.getLatestDialog(), "close").performClick();
        }
        waitFor(() -> success != null);
    }

    /** The page or overlay on top of the login dialog. */
    private View page() {
        ViewGroup container = view(LoginDialog.instance, "fl_container");
        return container.getChildAt(container.getChildCount() - 1);
    }

    private void click(View root, String name) {
        view(root, name).performClick();
        Screens.idle();
    }

    /** The box app's account provider with one saved account. */
    public static class BoxAccounts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"username", "password"});
            cursor.addRow(new Object[]{"boxplayer", "boxpass1"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
