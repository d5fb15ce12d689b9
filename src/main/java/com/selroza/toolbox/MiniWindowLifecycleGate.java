package com.selroza.toolbox;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Marks the activities whose game view sits in the mini window. While an activity is marked,
 * AiquInstrumentationProxy hands its pause and stop to MiniWindowController, so the render
 * adapter can keep the moved view drawing after the game paused it.
 */
final class MiniWindowLifecycleGate {
    private static final Set<Activity> ACTIVE = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));

    private MiniWindowLifecycleGate() {
    }

    static void activate(Activity activity) {
        if (activity != null) ACTIVE.add(activity);
    }

    static void deactivate(Activity activity) {
        if (activity != null) ACTIVE.remove(activity);
    }

    static boolean isActive(Activity activity) {
        return activity != null && ACTIVE.contains(activity);
    }
}
