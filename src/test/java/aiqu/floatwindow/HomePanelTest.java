package aiqu.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.example.ExampleGameActivity;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.dialog.XHHSDialog;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.RoleData;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import aiqu.config.SdkConfig;
import aiqu.login.LoginDialog;
import aiqu.ui.DialogHelper;
import aiqu.ui.HomePageWindow;
import aiqu.util.DensityUtil;
import aiqu.util.PrefUtils;

/**
 * The float ball and the home panel, from the start: the example game starts the SDK (the player
 * agreed to the terms before), logs in as the login dialog reports it, and the ball appears.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePanelTest {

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
        // What the login dialog does when the player picks an account.
        SdkConfig.wancmsUserInfo.username = "player1";
        WancmsSDKManager.loginlistener.loginSuccess(new LogincallBack("player1", 0, ""));
        LoginDialog.instance.dismiss();
    }

    @After
    public void tearDown() throws Exception {
        // Requests still running (AsyncTask's serial executor) end before the stand-in stops.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        PlatformBackend.stop();
        resetSdk();
    }

    @Test
    public void ballShowsAfterLoginAndTapOpensPanelOnHomeTab() {
        shown("iv_float").performClick();

        assertNull(shown("iv_float"));
        assertTrue(shown("iv_zy").isSelected());
        waitFor(() -> "账号: player1".equals(text("main_id")) && "平台币: 25.0".equals(text("tv_yue")));
        HomePageWindow.instance.dismiss();
        assertNotNull(shown("iv_float"));
    }

    @Test
    public void ballTucksIntoTheSideItWasDraggedTo() {
        View content = (View) shown("iv_float").getParent();
        float offset = DensityUtil.dpToPx(game, 25);
        idle(2000);
        assertEquals(0.5f, content.getAlpha(), 0.01f);
        assertEquals(-offset, content.getTranslationX(), 0.5f);

        int right = game.getResources().getDisplayMetrics().widthPixels - 10;
        touch((View) content.getParent(), MotionEvent.ACTION_DOWN, 10);
        touch((View) content.getParent(), MotionEvent.ACTION_MOVE, right);
        touch((View) content.getParent(), MotionEvent.ACTION_UP, right);
        idle(400);
        assertEquals(1f, content.getAlpha(), 0.01f);
        idle(2000);
        assertEquals(offset, content.getTranslationX(), 0.5f);
    }

    @Test
    public void shortcutRowShowsTheToolsTheGameAllows() {
        SdkConfig.gameInfo.gaimijiasu = 5;
        shown("iv_float").performClick();

        ViewGroup row = (ViewGroup) shown("gl_container");
        assertEquals(4, row.getChildCount());
        assertNotNull(((ImageView) row.getChildAt(1)).getDrawable());
        assertNull(((ImageView) row.getChildAt(2)).getDrawable());
    }

    @Test
    public void switchAccountReachesTheGamesLogoutListener() {
        shown("iv_float").performClick();
        shown("fl_switch").performClick();

        ShadowDialog.getLatestDialog().findViewById(id("tv_confirm")).performClick();
        assertEquals(Collections.singletonList("player1"), loggedOut);
        assertNull(HomePageWindow.instance);
        assertNull(shown("iv_float"));
    }

    @Test
    public void recoveryNoticeLogsOutAndReopensLogin() {
        PlatformBackend.setRecovery("player1", "您的小号正在交易，请重新登录");
        shown("iv_float").performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof XHHSDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您的小号正在交易，请重新登录", ((TextView) notice.findViewById(id("tv_tip"))).getText().toString());
        assertFalse(shadowOf(notice).isCancelable());
        notice.findViewById(id("sure")).performClick();
        assertEquals(Collections.singletonList("player1"), loggedOut);
        assertTrue(LoginDialog.instance.isShowing());
    }

    @Test
    public void monthCardOpensTheBoxAppOrOffersItsDownload() {
        shown("iv_float").performClick();
        shown("ll_home_yuekahy").performClick();
        assertEquals("去下载", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("tv_confirm"))).getText().toString());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.box.aiqu5536";
        shadowOf(game.getPackageManager()).installPackage(box);
        shown("ll_home_yuekahy").performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("com.zhekou.sy.LaunchActivity", started.getComponent().getClassName());
        assertEquals("mouthcard", started.getStringExtra("gameSkipType"));
        assertEquals("player1", started.getStringExtra("gameUsername"));
    }

    @Test
    public void customerServiceCopiesTheRoleThenOpensTheBoxApp() {
        PackageInfo box = new PackageInfo();
        box.packageName = "com.box.aiqu5536";
        shadowOf(game.getPackageManager()).installPackage(box);
        SdkConfig.roleData = new RoleData();
        SdkConfig.roleData.setUserName("player1");
        shown("iv_float").performClick();

        shown("ll_home_lianxikf").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("{\"userName\":\"player1\"}", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("kefu", shadowOf(game).getNextStartedActivity().getStringExtra("gameSkipType"));
    }

    @Test
    public void shareCopiesTheGamesLink() {
        shown("iv_float").performClick();
        shown("ll_home_sharegame").performClick();

        shown("tv_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SdkConfig.gameInfo.shareGameUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((View) shown("tv_copy").getParent()).performClick();
        assertNull(shown("tv_copy"));
    }

    @Test
    public void subWindowsCloseNewestFirstAndDismissClosesThePanel() {
        shown("iv_float").performClick();
        LinearLayout first = new LinearLayout(game);
        LinearLayout second = new LinearLayout(game);
        DialogHelper.attachView(first);
        DialogHelper.attachView(second);

        DialogHelper.reset();
        idle(0);
        assertTrue(first.isAttachedToWindow());
        assertFalse(second.isAttachedToWindow());
        DialogHelper.dismiss();
        assertFalse(first.isAttachedToWindow());
        assertNotNull(shown("iv_float"));
    }

    private int id(String name) {
        return MResource.getIdByName(game, "id", name);
    }

    /** The view with that id in a window now shown over the game, or null. */
    private View shown(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View root : windows.getViews()) {
            View view = root.isAttachedToWindow() ? root.findViewById(id(name)) : null;
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private String text(String name) {
        View view = shown(name);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
        SdkConfig.roleData = null;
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
