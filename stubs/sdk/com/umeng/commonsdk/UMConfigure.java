package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK's UMConfigure (com.umeng.umsdk:common), which Maven Central
 * does not serve. Nothing is sent anywhere; the device has no Umeng id.
 */
public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }

    public static String getUmengZID(Context context) {
        return "";
    }
}
