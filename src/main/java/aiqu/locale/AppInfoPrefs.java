/*
 * Lazily creates one shared wrapper around the private "app_info" preferences file and reads
 * integers from it. The first context passed to getInstance opens the file, and the wrapper keeps
 * that file for all later calls.
 */
package aiqu.locale;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfoPrefs {

    private static AppInfoPrefs instance;
    private SharedPreferences prefs;

    private AppInfoPrefs(Context context) {
        prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    public static AppInfoPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoPrefs(context);
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

}
