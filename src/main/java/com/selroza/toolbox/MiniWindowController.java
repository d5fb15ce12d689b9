package com.selroza.toolbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldedor.nativehook.NativeSpeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app mini window: the game's render view is taken out of its activity, shown scaled down
 * in an overlay window (TYPE_APPLICATION_OVERLAY, needs the "draw over other apps" grant) and the
 * game's task goes to the background. The view goes back to its place when the activity resumes
 * or the window is closed. All calls come on the main thread.
 */
final class MiniWindowController {
    enum OpenResult {
        OPENED,
        PERMISSION_DENIED,
        UNSUPPORTED,
        NO_RENDER_TARGET,
        FAILED
    }

    /** The mini window shows the game view at this share of its size. */
    private static final float WINDOW_SCALE = 0.4f;

    private static AiquMiniWindowCompatConfig compatConfig = new AiquMiniWindowCompatConfig();
    private static List<String> excludeViewClassNames = new ArrayList<String>();
    private static Activity hostActivity;
    private static GameViewCapture.CapturedView captured;
    private static MiniWindowRenderAdapter adapter;
    private static FrameLayout overlayRoot;
    private static WindowManager windowManager;

    private MiniWindowController() {
    }

    static void configure(AiquMiniWindowCompatConfig config) {
        compatConfig = AiquMiniWindowCompatConfig.copyOf(config);
    }

    static void configExcludeViewClassNames(List<String> classNames) {
        excludeViewClassNames = classNames == null ? new ArrayList<String>() : new ArrayList<String>(classNames);
    }

    static boolean isSupported(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity != null && !activity.isFinishing();
    }

    static boolean isPermissionAllowed(Context context) {
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    static boolean openPermissionSettings(Activity activity) {
        if (activity == null) return false;
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
            return true;
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("MiniWindowController.openPermissionSettings failed", throwable);
            return false;
        }
    }

    static boolean hasRenderTarget(Activity activity) {
        return GameViewCapture.captureRenderTarget(activity, excludeViewClassNames) != null;
    }

    static OpenResult openWithResult(Activity activity) {
        return openWithResult(activity, activity);
    }

    /**
     * The window opens on target; the permission is checked on the requesting activity when
     * there is one. An open window counts as OPENED.
     */
    static OpenResult openWithResult(Activity target, Activity requested) {
        if (captured != null) {
            return OpenResult.OPENED;
        }
        if (!isSupported(target)) {
            return OpenResult.UNSUPPORTED;
        }
        if (!isPermissionAllowed(requested != null ? requested : target)) {
            return OpenResult.PERMISSION_DENIED;
        }
        GameViewCapture.CapturedView view = GameViewCapture.captureRenderTarget(target, excludeViewClassNames);
        if (view == null) {
            return OpenResult.NO_RENDER_TARGET;
        }
        try {
            attach(target, view);
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("MiniWindowController.open failed view=" + view.className, throwable);
            restore(false);
            return OpenResult.FAILED;
        }
        return OpenResult.OPENED;
    }

    /**
     * Puts the game view back; the game stays in the background.
     */
    static boolean close() {
        return restore(false);
    }

    static void onActivityResumed(Activity activity) {
        if (captured != null && activity == hostActivity) {
            restore(true);
        }
    }

    /**
     * The view dies with its activity, so only the window is removed.
     */
    static void onActivityDestroyed(Activity activity) {
        if (captured == null || activity != hostActivity) return;
        removeWindow();
        if (captured.type == GameViewCapture.TargetType.LAYA_SURFACE) NativeSpeed.setLayaMiniFrameGuard(false);
        MiniWindowLifecycleGate.deactivate(activity);
        clear();
    }

    static void onHostActivityPaused(Activity activity) {
        if (captured != null && adapter != null && activity == hostActivity) {
            adapter.onHostActivityPaused(activity, captured);
        }
    }

    static void onHostActivityStopped(Activity activity) {
        if (captured != null && adapter != null && activity == hostActivity) {
            adapter.onHostActivityStopped(activity, captured);
        }
    }

    private static void attach(Activity activity, GameViewCapture.CapturedView view) {
        hostActivity = activity;
        captured = view;
        adapter = adapterFor(view);
        AiquSpeedDebug.e("MiniWindowController.open view=" + view.className + " type=" + view.type
                + " adapter=" + (adapter == null ? "none" : adapter.name()));
        if (adapter != null) adapter.beforeDetach(activity, view);
        view.parent.removeView(view.view);

        int viewWidth = view.capturedWidth > 0 ? view.capturedWidth : activity.getResources().getDisplayMetrics().widthPixels;
        int viewHeight = view.capturedHeight > 0 ? view.capturedHeight : activity.getResources().getDisplayMetrics().heightPixels;
        // The view keeps its size and is scaled from its top-left corner, so the game keeps its
        // surface size and touches map back through the scale.
        view.view.setPivotX(0f);
        view.view.setPivotY(0f);
        view.view.setScaleX(WINDOW_SCALE);
        view.view.setScaleY(WINDOW_SCALE);
        view.view.setTranslationX(0f);
        view.view.setTranslationY(0f);
        Context app = activity.getApplicationContext();
        overlayRoot = new FrameLayout(app);
        overlayRoot.setBackgroundColor(Color.BLACK);
        overlayRoot.addView(view.view, new FrameLayout.LayoutParams(viewWidth, viewHeight));

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                Math.round(viewWidth * WINDOW_SCALE), Math.round(viewHeight * WINDOW_SCALE),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = dp(app, 16);
        params.y = dp(app, 80);
        overlayRoot.addView(controlBar(app, params), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(app, 28), Gravity.TOP));
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayRoot, params);

        if (adapter != null) adapter.afterAttach(activity, view, overlayRoot);
        if (view.type == GameViewCapture.TargetType.LAYA_SURFACE) NativeSpeed.setLayaMiniFrameGuard(true);
        if (adapter != null) adapter.beforeMoveTaskToBack(activity, view);
        activity.moveTaskToBack(true);
    }

    /**
     * "返回游戏" brings the game's task to the front, whose resume puts the view back; "关闭"
     * puts it back at once. Dragging the bar moves the window.
     */
    private static View controlBar(final Context app, final WindowManager.LayoutParams params) {
        LinearLayout bar = new LinearLayout(app);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        bar.setBackgroundColor(Color.argb(150, 0, 0, 0));
        TextView back = barButton(app, "返回游戏");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null) return;
                Intent intent = new Intent(app, hostActivity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        });
        TextView close = barButton(app, "关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        bar.addView(back);
        bar.addView(close);
        bar.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && overlayRoot != null) {
                    params.x = startX + Math.round(event.getRawX() - downX);
                    params.y = startY + Math.round(event.getRawY() - downY);
                    windowManager.updateViewLayout(overlayRoot, params);
                }
                return true;
            }
        });
        return bar;
    }

    private static boolean restore(boolean appForeground) {
        if (captured == null) {
            return false;
        }
        Activity activity = hostActivity;
        GameViewCapture.CapturedView view = captured;
        if (adapter != null) adapter.beforeRestore(activity, view);
        if (view.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.view.getParent()).removeView(view.view);
        }
        view.view.setScaleX(view.originalScaleX);
        view.view.setScaleY(view.originalScaleY);
        view.view.setTranslationX(view.originalTranslationX);
        view.view.setTranslationY(view.originalTranslationY);
        view.view.setPivotX(view.originalPivotX);
        view.view.setPivotY(view.originalPivotY);
        int index = Math.min(Math.max(0, view.index), view.parent.getChildCount());
        if (view.layoutParams != null) {
            view.parent.addView(view.view, index, view.layoutParams);
        } else {
            view.parent.addView(view.view, index);
        }
        removeWindow();
        if (view.type == GameViewCapture.TargetType.LAYA_SURFACE) NativeSpeed.setLayaMiniFrameGuard(false);
        if (adapter != null) adapter.afterRestore(activity, view, appForeground);
        AiquSpeedDebug.e("MiniWindowController.restore view=" + view.className + " foreground=" + appForeground);
        clear();
        return true;
    }

    private static MiniWindowRenderAdapter adapterFor(GameViewCapture.CapturedView view) {
        MiniWindowRenderAdapter[] adapters = new MiniWindowRenderAdapter[]{
                new FlutterMiniWindowAdapter(), new GlSurfaceMiniWindowAdapter(compatConfig)};
        for (MiniWindowRenderAdapter candidate : adapters) {
            if (candidate.supports(view)) return candidate;
        }
        return null;
    }

    private static void removeWindow() {
        if (overlayRoot != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(overlayRoot);
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("MiniWindowController.removeWindow failed", throwable);
            }
        }
    }

    private static void clear() {
        hostActivity = null;
        captured = null;
        adapter = null;
        overlayRoot = null;
        windowManager = null;
    }

    private static TextView barButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(12);
        view.setTextColor(Color.WHITE);
        view.setPadding(dp(context, 8), 0, dp(context, 8), 0);
        return view;
    }

    private static int dp(Context context, int value) {
        return Math.round(context.getResources().getDisplayMetrics().density * value);
    }
}
