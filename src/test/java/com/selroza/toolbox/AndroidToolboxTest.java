package com.selroza.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import aiqu.config.SdkConfig;
import com.selroza.device.ShadowScreenCapture;
import com.selroza.device.ShadowVideoEncoder;
import com.selroza.example.Screens;
import com.selroza.stub.backend.PlatformBackend;
import com.selroza.sdk.toolbox.AiquToolboxBridge;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The toolbox jobs as the SDK reaches them: AiquToolboxBridge over AndroidToolbox. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScreenCapture.class, ShadowVideoEncoder.class})
public class AndroidToolboxTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test has a new Application while the toolbox's statics live on: preinit
        // registers its lifecycle callbacks on this one.
        Screens.resetSdk();
        AiquToolboxBridge.init(app, "demo");
    }

    @Test
    public void speedStartAndStopSwitchTheStateAndReachTheWrappedPage() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(game);
        game.setContentView(page);
        idle(Duration.ofSeconds(2));
        assertTrue(shadowOf(page).getWebViewClient().getClass().getName().endsWith("PreinitIframeWebViewClient"));

        AiquToolboxBridge.setSpeed(3);
        assertTrue(AiquToolboxBridge.startSpeed());
        ShadowLooper.idleMainLooper();
        assertTrue(AiquToolboxBridge.isSpeedEnabled());
        assertTrue(SdkConfig.gmInfo.isSpeed);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("{__aiquToolboxSpeed:true,speed:3.0,enabled:true},'*');"));

        AiquToolboxBridge.stopSpeed();
        ShadowLooper.idleMainLooper();
        assertFalse(AiquToolboxBridge.isSpeedEnabled());
        assertFalse(SdkConfig.gmInfo.isSpeed);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("speed:3.0,enabled:false},'*');"));
    }

    @Test
    public void backendTurningSpeedOffForcesDisabledMode() throws Exception {
        PlatformBackend.start();
        try {
            PlatformBackend.setToolbox(false, 5);
            // the bridge takes the backend's address from the game's setting AIQU_TOOLBOX_BACKEND_URL
            AiquToolboxBridge.init(app, "game");
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("toolbox-config".equals(thread.getName())) thread.join(5000);
            }
        } finally {
            PlatformBackend.stop();
        }
        assertEquals(SpeedMode.DISABLED, AndroidToolbox.getSpeedMode());
        assertEquals(5f, AndroidToolbox.controller().getConfig().getMaxSpeed(), 0f);
        AiquToolboxBridge.startSpeed();
        assertFalse(AiquToolboxBridge.isSpeedEnabled());
    }

    @Test
    public void recordedPlanIsSavedAndReplaysItsTouchesIntoTheGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<float[]> touches = new ArrayList<>();
        View gameView = new View(game);
        gameView.setOnTouchListener((v, event) -> {
            touches.add(new float[]{event.getActionMasked(), event.getX(), event.getY()});
            return true;
        });
        game.setContentView(gameView);
        ShadowLooper.idleMainLooper();

        assertTrue(AiquToolboxBridge.createAutoClickPlan(game, 0));
        click(game, "开始录制");
        idle(Duration.ofSeconds(3));
        FrameLayout overlay = ReflectionHelpers.getField(AutoClickFloatingController.get(), "root");
        View captureLayer = overlay.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        captureLayer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        idle(Duration.ofMillis(100));
        captureLayer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 200f, 0));
        click(game, "结束");
        click(game, "设置");
        click(game, "保存");
        assertEquals(1, AiquToolboxBridge.getAutoClickPlans().size());

        touches.clear();
        click(game, "运行");
        idle(Duration.ofSeconds(1));
        assertTrue(AndroidToolbox.isAutoClickRunning());
        int[] offset = new int[2];
        gameView.getLocationOnScreen(offset);
        assertEquals(MotionEvent.ACTION_DOWN, (int) touches.get(0)[0]);
        assertEquals(100f - offset[0], touches.get(0)[1], 0.5f);
        assertEquals(200f - offset[1], touches.get(0)[2], 0.5f);
        assertEquals(MotionEvent.ACTION_UP, (int) touches.get(touches.size() - 1)[0]);
        AndroidToolbox.stopAutoClick();
        assertFalse(AndroidToolbox.isAutoClickRunning());

        AiquAutoClickPlan plan = AiquToolboxBridge.getAutoClickPlans().get(0);
        assertTrue(AiquToolboxBridge.renameAutoClickPlan(plan, " 每日打卡 "));
        assertTrue(AiquToolboxBridge.deleteAutoClickPlan(plan));
        assertTrue(AiquToolboxBridge.getAutoClickPlans().isEmpty());
    }

    @Test
    public void recordingStartedFromTheFloatingControlLandsInTheVideoList() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AiquToolboxBridge.setScreenRecordQuality(2);
        assertTrue(AiquToolboxBridge.openScreenRecordFloating(game));
        assertFalse(AiquToolboxBridge.openScreenRecordFloating(game));

        click(game, "● 开始录屏");
        Intent permission = shadowOf(game).getNextStartedActivity();
        ScreenRecordPermissionActivity consent = Robolectric.buildActivity(ScreenRecordPermissionActivity.class, permission).setup().get();
        Intent capture = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        assertTrue(AndroidToolbox.isScreenRecording());

        idle(Duration.ofSeconds(2));
        click(game, "结束");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(AndroidToolbox.isScreenRecording());
        List<AiquScreenRecordVideo> videos = AiquToolboxBridge.getScreenRecordVideos();
        assertEquals(1, videos.size());
        assertEquals(ScreenRecordController.recordingsDir(app), new File(videos.get(0).getFilePath()).getParentFile());
    }

    @Test
    public void miniWindowGuidesToTheGrantThenTakesTheGameView() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView gameView = new SurfaceView(game);
        game.setContentView(gameView);
        ViewGroup content = game.findViewById(android.R.id.content);

        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(AndroidToolbox.openMiniWindow(game));
        ShadowLooper.idleMainLooper();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertNotNull(findText(guide.getWindow().getDecorView(), "去设置"));

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(AndroidToolbox.openMiniWindow(game));
        assertFalse(gameView.getParent() == content);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        assertTrue(windows.getViews().contains((View) gameView.getParent()));

        assertTrue(AndroidToolbox.closeMiniWindow());
        assertSame(content, gameView.getParent());
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void click(Activity activity, String label) {
        TextView text = findText(activity.getWindow().getDecorView(), label);
        assertNotNull(label, text);
        (text.hasOnClickListeners() ? text : (View) text.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView findText(View view, String label) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (text.equals(label) || text.endsWith(" " + label)) return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
