package com.selroza.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.selroza.sdk.util.MResource;

import java.util.function.BooleanSupplier;

/** Small helpers for the older screens' tests: views by name, and waiting for the backend stand-in. */
final class Screens {

    private Screens() {
    }

    static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(MResource.getIdByName(activity, "id", id));
    }

    static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id));
    }

    /** Runs the main thread until done holds: the requests run on background threads. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
