package com.selroza.toolbox;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's package, label and the toolbox settings in its manifest meta-data:
 * AIQU_TOOLBOX_ENGINE (UNITY, COCOS, LAYA, NATIVE or H5) and AIQU_TOOLBOX_BACKEND_URL (base URL of
 * the toolbox config backend). Every method returns "" when the value is missing.
 */
final class ToolboxAppInfo {
    static final String META_ENGINE = "AIQU_TOOLBOX_ENGINE";
    static final String META_BACKEND_URL = "AIQU_TOOLBOX_BACKEND_URL";

    private ToolboxAppInfo() {
    }

    static String packageName(Context context) {
        return context == null || context.getPackageName() == null ? "" : context.getPackageName();
    }

    static String appName(Application application) {
        try {
            CharSequence label = application.getPackageManager().getApplicationLabel(application.getApplicationInfo());
            return label == null ? "" : label.toString().trim();
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("ToolboxAppInfo.appName failed", throwable);
            return "";
        }
    }

    static String engine(Application application) {
        return metaData(application, META_ENGINE);
    }

    static String manifestBackendBaseUrl(Application application) {
        return metaData(application, META_BACKEND_URL);
    }

    private static String metaData(Application application, String key) {
        if (application == null) {
            return "";
        }
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value).trim();
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("ToolboxAppInfo.metaData failed key=" + key, throwable);
            return "";
        }
    }
}
