package com.selroza.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.example.ExampleGameActivity;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.LogincallBack;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import aiqu.account.AcceleratorView;
import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.floatwindow.SpeedPanel;
import aiqu.login.LoginDialog;
import aiqu.ui.DialogHelper;
import aiqu.ui.HomePageWindow;
import aiqu.util.PrefUtils;

/**
 * The toolbox shortcuts of the home tab, from the start: the example game starts the SDK (which
 * starts the toolbox), logs in, and the player opens the home panel from the float ball.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxPanelsTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        PlatformBackend.start();
        SdkConfig.gameInfo.shareGameUrl = null;
        PrefUtils.put(RuntimeEnvironment.getApplication(), "aiqu_isagree", true);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The game settings arrive together with the toolbox init (initAiquSetting).
        waitFor(() -> SdkConfig.gameInfo.shareGameUrl != null && LoginDialog.instance != null);
        SdkConfig.wancmsUserInfo.username = "player1";
        WancmsSDKManager.loginlistener.loginSuccess(new LogincallBack("player1", 0, ""));
        LoginDialog.instance.dismiss();
    }

    @After
    public void tearDown() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        PlatformBackend.stop();
        resetSdk();
    }

    @Test
    public void speedPanelAndFloatingButtonSwitchTheToolboxSpeed() {
        shown("iv_float").performClick();
        shortcut("wsk_home_jiasuqi").performClick();

        shown("iv_add").performClick();
        assertEquals("X1", text("tv_speed"));
        assertEquals(1f, AndroidToolbox.getSpeed(), 0f);
        shown("tv_start").performClick();
        assertTrue(AndroidToolbox.isSpeedEnabled());
        assertNotNull(shown("tv_end"));

        shown("iv_quick_open").performClick();
        shown("iv_stop").performClick();
        assertFalse(AndroidToolbox.isSpeedEnabled());
        assertFalse(SdkConfig.gmInfo.isSpeed);
        assertNotNull(shown("tv_start"));
    }

    @Test
    public void clickerPanelListsASavedPlanAndLoadsItOverTheGame() {
        AutoClickController clicks = ReflectionHelpers.getStaticField(AndroidToolbox.class, "AUTO_CLICK_CONTROLLER");
        AutoClickPlan plan = AutoClickPlan.create(game, 0, "每日签到");
        plan.steps.add(AutoClickStep.tap(100f, 200f));
        clicks.savePlan(game, plan);
        shown("iv_float").performClick();
        shortcut("wsk_home_liandianqi").performClick();

        View row = row(0);
        assertEquals("每日签到", ((TextView) row.findViewById(id("title"))).getText().toString());
        row.findViewById(id("load")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown("list"));
        FrameLayout overlay = ReflectionHelpers.getField(AutoClickFloatingController.get(), "root");
        assertSame(game.getWindow().getDecorView(), overlay.getRootView());
    }

    @Test
    public void screenRecordPanelListsARecordingAndRenamesIt() throws Exception {
        File video = new File(ScreenRecordController.recordingsDir(game), "video_1700000000000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        shown("iv_float").performClick();
        shortcut("wsk_home_luping").performClick();

        View row = row(0);
        assertEquals("video_1700000000000.mp4", ((TextView) row.findViewById(id("title"))).getText().toString());
        row.findViewById(id("edit")).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(id("et_nick"))).setText("通关");
        rename.findViewById(id("tv_confirm")).performClick();
        assertFalse(video.exists());
        assertEquals("通关.mp4", ((TextView) row(0).findViewById(id("title"))).getText().toString());
    }

    @Test
    public void smallWindowPanelGuidesToTheGrantThenTakesTheGameView() {
        SurfaceView gameView = new SurfaceView(game);
        game.setContentView(gameView);
        ViewGroup content = game.findViewById(android.R.id.content);
        shown("iv_float").performClick();
        shortcut("wsk_home_xiaochuang").performClick();

        ShadowSettings.setCanDrawOverlays(false);
        shown("tv_open").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ShadowSettings.setCanDrawOverlays(true);
        shown("tv_open").performClick();
        assertFalse(gameView.getParent() == content);
        assertTrue(AndroidToolbox.closeMiniWindow());
    }

    private int id(String name) {
        return MResource.getIdByName(game, "id", name);
    }

    /** Row i of the toolbox panel's list, as its adapter binds it. */
    private View row(int i) {
        ListView list = (ListView) shown("list");
        return list.getAdapter().getView(i, null, list);
    }

    /** The home tab's shortcut cell showing that image. */
    private View shortcut(String image) {
        ViewGroup cells = (ViewGroup) shown("gl_container");
        int drawable = MResource.getIdByName(game, "drawable", image);
        for (int i = 0; i < cells.getChildCount(); i++) {
            ImageView cell = (ImageView) cells.getChildAt(i);
            if (cell.getDrawable() != null && shadowOf(cell.getDrawable()).getCreatedFromResId() == drawable) {
                return cell;
            }
        }
        throw new AssertionError("no shortcut " + image);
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
        return ((TextView) shown(name)).getText().toString();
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

    /** The SDK and the toolbox keep their screens and state in statics; each test starts from none. */
    private static void resetSdk() {
        ReflectionHelpers.setStaticField(WancmsSDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WancmsSDKManager.class, "consented", false);
        ReflectionHelpers.setStaticField(FloatBallManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SpeedPanel.class, "instance", null);
        ReflectionHelpers.<java.util.List<?>>getStaticField(aiqu.popup.PopupBuilder.class, "popups").clear();
        ReflectionHelpers.<java.util.List<?>>getStaticField(DialogHelper.class, "windows").clear();
        ReflectionHelpers.setStaticField(AndroidToolbox.class, "lifecycleRegistered", false);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(AndroidToolbox.class, "H5_PREINIT_MANAGER"), "registered", false);
        AndroidToolbox.stopSpeed();
        AcceleratorView.instance = null;
        HomePageWindow.instance = null;
        LoginDialog.instance = null;
        SdkConfig.loggedIn = false;
    }
}
