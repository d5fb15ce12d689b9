package com.selroza.toolbox;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Takes the place of the app's Instrumentation so the toolbox sees each activity right after its
 * onCreate (H5 preinit scan) and the pause and stop of an activity whose game view is in the mini
 * window. Installed only over the framework's own Instrumentation class; a test runner's or
 * another tool's subclass is left in place.
 */
final class AiquInstrumentationProxy extends Instrumentation {
    private static boolean installed;

    private AiquInstrumentationProxy() {
    }

    /**
     * Runs once; a failure is logged and the app keeps its Instrumentation.
     */
    static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field field = threadClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Object current = field.get(thread);
            if (current == null || current.getClass() != Instrumentation.class) {
                AiquSpeedDebug.d("AiquInstrumentationProxy.install skipped instrumentation="
                        + (current == null ? "null" : current.getClass().getName()));
                return;
            }
            AiquInstrumentationProxy proxy = new AiquInstrumentationProxy();
            // The proxy takes over the original's state, so every method it does not override
            // behaves as before.
            for (Field state : Instrumentation.class.getDeclaredFields()) {
                if (Modifier.isStatic(state.getModifiers())) continue;
                state.setAccessible(true);
                state.set(proxy, state.get(current));
            }
            field.set(thread, proxy);
            AiquSpeedDebug.d("AiquInstrumentationProxy.install ok");
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("AiquInstrumentationProxy.install failed", throwable);
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity, icicle);
        H5PreinitManager.onInstrumentationActivityCreated(activity);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        super.callActivityOnCreate(activity, icicle, persistentState);
        H5PreinitManager.onInstrumentationActivityCreated(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        if (MiniWindowLifecycleGate.isActive(activity)) {
            MiniWindowController.onHostActivityPaused(activity);
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        if (MiniWindowLifecycleGate.isActive(activity)) {
            MiniWindowController.onHostActivityStopped(activity);
        }
    }
}
