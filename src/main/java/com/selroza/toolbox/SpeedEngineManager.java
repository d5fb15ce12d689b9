package com.selroza.toolbox;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldedor.nativehook.NativeSpeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Applies the speed the way the configured SpeedMode asks: H5 modes post the
 * {__aiquToolboxSpeed, speed, enabled} message into the WebViews of the current activity (the
 * page-side listener is the bootstrap of H5PreinitManager), native modes go through NativeSpeed.
 */
final class SpeedEngineManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private SpeedMode mode = SpeedMode.DISABLED;

    synchronized void configure(Application application, SpeedConfig config) {
        this.application = application;
        mode = resolveMode(config.getSpeedMode(), config.getEngine());
        if (isNativeMode(mode)) {
            List<String> functions = config.getNativeHookFunctions().isEmpty()
                    ? defaultHookFunctions(mode) : config.getNativeHookFunctions();
            NativeSpeed.configureHooks(functions.toArray(new String[0]), config.getNativeHookScope());
        }
        AiquSpeedDebug.e("SpeedEngineManager.configure mode=" + mode + " configured=" + config.getSpeedMode()
                + " engine=" + config.getEngine());
    }

    synchronized SpeedMode getMode() {
        return mode;
    }

    /**
     * Returns whether the engine took the state. Switching off always succeeds; switching on fails
     * in a disabled mode and when the native library cannot be loaded.
     */
    synchronized boolean apply(boolean enabled, float speed) {
        if (mode == SpeedMode.DISABLED || mode == SpeedMode.REPACK_BLOCKED) {
            AiquSpeedDebug.e("SpeedEngineManager.apply skipped mode=" + mode);
            return !enabled;
        }
        if (isNativeMode(mode)) {
            if (!NativeSpeed.init()) {
                AiquSpeedDebug.e("SpeedEngineManager.apply native unavailable " + NativeSpeed.diagnostics());
                return !enabled;
            }
            NativeSpeed.setSpeed(speed);
            NativeSpeed.setEnabled(enabled);
            return true;
        }
        postToWebViews("window.postMessage({__aiquToolboxSpeed:true,speed:" + speed + ",enabled:" + enabled + "},'*');");
        return true;
    }

    /**
     * DEFAULT and SDK_AUTO follow the engine named in the config, an unknown engine counts as H5.
     */
    private static SpeedMode resolveMode(SpeedMode configured, String engine) {
        if (configured != SpeedMode.DEFAULT && configured != SpeedMode.SDK_AUTO) {
            return configured;
        }
        String name = engine == null ? "" : engine.trim().toUpperCase(Locale.US);
        if ("UNITY".equals(name)) return SpeedMode.UNITY_TIMESCALE_ONLY;
        if ("COCOS".equals(name)) return SpeedMode.COCOS_DT_SAFE;
        if ("LAYA".equals(name)) return SpeedMode.LAYA_NATIVE_TIME_GROUP;
        if ("NATIVE".equals(name)) return SpeedMode.NATIVE_TIME_HOOK;
        return SpeedMode.H5_FULLTIME_ON_ENABLE;
    }

    private static boolean isNativeMode(SpeedMode mode) {
        return mode != SpeedMode.DEFAULT && mode != SpeedMode.SDK_AUTO
                && mode != SpeedMode.DISABLED && mode != SpeedMode.REPACK_BLOCKED
                && mode != SpeedMode.H5_FULLTIME_ON_ENABLE && mode != SpeedMode.H5_IFRAME_WORKER_PREINJECT;
    }

    /**
     * The time sources ToolboxConfigClient looks for in the engine's library, per mode.
     */
    private static List<String> defaultHookFunctions(SpeedMode mode) {
        switch (mode) {
            case COCOS_DT_SAFE:
                return Arrays.asList("cocos_scheduler_update");
            case COCOS_CHRONO_ONLY:
                return Arrays.asList("chrono_steady_clock_now", "chrono_system_clock_now");
            case LAYA_TM_GETCURMS:
                return Arrays.asList("laya_tm_get_curms");
            case LAYA_NATIVE_TIME_GROUP:
                return Arrays.asList("laya_tm_get_curms", "clock_gettime");
            case NATIVE_TIME_HOOK:
                return Arrays.asList("clock_gettime", "chrono_steady_clock_now", "chrono_system_clock_now");
            default:
                return Arrays.asList("clock_gettime");
        }
    }

    /**
     * Runs on the main thread, as WebView requires. The top page gets the bootstrap first, so
     * the message also speeds up the page itself and is forwarded to its frames.
     */
    private void postToWebViews(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AndroidToolbox.currentActivityForDiagnostics();
                if (activity == null || activity.getWindow() == null) {
                    AiquSpeedDebug.e("SpeedEngineManager.postToWebViews no activity");
                    return;
                }
                List<WebView> webViews = new ArrayList<WebView>();
                collectWebViews(activity.getWindow().getDecorView(), webViews);
                String script = H5PreinitManager.buildIframeBootstrapJs() + ";" + message;
                for (WebView webView : webViews) {
                    try {
                        webView.evaluateJavascript(script, null);
                    } catch (Throwable throwable) {
                        AiquSpeedDebug.e("SpeedEngineManager.postToWebViews failed", throwable);
                    }
                }
                AiquSpeedDebug.e("SpeedEngineManager.postToWebViews webViews=" + webViews.size());
            }
        });
    }

    private static void collectWebViews(View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWebViews(group.getChildAt(i), out);
            }
        }
    }
}
