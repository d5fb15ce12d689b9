package com.selroza.toolbox;

import static com.selroza.example.Screens.shown;
import static com.selroza.example.Screens.text;
import static com.selroza.example.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.example.ExampleGameActivity;
import com.selroza.example.Screens;
import com.selroza.sdk.util.MResource;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import aiqu.config.SdkConfig;

/**
 * The toolbox shortcuts of the home tab, from the start: the example game starts the SDK (which
 * starts the toolbox), logs in, and the player opens the home panel from the float ball.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxPanelsTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        // The game settings arrive together with the toolbox init (initAiquSetting).
        game = Screens.startGame("player1");
    }

    @After
    public void tearDown() {
        Screens.stop();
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
    public void speedStartedFromThePanelReachesTheGamesWebPageAtOnce() {
        WebView page = new WebView(game);
        game.setContentView(page);
        shown("iv_float").performClick();
        shortcut("wsk_home_jiasuqi").performClick();
        assertEquals("X0.5", text("tv_speed"));

        shown("tv_start").performClick();
        Screens.idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("enabled:true},'*');"));
    }

    @Test
    public void speedRefusedByTheToolboxConfigKeepsTheStartButton() throws Exception {
        Screens.stop();
        Screens.start();
        PlatformBackend.setToolbox(false, 5);
        game = Screens.startGame("player1");
        Screens.finishBackgroundWork();
        shown("iv_float").performClick();
        shortcut("wsk_home_jiasuqi").performClick();

        shown("tv_start").performClick();
        assertEquals("加速失败", ShadowToast.getTextOfLatestToast());
        assertNotNull(shown("tv_start"));
        assertNull(shown("tv_end"));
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
        assertEquals("每日签到", text(row, "title"));
        view(row, "load").performClick();
        Screens.idle();
        assertNull(shown("list"));
        FrameLayout overlay = ReflectionHelpers.getField(AutoClickFloatingController.get(), "root");
        assertSame(game.getWindow().getDecorView(), overlay.getRootView());
    }

    @Test
    public void pausedPlanKeepsItsProgressWhileTimePasses() {
        AutoClickController clicks = ReflectionHelpers.getStaticField(AndroidToolbox.class, "AUTO_CLICK_CONTROLLER");
        AutoClickPlan plan = AutoClickPlan.create(game, 0, "挂机");
        plan.steps.add(AutoClickStep.tap(100f, 200f));
        plan.tailWaitMs = 5000L;
        clicks.start(game, plan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        long played = clicks.getPlaybackState().loopElapsedMs;
        clicks.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(played, clicks.getPlaybackState().loopElapsedMs);
        clicks.stop();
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
        assertEquals("video_1700000000000.mp4", text(row, "title"));
        view(row, "edit").performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) view(rename, "et_nick")).setText("通关");
        view(rename, "tv_confirm").performClick();
        assertFalse(video.exists());
        assertEquals("通关.mp4", text(row(0), "title"));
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
        Screens.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ShadowSettings.setCanDrawOverlays(true);
        shown("tv_open").performClick();
        assertFalse(gameView.getParent() == content);
        assertTrue(AndroidToolbox.closeMiniWindow());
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
}
