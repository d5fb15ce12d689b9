package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the ByteDance Hume channel reader, which has no Maven Central package. An APK
 * built here carries no Hume channel block, so the channel is always empty.
 */
public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
