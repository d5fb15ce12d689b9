package com.selroza.sdk.domain;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import aiqu.config.SdkConfig;
import aiqu.util.DeviceUtils;

/**
 * The logged-in account (SdkConfig.wancmsUserInfo) and the request bodies built from it. The
 * game and device keys are the ones the phone login sends to login/dologin.
 */
public class WancmsUserInfo {

    public String username;
    public String password;
    public String phone;
    public String token;
    public String avatar;
    /**
     * The chosen sub-account, which the game sees as the user.
     */
    public String subUsername;
    public String uid;
    /**
     * Login time (seconds) and sign of the chosen sub-account.
     */
    public long logintime;
    public String sign;
    public boolean isRz;
    public int age;
    /**
     * Balances: platform coins, vouchers, welfare coins and ldy vouchers.
     */
    public double ttb;
    public double djq;
    public double flb;
    public double ldydjq;
    /**
     * SMS code typed for the visitor binding.
     */
    public String identifycode;

    public String getUsername() {
        return username;
    }

    /**
     * Body of login/dologin for an account and password.
     */
    public JSONObject buildJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("z", username);
            json.put("b", password);
            json.put("c", SdkConfig.deviceMsg.device);
            json.put("d", SdkConfig.appId);
            json.put("e", DeviceUtils.getAndroidId(context));
            json.put("f", SdkConfig.sessionToken);
            json.put("x", SdkConfig.appKey);
            json.put("h", SdkConfig.deviceMsg.deviceinfo);
            json.put("isSimulator", SdkConfig.deviceMsg.isSimulator);
            json.put("AndroidId", DeviceUtils.getAndroidId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Body of login/yzm asking an SMS code to bind this phone (type "4").
     */
    public JSONObject buildIdentifyJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("b", phone);
            json.put("z", SdkConfig.appKey);
            json.put("c", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Body of visitors/bdvisitors: binds a phone and a password to this visitor account.
     */
    public JSONObject buildVisitorBindingJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("phone", phone);
            json.put("yzm", identifycode);
            json.put("password", password);
            json.put("gid", SdkConfig.appId);
            json.put("imei", DeviceUtils.getAndroidId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
