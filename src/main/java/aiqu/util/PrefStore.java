package aiqu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept for the logged-in user (last sub-account, token, notice read, device id...).
 * get/save and getString/putString are the same; a missing key reads as "".
 */
public class PrefStore {

    private SharedPreferences prefs;

    private PrefStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("wancms_userinfo", Context.MODE_PRIVATE);
    }

    /** The platform keeps the preferences file open, so an instance per call costs nothing. */
    public static PrefStore getInstance(Context context) {
        return new PrefStore(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return getString(key);
    }

    public void save(String key, String value) {
        putString(key, value);
    }
}
