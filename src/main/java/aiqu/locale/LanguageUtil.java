/*
 * Picks the app's UI locale from an integer stored under "save_language" in AppInfoPrefs and
 * applies it to a Context. wrapContext is the entry point. On Android N and later it builds a new
 * configuration context around a one-locale LocaleList. On older versions it rewrites the
 * application resources' configuration in place and returns the same context. Both paths use
 * getSavedLocale for the lookup.
 */
package aiqu.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;

public class LanguageUtil {

    private static LanguageUtil instance;

    private static Locale defaultLocale = Locale.ENGLISH;

    private LanguageUtil() {

    }

    public static LanguageUtil getInstance() {
        if (instance == null) {
            synchronized (LanguageUtil.class) {
                if (instance == null) {
                    instance = new LanguageUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Callers must use the returned context: on N and later the locale lives only in the newly
     * created context, not in c.
     */
    public static Context wrapContext(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return applyLocale(c);
        } else {
            getInstance().applyConfiguration(c);
            return c;
        }
    }

    private String localeTag(Locale locale) {
        String tag = locale.getLanguage() + "_" + locale.getCountry();
        return tag;
    }


    private static Context applyLocale(Context c) {
        LanguageUtil util = LanguageUtil.getInstance();
        Configuration config = c.getResources().getConfiguration();
        Locale locale = util.getSavedLocale(c);
        Log.d("MultiLanguageUtil", "getLanguage ${getLanguage(locale)}");
        LocaleList localeList = new LocaleList(locale);
        // This replaces the process-wide default locale list, not just the list for this context.
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        config.setLocale(locale);
        return c.createConfigurationContext(config);
    }

    /**
     * Maps 0 to defaultLocale (English) and 1 to English. It maps 3 to traditional Chinese. A
     * value of 2, and any other value such as 7 or -1, keeps the simplified Chinese starting
     * value.
     */
    public Locale getSavedLocale(Context context) {
        int saved = AppInfoPrefs.getInstance(context).getInt("save_language", 0);
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (saved == 0) {
            locale = defaultLocale;
        } else if (saved == 1) {
            locale = Locale.ENGLISH;
        } else if (saved == 2) {
            // 保持简体中文
        } else if (saved == 3) {
            locale = Locale.TRADITIONAL_CHINESE;
        }
        Log.e("MultiLanguageUtil","getLanguageLocale  " +localeTag(locale));
        return locale;
    }


    /**
     * A null context is logged and ignored; nothing else changes.
     */
    public void applyConfiguration(Context c) {
        if (c == null) {
            Log.e("MultiLanguageUtil", "No context, MultiLanguageUtil will not work!");
            return;
        }

        Context context = c.getApplicationContext();


        Log.e("MultiLanguageUtil", "setConfiguration " + c);

        Locale locale = getSavedLocale(context);

        // Setting the JVM default as well makes Locale.getDefault-based formatting follow the
        // saved choice.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        // config is the live Configuration object from the application resources, so this mutates
        // it directly.
        config.setLocale(locale);
        c.createConfigurationContext(config);
        Resources resources = context.getResources();
        // Pushing the changed configuration into the application resources is what makes later
        // string lookups use the locale on the pre-N path.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

}
