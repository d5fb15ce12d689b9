/*
 * Keeps a Flutter-rendered view drawing while it is moved into a mini window and while the host
 * activity is paused, stopped or sent to the back. Each lifecycle callback logs, may open or close
 * MiniWindowLifecycleGate for the activity, and then wakes or pauses the view. Waking calls resume
 * and focus methods on the view by reflection, tells the attached engine's lifecycle channel the
 * app is resumed and focused, and forces the view visible and redrawn. Most callbacks repeat the
 * wake on a main-thread schedule. afterRestore ends the sequence: in the background it drops
 * queued wakes and pauses the view, and in both cases it closes the gate.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;

final class FlutterMiniWindowAdapter implements MiniWindowRenderAdapter {

    /**
     * Main-looper handler for the delayed wakes, so they run on the UI thread. afterRestore clears
     * all of its pending callbacks when restoring into the background.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean supports(GameViewCapture.CapturedView captured) {
        // Matches either the type GameViewCapture chose or the view's own class chain, so a
        // Flutter view captured under another type is still handled.
        return captured != null && (captured.type == GameViewCapture.TargetType.FLUTTER
            || isFlutterRenderView(captured.view));
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter beforeDetach view=" + captured.className);
        // The gate opens before the view is detached and is closed again only in afterRestore.
        MiniWindowLifecycleGate.activate(activity);
        wakeFlutter(captured.view, "beforeDetach");
    }

    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView captured, View overlayRoot) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter afterAttach view=" + captured.className);
        wakeFlutterNowAndLater(captured.view, "afterAttach");
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter beforeMoveTaskToBack view=" + captured.className);
        MiniWindowLifecycleGate.activate(activity);
        wakeFlutterNowAndLater(captured.view, "beforeMoveTaskToBack");
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter beforeRestore view=" + captured.className);
        wakeFlutter(captured.view, "beforeRestore");
    }

    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView captured, boolean appForeground) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter afterRestore view=" + captured.className + " foreground=" + appForeground);
        if (appForeground) {
            wakeFlutterNowAndLater(captured.view, "afterRestore");
        } else {
            // Pending wakes are dropped first; otherwise one firing up to 2.5 s later would undo
            // the pause.
            handler.removeCallbacksAndMessages(null);
            pauseFlutter(captured.view, "afterRestoreBackground");
        }
        MiniWindowLifecycleGate.deactivate(activity);
    }

    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter onHostActivityPaused view=" + captured.className);
        wakeFlutterNowAndLater(captured.view, "onHostActivityPaused");
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter onHostActivityStopped view=" + captured.className);
        wakeFlutterNowAndLater(captured.view, "onHostActivityStopped");
    }

    @Override
    public String name() {
        return "flutter_view";
    }

    /**
     * Wakes the view now and again at 100, 500, 1000, 1500 and 2500 ms. Any still queued are
     * removed when a background restore pauses the view.
     */
    private void wakeFlutterNowAndLater(final View view, final String reason) {
        wakeFlutter(view, reason);
        postWake(view, reason, 100L);
        postWake(view, reason, 500L);
        postWake(view, reason, 1000L);
        postWake(view, reason, 1500L);
        postWake(view, reason, 2500L);
    }

    /**
     * Each call queues an independent runnable and nothing deduplicates them, so back-to-back
     * lifecycle events stack several wake series.
     */
    private void postWake(final View view, final String reason, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The suffix marks delayed wakes in the debug log.
                wakeFlutter(view, reason + "_delay");
            }
        }, delayMs);
    }

    /**
     * Every step is best-effort. Methods the view's class lacks are skipped silently and failing
     * calls are only logged, so the view still gets the engine dispatch and the view-state
     * refresh.
     */
    private void wakeFlutter(View view, String reason) {
        if (view == null) {
            return;
        }
        AiquSpeedDebug.d("FlutterMiniWindowAdapter " + reason + " resume/focus view=" + view.getClass().getName());
        invokeNoArg(view, "onResume");
        invokeNoArg(view, "onPostResume");
        invokeNoArg(view, "resume");
        invokeBoolean(view, "onWindowFocusChanged", true);
        // Besides the view's own methods, the engine attached to the view is told the app is
        // resumed and focused.
        dispatchLifecycle(view, true);
        applyViewActiveState(view);
    }

    /**
     * Mirrors wakeFlutter in reverse order: focus is dropped before pausing, and visibility is
     * left as it is.
     */
    private void pauseFlutter(View view, String reason) {
        if (view == null) {
            return;
        }
        AiquSpeedDebug.d("FlutterMiniWindowAdapter " + reason + " pause/focus view=" + view.getClass().getName());
        invokeBoolean(view, "onWindowFocusChanged", false);
        invokeNoArg(view, "onPause");
        invokeNoArg(view, "pause");
        dispatchLifecycle(view, false);
        applyViewInactiveState(view);
    }

    private static void applyViewActiveState(View view) {
        try {
            // Forces visibility and focus, then asks for layout and a redraw. postInvalidate
            // queues a further redraw through the view's message queue. Any exception is
            // swallowed.
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestLayout();
            view.invalidate();
            view.postInvalidate();
        } catch (Throwable ignored) {
        }
    }

    private static void applyViewInactiveState(View view) {
        try {
            view.clearFocus();
            view.invalidate();
            view.postInvalidate();
        } catch (Throwable ignored) {
        }
    }

    private static void dispatchLifecycle(View view, boolean resumed) {
        // Walks from view to getAttachedFlutterEngine to getLifecycleChannel by reflection. A
        // missing method or a null result at either step ends the dispatch silently.
        Object engine = invokeNoArgForResult(view, "getAttachedFlutterEngine");
        if (engine == null) {
            return;
        }
        Object lifecycleChannel = invokeNoArgForResult(engine, "getLifecycleChannel");
        if (lifecycleChannel == null) {
            return;
        }
        // Resuming sends resumed, then focused. Pausing sends the reverse: unfocused, then paused.
        if (resumed) {
            invokeNoArg(lifecycleChannel, "appIsResumed");
            invokeNoArg(lifecycleChannel, "aWindowIsFocused");
        } else {
            invokeNoArg(lifecycleChannel, "noWindowsAreFocused");
            invokeNoArg(lifecycleChannel, "appIsPaused");
        }
    }

    /**
     * Checks the class and every superclass against the Flutter view class names, so subclasses of
     * those views also match. A null view gives false.
     */
    private static boolean isFlutterRenderView(View view) {
        Class<?> clazz = view == null ? null : view.getClass();
        while (clazz != null) {
            String name = clazz.getName();
            if ("io.flutter.embedding.android.FlutterView".equals(name)
                || "io.flutter.view.FlutterView".equals(name)
                || "io.flutter.embedding.android.FlutterSurfaceView".equals(name)
                || "io.flutter.embedding.android.FlutterTextureView".equals(name)
                || "io.flutter.embedding.android.FlutterImageView".equals(name)) {
                return true;
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    private static void invokeNoArg(Object target, String methodName) {
        Method method = findMethod(target, methodName);
        if (method == null) {
            return;
        }
        try {
            method.invoke(target);
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("FlutterMiniWindowAdapter invoke failed method=" + methodName + " target=" + target.getClass().getName(), throwable);
        }
    }

    private static Object invokeNoArgForResult(Object target, String methodName) {
        Method method = findMethod(target, methodName);
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target);
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("FlutterMiniWindowAdapter invoke failed method=" + methodName + " target=" + target.getClass().getName(), throwable);
            return null;
        }
    }

    private static void invokeBoolean(Object target, String methodName, boolean value) {
        Method method = findMethod(target, methodName, boolean.class);
        if (method == null) {
            method = findMethod(target, methodName, boolean.class);
        }
        if (method == null) {
            return;
        }
        try {
            method.invoke(target, value);
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("FlutterMiniWindowAdapter invoke failed method=" + methodName + " target=" + target.getClass().getName(), throwable);
        }
    }

    /**
     * Searches declared methods of any visibility from the runtime class up through its
     * superclasses. It then falls back to public methods, which also covers those inherited from
     * interfaces. setAccessible lets private or protected methods be invoked. A null target or no
     * match returns null.
     */
    private static Method findMethod(Object target, String methodName, Class<?>... parameterTypes) {
        if (target == null) {
            return null;
        }
        Class<?> clazz = target.getClass();
        while (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
