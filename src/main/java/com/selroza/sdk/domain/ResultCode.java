package com.selroza.sdk.domain;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-parsed reply of the login, register, SMS, real-name, sub-account and pay requests. A request
 * that got no reply leaves every field at its default: code 0, Strings null.
 */
public class ResultCode {

    public int code;
    public String msg;
    /**
     * For version, notice board and pay replies this holds the reply's "data" as text: a URL, a QR
     * content, or a JSON object that the caller parses again.
     */
    public String data;
    public String username;
    public String password;
    public String phone;
    public String token;
    public String avatar;
    public boolean isRz;
    public int age;
    /**
     * Never null, so a sub-account request that got no reply reads a null code.
     */
    public TrumpetResult datas = new TrumpetResult();
    public List<TrumpetResult.DataBean> mdatas = new ArrayList<TrumpetResult.DataBean>();

    private static String getText(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * login/dologin and login/phoneRegister. A reply without isRz counts as not verified.
     */
    public void parseLoginJson(JSONObject json) {
        code = json.optInt("code");
        msg = getText(json, "msg");
        username = getText(json, "username");
        password = getText(json, "password");
        phone = getText(json, "phone");
        token = getText(json, "token");
        avatar = getText(json, "avatar");
        isRz = json.optBoolean("isRz");
    }

    /**
     * login/register, login/yzm and Login/bang_handle.
     */
    public void regJson(JSONObject json) {
        code = json.optInt("code");
        msg = getText(json, "msg");
        username = getText(json, "username");
        password = getText(json, "password");
    }

    /**
     * login/oneRegister: a free user name to offer.
     */
    public void oneregJson(JSONObject json) {
        code = json.optInt("code");
        msg = getText(json, "msg");
        username = getText(json, "username");
    }

    /**
     * login/xiaohao and login/addxiaohao: the account's whole sub-account list.
     */
    public void parseTrumpetJson(JSONObject json) {
        datas = new Gson().fromJson(json.toString(), TrumpetResult.class);
        code = json.optInt("code");
        msg = datas.getMsg();
        if (datas.getData() != null) {
            mdatas = datas.getData();
        }
    }

    public void parseCodeDataMsgJson(JSONObject json) {
        code = json.optInt("code");
        msg = getText(json, "msg");
        data = getText(json, "data");
    }

    /**
     * Sdkmsg/getmsg: data is the notice as a JSON object (content, url, status, id).
     */
    public void parseNoticeBoardJson(JSONObject json) {
        parseCodeDataMsgJson(json);
    }

    /**
     * Login/idcheck. age stays -1 when the reply has none.
     */
    public void parseIdCheckJson(JSONObject json) {
        parseCodeDataMsgJson(json);
        isRz = json.optBoolean("isRz");
        age = json.optInt("age", -1);
    }

    public void parseVisitorBindingJson(JSONObject json) {
        code = json.optInt("code");
        msg = getText(json, "msg");
    }

    /**
     * Pay orders and pay/getPaySuccess: data is the pay URL or QR content.
     */
    public void parseZBCJson(JSONObject json) {
        parseCodeDataMsgJson(json);
    }

    /**
     * Ttbpay/getTTB and Ttbpay/getDJQ: "a" the code, "b" the balance (the key getTTB reads).
     */
    public void parseTTBTwoJson(JSONObject json) {
        code = json.optInt("a");
        data = getText(json, "b");
    }

    public void loginoutJson(JSONObject json) {
        parseVisitorBindingJson(json);
    }
}
