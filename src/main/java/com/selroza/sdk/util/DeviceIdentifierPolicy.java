package com.selroza.sdk.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import aiqu.util.DeviceUtils;
import aiqu.util.PrefUtils;

/**
 * The Android ID goes into a request only after the user agreed to the privacy policy
 * (the "aiqu_isagree" flag that DialogUtil.popAgreementView stores).
 */
public class DeviceIdentifierPolicy {

    public static void putAndroidIdIfEnabled(JSONObject json, Context context) throws JSONException {
        if (PrefUtils.getBoolean(context, "aiqu_isagree", false)) {
            json.put("AndroidId", DeviceUtils.getAndroidId(context));
        }
    }
}
