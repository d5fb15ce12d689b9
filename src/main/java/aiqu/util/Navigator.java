package aiqu.util;

import android.content.Context;
import android.os.Build;

import com.selroza.sdk.domain.EmulatorCheckCallback;

/**
 * Tells an emulator from a device by the build properties that emulators (Android SDK emulator,
 * Genymotion, and the common PC emulators) report.
 */
public class Navigator {
    private static final Navigator instance = new Navigator();

    public static Navigator getInstance() {
        return instance;
    }

    public boolean isEmulator(Context context, EmulatorCheckCallback callback) {
        String desc = null;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) {
            desc = "fingerprint " + Build.FINGERPRINT;
        } else if (Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") || Build.HARDWARE.contains("vbox86")) {
            desc = "hardware " + Build.HARDWARE;
        } else if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")) {
            desc = "model " + Build.MODEL;
        } else if (Build.MANUFACTURER.contains("Genymotion")) {
            desc = "manufacturer " + Build.MANUFACTURER;
        } else if (Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator")) {
            desc = "product " + Build.PRODUCT;
        }
        if (desc != null) {
            callback.findEmulator(desc);
        }
        return desc != null;
    }
}
