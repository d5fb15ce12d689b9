package aiqu.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers sent with login and register requests.
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
