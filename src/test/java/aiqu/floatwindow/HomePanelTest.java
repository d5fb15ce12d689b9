package aiqu.floatwindow;

import static com.selroza.example.Screens.shown;
import static com.selroza.example.Screens.text;
import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selroza.example.ExampleGameActivity;
import com.selroza.example.Screens;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.dialog.XHHSDialog;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import aiqu.account.HomeView;
import aiqu.config.SdkConfig;
import aiqu.login.LoginDialog;
import aiqu.ui.DialogHelper;
import aiqu.ui.HomePageWindow;
import aiqu.util.DensityUtil;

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
        Screens.start();
        PlatformBackend.addAccount("player1", "pass123");
        PlatformBackend.setBalance("player1", 25, 0, 0, 0);
        game = Screens.startGame("player1");
        WancmsSDKManager.getInstance(game).setLogoutListener(logout -> loggedOut.add(logout.username));
    }

    @After
    public void tearDown() {
        Screens.stop();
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
    public void settingsTappedBeforeTheHomeDataArrivesOpensOnlyOnceItHas() {
        shown("iv_float").performClick();
        // Looked up without idling, so the home data's reply is not handled before the tap.
        HomeView.instance.rootView.findViewById(Screens.id("iv_home_setting")).performClick();
        assertNull(shown("password_re"));

        waitFor(() -> "账号: player1".equals(text("main_id")));
        shown("iv_home_setting").performClick();
        assertNotNull(shown("password_re"));
    }

    @Test
    public void gameStartedAgainAfterRecycleGetsTheBall() {
        WancmsSDKManager.getInstance(game).recycle();
        ExampleGameActivity again = Screens.startGame("player1");

        assertSame(again, shown("iv_float").getRootView().getContext());
        shown("iv_float").performClick();
        assertTrue(shown("iv_zy").isSelected());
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

        view(ShadowDialog.getLatestDialog(), "tv_confirm").performClick();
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
        assertEquals("您的小号正在交易，请重新登录", text(notice, "tv_tip"));
        assertFalse(shadowOf(notice).isCancelable());
        view(notice, "sure").performClick();
        assertEquals(Collections.singletonList("player1"), loggedOut);
        assertTrue(LoginDialog.instance.isShowing());
    }

    @Test
    public void monthCardOpensTheBoxAppOrOffersItsDownload() {
        shown("iv_float").performClick();
        shown("ll_home_yuekahy").performClick();
        assertEquals("去下载", text(ShadowDialog.getLatestDialog(), "tv_confirm"));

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
        WancmsSDKManager.getInstance(game).setRoleData("剑客", "r1", "s1", "一区", "12", null);
        waitFor(() -> PlatformBackend.role("player1") != null);
        assertEquals("剑客", PlatformBackend.role("player1").get("c").getAsString());
        shown("iv_float").performClick();

        shown("ll_home_lianxikf").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("{\"roleName\":\"剑客\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"level\":\"12\"}",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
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
}
