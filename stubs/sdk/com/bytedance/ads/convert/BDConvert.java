package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

/**
 * Stand-in for the ByteDance (Ocean Engine) conversion SDK's BDConvert, which has no Maven
 * Central package. init does nothing here: there is no ad platform to report to.
 */
public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, BDConvertConfig config, Activity activity) {
    }
}
