/*
 * Static JNI wrapper that loads a native library once and then feeds it a hook function list and
 * scope, a speed factor, an enabled flag and a frame guard switch. The Java side owns the hook
 * configuration and re-sends it to native code at init, on each change and before each rehook.
 * Every call that needs native code first checks loaded and only logs when the library is absent.
 * virtualElapsedRealtimeNanos falls back to System.nanoTime when nothing is loaded.
 */
package com.veldedor.nativehook;

import android.os.SystemClock;

import com.selroza.toolbox.AiquSpeedDebug;

import java.util.Arrays;

public final class NativeSpeed {
    /**
     * Volatile because setEnabled, setSpeed, setLayaMiniFrameGuard and virtualElapsedRealtimeNanos
     * read it without the class lock.
     */
    private static volatile boolean loaded;
    /**
     * Becomes "loaded" on success or "SimpleName: message" of the load or init failure.
     */
    private static String status = "not_initialized";
    private static String[] hookFunctions = new String[0];
    private static String hookScope = "";
    /**
     * Count returned by the latest nativeRehook, reported by diagnostics.
     */
    private static int lastRehook;

    private NativeSpeed() {
    }

    public static synchronized boolean init() {
        // A repeat call reloads nothing; it only re-sends the current configuration and reports
        // success.
        if (loaded) {
            AiquSpeedDebug.e("NativeSpeed.init already loaded");
            pushNativeConfigLocked("init-already-loaded");
            return true;
        }
        try {
            AiquSpeedDebug.e("NativeSpeed.init loadLibrary aiqu_toolbox_speed begin");
            System.loadLibrary("aiqu_toolbox_speed");
            AiquSpeedDebug.e("NativeSpeed.init loadLibrary aiqu_toolbox_speed success hooks=" + Arrays.toString(hookFunctions) + " scope=" + hookScope);
            // The configuration is pushed before nativeInit so native init sees the current hooks,
            // and again afterwards.
            pushNativeConfigLocked("init-before-nativeInit");
            nativeInit();
            pushNativeConfigLocked("init-after-nativeInit");
            // Set only after nativeInit returns, so a failure leaves loaded false and a later init
            // can try again.
            loaded = true;
            status = "loaded";
            AiquSpeedDebug.e("NativeSpeed.init nativeInit success");
            return true;
        } catch (Throwable throwable) {
            status = throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
            AiquSpeedDebug.e("NativeSpeed.init failed load/init libaiqu_toolbox_speed.so", throwable);
            return false;
        }
    }

    public static synchronized void configureHooks(String[] functions, String scope) {
        // Nulls become empty values so the comparisons below and the native push never see null.
        String[] next = functions == null ? new String[0] : functions;
        String nextScope = scope == null ? "" : scope;
        // Unchanged input only re-sends the configuration when loaded and skips the rehook.
        if (Arrays.equals(hookFunctions, next) && hookScope.equals(nextScope)) {
            AiquSpeedDebug.e("NativeSpeed.configureHooks unchanged hooks=" + Arrays.toString(next) + " scope=" + nextScope + " loaded=" + loaded + " status=" + status);
            if (loaded) {
                pushNativeConfigLocked("configure-unchanged");
            }
            return;
        }
        AiquSpeedDebug.e("NativeSpeed.configureHooks update hooks=" + Arrays.toString(next) + " scope=" + nextScope + " loaded=" + loaded);
        hookFunctions = next;
        hookScope = nextScope;
        // When the library is not loaded, the new values are only stored; init pushes them later.
        if (loaded) {
            pushNativeConfigLocked("configure-updated");
            lastRehook = nativeRehook();
            AiquSpeedDebug.e("NativeSpeed.configureHooks rehookCount=" + lastRehook);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (loaded) {
            AiquSpeedDebug.e("NativeSpeed.setEnabled enabled=" + enabled);
            nativeSetEnabled(enabled);
        } else {
            AiquSpeedDebug.e("NativeSpeed.setEnabled skipped: library not loaded enabled=" + enabled);
        }
    }

    public static synchronized int rehook() {
        if (loaded) {
            pushNativeConfigLocked("rehook-before-nativeRehook");
            long startMs = SystemClock.elapsedRealtime();
            lastRehook = nativeRehook();
            long costMs = SystemClock.elapsedRealtime() - startMs;
            AiquSpeedDebug.e("NativeSpeed.rehook count=" + lastRehook + " elapsedMs=" + costMs + " thread=" + Thread.currentThread().getName());
            return lastRehook;
        } else {
            AiquSpeedDebug.e("NativeSpeed.rehook skipped: library not loaded");
            return 0;
        }
    }

    private static void pushNativeConfigLocked(String reason) {
        AiquSpeedDebug.e("NativeSpeed.pushNativeConfig reason=" + reason
                + " hooks=" + Arrays.toString(hookFunctions)
                + " scope=" + hookScope
                + " loaded=" + loaded
                + " status=" + status);
        nativeConfigureHooks(hookFunctions, hookScope);
    }

    public static void setSpeed(float speed) {
        if (loaded) {
            AiquSpeedDebug.e("NativeSpeed.setSpeed speed=" + speed);
            nativeSetSpeed(speed);
        } else {
            AiquSpeedDebug.e("NativeSpeed.setSpeed skipped: library not loaded speed=" + speed);
        }
    }

    public static long virtualElapsedRealtimeNanos() {
        // The fallback uses a different clock than the native virtual time, so values from the two
        // paths should not be compared.
        return loaded ? nativeVirtualElapsedRealtimeNanos() : System.nanoTime();
    }

    public static String diagnostics() {
        return "nativeLoaded=" + loaded
                + " init=" + status
                + " lastRehook=" + lastRehook
                + " hooks=" + Arrays.toString(hookFunctions)
                + " scope=" + hookScope;
    }

    public static synchronized boolean ensureLayaMiniWindowHook() {
        // Java's reentrant locking lets this synchronized method call the synchronized
        // configureHooks, init and rehook on the same class lock.
        configureHooks(new String[]{"laya_on_draw_frame_guard"}, "liblayaair.so");
        // Short-circuit: init runs only while not loaded, and a failed init ends here with false.
        if (!loaded && !init()) return false;
        int count = rehook();
        AiquSpeedDebug.e("NativeSpeed.ensureLayaMiniWindowHook rehookCount=" + count);
        return loaded;
    }

    public static void setLayaMiniFrameGuard(boolean enabled) {
        // When already loaded this skips the hook setup; otherwise it tries to configure and load
        // first.
        if (!loaded && !ensureLayaMiniWindowHook()) {
            AiquSpeedDebug.e("NativeSpeed.setLayaMiniFrameGuard skipped: native not loaded enabled=" + enabled);
            return;
        }
        AiquSpeedDebug.e("NativeSpeed.setLayaMiniFrameGuard enabled=" + enabled);
        nativeSetLayaMiniFrameGuard(enabled);
    }

    private static native void nativeInit();

    private static native int nativeRehook();

    private static native void nativeConfigureHooks(String[] functions, String scope);

    private static native void nativeSetEnabled(boolean enabled);

    private static native void nativeSetSpeed(float speed);

    private static native void nativeSetLayaMiniFrameGuard(boolean enabled);

    private static native long nativeVirtualElapsedRealtimeNanos();
}
