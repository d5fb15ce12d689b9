/*
 * Runs an in-app floating control layer for an auto-click feature: one shared object adds a
 * full-screen FrameLayout to the activity's decor view and rebuilds what it shows for whichever of
 * six states it is in, from editing tap points and recording real touches to running a plan. The
 * show methods are the entry points. Each calls attach first and then one render method, and every
 * render method starts with prepareRoot, which clears the layer and creates a fresh
 * AutoClickOverlayView to draw the plan, a live gesture or playback progress. Plan edits go
 * straight into the shared editPlan, while saving, starting, stopping and pausing are handed to
 * AutoClickController, whose state-change callback brings the layer back here. Timers run as
 * Runnables on one main-looper Handler, dialogs are overlays added inside the same layer, and
 * every draggable bar shares one remembered position in barLeft and barTop.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Implements the controller listener so that start, stop and pause changes made through
 * AutoClickController reach onAutoClickStateChanged and redraw the layer. Only one instance
 * exists, created eagerly and reached through get(), so its fields carry over between sessions.
 * dismiss resets the views, plan and state but keeps barLeft and barTop, so a reopened bar appears
 * where it was last dragged.
 */
final class AutoClickFloatingController implements AutoClickController.Listener {
    /**
     * Single shared instance. It holds the activity through a weak reference and its views, which
     * are released once the overlay leaves the window, and every callback runs on the main looper.
     */
    private static final AutoClickFloatingController INSTANCE = new AutoClickFloatingController();

    /**
     * State codes that decide which render method builds the layer and how callbacks react.
     * dismiss sets state to 0, which matches none of them, so timers that check the state stop
     * acting after a teardown. After a run, plans whose planType is 0 fall back to
     * STATE_RECORD_READY and all others to STATE_MANUAL.
     */
    private static final int STATE_MANUAL = 1;
    /**
     * Recorder is open but nothing has been captured yet. It is also the state after an empty
     * recording or a cancelled countdown.
     */
    private static final int STATE_RECORD_IDLE = 2;
    /**
     * Three-second wait before touches are captured. countdownTicker and countdownFrameTicker both
     * check this state, so cancelling or skipping makes them return without acting.
     */
    private static final int STATE_COUNTDOWN = 3;
    /**
     * Touches are being captured by the transparent layer that renderRecording builds.
     */
    private static final int STATE_RECORDING = 4;
    /**
     * A recorded plan exists and can be run, configured or saved.
     */
    private static final int STATE_RECORD_READY = 5;
    /**
     * A plan is playing. prepareRoot keeps the frame ticker alive in this state, and
     * onAutoClickStateChanged uses it to notice that a run has ended.
     */
    private static final int STATE_RUNNING = 6;

    /**
     * Delay before countdownTicker starts recording, and also the full sweep of the countdown
     * ring.
     */
    private static final long COUNTDOWN_DURATION_MS = 3000L;
    /**
     * Redraw period for the countdown ring and the running overlay; 16 ms gives about 62 frames a
     * second.
     */
    private static final long RUNNING_FRAME_MS = 16L;

    /**
     * Every timer in this class is posted here, so they all run on the main thread next to the
     * view code. removeCallbacks only cancels them when called on this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts empty, so activityRef.get() returns null and isUsable fails until attach stores a
     * real activity. The weak reference lets a finished activity be collected even though this
     * singleton lives on.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    /**
     * Set by attach and registered as a listener there. It saves, lists, starts, stops and pauses
     * plans and reports playback state.
     */
    private AutoClickController controller;
    /**
     * Plan shown and edited on the layer. The editor, the recorder, the settings dialog and point
     * dragging all change its fields and steps list in place, and saving hands this same object to
     * the controller.
     */
    private AutoClickPlan editPlan;
    /**
     * Full-screen container added to the decor view. A null value means nothing is attached, and
     * every render method replaces all of its children.
     */
    private FrameLayout root;
    private AutoClickOverlayView overlayView;
    /**
     * These status views are reassigned by whichever render builds them and read by
     * refreshRunningFrame. References left from an earlier render point at views that prepareRoot
     * has already removed.
     */
    private TextView statusText;
    private TextView elapsedText;
    private TextView statusPointText;
    private View progressFill;
    private FrameLayout progressFrame;
    /**
     * Views of the manual-run bar, kept so the speed and visibility buttons can change their own
     * icons without the whole bar being rebuilt.
     */
    private ImageView manualRunRateIcon;
    private ImageView manualRunVisibilityIcon;
    private TextView manualRunVisibilityText;
    /**
     * Ring drawn during the countdown. beginRecording sets it to null, which makes any late
     * countdownFrameTicker return.
     */
    private CountdownProgressView countdownView;
    /**
     * Gesture being recorded while a finger is down. It is created on ACTION_DOWN, grown on each
     * ACTION_MOVE and appended to editPlan.steps on ACTION_UP or ACTION_CANCEL, after which it
     * goes back to null.
     */
    private AutoClickStep currentTraceStep;
    private int state;
    /**
     * True while editPlan matches what was last saved or loaded. Any edit clears it. When it is
     * true the exit buttons dismiss at once instead of asking for confirmation.
     */
    private boolean saved;
    /**
     * Uptime when recording began; the first gesture's delay and the recording clock are measured
     * from it.
     */
    private long recordStartedAt;
    /**
     * Uptime of the last finger lift, and 0 before the first gesture. Later gestures measure their
     * delay from it, and finishRecording uses it to compute the tail wait.
     */
    private long recordLastUpAt;
    /**
     * Uptime of the current ACTION_DOWN; trace point times and the step duration are measured from
     * it.
     */
    private long stepDownAt;
    /**
     * Whole seconds left in the countdown, rounded up and never below 1.
     */
    private int countdownLeft;
    /**
     * Uptime when the countdown began; countdownFrameTicker computes the remaining time from it.
     */
    private long countdownStartedAt;
    /**
     * Bar position in pixels, shared by every bar the layer builds, so the editor bar, the
     * recording bar and the run bar all open where the last one was dragged. A value of -1 means
     * no bar has been placed yet, and applyBarPosition then fills in a default.
     */
    private int barLeft = -1;
    private int barTop = -1;
    /**
     * Whether the editor draws its points. The editor's eye button toggles it, and it is reset to
     * true whenever the editor is entered from another state.
     */
    private boolean manualPointsVisible = true;
    /**
     * Uptime of the last status text update during a run. It limits text updates to one every 500
     * ms while the overlay redraws every frame.
     */
    private long lastRunningTextRefreshAt;
    /**
     * Guards against posting runningFrameTicker twice. startRunningFrameTicker only posts while it
     * is false, and the ticker clears it before deciding whether to post again.
     */
    private boolean runningFrameScheduled;

    /**
     * Posted only by beginRecording, so it drives the recording clock. It reposts itself every 500
     * ms with no end of its own and stops only when removeCallbacks is called, which
     * finishRecording, prepareRoot and dismiss do.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refreshRunningText();
            handler.postDelayed(this, 500L);
        }
    };

    /**
     * Fires once, COUNTDOWN_DURATION_MS after startCountdown. The state check matters because
     * cancel or skip may already have changed the state; both also remove this callback, so the
     * check is a second guard.
     */
    private final Runnable countdownTicker = new Runnable() {
        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (!isUsable(activity) || state != STATE_COUNTDOWN) {
                return;
            }
            beginRecording(activity);
        }
    };

    /**
     * Runs about every 16 ms while the countdown lasts. At 1200 ms elapsed, remaining is 1800 and
     * countdownLeft becomes (1800 + 999) / 1000 = 2. Once remaining reaches 0 it stops reposting
     * and leaves countdownTicker to start the recording.
     */
    private final Runnable countdownFrameTicker = new Runnable() {
        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (!isUsable(activity) || state != STATE_COUNTDOWN || countdownView == null) {
                return;
            }
            long elapsed = Math.max(0L, SystemClock.uptimeMillis() - countdownStartedAt);
            long remaining = Math.max(0L, COUNTDOWN_DURATION_MS - elapsed);
            countdownLeft = (int) Math.max(1L, (remaining + 999L) / 1000L);
            countdownView.setRemaining(remaining, COUNTDOWN_DURATION_MS);
            if (remaining > 0L) {
                handler.postDelayed(this, RUNNING_FRAME_MS);
            }
        }
    };

    /**
     * Redraws the run overlay each frame. It clears runningFrameScheduled first so that
     * startRunningFrameTicker can post it again. It stops itself when the run ends or is paused;
     * onAutoClickStateChanged or renderRunning restarts it after a resume.
     */
    private final Runnable runningFrameTicker = new Runnable() {
        @Override
        public void run() {
            runningFrameScheduled = false;
            Activity activity = activityRef.get();
            if (!isUsable(activity) || state != STATE_RUNNING || controller == null || !controller.isRunning()) {
                return;
            }
            refreshRunningFrame(false);
            if (!controller.isPaused()) {
                startRunningFrameTicker();
            }
        }
    };

    private AutoClickFloatingController() {
    }

    /**
     * Returns the single shared instance; the constructor is private, so no other instance can be
     * created.
     */
    static AutoClickFloatingController get() {
        return INSTANCE;
    }

    /**
     * Opens the tap-point editor on the given plan object, marks it unsaved and shows its points.
     * A null plan still renders, but adding steps then does nothing and saving only shows a toast.
     */
    void showManualEditor(Activity activity, AutoClickController nextController, AutoClickPlan plan) {
        if (!isUsable(activity)) {
            return;
        }
        attach(activity, nextController);
        state = STATE_MANUAL;
        saved = false;
        manualPointsVisible = true;
        editPlan = plan;
        renderEditor(activity);
    }

    /**
     * Reopens a stored plan and marks it saved, so exiting needs no confirmation until it is
     * changed. A planType of 0 shows the bar for a recorded plan; any other type opens the editor
     * with points visible. A null plan is ignored.
     */
    void showLoadedPlan(Activity activity, AutoClickController nextController, AutoClickPlan plan) {
        if (!isUsable(activity) || plan == null) {
            return;
        }
        attach(activity, nextController);
        editPlan = plan;
        saved = true;
        if (plan.planType == 0) {
            state = STATE_RECORD_READY;
            renderRecordReady(activity);
        } else {
            state = STATE_MANUAL;
            manualPointsVisible = true;
            renderEditor(activity);
        }
    }

    /**
     * Starts a fresh recorder with a new empty plan of type 0 and loop type 0. attach must run
     * first because nextDefaultName asks the newly set controller how many plans exist.
     */
    void showRecorder(Activity activity, AutoClickController nextController) {
        if (!isUsable(activity)) {
            return;
        }
        attach(activity, nextController);
        state = STATE_RECORD_IDLE;
        saved = false;
        recordStartedAt = 0L;
        recordLastUpAt = 0L;
        currentTraceStep = null;
        // With three saved plans, the default name ends in 4.
        editPlan = AutoClickPlan.create(activity, 0, nextDefaultName(activity));
        editPlan.loopType = 0;
        renderRecordIdle(activity);
    }

    /**
     * Shows the control bar for a plan that is already running. saved is taken from the
     * controller, so exiting afterwards asks for confirmation only when the plan is not in
     * storage.
     */
    void showRunning(Activity activity, AutoClickController nextController, AutoClickPlan plan) {
        if (!isUsable(activity)) {
            return;
        }
        attach(activity, nextController);
        state = STATE_RUNNING;
        editPlan = plan;
        saved = nextController != null && plan != null && nextController.isSavedPlan(activity, plan.id);
        renderRunning(activity);
    }

    /**
     * Tears the layer down. It cancels every pending timer, unregisters from the controller,
     * removes root from its parent and drops every view and plan reference. Each step checks for
     * null, so a call when nothing is attached finds nothing to remove. barLeft, barTop and
     * manualPointsVisible are kept.
     */
    void dismiss() {
        handler.removeCallbacks(ticker);
        handler.removeCallbacks(countdownTicker);
        handler.removeCallbacks(countdownFrameTicker);
        stopRunningFrameTicker();
        if (controller != null) {
            controller.removeListener(this);
        }
        if (root != null) {
            // The parent is the decor view chosen in attach; it is null if the view has already
            // been detached.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        root = null;
        overlayView = null;
        statusText = null;
        elapsedText = null;
        statusPointText = null;
        progressFill = null;
        progressFrame = null;
        manualRunRateIcon = null;
        manualRunVisibilityIcon = null;
        manualRunVisibilityText = null;
        countdownView = null;
        editPlan = null;
        controller = null;
        // State 0 matches no STATE_ constant, so tickers that check the state return without
        // acting.
        state = 0;
        saved = false;
        currentTraceStep = null;
        activityRef = new WeakReference<Activity>(null);
    }

    /**
     * Controller callback. If a run was showing and the controller has stopped, it returns to the
     * recorded-plan bar or to the editor. While a manual plan runs, only the overlay's playback
     * state is refreshed and the frame ticker is restarted after a resume. A recorded plan's bar
     * is rebuilt so its pause button shows the new state. In every other state it does nothing.
     */
    @Override
    public void onAutoClickStateChanged() {
        Activity activity = activityRef.get();
        if (!isUsable(activity) || root == null || controller == null) {
            return;
        }
        if (state == STATE_RUNNING && !controller.isRunning()) {
            state = editPlan != null && editPlan.planType == 0 ? STATE_RECORD_READY : STATE_MANUAL;
            if (state == STATE_RECORD_READY) {
                renderRecordReady(activity);
            } else {
                renderEditor(activity);
            }
            return;
        }
        if (state == STATE_RUNNING) {
            // Manual runs keep their vertical bar. Rebuilding it here would call prepareRoot and
            // recreate the overlay on every notification.
            if (editPlan != null && editPlan.planType == 1) {
                if (overlayView != null) {
                    overlayView.setPlaybackState(controller.getPlaybackState());
                    postInvalidate(overlayView);
                }
                // The frame ticker stops rescheduling itself while paused, so a resume has to
                // start it again here.
                if (!controller.isPaused()) {
                    startRunningFrameTicker();
                }
                return;
            }
            renderRunning(activity);
        }
    }

    /**
     * Binds the layer to an activity and a controller. When the activity is the same one and root
     * is still live, only the registered listener is swapped and the views are kept. Any other
     * call dismisses the old layer and adds a new full-screen root to the activity's decor view.
     */
    private void attach(Activity activity, AutoClickController nextController) {
        if (root != null && activityRef.get() == activity) {
            // Compared by identity. The old controller is unregistered before the new one is
            // registered, so this listener stays on only one controller.
            if (controller != nextController) {
                if (controller != null) {
                    controller.removeListener(this);
                }
                controller = nextController;
                controller.addListener(this);
            }
            return;
        }
        // Clears any layer attached to another activity, including its timers and listener, before
        // the new one is built.
        dismiss();
        activityRef = new WeakReference<Activity>(activity);
        controller = nextController;
        controller.addListener(this);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        root = new FrameLayout(activity);
        // Not clickable, so touches that no child takes pass through to the activity's own views
        // beneath.
        root.setClickable(false);
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(final View v) {
                // Deferred to a later pass of the main loop. By then a newer attach may have
                // replaced root, and the identity check stops an old root's detach from dismissing
                // the new layer.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (root == v) {
                            dismiss();
                        }
                    }
                });
            }
        });
        // Added last to the decor view, so it is drawn over the activity content.
        decor.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Builds the editor: plan points on a draggable overlay, plus a vertical bar with run, add,
     * delete, show or hide, save and exit buttons. Every edit rebuilds the whole layer through
     * this method, so prepareRoot removes any open dialog overlay.
     */
    private void renderEditor(final Activity activity) {
        prepareRoot(activity, true, false);
        if (overlayView != null) {
            // An INVISIBLE overlay also receives no touches, so hidden points cannot be dragged.
            overlayView.setVisibility(manualPointsVisible ? View.VISIBLE : View.INVISIBLE);
        }
        LinearLayout bar = verticalBar(activity);
        bar.addView(manualBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_manual_start"), "运行", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCurrentPlan(activity);
            }
        }));
        bar.addView(manualBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_manual_add"), "添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTypeDialog(activity);
            }
        }));
        bar.addView(manualBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_manual_subtract"), "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete only removes the most recently added step; an empty list is left as it
                // is.
                if (editPlan != null && !editPlan.steps.isEmpty()) {
                    editPlan.steps.remove(editPlan.steps.size() - 1);
                    saved = false;
                    renderEditor(activity);
                }
            }
        }));
        // The icon and label reflect the current visibility. A tap flips it and rebuilds the
        // editor so both are redrawn.
        bar.addView(manualBarButton(activity, AiquRes.drawable(activity, manualPointsVisible ? "aiqu_icon_eye_open" : "aiqu_icon_eye_close"), manualPointsVisible ? "显示" : "隐藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualPointsVisible = !manualPointsVisible;
                renderEditor(activity);
            }
        }));
        bar.addView(manualBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_manual_save"), "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSimpleNameSave(activity, true);
            }
        }));
        bar.addView(manualBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_manual_close"), "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitManualPlan(activity);
            }
        }));
        addVerticalBar(activity, bar);
    }

    /**
     * Recorder before recording: no plan is drawn, only the exit and start buttons. Exit dismisses
     * straight away because nothing has been captured.
     */
    private void renderRecordIdle(final Activity activity) {
        prepareRoot(activity, false, false);
        LinearLayout bar = recordBar(activity);
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_bar_close"), "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_simulate_click_bar_record"), "开始录制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown(activity);
            }
        }));
        addTopBar(activity, bar);
    }

    /**
     * Enters the countdown. renderCountdown must run before the frame ticker is posted because the
     * ticker needs countdownView. Both callbacks are removed first, so a second start cannot leave
     * two timers queued.
     */
    private void startCountdown(final Activity activity) {
        state = STATE_COUNTDOWN;
        countdownLeft = 3;
        countdownStartedAt = SystemClock.uptimeMillis();
        renderCountdown(activity);
        handler.removeCallbacks(countdownTicker);
        handler.removeCallbacks(countdownFrameTicker);
        handler.postDelayed(countdownTicker, COUNTDOWN_DURATION_MS);
        handler.post(countdownFrameTicker);
    }

    /**
     * Countdown screen: a dark shade, the same bar with exit active and start inert, the ring, and
     * cancel and skip buttons. The ring size is held between 96 and 150 dp. At density 3 on a 2000
     * px tall screen, (2000 - 480) / 2 = 760 is capped to 450 px; on a 1080 px tall screen, (1080
     * - 480) / 2 = 300 is used.
     */
    private void renderCountdown(final Activity activity) {
        prepareRoot(activity, false, true);
        LinearLayout bar = recordBar(activity);
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_bar_close"), "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the idle recorder rather than dismissing, and keeps the empty plan.
                handler.removeCallbacks(countdownTicker);
                handler.removeCallbacks(countdownFrameTicker);
                state = STATE_RECORD_IDLE;
                renderRecordIdle(activity);
            }
        }));
        // Given no listener, so tapping start during the countdown does nothing.
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_simulate_click_bar_record"), "开始录制", null));
        addTopBar(activity, bar);
        LinearLayout countdown = new LinearLayout(activity);
        countdown.setOrientation(LinearLayout.VERTICAL);
        countdown.setGravity(Gravity.CENTER_HORIZONTAL);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int progressSize = Math.max(
                dp(activity, 96),
                Math.min(dp(activity, 150), (screenHeight - dp(activity, 160)) / 2)
        );
        countdownView = new CountdownProgressView(activity);
        countdownView.setRemaining(COUNTDOWN_DURATION_MS, COUNTDOWN_DURATION_MS);
        countdown.addView(countdownView, new LinearLayout.LayoutParams(progressSize, progressSize));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        // Cancel behaves like the bar's exit button: both stop the timers and show the idle
        // recorder.
        TextView cancel = actionButton(activity, "取消录制", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(countdownTicker);
                handler.removeCallbacks(countdownFrameTicker);
                state = STATE_RECORD_IDLE;
                renderRecordIdle(activity);
            }
        });
        // Skip starts recording at once. beginRecording also removes both timers, so removing them
        // here as well changes nothing.
        TextView skip = actionButton(activity, "跳过倒计时", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(countdownTicker);
                handler.removeCallbacks(countdownFrameTicker);
                beginRecording(activity);
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(dp(activity, 118), dp(activity, 48)));
        LinearLayout.LayoutParams skipParams = new LinearLayout.LayoutParams(dp(activity, 132), dp(activity, 48));
        skipParams.leftMargin = dp(activity, 36);
        buttons.addView(skip, skipParams);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(activity, 54)
        );
        buttonsParams.topMargin = dp(activity, 36);
        countdown.addView(buttons, buttonsParams);
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        root.addView(countdown, countdownParams);
    }

    /**
     * Starts capturing touches; reached from the countdown timer or the skip button. A null plan
     * stops it here. It resets the clock and trace state, then posts ticker after renderRecording,
     * because renderRecording's prepareRoot removes ticker and would cancel an earlier post.
     */
    private void beginRecording(Activity activity) {
        if (editPlan == null) {
            return;
        }
        state = STATE_RECORDING;
        handler.removeCallbacks(countdownTicker);
        handler.removeCallbacks(countdownFrameTicker);
        // The ring leaves the layer in renderRecording, and a null countdownView also makes any
        // late countdownFrameTicker return.
        countdownView = null;
        saved = false;
        recordStartedAt = SystemClock.uptimeMillis();
        recordLastUpAt = 0L;
        currentTraceStep = null;
        renderRecording(activity);
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /**
     * Recording screen. A transparent capture layer is inserted at index 0, under the overlay. The
     * overlay is made unclickable, so its onTouchEvent declines every touch, and the bar stays on
     * top. Touches outside the bar therefore land on the capture layer, which records them and
     * hands them to the controller for the app beneath.
     */
    private void renderRecording(final Activity activity) {
        prepareRoot(activity, true, false);
        if (overlayView != null) {
            overlayView.setClickable(false);
            overlayView.setLiveTraceStep(currentTraceStep);
        }
        View captureLayer = new View(activity);
        captureLayer.setClickable(true);
        captureLayer.setBackgroundColor(Color.TRANSPARENT);
        captureLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recordTouch(activity, event);
                // Forwarding comes after recording. The listener returns true so the capture layer
                // keeps receiving the rest of the gesture.
                controller.dispatchForwardedTouch(activity, event);
                return true;
            }
        });
        root.addView(captureLayer, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        LinearLayout bar = recordBar(activity);
        View finishButton = recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_bar_switch"), "结束", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording(activity);
            }
        });
        // recordBarButton sets LinearLayout.LayoutParams on the item, so this cast holds and the
        // margin change takes effect when the button is added.
        LinearLayout.LayoutParams finishParams = (LinearLayout.LayoutParams) finishButton.getLayoutParams();
        finishParams.rightMargin = dp(activity, 6);
        bar.addView(finishButton);
        statusText = plainText(activity, "00:00:00", 16, Color.WHITE, false);
        statusText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(activity, 40)
        );
        timeParams.leftMargin = 0;
        bar.addView(statusText, timeParams);
        addTopBar(activity, bar);
    }

    /**
     * Ends recording. A gesture still in progress is closed as ACTION_CANCEL at its last position.
     * With no steps it goes back to idle. Otherwise the pause between the last lift and now
     * becomes the plan's tail wait; for example, a last lift at 10000 and a finish at 12500 give
     * 2500 ms.
     */
    private void finishRecording(Activity activity) {
        handler.removeCallbacks(ticker);
        long now = SystemClock.uptimeMillis();
        if (currentTraceStep != null) {
            finishTraceStep(MotionEvent.ACTION_CANCEL, currentTraceStep.x2, currentTraceStep.y2);
            recordLastUpAt = now;
        }
        if (editPlan == null || editPlan.steps.isEmpty()) {
            currentTraceStep = null;
            recordStartedAt = 0L;
            recordLastUpAt = 0L;
            stepDownAt = 0L;
            saved = false;
            state = STATE_RECORD_IDLE;
            if (overlayView != null) {
                overlayView.setLiveTraceStep(null);
            }
            renderRecordIdle(activity);
            return;
        }
        editPlan.tailWaitMs = recordLastUpAt > 0L ? Math.max(0L, now - recordLastUpAt) : 0L;
        state = STATE_RECORD_READY;
        renderRecordReady(activity);
    }

    /**
     * Bar for a recorded plan that can be run: exit, settings and run buttons, plus a status block
     * that shows idle placeholder texts until a run fills them.
     */
    private void renderRecordReady(final Activity activity) {
        prepareRoot(activity, false, false);
        LinearLayout bar = recordBar(activity);
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_bar_close"), "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRecordPlan(activity);
            }
        }));
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_bar_setting"), "设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordSettingsDialog(activity);
            }
        }));
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_bar_start"), "运行", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCurrentPlan(activity);
            }
        }));
        // Creates the progress and text views that refreshRunningFrame later updates.
        addProgressStatus(activity, bar, "等待执行中", "已运行 00:00:00", "1");
        addTopBar(activity, bar);
    }

    /**
     * Runs the plan. It first asks for confirmation in a system AlertDialog when
     * editPlan.aspectDiffers reports that the screen differs from the one stored with the plan.
     * Cancel leaves everything as it is.
     */
    private void startCurrentPlan(final Activity activity) {
        if (editPlan == null || controller == null) {
            return;
        }
        if (editPlan.aspectDiffers(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("当前分辨率与保存方案差异较大，方案可能偏移，是否继续运行？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startCurrentPlanUnchecked(activity);
                        }
                    })
                    .show();
            return;
        }
        startCurrentPlanUnchecked(activity);
    }

    /**
     * Stores the current screen into the plan, then asks the controller to start. No state or view
     * of this layer changes here.
     */
    private void startCurrentPlanUnchecked(Activity activity) {
        if (editPlan == null || controller == null) {
            return;
        }
        editPlan.captureScreen(activity);
        controller.start(activity, editPlan);
    }

    /**
     * Running screen. Manual plans get the vertical bar from renderManualRunning; recorded plans
     * get a top bar with stop and pause or resume, plus the progress block. The pause button's
     * icon and label are fixed when the bar is built, so onAutoClickStateChanged calls this again
     * after togglePause to show the new state. The frame ticker starts only while the run is not
     * paused.
     */
    private void renderRunning(final Activity activity) {
        handler.removeCallbacks(ticker);
        stopRunningFrameTicker();
        if (editPlan != null && editPlan.planType == 1) {
            renderManualRunning(activity);
            return;
        }
        prepareRoot(activity, false, false);
        LinearLayout bar = recordBar(activity);
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, "aiqu_icon_bar_switch"), "结束", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the run and returns to the bar or editor that matches the plan type,
                // without waiting for the controller callback.
                controller.stopAndKeepFloating();
                state = editPlan != null && editPlan.planType == 0 ? STATE_RECORD_READY : STATE_MANUAL;
                if (state == STATE_RECORD_READY) {
                    renderRecordReady(activity);
                } else {
                    renderEditor(activity);
                }
            }
        }));
        bar.addView(recordBarButton(activity, AiquRes.drawable(activity, controller.isPaused() ? "aiqu_icon_bar_start" : "aiqu_icon_bar_stop"), controller.isPaused() ? "继续" : "暂停", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.togglePause();
            }
        }));
        // The status title starts blank, and the forced refresh a few steps later fills it from
        // the controller.
        addProgressStatus(activity, bar, "", "已运行 00:00:00", "1");
        addTopBar(activity, bar);
        // Zeroing the throttle stamp, together with the forced refresh below, fills the new text
        // views at once instead of after up to 500 ms.
        lastRunningTextRefreshAt = 0L;
        refreshRunningText();
        if (!controller.isPaused()) {
            startRunningFrameTicker();
        }
    }

    /**
     * Run bar for a manual plan: pause, speed and point visibility. The plan itself is not drawn;
     * the overlay shows only the controller's playback state. The pause button does not call
     * togglePause but ends the run and opens the editor.
     */
    private void renderManualRunning(final Activity activity) {
        prepareRoot(activity, false, false);
        LinearLayout bar = verticalBar(activity);
        bar.addView(manualRunButton(activity, AiquRes.drawable(activity, controller.isPaused() ? "aiqu_icon_manual_start" : "aiqu_icon_manual_stop"), controller.isPaused() ? "继续" : "暂停", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseManualRunToEditor(activity);
            }
        }));
        bar.addView(manualRunRateButton(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the controller to its next rate, and the icon is then reread from
                // getRate.
                controller.nextRate();
                updateManualRunRateIcon();
            }
        }));
        bar.addView(manualRunVisibilityButton(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggleShowPoints();
                updateManualRunVisibility();
            }
        }));
        addVerticalBar(activity, bar);
        lastRunningTextRefreshAt = 0L;
        if (overlayView != null) {
            overlayView.setPlaybackState(controller.getPlaybackState());
        }
        if (!controller.isPaused()) {
            startRunningFrameTicker();
        }
    }

    /**
     * Stops a manual run and returns to the editor with points shown. The state is set to
     * STATE_MANUAL before the controller is stopped, so a stop callback that arrives during
     * stopAndKeepFloating finds no running state and leaves the layer alone.
     */
    private void pauseManualRunToEditor(Activity activity) {
        if (controller == null || editPlan == null || editPlan.planType != 1) {
            return;
        }
        handler.removeCallbacks(ticker);
        stopRunningFrameTicker();
        manualPointsVisible = true;
        state = STATE_MANUAL;
        controller.stopAndKeepFloating();
        renderEditor(activity);
    }

    /**
     * Turns captured touches into steps of type 4, using screen coordinates from getRawX and
     * getRawY. Only DOWN, MOVE, UP and CANCEL of the masked action are handled, so extra fingers
     * add nothing. A step's wait is measured from the start of recording for the first gesture and
     * from the last lift after that. With a start at 5000 and a down at 6200, the wait is 1200 ms;
     * a lift at 6400 and the next down at 7000 give 600 ms.
     */
    private void recordTouch(Activity activity, MotionEvent event) {
        if (editPlan == null || event == null) {
            return;
        }
        final int action = event.getActionMasked();
        long now = SystemClock.uptimeMillis();
        float x = event.getRawX();
        float y = event.getRawY();
        if (action == MotionEvent.ACTION_DOWN) {
            currentTraceStep = new AutoClickStep();
            currentTraceStep.type = 4;
            currentTraceStep.x = x;
            currentTraceStep.y = y;
            currentTraceStep.x2 = x;
            currentTraceStep.y2 = y;
            currentTraceStep.delayAfterMs = recordLastUpAt <= 0L
                    ? Math.max(0L, now - recordStartedAt)
                    : Math.max(0L, now - recordLastUpAt);
            currentTraceStep.addTracePoint(MotionEvent.ACTION_DOWN, x, y, 0L);
            stepDownAt = now;
            if (overlayView != null) {
                overlayView.setLiveTraceStep(currentTraceStep);
            }
            return;
        }
        // Moves or lifts that have no recorded down, such as a gesture that began before
        // recording, are ignored.
        if (currentTraceStep == null) {
            return;
        }
        // Trace point times are measured from the down; drawPartialTrace compares them with a
        // step's elapsed play time.
        long eventTime = Math.max(0L, now - stepDownAt);
        if (action == MotionEvent.ACTION_MOVE) {
            currentTraceStep.x2 = x;
            currentTraceStep.y2 = y;
            currentTraceStep.addTracePoint(MotionEvent.ACTION_MOVE, x, y, eventTime);
            if (overlayView != null) {
                overlayView.setLiveTraceStep(currentTraceStep);
            }
            return;
        }
        // The lift closes the step, and the clock text is updated right away instead of waiting
        // for the next tick.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finishTraceStep(action, x, y);
            recordLastUpAt = now;
            if (statusText != null) {
                statusText.setText(ScreenRecordController.formatElapsed(now - recordStartedAt));
            }
        }
    }

    /**
     * Completes currentTraceStep. The lift position becomes the end point, the duration is the
     * time since the down with a 40 ms floor, and a final trace point is stamped at that duration;
     * a 15 ms tap is stored as 40 ms. The step is then appended to editPlan and the live trace is
     * cleared.
     */
    private void finishTraceStep(int action, float rawX, float rawY) {
        if (currentTraceStep == null) {
            return;
        }
        long duration = Math.max(40L, SystemClock.uptimeMillis() - stepDownAt);
        currentTraceStep.x2 = rawX;
        currentTraceStep.y2 = rawY;
        currentTraceStep.durationMs = duration;
        currentTraceStep.addTracePoint(action, rawX, rawY, duration);
        editPlan.steps.add(currentTraceStep);
        currentTraceStep = null;
        if (overlayView != null) {
            overlayView.setLiveTraceStep(null);
        }
    }

    /**
     * Saved or loaded plans exit directly; unsaved recordings ask first.
     */
    private void exitRecordPlan(Activity activity) {
        if (saved) {
            dismiss();
            return;
        }
        showRecordExitConfirm(activity);
    }

    /**
     * Same rule for manual plans, which use their own confirmation panel.
     */
    private void exitManualPlan(Activity activity) {
        if (saved) {
            dismiss();
            return;
        }
        showManualExitConfirm(activity);
    }

    /**
     * Settings panel for a recorded plan, built as an overlay inside root rather than as a system
     * dialog. It needs at least one step. Values stay in the inputs until the save button runs
     * applySettings, saves the plan and rebuilds the ready bar; the exit button and a tap outside
     * discard them.
     */
    private void showRecordSettingsDialog(Activity activity) {
        if (editPlan == null || editPlan.steps.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), "请至少录制一个步骤~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (root == null) {
            return;
        }
        // One-element arrays let the anonymous listeners reach values assigned after the listeners
        // are created, which a plain local variable would not allow.
        final FrameLayout[] overlayRef = new FrameLayout[1];
        FrameLayout overlay = dialogOverlay(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (root != null && overlayRef[0] != null) {
                    root.removeView(overlayRef[0]);
                }
            }
        });
        overlayRef[0] = overlay;
        FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_white_bg"));
        panel.setClickable(true);
        View headerBg = new View(activity);
        headerBg.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_dialog"));
        panel.addView(headerBg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
        ));

        LinearLayout dialog = new LinearLayout(activity);
        dialog.setOrientation(LinearLayout.VERTICAL);
        TextView title = plainText(activity, "连点设置", 15, Color.rgb(40, 56, 71), true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.topMargin = dp(activity, 17);
        titleParams.bottomMargin = dp(activity, 12);
        dialog.addView(title, titleParams);

        final EditText nameInput;
        final TextView nameCount;
        final LinearLayout loopSegment;
        final FrameLayout[] loopCountBoxRef = new FrameLayout[1];
        final EditText loopCountInput;
        final EditText loopGapInput;
        final LinearLayout runSegment;
        final LinearLayout[] timeBoxRef = new LinearLayout[1];
        final EditText hourInput;
        final EditText minuteInput;
        final EditText secondInput;

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(activity, 21), 0, dp(activity, 21), dp(activity, 58));
        scrollView.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        dialog.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.TOP
        );
        // Leaves the bottom 50 dp of the panel for the button bar from settingBottomBar, which has
        // the same height and sits at the bottom.
        dialogParams.bottomMargin = dp(activity, 50);
        panel.addView(dialog, dialogParams);

        content.addView(settingLabel(activity, "方案名称"));
        // The input filter limits the name to 30 characters, which matches the counter text.
        nameInput = settingInput(activity, editPlan.name, "默认连点器方案一", false, 30);
        nameCount = plainText(activity, nameInput.getText().length() + "/30", 13, Color.rgb(129, 147, 161), false);
        content.addView(inputWithSuffix(activity, nameInput, nameCount));
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameCount.setText(s.length() + "/30");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        content.addView(settingLabel(activity, "总循环次数"));
        // Any loopType other than 1 starts out as infinite.
        final boolean[] loopInfinite = new boolean[]{editPlan.loopType != 1};
        loopSegment = settingSegment(activity, new String[]{"无限", "自定义"}, loopInfinite[0] ? 0 : 1, new SegmentCallback() {
            @Override
            public void onSelected(int index) {
                loopInfinite[0] = index == 0;
                if (loopCountBoxRef[0] != null) {
                    loopCountBoxRef[0].setVisibility(loopInfinite[0] ? View.GONE : View.VISIBLE);
                }
            }
        });
        content.addView(loopSegment);
        loopCountBoxRef[0] = new FrameLayout(activity);
        // Three digits cap a custom count at 999. The box is hidden while infinite is selected.
        loopCountInput = settingInput(activity, editPlan.loopType == 1 ? String.valueOf(editPlan.loopCount) : "1", "1", true, 3);
        loopCountBoxRef[0].addView(inputWithSuffix(activity, loopCountInput, plainText(activity, "次", 13, Color.rgb(129, 147, 161), false)));
        loopCountBoxRef[0].setVisibility(loopInfinite[0] ? View.GONE : View.VISIBLE);
        content.addView(loopCountBoxRef[0]);

        LinearLayout gapLabel = new LinearLayout(activity);
        gapLabel.setGravity(Gravity.CENTER_VERTICAL);
        gapLabel.addView(settingLabel(activity, "循环间隔"));
        TextView gapHint = plainText(activity, "（每次循环间隔的暂停时长）", 11, Color.argb(128, 129, 147, 161), false);
        gapLabel.addView(gapHint);
        content.addView(gapLabel);
        // Gap in milliseconds. Eight digits still parse as a long without overflow.
        loopGapInput = settingInput(activity, String.valueOf(editPlan.loopGapMs), "300", true, 8);
        content.addView(inputWithSuffix(activity, loopGapInput, plainText(activity, "毫秒", 13, Color.rgb(129, 147, 161), false)));

        content.addView(settingLabel(activity, "启动方式"));
        // Segment index 0, 1 or 2 is passed to applySettings as the run mode, and the time box is
        // hidden for index 0.
        final int[] runMode = new int[]{editPlan.runType};
        runSegment = settingSegment(activity, new String[]{"立即", "定时", "倒计时"}, runMode[0], new SegmentCallback() {
            @Override
            public void onSelected(int index) {
                runMode[0] = index;
                if (timeBoxRef[0] != null) {
                    timeBoxRef[0].setVisibility(runMode[0] == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
        content.addView(runSegment);
        timeBoxRef[0] = new LinearLayout(activity);
        timeBoxRef[0].setGravity(Gravity.CENTER_HORIZONTAL);
        // Each part is shown zero-padded, so 7 appears as 07.
        hourInput = timePartInput(activity, String.format("%02d", editPlan.hour));
        minuteInput = timePartInput(activity, String.format("%02d", editPlan.minute));
        secondInput = timePartInput(activity, String.format("%02d", editPlan.second));
        timeBoxRef[0].addView(hourInput, new LinearLayout.LayoutParams(dp(activity, 42), dp(activity, 36)));
        timeBoxRef[0].addView(settingTimeColon(activity));
        timeBoxRef[0].addView(minuteInput, new LinearLayout.LayoutParams(dp(activity, 42), dp(activity, 36)));
        timeBoxRef[0].addView(settingTimeColon(activity));
        timeBoxRef[0].addView(secondInput, new LinearLayout.LayoutParams(dp(activity, 42), dp(activity, 36)));
        LinearLayout.LayoutParams timeBoxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        timeBoxParams.topMargin = dp(activity, 6);
        timeBoxParams.bottomMargin = dp(activity, 6);
        timeBoxRef[0].setLayoutParams(timeBoxParams);
        timeBoxRef[0].setVisibility(runMode[0] == 0 ? View.GONE : View.VISIBLE);
        content.addView(timeBoxRef[0]);

        // Removes the panel without applying the inputs.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
            }
        };
        View bottom = settingBottomBar(activity, closeListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs go into the plan and the current screen is captured before savePlan,
                // so savePlan receives both. renderRecordReady then rebuilds the bar, which also
                // clears the layer.
                applySettings(nameInput, loopInfinite[0], loopCountInput, loopGapInput, runMode[0], hourInput, minuteInput, secondInput);
                editPlan.captureScreen(activity);
                controller.savePlan(activity, editPlan);
                saved = true;
                root.removeView(overlay);
                Toast.makeText(activity.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                renderRecordReady(activity);
            }
        });
        panel.addView(bottom);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                Math.min(dp(activity, 420), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 48)),
                Math.min(dp(activity, 430), activity.getResources().getDisplayMetrics().heightPixels - dp(activity, 140)),
                Gravity.CENTER
        );
        overlay.addView(panel, panelParams);
        // Added last, so it covers the bar and catches every touch until it is closed.
        root.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Copies the dialog inputs into editPlan with fallbacks and ranges. A blank name keeps the old
     * one. Infinite, or a blank count, sets loop type 0; otherwise the count is at least 1, so 0
     * becomes 1. An unparseable gap becomes 300 ms and a negative one 0. Run mode 0 clears the
     * time. Mode 1 gives run type 1 and any other mode gives type 2, with hour clamped to 0..23
     * and minute and second to 0..59, so 75 seconds becomes 59.
     */
    private void applySettings(EditText name,
                               boolean loopInfinite,
                               EditText loopCount,
                               EditText loopGap,
                               int runMode,
                               EditText hour,
                               EditText minute,
                               EditText second) {
        String value = name.getText().toString().trim();
        if (!value.isEmpty()) {
            editPlan.name = value;
        }
        String loopText = loopCount.getText().toString().trim();
        if (loopInfinite || loopText.isEmpty()) {
            editPlan.loopType = 0;
        } else {
            editPlan.loopType = 1;
            editPlan.loopCount = Math.max(1, parseInt(loopText, 1));
        }
        editPlan.loopGapMs = Math.max(0L, parseLong(loopGap.getText().toString().trim(), 300L));
        if (runMode == 0) {
            editPlan.runType = 0;
            editPlan.hour = 0;
            editPlan.minute = 0;
            editPlan.second = 0;
        } else {
            editPlan.runType = runMode != 1 ? 2 : 1;
            editPlan.hour = Math.max(0, Math.min(23, parseInt(hour.getText().toString().trim(), 0)));
            editPlan.minute = Math.max(0, Math.min(59, parseInt(minute.getText().toString().trim(), 0)));
            editPlan.second = Math.max(0, Math.min(59, parseInt(second.getText().toString().trim(), 0)));
        }
    }

    /**
     * Chooser overlay for the type of step to add. The four buttons pass types 0 to 3 to
     * addManualStep; cancel or a tap outside closes it without adding anything.
     */
    private void showAddTypeDialog(final Activity activity) {
        if (root == null) {
            return;
        }
        final FrameLayout[] overlayRef = new FrameLayout[1];
        FrameLayout overlay = dialogOverlay(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialogOverlay(overlayRef[0]);
            }
        });
        overlayRef[0] = overlay;
        FrameLayout panel = manualDialogPanel(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(activity, 25), 0, dp(activity, 25), 0);
        panel.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        TextView title = plainText(activity, "选择要添加的功能", 16, Color.rgb(40, 56, 71), true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = dp(activity, 20);
        content.addView(title, titleParams);
        addManualTypeButton(activity, content, "单击", 22, overlay, 0);
        addManualTypeButton(activity, content, "双击", 12, overlay, 1);
        addManualTypeButton(activity, content, "长按", 12, overlay, 2);
        addManualTypeButton(activity, content, "滑动", 12, overlay, 3);
        View line = new View(activity);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        lineParams.topMargin = dp(activity, 26);
        content.addView(line, lineParams);
        TextView cancel = plainText(activity, "取消", 16, Color.rgb(129, 147, 161), false);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialogOverlay(overlay);
            }
        });
        content.addView(cancel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 42)
        ));
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                Math.min(dp(activity, 350), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 48)),
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        overlay.addView(panel, panelParams);
        root.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * The chooser is removed before the step is added. A long-press type can then open its own
     * overlay, and the editor rebuild starts from a layer without this chooser.
     */
    private void addManualTypeButton(final Activity activity,
                                     LinearLayout content,
                                     String label,
                                     int topMargin,
                                     final FrameLayout overlay,
                                     final int type) {
        TextView button = plainText(activity, label, 16, Color.rgb(0, 188, 198), false);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(activity, 6), 0, dp(activity, 6), 0);
        button.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_btn_green_box"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialogOverlay(overlay);
                addManualStep(activity, type);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 44)
        );
        params.topMargin = dp(activity, topMargin);
        content.addView(button, params);
    }

    /**
     * Adds a step of the chosen type near the centre of the screen. With density 3 on a 1080 by
     * 2400 screen, 44 dp is 132 px: step 0 goes to x 540 - 132 = 408, y 1152, and step 4 to x 540,
     * y 1152 + 132 = 1284. Type 2 is added only after its duration dialog. Type 3 gets a 500 ms
     * move to a point 130 dp to the right.
     */
    private void addManualStep(Activity activity, int type) {
        if (editPlan == null) {
            return;
        }
        int index = editPlan.steps.size();
        // New points are laid out in rows of three around the screen centre.
        float x = activity.getResources().getDisplayMetrics().widthPixels * 0.5f + (index % 3 - 1) * dp(activity, 44);
        float y = activity.getResources().getDisplayMetrics().heightPixels * 0.48f + (index / 3) * dp(activity, 44);
        AutoClickStep step = AutoClickStep.tap(x, y);
        step.type = type;
        if (type == 2) {
            showLongPressDialog(activity, step);
            return;
        }
        if (type == 3) {
            step.durationMs = 500L;
            step.x2 = x + dp(activity, 130);
            step.y2 = y;
        }
        editPlan.steps.add(step);
        saved = false;
        renderEditor(activity);
    }

    /**
     * Duration picker for a long-press step. The step joins the plan only when confirmed; cancel
     * or a tap outside drops it.
     */
    private void showLongPressDialog(final Activity activity, final AutoClickStep step) {
        if (root == null) {
            return;
        }
        final FrameLayout[] overlayRef = new FrameLayout[1];
        FrameLayout overlay = dialogOverlay(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialogOverlay(overlayRef[0]);
            }
        });
        overlayRef[0] = overlay;
        FrameLayout panel = manualDialogPanel(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        panel.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        TextView title = plainText(activity, "设置长按时长", 18, Color.rgb(40, 56, 71), true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = dp(activity, 20);
        content.addView(title, titleParams);
        TextView max = plainText(activity, "最大时长:60000毫秒 (60s)", 15, Color.rgb(40, 56, 71), false);
        LinearLayout.LayoutParams maxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(activity, 38)
        );
        maxParams.gravity = Gravity.CENTER_HORIZONTAL;
        maxParams.topMargin = dp(activity, 23);
        content.addView(max, maxParams);
        final TextView value = plainText(activity, "1000", 15, Color.rgb(40, 56, 71), false);
        value.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_input_box"));
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 36)
        );
        valueParams.leftMargin = dp(activity, 23);
        valueParams.rightMargin = dp(activity, 23);
        valueParams.topMargin = dp(activity, 8);
        content.addView(value, valueParams);
        // Progress is zero-based, so the shown duration is progress + 1 ms.
        final SeekBar seekBar = new SeekBar(activity);
        // The range 0..59999 maps to 1..60000 ms. Starting at 999 shows 1000, which matches the
        // initial text.
        seekBar.setMax(59999);
        seekBar.setProgress(999);
        Drawable thumb = AiquRes.drawableObject(activity, "aiqu_icon_seekbar_thumb");
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        Drawable progress = AiquRes.drawableObject(activity, "aiqu_horizontal_style");
        if (progress != null) {
            seekBar.setProgressDrawable(progress);
        }
        seekBar.setSplitTrack(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        seekParams.topMargin = dp(activity, 28);
        seekParams.leftMargin = dp(activity, 20);
        seekParams.rightMargin = dp(activity, 20);
        content.addView(seekBar, seekParams);
        View line = new View(activity);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        lineParams.topMargin = dp(activity, 20);
        content.addView(line, lineParams);
        LinearLayout buttons = dialogBottomButtons(activity, "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialogOverlay(overlay);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped again to 1..60000, so any seek bar value still gives a valid duration.
                step.durationMs = Math.max(1L, Math.min(60000L, seekBar.getProgress() + 1L));
                editPlan.steps.add(step);
                saved = false;
                removeDialogOverlay(overlay);
                renderEditor(activity);
            }
        });
        content.addView(buttons);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                Math.min(dp(activity, 350), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 48)),
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        overlay.addView(panel, panelParams);
        root.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Name prompt for saving a manual plan; it needs at least one step. A blank name keeps the
     * current one. When closeAfterSave is true, as the editor's save button passes it, the layer
     * is dismissed after the toast.
     */
    private void promptSimpleNameSave(final Activity activity, final boolean closeAfterSave) {
        if (editPlan == null || editPlan.steps.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), "请至少添加一个点位~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (root == null) {
            return;
        }
        final FrameLayout[] overlayRef = new FrameLayout[1];
        FrameLayout overlay = dialogOverlay(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialogOverlay(overlayRef[0]);
            }
        });
        overlayRef[0] = overlay;
        FrameLayout panel = manualDialogPanel(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        panel.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        TextView title = plainText(activity, "请填写脚本名称", 16, Color.rgb(40, 56, 71), true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = dp(activity, 20);
        content.addView(title, titleParams);
        FrameLayout inputFrame = new FrameLayout(activity);
        final EditText input = settingInput(activity, editPlan.name, "示例: 每日打卡任务", false, 30);
        // A right padding of 50 dp keeps typed text clear of the character counter laid over the
        // end of the input.
        input.setPadding(dp(activity, 8), 0, dp(activity, 50), 0);
        final TextView count = plainText(activity, input.getText().length() + "/30", 13, Color.rgb(129, 147, 161), false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                count.setText(s.length() + "/30");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputFrame.addView(input, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 42)
        ));
        FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL
        );
        countParams.rightMargin = dp(activity, 8);
        inputFrame.addView(count, countParams);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 42)
        );
        inputParams.leftMargin = dp(activity, 19);
        inputParams.rightMargin = dp(activity, 19);
        inputParams.topMargin = dp(activity, 16);
        content.addView(inputFrame, inputParams);
        View line = new View(activity);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        lineParams.topMargin = dp(activity, 23);
        content.addView(line, lineParams);
        content.addView(dialogBottomButtons(activity, "取消", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialogOverlay(overlay);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = input.getText().toString().trim();
                editPlan.name = value.isEmpty() ? editPlan.name : value;
                editPlan.captureScreen(activity);
                controller.savePlan(activity, editPlan);
                saved = true;
                Toast.makeText(activity.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                removeDialogOverlay(overlay);
                if (closeAfterSave) {
                    dismiss();
                }
            }
        }));
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                Math.min(dp(activity, 350), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 64)),
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        overlay.addView(panel, panelParams);
        root.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Shared first step of every render. It cancels the recording clock, stops the frame ticker
     * unless a run is showing, removes every child of root including open dialog overlays, and
     * adds a new AutoClickOverlayView. showPlan chooses whether the overlay draws editPlan, and
     * manualOverlay adds a dark shade beneath it. The overlay accepts drags only in STATE_MANUAL,
     * so callers must set the state before calling this.
     */
    private void prepareRoot(Activity activity, boolean showPlan, boolean manualOverlay) {
        handler.removeCallbacks(ticker);
        if (state != STATE_RUNNING) {
            stopRunningFrameTicker();
        }
        if (root == null) {
            return;
        }
        root.removeAllViews();
        if (manualOverlay) {
            View shade = new View(activity);
            shade.setBackgroundColor(Color.argb(150, 0, 0, 0));
            root.addView(shade, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }
        overlayView = new AutoClickOverlayView(activity);
        overlayView.setPlan(showPlan ? editPlan : null);
        overlayView.setClickable(state == STATE_MANUAL);
        root.addView(overlayView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Dark rounded column with 30 dp corners, used for the editor and manual-run buttons.
     */
    private LinearLayout verticalBar(Activity activity) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(dp(activity, 6), dp(activity, 6), dp(activity, 6), dp(activity, 6));
        bar.setBackground(round(Color.argb(218, 20, 20, 20), dp(activity, 30)));
        return bar;
    }

    /**
     * Dark rounded row with 20 dp corners and a vertically centred content.
     */
    private LinearLayout horizontalBar(Activity activity) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(activity, 8), dp(activity, 5), dp(activity, 8), dp(activity, 5));
        bar.setBackground(round(Color.argb(218, 28, 28, 28), dp(activity, 20)));
        return bar;
    }

    /**
     * Row for the recorder and recorded-run bars, with its background from a drawable resource.
     */
    private LinearLayout recordBar(Activity activity) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(activity, 15), dp(activity, 5), dp(activity, 6), dp(activity, 5));
        bar.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_video_record_round"));
        return bar;
    }

    /**
     * Places a vertical bar at the shared position, using 32 and 92 dp as the default and assuming
     * a 42 by 300 dp size before measuring. Because barLeft and barTop are shared, the default
     * applies only when no bar has been placed yet.
     */
    private void addVerticalBar(Activity activity, LinearLayout bar) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        DraggableBarLayout draggableBar = wrapTopBar(activity, bar);
        applyBarPosition(activity, draggableBar, params, dp(activity, 42), dp(activity, 300), dp(activity, 32), dp(activity, 92));
        root.addView(draggableBar, params);
    }

    /**
     * Variant with a fixed width and a 48 dp height; it places the bar the same way as the other
     * addTopBar.
     */
    private void addTopBar(Activity activity, LinearLayout bar, int width) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, dp(activity, 48));
        DraggableBarLayout draggableBar = wrapTopBar(activity, bar);
        applyBarPosition(activity, draggableBar, params);
        root.addView(draggableBar, params);
    }

    /**
     * Wraps the bar in a draggable frame and places it by margins at the shared position.
     */
    private void addTopBar(Activity activity, LinearLayout bar) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        DraggableBarLayout draggableBar = wrapTopBar(activity, bar);
        applyBarPosition(activity, draggableBar, params);
        root.addView(draggableBar, params);
    }

    /**
     * Children are not clipped, so parts of the bar drawn past its bounds stay visible.
     */
    private DraggableBarLayout wrapTopBar(Activity activity, LinearLayout bar) {
        DraggableBarLayout wrapper = new DraggableBarLayout(activity);
        wrapper.setClipChildren(false);
        wrapper.setClipToPadding(false);
        wrapper.addView(bar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        return wrapper;
    }

    /**
     * Top bars default to 90 and 74 dp and assume a 220 by 48 dp size before measuring. The
     * defaults are written to barLeft and barTop here, so the check in the full overload finds
     * them already set.
     */
    private void applyBarPosition(Activity activity, View view, FrameLayout.LayoutParams params) {
        if (barLeft < 0 || barTop < 0) {
            barLeft = dp(activity, 90);
            barTop = dp(activity, 74);
        }
        applyBarPosition(activity, view, params, dp(activity, 220), dp(activity, 48), barLeft, barTop);
    }

    /**
     * Clamps the stored position so the bar stays on screen, and stores the result back. The limit
     * uses the larger of the measured and assumed size. With a root 1080 px wide and an unmeasured
     * bar assumed 660 px wide, the maximum left is 420, so a stored 800 becomes 420.
     */
    private void applyBarPosition(Activity activity,
                                  View view,
                                  FrameLayout.LayoutParams params,
                                  int fallbackWidth,
                                  int fallbackHeight,
                                  int defaultLeft,
                                  int defaultTop) {
        if (barLeft < 0 || barTop < 0) {
            barLeft = defaultLeft;
            barTop = defaultTop;
        }
        int maxLeft = Math.max(0, root.getWidth() - Math.max(view.getMeasuredWidth(), fallbackWidth));
        int maxTop = Math.max(0, root.getHeight() - Math.max(view.getMeasuredHeight(), fallbackHeight));
        // Before the first layout the root has no size, so fall back to the screen size.
        params.leftMargin = clamp(barLeft, 0, maxLeft <= 0
                ? Math.max(0, activity.getResources().getDisplayMetrics().widthPixels - fallbackWidth)
                : maxLeft);
        params.topMargin = clamp(barTop, 0, maxTop <= 0
                ? Math.max(0, activity.getResources().getDisplayMetrics().heightPixels - fallbackHeight)
                : maxTop);
        barLeft = params.leftMargin;
        barTop = params.topMargin;
    }

    /**
     * Returns value limited to min..max. When max is below min, min wins; for example, clamp(5, 0,
     * -3) is 0.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Icon over a small label, with a 15 dp right margin. The LinearLayout.LayoutParams set here
     * let callers adjust margins before adding the item, as renderRecording does.
     */
    private View recordBarButton(Activity activity, int icon, String label, View.OnClickListener click) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setOnClickListener(click);

        ImageView view = new ImageView(activity);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(view, new LinearLayout.LayoutParams(dp(activity, 18), dp(activity, 18)));

        TextView text = plainText(activity, label, 8, Color.WHITE, false);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = dp(activity, 3);
        item.addView(text, textParams);

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        itemParams.rightMargin = dp(activity, 15);
        item.setLayoutParams(itemParams);
        return item;
    }

    /**
     * Builds the status block and stores its views in progressFrame, progressFill, statusText,
     * statusPointText and elapsedText for refreshRunningFrame. The fill starts at zero width
     * inside an 80 dp track. updateProgressFill assumes the same 80 dp width, so the two numbers
     * must change together.
     */
    private void addProgressStatus(Activity activity, LinearLayout bar, String title, String elapsed, String pointNumber) {
        LinearLayout group = new LinearLayout(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setGravity(Gravity.CENTER);

        FrameLayout progress = new FrameLayout(activity);
        progress.setBackground(round(Color.argb(150, 230, 230, 230), dp(activity, 7)));
        progressFrame = progress;
        progressFill = new View(activity);
        progressFill.setBackground(round(Color.rgb(0, 188, 198), dp(activity, 7)));
        progress.addView(progressFill, new FrameLayout.LayoutParams(
                0,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL
        ));
        statusText = plainText(activity, title, 7, Color.WHITE, false);
        statusText.setGravity(Gravity.CENTER);
        progress.addView(statusText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));

        FrameLayout point = new FrameLayout(activity);
        ImageView pointIcon = new ImageView(activity);
        pointIcon.setImageResource(AiquRes.drawable(activity, "aiqu_icon_auto_click_point"));
        point.addView(pointIcon, new FrameLayout.LayoutParams(dp(activity, 14), dp(activity, 14), Gravity.CENTER));
        statusPointText = plainText(activity, pointNumber, 6, Color.rgb(0, 188, 198), false);
        point.addView(statusPointText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));
        FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(
                dp(activity, 18),
                dp(activity, 18),
                Gravity.END | Gravity.CENTER_VERTICAL
        );
        pointParams.rightMargin = dp(activity, 2);
        progress.addView(point, pointParams);
        group.addView(progress, new LinearLayout.LayoutParams(dp(activity, 80), dp(activity, 13)));

        elapsedText = plainText(activity, elapsed, 8, Color.WHITE, false);
        LinearLayout.LayoutParams elapsedParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        elapsedParams.topMargin = dp(activity, 4);
        group.addView(elapsedText, elapsedParams);

        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        groupParams.rightMargin = dp(activity, 15);
        bar.addView(group, groupParams);
    }

    /**
     * Text-only button with the icon string above the label. Labels longer than two characters get
     * 10 sp text and a 66 dp width; shorter ones get 11 sp and 42 dp.
     */
    private TextView textButton(Activity activity, String icon, String label, View.OnClickListener click) {
        TextView view = plainText(activity, icon + "\n" + label, label.length() > 2 ? 10 : 11, Color.WHITE, true);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(false);
        view.setIncludeFontPadding(false);
        view.setOnClickListener(click);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(activity, label.length() > 2 ? 66 : 42), dp(activity, 40));
        params.leftMargin = dp(activity, 1);
        params.rightMargin = dp(activity, 1);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Editor bar button: a 20 dp icon over a 10 sp label in a 30 by 48 dp cell.
     */
    private View manualBarButton(Activity activity, int icon, String label, View.OnClickListener click) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(click);
        item.setPadding(0, dp(activity, 3), 0, dp(activity, 3));
        ImageView view = new ImageView(activity);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(view, new LinearLayout.LayoutParams(dp(activity, 20), dp(activity, 20)));
        TextView text = plainText(activity, label, 10, Color.WHITE, false);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = dp(activity, 6);
        item.addView(text, textParams);
        item.setLayoutParams(new LinearLayout.LayoutParams(dp(activity, 30), dp(activity, 48)));
        return item;
    }

    /**
     * Same cell as manualBarButton, used on the manual-run bar.
     */
    private View manualRunButton(Activity activity, int icon, String label, View.OnClickListener click) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(click);
        ImageView view = new ImageView(activity);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setPadding(0, dp(activity, 3), 0, dp(activity, 3));
        item.addView(view, new LinearLayout.LayoutParams(dp(activity, 20), dp(activity, 20)));
        TextView text = plainText(activity, label, 10, Color.WHITE, false);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = dp(activity, 6);
        item.addView(text, textParams);
        item.setLayoutParams(new LinearLayout.LayoutParams(dp(activity, 30), dp(activity, 48)));
        return item;
    }

    /**
     * Speed button. Its icon view is kept in manualRunRateIcon so that updateManualRunRateIcon can
     * change it after each tap; without a controller the 1.0 icon is shown.
     */
    private View manualRunRateButton(Activity activity, View.OnClickListener click) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(click);
        item.setPadding(0, dp(activity, 3), 0, dp(activity, 3));
        ImageView view = new ImageView(activity);
        manualRunRateIcon = view;
        view.setImageResource(rateDrawable(activity, controller == null ? 1f : controller.getRate()));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(view, new LinearLayout.LayoutParams(dp(activity, 20), dp(activity, 20)));
        TextView text = plainText(activity, "速度", 10, Color.WHITE, false);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = dp(activity, 6);
        item.addView(text, textParams);
        item.setLayoutParams(new LinearLayout.LayoutParams(dp(activity, 30), dp(activity, 48)));
        return item;
    }

    /**
     * Visibility button. updateManualRunVisibility fills in the icon and label, and it needs both
     * fields set before it is called at the end.
     */
    private View manualRunVisibilityButton(Activity activity, View.OnClickListener click) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(click);
        item.setPadding(0, dp(activity, 3), 0, dp(activity, 3));
        manualRunVisibilityIcon = new ImageView(activity);
        manualRunVisibilityIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(manualRunVisibilityIcon, new LinearLayout.LayoutParams(dp(activity, 20), dp(activity, 20)));
        manualRunVisibilityText = plainText(activity, "", 10, Color.WHITE, false);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = dp(activity, 6);
        item.addView(manualRunVisibilityText, textParams);
        item.setLayoutParams(new LinearLayout.LayoutParams(dp(activity, 30), dp(activity, 48)));
        updateManualRunVisibility();
        return item;
    }

    /**
     * Rereads the controller's rate and swaps the speed icon. It does nothing without the run bar,
     * a controller or a usable activity.
     */
    private void updateManualRunRateIcon() {
        if (manualRunRateIcon == null || controller == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (!isUsable(activity)) {
            return;
        }
        manualRunRateIcon.setImageResource(rateDrawable(activity, controller.getRate()));
    }

    /**
     * Sets the eye icon and its label from controller.shouldShowPoints.
     */
    private void updateManualRunVisibility() {
        if (manualRunVisibilityIcon == null || manualRunVisibilityText == null || controller == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (!isUsable(activity)) {
            return;
        }
        boolean show = controller.shouldShowPoints();
        manualRunVisibilityIcon.setImageResource(AiquRes.drawable(
                activity,
                show ? "aiqu_icon_eye_open" : "aiqu_icon_eye_close"
        ));
        manualRunVisibilityText.setText(show ? "显示" : "隐藏");
    }

    /**
     * Maps a rate to its icon with a 0.05 tolerance, so 2.02 shows the 2.0 icon. Any rate not near
     * 1.5, 2.0, 2.5 or 3.0, such as 1.25, shows the 1.0 icon.
     */
    private int rateDrawable(Activity activity, float rate) {
        if (Math.abs(rate - 1.5f) < 0.05f) {
            return AiquRes.drawable(activity, "aiqu_click_rate_1_5");
        }
        if (Math.abs(rate - 2.0f) < 0.05f) {
            return AiquRes.drawable(activity, "aiqu_click_rate_2_0");
        }
        if (Math.abs(rate - 2.5f) < 0.05f) {
            return AiquRes.drawable(activity, "aiqu_click_rate_2_5");
        }
        if (Math.abs(rate - 3.0f) < 0.05f) {
            return AiquRes.drawable(activity, "aiqu_click_rate_3_0");
        }
        return AiquRes.drawable(activity, "aiqu_click_rate_1_0");
    }

    /**
     * Full-screen shade that takes every touch, so nothing beneath reacts while a dialog is open;
     * a tap on the shade runs outsideClick. Panels added to it are clickable, so taps inside them
     * do not reach this listener.
     */
    private FrameLayout dialogOverlay(Activity activity, View.OnClickListener outsideClick) {
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.setOnClickListener(outsideClick);
        View shade = new View(activity);
        shade.setBackgroundColor(Color.argb(150, 0, 0, 0));
        overlay.addView(shade, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        return overlay;
    }

    /**
     * White panel with a 50 dp header background; callers add their content over it.
     */
    private FrameLayout manualDialogPanel(Activity activity) {
        FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_white_bg"));
        panel.setClickable(true);
        View headerBg = new View(activity);
        headerBg.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_dialog"));
        panel.addView(headerBg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
        ));
        return panel;
    }

    /**
     * Two equal-width text buttons, each 50 dp tall, separated by a 1 px divider.
     */
    private LinearLayout dialogBottomButtons(Activity activity,
                                             String left,
                                             String right,
                                             View.OnClickListener leftClick,
                                             View.OnClickListener rightClick) {
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        TextView cancel = plainText(activity, left, 16, Color.rgb(129, 147, 161), false);
        cancel.setOnClickListener(leftClick);
        TextView ok = plainText(activity, right, 16, Color.rgb(0, 188, 198), true);
        ok.setOnClickListener(rightClick);
        buttons.addView(cancel, new LinearLayout.LayoutParams(
                0,
                dp(activity, 50),
                1f
        ));
        View line = new View(activity);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        buttons.addView(line, new LinearLayout.LayoutParams(
                1,
                dp(activity, 50)
        ));
        buttons.addView(ok, new LinearLayout.LayoutParams(
                0,
                dp(activity, 50),
                1f
        ));
        return buttons;
    }

    /**
     * Removes the overlay only while it is still a child of root. After prepareRoot has cleared
     * root, or on a second tap, it does nothing.
     */
    private void removeDialogOverlay(FrameLayout overlay) {
        if (root == null || overlay == null) {
            return;
        }
        if (overlay.getParent() == root) {
            root.removeView(overlay);
        }
    }

    /**
     * Filled cyan button when primary, white otherwise; both have 4 dp corners.
     */
    private TextView actionButton(Activity activity, String label, boolean primary, View.OnClickListener click) {
        TextView view = plainText(activity, label, 15, primary ? Color.WHITE : Color.rgb(0, 188, 198), false);
        view.setGravity(Gravity.CENTER);
        view.setBackground(primary
                ? round(Color.rgb(0, 188, 198), dp(activity, 4))
                : round(Color.WHITE, dp(activity, 4)));
        view.setOnClickListener(click);
        return view;
    }

    /**
     * Confirmation for leaving an unsaved recording. The left button exits without saving. The
     * right one saves and exits if there is at least one step, and otherwise shows a toast and
     * stays. A tap outside only closes the prompt.
     */
    private void showRecordExitConfirm(Activity activity) {
        if (root == null) {
            return;
        }
        final FrameLayout[] overlayRef = new FrameLayout[1];
        FrameLayout overlay = dialogOverlay(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (root != null && overlayRef[0] != null) {
                    root.removeView(overlayRef[0]);
                }
            }
        });
        overlayRef[0] = overlay;
        FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_white_bg"));
        panel.setClickable(true);
        View headerBg = new View(activity);
        headerBg.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_dialog"));
        panel.addView(headerBg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
        ));
        LinearLayout dialog = new LinearLayout(activity);
        dialog.setOrientation(LinearLayout.VERTICAL);
        panel.addView(dialog, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 150),
                Gravity.TOP
        ));
        TextView title = plainText(activity, "保存提示", 15, Color.rgb(40, 56, 71), true);
        dialog.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
        ));
        TextView message = plainText(activity, "当前录制方案未保存，是否直接退出？", 15, Color.rgb(40, 56, 71), false);
        message.setGravity(Gravity.CENTER);
        message.setPadding(dp(activity, 10), 0, dp(activity, 10), 0);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
        );
        dialog.addView(message, messageParams);
        panel.addView(settingBottomBar(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPlan == null || editPlan.steps.isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(), "请至少录制一个步骤~", Toast.LENGTH_SHORT).show();
                    return;
                }
                editPlan.captureScreen(activity);
                controller.savePlan(activity, editPlan);
                saved = true;
                Toast.makeText(activity.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }));
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                Math.min(dp(activity, 350), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 64)),
                dp(activity, 200),
                Gravity.CENTER
        );
        overlay.addView(panel, panelParams);
        root.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Confirmation for leaving an unsaved manual plan. Cancel or a tap outside closes the prompt;
     * confirm dismisses the layer without saving.
     */
    private void showManualExitConfirm(Activity activity) {
        if (root == null) {
            return;
        }
        final FrameLayout[] overlayRef = new FrameLayout[1];
        FrameLayout overlay = dialogOverlay(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (root != null && overlayRef[0] != null) {
                    root.removeView(overlayRef[0]);
                }
            }
        });
        overlayRef[0] = overlay;
        FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_white_bg"));
        panel.setClickable(true);
        View headerBg = new View(activity);
        headerBg.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_dialog"));
        panel.addView(headerBg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
        ));
        LinearLayout dialog = new LinearLayout(activity);
        dialog.setOrientation(LinearLayout.VERTICAL);
        panel.addView(dialog, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 150),
                Gravity.TOP
        ));
        TextView title = plainText(activity, "温馨提示", 15, Color.rgb(40, 56, 71), true);
        dialog.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
        ));
        TextView message = plainText(activity, "未保存当前方案，是否直接退出？", 15, Color.rgb(40, 56, 71), false);
        message.setGravity(Gravity.CENTER);
        message.setPadding(dp(activity, 10), 0, dp(activity, 10), 0);
        dialog.addView(message, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));
        panel.addView(tipBottomBar(activity, "取消", "确认退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (root != null && overlayRef[0] != null) {
                    root.removeView(overlayRef[0]);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                Math.min(dp(activity, 350), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 64)),
                dp(activity, 200),
                Gravity.CENTER
        );
        overlay.addView(panel, panelParams);
        root.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Single-line input that uses a numeric keyboard when number is true.
     */
    private EditText formInput(Activity activity, String text, String hint, boolean number) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(text);
        input.setHint(hint);
        if (number) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return input;
    }

    /**
     * Left-aligned 13 sp label with a 6 dp top margin.
     */
    private TextView settingLabel(Activity activity, String text) {
        TextView view = plainText(activity, text, 13, Color.rgb(40, 56, 71), false);
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = dp(activity, 6);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Styled single-line input. A null text becomes empty, a 48 dp right padding leaves room for a
     * suffix, and a maxLength above 0 adds a length filter that cuts both typed and pasted text.
     */
    private EditText settingInput(Activity activity,
                                  String text,
                                  String hint,
                                  boolean numberOnly,
                                  int maxLength) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(text == null ? "" : text);
        input.setHint(hint);
        input.setTextSize(14f);
        input.setTextColor(Color.rgb(40, 56, 71));
        input.setHintTextColor(Color.rgb(129, 147, 161));
        input.setBackgroundResource(AiquRes.drawable(activity, "aiqu_edit_focus_border"));
        input.setPadding(dp(activity, 8), 0, dp(activity, 48), 0);
        input.setSelectAllOnFocus(false);
        if (numberOnly) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        return input;
    }

    /**
     * Input 42 dp tall, with a suffix view laid over its right end 10 dp from the edge.
     */
    private FrameLayout inputWithSuffix(Activity activity, EditText input, TextView suffix) {
        FrameLayout frame = new FrameLayout(activity);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 42)
        );
        frameParams.topMargin = dp(activity, 6);
        frameParams.bottomMargin = dp(activity, 6);
        frame.setLayoutParams(frameParams);
        frame.addView(input, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 42),
                Gravity.CENTER
        ));
        suffix.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams suffixParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL
        );
        suffixParams.rightMargin = dp(activity, 10);
        frame.addView(suffix, suffixParams);
        return frame;
    }

    /**
     * Segmented selector whose selected index is kept in the segment's tag. The start index is
     * clamped into range, so 5 with three labels becomes 2. A tap stores the new index, restyles
     * every item, then calls the callback.
     */
    private LinearLayout settingSegment(final Activity activity,
                                        final String[] labels,
                                        int selectedIndex,
                                        final SegmentCallback callback) {
        final LinearLayout segment = new LinearLayout(activity);
        segment.setOrientation(LinearLayout.HORIZONTAL);
        segment.setGravity(Gravity.CENTER);
        segment.setBackground(roundStroke(
                Color.TRANSPARENT,
                Color.rgb(0, 188, 198),
                dp(activity, 4),
                dp(activity, 1)
        ));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(activity, 34)
        );
        params.topMargin = dp(activity, 6);
        params.bottomMargin = dp(activity, 6);
        segment.setLayoutParams(params);
        // The selected index is kept in the segment's tag.
        segment.setTag(Integer.valueOf(Math.max(0, Math.min(labels.length - 1, selectedIndex))));
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView item = plainText(activity, labels[i], 10, Color.rgb(0, 188, 198), false);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(activity, 18), 0, dp(activity, 18), 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    segment.setTag(Integer.valueOf(index));
                    updateSettingSegment(activity, segment);
                    if (callback != null) {
                        callback.onSelected(index);
                    }
                }
            });
            segment.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
        }
        updateSettingSegment(activity, segment);
        return segment;
    }

    /**
     * Highlights the item whose position equals the tag, defaulting to 0 when the tag is missing.
     * Every child must be a TextView, as settingSegment adds them.
     */
    private void updateSettingSegment(Activity activity, LinearLayout segment) {
        Object tag = segment.getTag();
        int selected = tag instanceof Integer ? ((Integer) tag).intValue() : 0;
        for (int i = 0; i < segment.getChildCount(); i++) {
            TextView child = (TextView) segment.getChildAt(i);
            boolean active = i == selected;
            child.setTextColor(active ? Color.WHITE : Color.rgb(0, 188, 198));
            child.setBackground(active ? round(Color.rgb(0, 188, 198), dp(activity, 3)) : null);
        }
    }

    /**
     * Two-digit numeric time part. Select-all on focus makes typing replace the shown value;
     * applySettings enforces the ranges later.
     */
    private EditText timePartInput(Activity activity, String text) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(text);
        input.setHint("00");
        input.setSelectAllOnFocus(true);
        input.setTextSize(12f);
        input.setTextColor(Color.rgb(40, 56, 71));
        input.setHintTextColor(Color.rgb(190, 200, 208));
        input.setGravity(Gravity.CENTER);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        input.setMinWidth(dp(activity, 36));
        input.setPadding(dp(activity, 4), 0, dp(activity, 4), 0);
        return input;
    }

    /**
     * Spaced colon between the time parts.
     */
    private TextView settingTimeColon(Activity activity) {
        TextView colon = plainText(activity, " : ", 12, Color.rgb(40, 56, 71), false);
        colon.setGravity(Gravity.CENTER);
        return colon;
    }

    /**
     * Bottom bar with fixed exit and save labels, a 1 px line above and a divider between them. It
     * is 50 dp tall and sits at the parent's bottom.
     */
    private View settingBottomBar(Activity activity,
                                  View.OnClickListener cancelClick,
                                  View.OnClickListener okClick) {
        FrameLayout frame = new FrameLayout(activity);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50),
                Gravity.BOTTOM
        );
        frame.setLayoutParams(frameParams);
        View line = new View(activity);
        line.setBackgroundColor(Color.argb(26, 0, 0, 0));
        frame.addView(line, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1,
                Gravity.TOP
        ));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_settings_bottom"));
        TextView cancel = plainText(activity, "退出", 16, Color.rgb(129, 147, 161), false);
        cancel.setOnClickListener(cancelClick);
        TextView ok = plainText(activity, "保存", 16, Color.rgb(0, 188, 198), true);
        ok.setOnClickListener(okClick);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1f));
        View middle = new View(activity);
        middle.setBackgroundColor(Color.argb(128, 210, 223, 227));
        buttons.addView(middle, new LinearLayout.LayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1f));
        frame.addView(buttons, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        return frame;
    }

    /**
     * Same layout as settingBottomBar, but with labels chosen by the caller.
     */
    private View tipBottomBar(Activity activity,
                              String cancel,
                              String ok,
                              View.OnClickListener cancelClick,
                              View.OnClickListener okClick) {
        FrameLayout frame = new FrameLayout(activity);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50),
                Gravity.BOTTOM
        );
        frame.setLayoutParams(frameParams);
        View line = new View(activity);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        frame.addView(line, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1,
                Gravity.TOP
        ));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_settings_bottom"));
        TextView cancelText = plainText(activity, cancel, 16, Color.rgb(129, 147, 161), false);
        cancelText.setOnClickListener(cancelClick);
        TextView okText = plainText(activity, ok, 16, Color.rgb(0, 188, 198), true);
        okText.setOnClickListener(okClick);
        buttons.addView(cancelText, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1f));
        View middle = new View(activity);
        middle.setBackgroundColor(Color.rgb(229, 229, 229));
        buttons.addView(middle, new LinearLayout.LayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT));
        buttons.addView(okText, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1f));
        frame.addView(buttons, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        return frame;
    }

    /**
     * Centred TextView. The int size is applied in sp through setTextSize(float), and font padding
     * is turned off so small labels sit tightly.
     */
    private TextView plainText(Activity activity, String text, int sp, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setIncludeFontPadding(false);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * Forced refresh that ignores the 500 ms limit. ticker also calls it during recording, when it
     * only updates the clock.
     */
    private void refreshRunningText() {
        refreshRunningFrame(true);
    }

    /**
     * While recording, it shows the time since recordStartedAt. Otherwise it copies the
     * controller's playback state to the overlay and the progress fill on every call. The status,
     * elapsed and step-number texts are updated only when fullRefresh is true or 500 ms have
     * passed, which at 16 ms frames is roughly every 32nd frame.
     */
    private void refreshRunningFrame(boolean fullRefresh) {
        Activity activity = activityRef.get();
        if (controller == null || !isUsable(activity)) {
            return;
        }
        if (state == STATE_RECORDING) {
            if (statusText == null) {
                return;
            }
            long elapsed = recordStartedAt > 0L ? SystemClock.uptimeMillis() - recordStartedAt : 0L;
            statusText.setText(ScreenRecordController.formatElapsed(elapsed));
            return;
        }
        if (overlayView != null) {
            AutoClickController.PlaybackState playbackState = controller.getPlaybackState();
            overlayView.setPlaybackState(playbackState);
            updateProgressFill(playbackState);
        }
        // Texts are refreshed at most every 500 ms unless forced.
        long now = SystemClock.uptimeMillis();
        if (!fullRefresh && now - lastRunningTextRefreshAt < 500L) {
            return;
        }
        lastRunningTextRefreshAt = now;
        if (statusText == null) {
            return;
        }
        String status = controller.getRunStatusText();
        statusText.setText(status);
        if (elapsedText != null) {
            elapsedText.setText("已运行 " + ScreenRecordController.formatElapsed(controller.getElapsedMs()));
        }
        if (statusPointText != null) {
            statusPointText.setText(String.valueOf(controller.getStatusPointNumber()));
        }
    }

    /**
     * Posts one frame tick 16 ms later, unless one is already queued.
     */
    private void startRunningFrameTicker() {
        if (runningFrameScheduled) {
            return;
        }
        runningFrameScheduled = true;
        handler.postDelayed(runningFrameTicker, RUNNING_FRAME_MS);
    }

    /**
     * Clears the flag together with the callback, so a later start can post again.
     */
    private void stopRunningFrameTicker() {
        runningFrameScheduled = false;
        handler.removeCallbacks(runningFrameTicker);
    }

    /**
     * Sets the fill width from loop progress inside the 80 dp track. At density 3 the track is 240
     * px, and 1500 ms into a 6000 ms loop gives 240 * 1500 / 6000 = 60 px. A zero duration is
     * treated as 1 ms, and the result is kept between 0 and the track width.
     */
    private void updateProgressFill(AutoClickController.PlaybackState playbackState) {
        if (progressFill == null || progressFrame == null || playbackState == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (!isUsable(activity)) {
            return;
        }
        int width = dp(activity, 80);
        long duration = Math.max(1L, playbackState.loopDurationMs);
        int fillWidth = (int) Math.max(0L, Math.min(width, width * playbackState.loopElapsedMs / duration));
        ViewGroup.LayoutParams params = progressFill.getLayoutParams();
        params.width = fillWidth;
        progressFill.setLayoutParams(params);
    }

    /**
     * The default name uses the stored plan count plus one, so three plans give 4; without a
     * controller it uses 1.
     */
    private String nextDefaultName(Activity activity) {
        int next = controller != null ? controller.listPlans(activity).size() + 1 : 1;
        return "默认方案" + next;
    }

    /**
     * Solid rounded rectangle; the radius is in pixels.
     */
    private GradientDrawable round(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Adds a border. stroke is the border colour and width is its thickness in pixels.
     */
    private GradientDrawable roundStroke(int color, int stroke, int radius, int width) {
        GradientDrawable drawable = round(color, radius);
        drawable.setStroke(width, stroke);
        return drawable;
    }

    /**
     * Any failure, including blank, non-numeric or out-of-range text such as 99999999999, returns
     * the fallback.
     */
    private int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
            return fallback;
        }
    }

    /**
     * Same as parseInt, for long values.
     */
    private long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (Throwable e) {
            return fallback;
        }
    }

    /**
     * An activity counts as usable only while it is not finishing and, from API 17 where
     * isDestroyed exists, not destroyed.
     */
    private boolean isUsable(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 14 dp at density 2.625 is 36.75, and
     * adding 0.5 gives 37.
     */
    private int dp(Activity activity, int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * From API 16 the redraw waits for the next animation frame; older versions invalidate at
     * once.
     */
    private void postInvalidate(View view) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            view.postInvalidateOnAnimation();
        } else {
            view.invalidate();
        }
    }

    /**
     * Called with the tapped index after the segment has restyled itself.
     */
    private interface SegmentCallback {
        void onSelected(int index);
    }

    /**
     * Being static, it holds no reference to the controller. It draws a full white ring, a cyan
     * arc from the top that shrinks with the remaining fraction, and the whole seconds left in the
     * centre.
     */
    private static final class CountdownProgressView extends View {
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arcRect = new RectF();
        private final float strokeWidth;
        private long remainingMs = COUNTDOWN_DURATION_MS;
        private long durationMs = COUNTDOWN_DURATION_MS;

        CountdownProgressView(Activity activity) {
            super(activity);
            float density = activity.getResources().getDisplayMetrics().density;
            strokeWidth = 8f * density;
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(strokeWidth);
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(Color.rgb(0, 188, 198));
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setColor(Color.rgb(0, 188, 198));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(64f * density);
        }

        /**
         * Remaining is kept at 0 or more and duration at 1 or more, so onDraw never divides by
         * zero.
         */
        void setRemaining(long remainingMs, long durationMs) {
            this.remainingMs = Math.max(0L, remainingMs);
            this.durationMs = Math.max(1L, durationMs);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Insetting by half the stroke keeps the ring's outer edge inside the view.
            float inset = strokeWidth / 2f;
            arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(arcRect, -90f, 360f, false, ringPaint);
            // With 1800 ms left of 3000 the fraction is 0.6, which gives an arc swept 216 degrees
            // counter-clockwise from the top.
            float progress = Math.max(0f, Math.min(1f, remainingMs * 1f / durationMs));
            if (progress > 0f) {
                canvas.drawArc(arcRect, -90f, -360f * progress, false, progressPaint);
            }
            // Whole seconds left, rounded up.
            int seconds = (int) Math.max(1L, (remainingMs + 999L) / 1000L);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative, so this moves the baseline down by half the text height and
            // centres the digit vertically.
            float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(String.valueOf(seconds), getWidth() / 2f, baseline, textPaint);
        }
    }

    /**
     * Being an inner class, it clears the outer saved flag when a point is dragged. One instance
     * draws either the controller's playback state, when one is set and shown, or a plan's steps
     * plus any live gesture; with neither it draws only the live gesture. In the editor it also
     * lets points be dragged.
     */
    private final class AutoClickOverlayView extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pressedGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF pointDest = new RectF();
        /**
         * Decoded once per view, so they are decoded again each time prepareRoot builds a new
         * overlay. A failed decode leaves null, and the draw methods then skip the bitmap.
         */
        private final Bitmap pointBitmap;
        private final Bitmap slideArrowBitmap;
        private final float pointIconSize;
        /**
         * End points within 6 dp of the start are not drawn separately.
         */
        private final float pointMoveThreshold;
        private AutoClickPlan plan;
        private AutoClickController.PlaybackState playbackState;
        private AutoClickStep liveTraceStep;
        private AutoClickStep draggingStep;
        private boolean draggingEnd;

        AutoClickOverlayView(Activity activity) {
            super(activity);
            setClickable(true);
            pointBitmap = BitmapFactory.decodeResource(
                    activity.getResources(),
                    AiquRes.drawable(activity, "aiqu_icon_auto_click_point")
            );
            slideArrowBitmap = BitmapFactory.decodeResource(
                    activity.getResources(),
                    AiquRes.drawable(activity, "aiqu_slide_arrow")
            );
            pointIconSize = dp(activity, 35);
            pointMoveThreshold = dp(activity, 6);
            linePaint.setColor(Color.argb(120, 20, 20, 20));
            linePaint.setStrokeWidth(dp(activity, 14));
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.rgb(0, 188, 198));
            textPaint.setTextSize(dp(activity, 14));
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.CENTER);
            pressedGlowPaint.setStyle(Paint.Style.FILL);
            pressedGlowPaint.setMaskFilter(new BlurMaskFilter(dp(activity, 5), BlurMaskFilter.Blur.NORMAL));
            // The blur mask filter needs a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        /**
         * Setting a plan drops any playback state, and setPlaybackState drops the plan, so the two
         * are never drawn together.
         */
        void setPlan(AutoClickPlan nextPlan) {
            plan = nextPlan;
            playbackState = null;
            invalidateSmooth();
        }

        void setLiveTraceStep(AutoClickStep step) {
            liveTraceStep = step;
            invalidateSmooth();
        }

        void setPlaybackState(AutoClickController.PlaybackState nextPlaybackState) {
            playbackState = nextPlaybackState;
            plan = null;
            invalidateSmooth();
        }

        /**
         * The live gesture is drawn after the plan's steps, so it appears on top of them.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (playbackState != null && playbackState.show && playbackState.plan != null) {
                drawPlayback(canvas, playbackState);
                return;
            }
            if (plan == null) {
                drawLiveTrace(canvas);
                return;
            }
            for (int i = 0; i < plan.steps.size(); i++) {
                drawFullStep(canvas, plan.steps.get(i), i + 1);
            }
            drawLiveTrace(canvas);
        }

        /**
         * Handles editor drags in view coordinates. Declining ACTION_DOWN when no point is within
         * 30 dp lets the touch fall through to the views beneath. Once a point is grabbed, each
         * move updates it and the layer redraws.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isClickable() || plan == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    draggingStep = findStep(event.getX(), event.getY());
                    if (draggingStep == null) {
                        return false;
                    }
                    // Swipes can be grabbed by their end point as well.
                    draggingEnd = draggingStep.type == 3
                            && distance(event.getX(), event.getY(), draggingStep.x2, draggingStep.y2) < dp(getContext(), 30);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (draggingStep == null) {
                        return false;
                    }
                    if (draggingEnd) {
                        draggingStep.x2 = event.getX();
                        draggingStep.y2 = event.getY();
                    } else {
                        draggingStep.x = event.getX();
                        draggingStep.y = event.getY();
                        // Single-point types keep their end equal to their start, so moving them
                        // moves the whole step.
                        if (draggingStep.type == 0
                                || draggingStep.type == 1
                                || draggingStep.type == 2) {
                            draggingStep.x2 = draggingStep.x;
                            draggingStep.y2 = draggingStep.y;
                        }
                    }
                    liveTraceStep = null;
                    playbackState = null;
                    // Any drag marks the plan unsaved, so exiting asks for confirmation.
                    saved = false;
                    invalidate();
                    invalidateSmooth();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    draggingStep = null;
                    draggingEnd = false;
                    liveTraceStep = null;
                    playbackState = null;
                    invalidate();
                    invalidateSmooth();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Searches from the last step back, so when points overlap, the one drawn on top, with the
         * highest number, is picked. For a swipe, its end is tested before its start.
         */
        private AutoClickStep findStep(float x, float y) {
            for (int i = plan.steps.size() - 1; i >= 0; i--) {
                AutoClickStep step = plan.steps.get(i);
                if (step.type == 3
                        && distance(x, y, step.x2, step.y2) < dp(getContext(), 30)) {
                    return step;
                }
                if (distance(x, y, step.x, step.y) < dp(getContext(), 30)) {
                    return step;
                }
            }
            return null;
        }

        /**
         * Polyline through all recorded points, in order.
         */
        private void drawTrace(Canvas canvas, AutoClickStep step) {
            Path path = new Path();
            boolean started = false;
            for (AutoClickStep.TracePoint point : step.tracePoints) {
                if (!started) {
                    path.moveTo(point.x, point.y);
                    started = true;
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            canvas.drawPath(path, linePaint);
        }

        /**
         * Recorded plans: finished steps are drawn whole, and the active step only as far as its
         * elapsed time. Indices from the state are clamped, so a stale count cannot read past the
         * list.
         */
        private void drawPlayback(Canvas canvas, AutoClickController.PlaybackState state) {
            AutoClickPlan playbackPlan = state.plan;
            if (playbackPlan.planType == 1) {
                drawManualPlayback(canvas, state, playbackPlan);
                return;
            }
            int completedSteps = Math.max(0, Math.min(state.completedSteps, playbackPlan.steps.size()));
            for (int i = 0; i < completedSteps; i++) {
                drawFullStep(canvas, playbackPlan.steps.get(i), i + 1);
            }
            if (state.activeStepIndex >= 0 && state.activeStepIndex < playbackPlan.steps.size()) {
                drawPartialStep(
                        canvas,
                        playbackPlan.steps.get(state.activeStepIndex),
                        state.activeStepIndex + 1,
                        state.activeStepElapsedMs
                );
            }
        }

        /**
         * Manual plans: the first manualVisibleSteps steps are drawn. The step whose arrow is
         * moving skips its static arrow so only the moving one shows, and then the arrow and
         * pressed-point effects are drawn on top.
         */
        private void drawManualPlayback(Canvas canvas,
                                        AutoClickController.PlaybackState state,
                                        AutoClickPlan playbackPlan) {
            int visibleSteps = Math.max(0, Math.min(state.manualVisibleSteps, playbackPlan.steps.size()));
            for (int i = 0; i < visibleSteps; i++) {
                boolean hideSwipeArrow = state.manualSwipeArrowVisible && i == state.manualSwipeStepIndex;
                drawFullStep(canvas, playbackPlan.steps.get(i), i + 1, !hideSwipeArrow);
            }
            drawManualSwipeArrow(canvas, state, playbackPlan);
            drawManualPressedPoint(canvas, state, playbackPlan);
        }

        private void drawManualSwipeArrow(Canvas canvas,
                                          AutoClickController.PlaybackState state,
                                          AutoClickPlan playbackPlan) {
            if (!state.manualSwipeArrowVisible
                    || state.manualSwipeStepIndex < 0
                    || state.manualSwipeStepIndex >= playbackPlan.steps.size()
                    || slideArrowBitmap == null
                    || slideArrowBitmap.isRecycled()) {
                return;
            }
            AutoClickStep step = playbackPlan.steps.get(state.manualSwipeStepIndex);
            if (step.type != 3) {
                return;
            }
            drawSwipeArrow(canvas, step, state.manualSwipeProgress);
        }

        /**
         * Draws the arrow along the swipe at the given fraction, rotated to the line's angle.
         * Lines no longer than twice the arrow's width get no arrow. Progress is held so the arrow
         * never hangs past either end: with a 40 px wide arrow on a 300 px line, progress 0
         * becomes 20 / 300, which puts the centre 20 px from the start.
         */
        private void drawSwipeArrow(Canvas canvas, AutoClickStep step, float progress) {
            if (slideArrowBitmap == null || slideArrowBitmap.isRecycled()) {
                return;
            }
            float dx = step.x2 - step.x;
            float dy = step.y2 - step.y;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            float halfWidth = slideArrowBitmap.getWidth() / 2f;
            float halfHeight = slideArrowBitmap.getHeight() / 2f;
            if (length <= halfWidth * 4f) {
                return;
            }
            // Keep the arrow fully inside the swipe line.
            float clampedProgress = Math.max(0f, Math.min(1f, progress));
            float minProgress = halfWidth / length;
            float maxProgress = 1f - minProgress;
            if (maxProgress > minProgress) {
                clampedProgress = Math.max(minProgress, Math.min(maxProgress, clampedProgress));
            }
            float centerX = step.x + dx * clampedProgress;
            float centerY = step.y + dy * clampedProgress;
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            int saveCount = canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(angle);
            canvas.drawBitmap(slideArrowBitmap, -halfWidth, -halfHeight, null);
            canvas.restoreToCount(saveCount);
        }

        /**
         * Marks the step the controller reports as pressed by drawing its points shrunk and with a
         * glow. Nothing is drawn for an out-of-range index or when the flags are 0.
         */
        private void drawManualPressedPoint(Canvas canvas,
                                            AutoClickController.PlaybackState state,
                                            AutoClickPlan playbackPlan) {
            if (state.manualPressedStepIndex < 0
                    || state.manualPressedStepIndex >= playbackPlan.steps.size()
                    || state.manualPressedPoint == 0) {
                return;
            }
            AutoClickStep step = playbackPlan.steps.get(state.manualPressedStepIndex);
            String number = String.valueOf(state.manualPressedStepIndex + 1);
            // Bit 1 marks the start point as pressed, bit 2 the end point.
            if ((state.manualPressedPoint & 1) != 0) {
                drawPoint(canvas, step.x, step.y, number, true);
            }
            // The end point is drawn only when it is more than 6 dp from the start; otherwise it
            // would sit on top of the start point.
            if ((state.manualPressedPoint & 2) != 0
                    && distance(step.x, step.y, step.x2, step.y2) > pointMoveThreshold) {
                drawPoint(canvas, step.x2, step.y2, number, true);
            }
        }

        private void drawFullStep(Canvas canvas, AutoClickStep step, int number) {
            drawFullStep(canvas, step, number, true);
        }

        /**
         * Draws the step's path under its points: a recorded trace when it has two or more points,
         * or a straight line for a swipe. The end point is drawn before the start so the start
         * sits on top. Swipes always show their end point; other types show it only when it is
         * more than 6 dp away.
         */
        private void drawFullStep(Canvas canvas,
                                  AutoClickStep step,
                                  int number,
                                  boolean drawStaticSwipeArrow) {
            boolean hasTrace = step.type == 4 && step.tracePoints.size() > 1;
            boolean hasMovedEnd = distance(step.x, step.y, step.x2, step.y2) > pointMoveThreshold;
            if (hasTrace) {
                drawTrace(canvas, step);
            } else if (step.type == 3) {
                canvas.drawLine(step.x, step.y, step.x2, step.y2, linePaint);
                if (drawStaticSwipeArrow) {
                    drawSwipeArrow(canvas, step, 0.5f);
                }
                hasMovedEnd = true;
            }
            if (hasMovedEnd) {
                drawPoint(canvas, step.x2, step.y2, String.valueOf(number));
            }
            drawPoint(canvas, step.x, step.y, String.valueOf(number));
        }

        /**
         * Draws a step while it plays. The start point appears at once. Traces grow with time,
         * swipes extend along the line, and the end point appears once elapsed reaches
         * playDurationMs. A swipe from x 100 to x 400 lasting 500 ms reaches x 250 after 250 ms.
         */
        private void drawPartialStep(Canvas canvas, AutoClickStep step, int number, long elapsedMs) {
            drawPoint(canvas, step.x, step.y, String.valueOf(number));
            if (step.type == 4 && step.tracePoints.size() > 1) {
                drawPartialTrace(canvas, step, elapsedMs);
                if (elapsedMs >= step.playDurationMs()
                        && distance(step.x, step.y, step.x2, step.y2) > pointMoveThreshold) {
                    drawPoint(canvas, step.x2, step.y2, String.valueOf(number));
                }
            } else if (step.type == 3) {
                long duration = Math.max(1L, step.playDurationMs());
                float progress = Math.max(0f, Math.min(1f, elapsedMs / (float) duration));
                float x = step.x + (step.x2 - step.x) * progress;
                float y = step.y + (step.y2 - step.y) * progress;
                canvas.drawLine(step.x, step.y, x, y, linePaint);
                if (progress >= 1f
                        && distance(step.x, step.y, step.x2, step.y2) > pointMoveThreshold) {
                    drawPoint(canvas, step.x2, step.y2, String.valueOf(number));
                }
            } else if (elapsedMs >= step.playDurationMs()
                    && distance(step.x, step.y, step.x2, step.y2) > pointMoveThreshold) {
                drawPoint(canvas, step.x2, step.y2, String.valueOf(number));
            }
        }

        /**
         * Follows the trace up to elapsedMs and interpolates into the segment in progress. With
         * points at 0 ms (100, 100) and 100 ms (200, 100) and 50 ms elapsed, the path ends at
         * (150, 100). The loop stops at the first point past elapsedMs.
         */
        private void drawPartialTrace(Canvas canvas, AutoClickStep step, long elapsedMs) {
            Path path = new Path();
            boolean started = false;
            AutoClickStep.TracePoint previous = null;
            for (AutoClickStep.TracePoint point : step.tracePoints) {
                if (!started) {
                    path.moveTo(point.x, point.y);
                    started = true;
                    previous = point;
                    continue;
                }
                if (point.timeMs <= elapsedMs) {
                    path.lineTo(point.x, point.y);
                    previous = point;
                    continue;
                }
                // Interpolate into the segment that is currently being played.
                if (previous != null && point.timeMs > previous.timeMs) {
                    float progress = (elapsedMs - previous.timeMs) / (float) (point.timeMs - previous.timeMs);
                    progress = Math.max(0f, Math.min(1f, progress));
                    float x = previous.x + (point.x - previous.x) * progress;
                    float y = previous.y + (point.y - previous.y) * progress;
                    path.lineTo(x, y);
                }
                break;
            }
            canvas.drawPath(path, linePaint);
        }

        /**
         * Draws the gesture being recorded, numbered one past the plan's steps because it has not
         * been added yet.
         */
        private void drawLiveTrace(Canvas canvas) {
            if (liveTraceStep == null) {
                return;
            }
            int number = plan == null ? 1 : plan.steps.size() + 1;
            boolean hasTrace = liveTraceStep.tracePoints.size() > 1;
            boolean hasMoved = distance(
                    liveTraceStep.x,
                    liveTraceStep.y,
                    liveTraceStep.x2,
                    liveTraceStep.y2
            ) > pointMoveThreshold;
            if (hasTrace) {
                drawTrace(canvas, liveTraceStep);
            }
            if (hasMoved) {
                drawPoint(canvas, liveTraceStep.x2, liveTraceStep.y2, String.valueOf(number));
            }
            drawPoint(canvas, liveTraceStep.x, liveTraceStep.y, String.valueOf(number));
        }

        private void drawPoint(Canvas canvas, float x, float y, String number) {
            drawPoint(canvas, x, y, number, false);
        }

        /**
         * Draws the point icon centred on x, y with its number. A pressed point first gets a glow
         * circle, drawn before scaling so it keeps its full size; the icon and number are then
         * shrunk to 78 percent around the point.
         */
        private void drawPoint(Canvas canvas, float x, float y, String number, boolean visuallyPressed) {
            if (visuallyPressed) {
                pressedGlowPaint.setColor(Color.argb(78, 0, 188, 198));
                canvas.drawCircle(x, y, pointIconSize * 0.52f, pressedGlowPaint);
            }
            int saveCount = canvas.save();
            if (visuallyPressed) {
                canvas.scale(0.78f, 0.78f, x, y);
            }
            float half = pointIconSize / 2f;
            pointDest.set(x - half, y - half, x + half, y + half);
            if (pointBitmap != null && !pointBitmap.isRecycled()) {
                canvas.drawBitmap(pointBitmap, null, pointDest, null);
            }
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = y - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(number, x, baseline, textPaint);
            canvas.restoreToCount(saveCount);
        }

        private float distance(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Same rounding as the outer dp, but for a Context.
         */
        private int dp(Context context, int value) {
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        /**
         * Same choice as the outer postInvalidate; used for every state change of this view.
         */
        private void invalidateSmooth() {
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Frame around a bar that can be dragged without losing button taps. Touches go to the buttons
     * as usual until the finger moves past the touch slop. The buttons then get ACTION_CANCEL, and
     * the frame moves itself by changing its margins and writes the position to barLeft and barTop
     * for the next bar.
     */
    private final class DraggableBarLayout extends FrameLayout {
        private final int touchSlop;
        private boolean dragging;
        private boolean childCanceled;
        private float downRawX;
        private float downRawY;
        private int downLeft;
        private int downTop;

        DraggableBarLayout(Activity activity) {
            super(activity);
            setClickable(true);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        /**
         * Never intercepts. Drag detection happens in dispatchTouchEvent, which sees every event
         * before the children do.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return false;
        }

        /**
         * DOWN records the start and passes the event on. MOVE is consumed once updateDrag reports
         * a drag and is passed on otherwise. UP and CANCEL end the drag; after a drag they return
         * true without reaching the buttons, which were already cancelled, so no click fires.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    prepareDrag(event);
                    return super.dispatchTouchEvent(event);
                case MotionEvent.ACTION_MOVE:
                    if (updateDrag(event)) {
                        return true;
                    }
                    return super.dispatchTouchEvent(event);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean handled = dragging;
                    dragging = false;
                    childCanceled = false;
                    return handled || super.dispatchTouchEvent(event);
                default:
                    return super.dispatchTouchEvent(event);
            }
        }

        /**
         * Reached when no child took the touch, for example on the bar's padding. The frame is
         * clickable, so it keeps the gesture and can still be dragged.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    prepareDrag(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    updateDrag(event);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean handled = dragging;
                    dragging = false;
                    childCanceled = false;
                    return handled;
                default:
                    return true;
            }
        }

        /**
         * Stores the raw down position and the current margins as the drag origin. With layout
         * params of any other type, the previous values stay in place.
         */
        private void prepareDrag(MotionEvent event) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (!(params instanceof FrameLayout.LayoutParams)) {
                return;
            }
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            downLeft = frameParams.leftMargin;
            downTop = frameParams.topMargin;
            dragging = false;
            childCanceled = false;
        }

        /**
         * Returns false until the finger has moved beyond the slop on either axis. With a 24 px
         * slop, a 10 px move is not a drag but a 30 px move is. The margin then becomes the origin
         * plus the offset, kept between 0 and the root size minus the bar size.
         */
        private boolean updateDrag(MotionEvent event) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (root == null || !(params instanceof FrameLayout.LayoutParams)) {
                return false;
            }
            int dx = Math.round(event.getRawX() - downRawX);
            int dy = Math.round(event.getRawY() - downRawY);
            if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                return false;
            }
            // Once a drag starts, cancel the touch already delivered to the child buttons.
            if (!dragging && !childCanceled) {
                childCanceled = true;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // Calling super skips this class's own drag handling, so only the children see the
                // cancel. The copied event is recycled after dispatch.
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            dragging = true;
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.leftMargin = clamp(downLeft + dx, 0, Math.max(0, root.getWidth() - getWidth()));
            frameParams.topMargin = clamp(downTop + dy, 0, Math.max(0, root.getHeight() - getHeight()));
            barLeft = frameParams.leftMargin;
            barTop = frameParams.topMargin;
            // Reapplying the params requests a new layout at the new margins.
            setLayoutParams(frameParams);
            return true;
        }
    }
}
