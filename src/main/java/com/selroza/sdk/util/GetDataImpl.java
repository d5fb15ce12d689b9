/*
 * Wraps every call this SDK makes to its backend: each public request method builds a payload,
 * sends it through one of three transports and maps the reply onto a domain object or a
 * ResultCode. doRequest passes a JSON text through Encrypt.encode and gzip before posting it, and
 * its replies come back through unzip, which gunzips and then decodes. doRequest2 posts UTF-8 form
 * fields and doRequest1 issues a GET; the replies of both are read as plain text with
 * stream2jobject. Most payloads draw the username, sub-account, app id, app key and session token
 * from the shared SdkConfig state, so that state must be filled before these methods run. Every
 * request blocks on the network and may sleep between retries, so callers belong on a worker
 * thread.
 */
package com.selroza.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import aiqu.config.SdkConfig;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.ActivityResult;
import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.domain.ChargeRecordResult;
import com.selroza.sdk.domain.CodeDataMsgResult;
import com.selroza.sdk.domain.ControllPayResult;
import com.selroza.sdk.domain.CouponListResult;
import com.selroza.sdk.domain.CouponMyListResult;
import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.domain.DeductionInfo;
import com.selroza.sdk.domain.FanLiResult;
import com.selroza.sdk.domain.FloatTrumpetResult;
import com.selroza.sdk.domain.GameSettingResult;
import com.selroza.sdk.domain.GetAmountResult;
import com.selroza.sdk.domain.GiftReceiveResult;
import com.selroza.sdk.domain.GiftResult;
import com.selroza.sdk.domain.GroupInfoResult;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.MessageDataResult;
import com.selroza.sdk.domain.MessageListResult;
import com.selroza.sdk.domain.MyDeductionResult;
import com.selroza.sdk.domain.MyGiftBean;
import com.selroza.sdk.domain.PtbPayWay;
import com.selroza.sdk.domain.RatabeListResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.ServerResult;
import com.selroza.sdk.domain.SystemMessageResult;
import com.selroza.sdk.domain.TokenGetUserInfoResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods all go through the single cached object and its static Context; the static
 * helpers compress, stream2jobject and unzip can be used without an instance.
 */
public class GetDataImpl {
    private static final String TAG = "GetDataImpl";
    /**
     * Static, so it outlives any one instance. Set only by the constructor, and read by the pre-28
     * branch of doRequest, which passes it to NetworkImpl.getHttpClient, and by setRoleDate, which
     * takes its application context for the device id.
     */
    private static Context ctx;
    /**
     * Instance handed out by getInstance; built lazily and never cleared by the code shown here.
     */
    private static GetDataImpl getdataImpl;

    /**
     * Private, so instances come only from getInstance; writing the argument into the static ctx
     * means whichever instance was built last decides the Context every request uses.
     */
    private GetDataImpl(Context ctx) {
        GetDataImpl.ctx = ctx;
    }

    /**
     * Gzips everything readable from in into out, in chunks of up to 1024 bytes, until read
     * returns -1. The input stream is left open for the caller, while close at the end also closes
     * out, so out cannot be written after this call.
     */
    public static void compress(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);

        byte[] buffer = new byte[1024];

        int offset = -1;

        while ((offset = in.read(buffer, 0, 1024)) != -1) {

            gzipOutputStream.write(buffer, 0, offset);
        }
        // finish writes the gzip trailer with the checksum and length; without it the receiver's
        // decompressor would hit the end of the data before the trailer and fail.
        gzipOutputStream.finish();
        gzipOutputStream.close();

    }

    /**
     * Gzips a whole byte array in memory by feeding it through the stream overload; doRequest uses
     * it on the encoded request body. Any exception, such as the NullPointerException a null array
     * raises in the ByteArrayInputStream constructor, is logged and turns into a null return.
     */
    public static byte[] compress(byte[] bt) {
        ByteArrayInputStream in;
        try {
            in = new ByteArrayInputStream(bt);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GetDataImpl.compress(in, out);
            // The buffer already holds the complete gzip output because the stream overload called
            // finish and close, so reading it before flush and close here loses nothing.
            byte[] buffer = out.toByteArray();
            out.flush();
            out.close();
            in.close();
            return buffer;
        } catch (Exception e) {
            Logger.msg("数据压缩异常!");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the cached instance, building a new one only when none exists or the static ctx is
     * null. Once built with a real Context, later calls keep that first Context even if a
     * different one is passed; a first call with null leaves ctx null, so the next call rebuilds
     * with its own argument.
     */
    public static GetDataImpl getInstance(Context context) {
        if ((getdataImpl == null) || (ctx == null)) {
            getdataImpl = new GetDataImpl(context);
        }
        return getdataImpl;
    }

    @SuppressWarnings("unused")
    private byte[] inputStream2ByteArr(InputStream is) throws IOException {
        ByteArrayOutputStream baop = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        while ((len = is.read(data)) != -1) {
            baop.write(data, 0, len);
        }
        is.close();
        baop.close();
        return baop.toByteArray();

    }

    /**
     * Reads the whole stream into memory 4096 bytes at a time. A reply that starts with '[' is
     * wrapped as an object under the key jarray so callers can always build a JSONObject; for
     * example the reply [1,2] becomes {"jarray":[1,2]}. Never returns null: a null stream or an
     * IOException gives an empty string, which the JSONObject constructor rejects with a
     * JSONException.
     */
    public static String stream2jobject(InputStream is) {
        if (is != null) {
            StringBuffer sb = new StringBuffer();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n = -1;
            try {
                while ((n = is.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // new String without a charset uses the platform default, which is UTF-8 on
                // Android.
                sb.append(new String(bytes.toByteArray()));
                is.close();
                String s = "";
                // Only the very first character is tested, so a reply with whitespace before its
                // '[' is passed on unwrapped.
                if (sb.length() > 0 && sb.charAt(0) == '[') {
                    s = "{\"jarray\":" + sb.toString() + "}";
                } else {
                    s = sb.toString();
                }
                return s;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reverses the body encoding of doRequest: gunzips the stream, turns the bytes into text with
     * the platform default charset, then runs the text through Encrypt.decode. Returns null for a
     * null stream or any IOException, including a reply that is not gzip data. Every doRequest
     * caller funnels its stream through here, and the stream is closed on the success path by
     * closing the GZIPInputStream, and on the failure path by the explicit close below.
     */
    public static String unzip(InputStream in) {
        byte[] b = null;
        String zipInfo = null;
        try {
            if (in == null) {
                Logger.msg("没有输入流========");
                return null;
            }
            // The GZIPInputStream constructor reads and checks the gzip header, so a non-gzip
            // reply throws here and goes straight to the catch block.
            GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(in));
            Logger.msg("文件解压成功");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b = new byte[1024];
            int len = 0;
            while ((len = gzipInputStream.read(b)) > 0) {
                out.write(b, 0, len);
            }
            gzipInputStream.close();
            out.close();
            zipInfo = new String(out.toByteArray());
            if (UConstants.isdebug) {
                Logger.msg("service back data:" + Encrypt.decode(zipInfo));
            }
            // The debug branch above only logs a decoded copy; the returned value is the one
            // decoded on this line.
            zipInfo = Encrypt.decode(zipInfo);
        } catch (IOException e) {
            Logger.msg("解压文件异常:" + e.getMessage());
            e.printStackTrace();
            try {
                in.close();
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
            }
            return null;
        }
        return zipInfo;
    }

    /**
     * 绑定手机
     *
     * @param phone
     * @param yzm
     */
    public ABCResult BindPhone(String phone, String yzm) {
        // Typical JSON flow of this class: the payload goes out through doRequest, unzip restores
        // the reply, and the reply is parsed into a JSONObject and written back to text before
        // Gson maps it, so a reply that is not a JSON object fails at the parse. A JSONException
        // is swallowed and null is returned; null also comes back when the request or unzip fails
        // and str is null.
        ABCResult BindPhoneResult = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("yzm", yzm);
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Sdkhome/phoneBinding", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ABCResult.class);
            }
        } catch (JSONException e) {
        }

        return BindPhoneResult;
    }

    /**
     * 提交原因
     *
     * @param imei 唯一码
     * @param key  注销原因
     */
    public String CancellaionSumbit(String imei, String key) {
        // Returns the decoded reply text itself rather than a mapped object, or null when the
        // request or unzip fails; the empty string is returned only when building the payload
        // throws a JSONException.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("b", key);
            jsonObject.put("i", SdkConfig.appKey);
            jsonObject.put("imei", imei);
            return unzip(doRequest("http://sdk.example/sdkapicoupon/User/userdisable", jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 提交修改昵称
     */
    public ABCResult ChangeNick(String nickname, String xiaohao) {
        // Sends SdkConfig.appId under gid and SdkConfig.appKey under appid together with the
        // sub-account and the new nickname; returns the mapped ABCResult, or null on a failed
        // request, a non-object reply or a JSONException.
        ABCResult ChangeResult = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("gid", SdkConfig.appId);
            jsonObject.put("appid", SdkConfig.appKey);
            jsonObject.put("xiaohao", xiaohao);
            jsonObject.put("nickname", nickname);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/sdkhome/editxiaohao", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ABCResult.class);
            }
        } catch (JSONException e) {
        }

        return ChangeResult;
    }

    /**
     * 提交改密
     */
    public ABCResult ChangePassword(String yzm, String phone, String password) {
        // Same flow as BindPhone with the verification code, phone and new password added to the
        // current username; any failure yields null.
        ABCResult ChangePasswordResult = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("yzm", yzm);
            jsonObject.put("phone", phone);
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("password", password);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Sdkhome/forgetpassword", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ABCResult.class);
            }
        } catch (JSONException e) {
        }
        return ChangePasswordResult;
    }

    /**
     * 充值记录
     *
     * @param day
     */
    public ChargeRecordResult ChargeRecord(String day) {
        // Queries records for the current username and app key, passing day through unchanged
        // under d, with c fixed to an. searchOrderByUsername posts to the same path with a
        // different key layout and parser. Returns null on any failure.
        ChargeRecordResult ChargeResult = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("b", SdkConfig.appKey);
            jsonObject.put("c", "an");
            jsonObject.put("d", day);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/pay/payRecords", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ChargeRecordResult.class);
            }
        } catch (JSONException e) {
        }
        return ChargeResult;
    }

    /**
     * 提交新密码
     *
     * @param phone
     * @param yzm
     * @param password
     */
    public ABCResult ForGetPassword(String phone, String yzm, String password) {
        // Needs no logged-in user, unlike ChangePassword: only phone, code and password go out,
        // the password under both password and repassword so the two always match. Returns null on
        // any failure.
        ABCResult ABCResultInfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("yzm", yzm);
            jsonObject.put("password", password);
            jsonObject.put("repassword", password);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Home2/forgetPassword", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ABCResult.class);
            }
        } catch (JSONException e) {
        }
        return ABCResultInfo;
    }

    /**
     * 获取优惠券列表
     */
    public CouponListResult GetCouponList() {

        // Form flow: the fields go through doRequest2 without encoding or compression and the
        // plain reply is read by stream2jobject. Because stream2jobject never returns null the
        // null test always passes; an empty or malformed reply fails in the JSONObject
        // constructor, object stays null and the method returns null.
        CouponListResult CouponList = null;

        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
        nameValuePair.add(new BasicNameValuePair("gid", SdkConfig.appId));
        nameValuePair.add(new BasicNameValuePair("cpsId", SdkConfig.sessionToken));
        nameValuePair.add(new BasicNameValuePair("type", "an"));
        // Concatenating with an empty string turns a null appKey into the text null rather than a
        // missing value.
        nameValuePair.add(new BasicNameValuePair("appid", SdkConfig.appKey + ""));

        String sb = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/Sdkdetail/couponlists", nameValuePair));
        if (sb != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(sb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object != null) {
                Gson gson = new Gson();
                CouponList = gson.fromJson(object.toString(), CouponListResult.class);
            }
        }
        return CouponList;
    }

    /**
     * 获取礼包
     *
     * @param type
     */
    public GiftResult GetGiftDatas(String xiaohao, int type) {
        // Returns the mapped GiftResult on success but an empty GiftResult, not null, when the
        // request, unzip or parsing fails, so a null check on the result never reveals a failure.
        // The decoded reply is logged on every call.
        GiftResult GiftResultDatas = new GiftResult();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gid", SdkConfig.appId);
            jsonObject.put("xiaohao", xiaohao);
            jsonObject.put("type", type);
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Card/giftlists", jsonObject.toString()));
            Logger.msg("str:  " + str);
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), GiftResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return GiftResultDatas;
    }

    /**
     * 礼包领取
     */
    public GiftReceiveResult GetGiftReceive(String cid, String xiaohao) {
        // Starts from an empty GiftReceiveResult and replaces it only when the reply parses, so
        // any failure returns that empty object. The xiaohao in the payload is taken from
        // SdkConfig.wancmsUserInfo.subUsername.
        GiftReceiveResult Result = new GiftReceiveResult();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", cid);
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/card/getCode", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                Result = gson.fromJson(object.toString(), GiftReceiveResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result.getA();
        return Result;
    }

    /**
     * 获取新消息
     */
    public SystemMessageResult GetMessage(int pagecode) {
        // Fetches by GET through doRequest1 with username, channel and pagecode placed in the
        // query string; the reply is plain text read by stream2jobject. Returns null when the
        // reply is empty or not a JSON object.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("channel", SdkConfig.sessionToken);
            jsonObject.put("pagecode", pagecode + "");
            String str = stream2jobject(doRequest1(
                    UConstants.Message_system + "?username=" + SdkConfig.wancmsUserInfo.username + "&channel="
                            + SdkConfig.sessionToken + "&pagecode=" + pagecode));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), SystemMessageResult.class);
            }
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * 获取优惠券列表
     */
    public CouponMyListResult GetMyCouponList(String num) {

        // Same form flow as GetCouponList with status fixed to 1 and the page number sent as
        // pagecode; null on an empty or malformed reply.
        CouponMyListResult CouponList = null;

        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
        nameValuePair.add(new BasicNameValuePair("gid", SdkConfig.appId));
        nameValuePair.add(new BasicNameValuePair("cpsId", SdkConfig.sessionToken));
        nameValuePair.add(new BasicNameValuePair("type", "an"));
        nameValuePair.add(new BasicNameValuePair("appid", SdkConfig.appKey + ""));
        nameValuePair.add(new BasicNameValuePair("status", "1"));
        nameValuePair.add(new BasicNameValuePair("pagecode", num));
        String sb = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/Sdkhome/mycoupon", nameValuePair));
        if (sb != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(sb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object != null) {
                Gson gson = new Gson();
                CouponList = gson.fromJson(object.toString(), CouponMyListResult.class);
            }
        }
        return CouponList;
    }

    /**
     * Always returns a ResultCode, filled by oneregJson only when the reply parses, so a failed
     * request leaves it as constructed. A JSONException while adding the username is ignored and
     * the request still goes out.
     */
    public ResultCode GetPayWay() {
        ResultCode mResultCode = new ResultCode();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
        } catch (JSONException e1) {
        }
        String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Pay/getUserSuccess", jsonObject.toString()));
        if (str != null) {
            try {
                JSONObject object = new JSONObject(str);
                mResultCode.oneregJson(object);
            } catch (JSONException e) {

            }
        }
        return mResultCode;
    }

    /**
     * 获取短信验证码
     *
     * @param type
     * @param sj
     */
    public ABCResult GetPhoneYzm(String type, String sj) {
        // Requests an SMS code through the form transport; the reply is read with stream2jobject
        // and mapped to ABCResult, or null on an empty or malformed reply.
        ABCResult ABCResultMsg = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("sj", sj));
            // Type 5 is the only type sent without the current username; every other type adds it.
            // Calling equals on type makes a non-null type a precondition.
            if (!type.equals("5")) {
                params.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));

            }
            String str = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/Sdkhome/yzm", params));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ABCResult.class);
            }
        } catch (JSONException e) {

        }
        return ABCResultMsg;
    }

    /**
     * Lists the xiaohao entries for the current username, app id and app key; null on any failure.
     */
    public FloatTrumpetResult GetTrumpetList() {
        FloatTrumpetResult TrumpetList = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("gid", SdkConfig.appId);
            jsonObject.put("appid", SdkConfig.appKey);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/sdkhome/myxiaohao", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), FloatTrumpetResult.class);
            }
        } catch (JSONException e) {
        }
        return TrumpetList;
    }

    /**
     * Pages through the user's coupons with num sent as pagecode and the session token as cpsname;
     * returns an empty MyDeductionResult, not null, when anything fails.
     */
    public MyDeductionResult MyDeduction(String num) {
        MyDeductionResult MyDeductionResultDatas = new MyDeductionResult();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", SdkConfig.appKey);
            jsonObject.put("cpsname", SdkConfig.sessionToken);
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("gameid", SdkConfig.appId);
            jsonObject.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
            jsonObject.put("pagecode", num);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/coupon/mycoupons", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), MyDeductionResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return MyDeductionResultDatas;
    }

    /**
     * Sends the app key under j and the session token under k and maps the reply to PtbPayWay;
     * null on any failure.
     */
    public PtbPayWay PtbChargeWay() {
        PtbPayWay PtbPayWayMsg = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("j", SdkConfig.appKey);
            jsonObject.put("k", SdkConfig.sessionToken);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Payway/boxpayway", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), PtbPayWay.class);
            }

        } catch (JSONException e) {

        }
        return PtbPayWayMsg;
    }

    /**
     * Posts a charge built from the caller's values with os fixed to an. The ResultCode is created
     * only after the reply parses, so a failed request or a non-object reply returns null, unlike
     * the order methods that always return an instance.
     */
    public ResultCode PtbWxpay(String z, double b, String c, String gameId, String InnerId, String payWayId, String appId,
                               String channelId) {
        ResultCode mResultCode = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", z);
            // JSONObject.put with a double throws JSONException for NaN or an infinite amount,
            // which is logged and leaves the result null.
            jsonObject.put("b", b);
            jsonObject.put("c", c);
            jsonObject.put("os", "an");
            jsonObject.put("h", appId);
            jsonObject.put("x", InnerId);
            jsonObject.put("j", payWayId);
            jsonObject.put("k", gameId);
            jsonObject.put("l", channelId);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/ChargePtb/wxpayzq", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                mResultCode = new ResultCode();
                mResultCode.parseCodeDataMsgJson(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

    /**
     * Sends the old and new phone numbers with a verification code for each, plus the current
     * username; null on any failure.
     */
    public ABCResult SumbitChangePhone(String oldPhone, String newPhone, String oldYzm, String newYzm) {
        ABCResult SumbitChangePhoneResult = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldphone", oldPhone);
            jsonObject.put("phone", newPhone);
            jsonObject.put("oldyzm", oldYzm);
            jsonObject.put("yzm", newYzm);
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Home2/PhoneReBinding", jsonObject.toString()));

            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ABCResult.class);
            }
        } catch (JSONException e) {
        }
        return SumbitChangePhoneResult;
    }

    /**
     * 返利申请
     */
    public ABCResult SumbitFanli(String num, String types, String cardNo, String userName, String cardName, String bankName, String phone) {
        // Each argument is sent under the form key at its position: num as time, types as money,
        // cardNo as servername, userName as roleid, cardName as rolename, bankName as ext and
        // phone as xiaohao, so callers must pass values in that order. Returns null when the reply
        // is empty or not a JSON object.
        ABCResult SumbitFanliResult = null;
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
        nameValuePair.add(new BasicNameValuePair("gid", SdkConfig.appId));
        nameValuePair.add(new BasicNameValuePair("time", num));
        nameValuePair.add(new BasicNameValuePair("money", types));
        nameValuePair.add(new BasicNameValuePair("servername", cardNo));
        nameValuePair.add(new BasicNameValuePair("roleid", userName));
        nameValuePair.add(new BasicNameValuePair("rolename", cardName));
        nameValuePair.add(new BasicNameValuePair("ext", bankName));
        nameValuePair.add(new BasicNameValuePair("xiaohao", phone));
        String sb = stream2jobject(doRequest2(UConstants.Sumbit_fanli, nameValuePair));
        if (sb != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(sb);
                Gson gson = new Gson();
                SumbitFanliResult = gson.fromJson(object.toString(), ABCResult.class);
                // 将结果返回
            } catch (JSONException e) {
            }
        }
        return SumbitFanliResult;
    }

    /**
     * 用户一键注册，得到账号密码
     */
    public ResultCode UserOneKeyRegister() {
        // Sends only the app key, under z; the returned ResultCode is never null and is filled by
        // oneregJson only when the reply parses.
        ResultCode mResultCode = new ResultCode();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", SdkConfig.appKey);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/login/oneRegister", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                mResultCode.oneregJson(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

    /**
     * 微信登录
     */
    public ResultCode WeixinLogin(String data) {
        // The caller supplies the whole payload text, which doRequest encodes and compresses
        // unchanged; the reply is read with regJson. Always returns a ResultCode, left as
        // constructed on failure.
        InputStream is = doRequest("http://sdk.example/sdkapicoupon/Login/bang_handle", data);
        ResultCode mResultCode = new ResultCode();
        try {
            String str = unzip(is);
            if (UConstants.isdebug) {
                Logger.msg("微信第三方登录 = :" + str);
            }
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                mResultCode.regJson(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

	/**
	 * Shares its order payload with alipay2server, alipayH5Pay, chargeDZQ, chargeLDYDJQ,
	 * chargeTTB, qrCodePay and zeroPay, which differ mainly in endpoint. Keys: z username, b
	 * paymoney, c orderIdCP, d xiaohao, e m, f extra, xx shengyu_Amount, p zq_Amount, tr
	 * sdk_ordernum, x accountId, y identity, h smallAccount, j gameid, k appid, l cpsId, n imei,
	 * cpOrderId, cid, flb flbAmount, is_by goOnPay, s appkey. parseZBCJson reads the reply into a
	 * ResultCode that is returned even when the request fails.
	 */
	public ResultCode WxH5Pay(String username, double paymoney, String orderIdCP, String sdk_ordernum, String xiaohao, String m, Double shengyu_Amount,
							  Double zq_Amount, String extra, String accountId, String smallAccount, String gameid, String appid, String cpsId, String identity, String cpOderId,
							  String imei, String cid, Double flbAmount, boolean goOnPay, String appkey) {
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", orderIdCP);
			jsonObject.put("d", xiaohao);
			jsonObject.put("e", m);
			jsonObject.put("f", extra);
			// shengyu_Amount and zq_Amount are boxed, and JSONObject.put with a null value removes
			// the key, so a null amount leaves xx or p out of the payload instead of sending null.
			jsonObject.put("xx", shengyu_Amount);
			jsonObject.put("p", zq_Amount);
			jsonObject.put("tr", sdk_ordernum);
			jsonObject.put("x", accountId);
			jsonObject.put("y", identity);
			jsonObject.put("h", smallAccount);
			jsonObject.put("j", gameid);
			jsonObject.put("k", appid);
			jsonObject.put("l", cpsId);
			jsonObject.put("n", imei);
			jsonObject.put("cpOrderId", cpOderId);
			jsonObject.put("cid", cid);
			// flbAmount is a Double here and in chargeDZQ, so a null omits flb; the other order
			// methods take a primitive double and always send it.
			jsonObject.put("flb", flbAmount);
			jsonObject.put("is_by", goOnPay);
			jsonObject.put("s", appkey);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Wxpayzq/h5pay", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				mResultCode.parseZBCJson(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * 填写小号
	 */
	public ResultCode addtrumpet(String data) {
		// Caller-built payload; the decoded reply is logged and then read by parseTrumpetJson into
		// a ResultCode that is always returned.
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/login/addxiaohao", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			Logger.msg("添加小号返回数据：" + str);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseTrumpetJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 支付宝支付
	 */
	public ResultCode alipay2server(String username, double paymoney, String orderIdCP, String sdk_ordernum, String xiaohao, String m, Double shengyu_Amount,
									Double zq_Amount, String extra, String accountId, String smallAccount, String gameid, String appid, String cpsId, String identity, String cpOderId,
									String imei, String cid, double flbAmount, boolean goOnPay, String appkey) {
		// Same order payload as WxH5Pay, posted to its own path; a NaN or infinite paymoney makes
		// put throw, and the unfilled ResultCode is returned.
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", orderIdCP);
			jsonObject.put("d", xiaohao);
			jsonObject.put("e", m);
			jsonObject.put("f", extra);
			jsonObject.put("xx", shengyu_Amount);
			jsonObject.put("p", zq_Amount);
			jsonObject.put("tr", sdk_ordernum);
			jsonObject.put("x", accountId);
			jsonObject.put("y", identity);
			jsonObject.put("h", smallAccount);
			jsonObject.put("j", gameid);
			jsonObject.put("k", appid);
			jsonObject.put("l", cpsId);
			jsonObject.put("n", imei);
			jsonObject.put("cpOrderId", cpOderId);
			jsonObject.put("cid", cid);
			jsonObject.put("flb", flbAmount);
			jsonObject.put("is_by", goOnPay);
			jsonObject.put("s", appkey);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Alipayapp/apppay", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				mResultCode.parseZBCJson(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 支付宝H5 支付
	 */
	public ResultCode alipayH5Pay(String username, double paymoney, String orderIdCP, String sdk_ordernum,
								  String xiaohao, String m, Double shengyu_Amount,
								  Double zq_Amount, String extra, String accountId, String smallAccount, String gameid,
								  String appid, String cpsId, String identity, String cpOderId,
								  String imei, String cid, double flbAmount, boolean goOnPay, String appkey) {
		// Same order payload and reply parsing as WxH5Pay; only the endpoint differs.
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", orderIdCP);
			jsonObject.put("d", xiaohao);
			jsonObject.put("e", m);
			jsonObject.put("f", extra);
			jsonObject.put("xx", shengyu_Amount);
			jsonObject.put("p", zq_Amount);
			jsonObject.put("tr", sdk_ordernum);
			jsonObject.put("x", accountId);
			jsonObject.put("y", identity);
			jsonObject.put("h", smallAccount);
			jsonObject.put("j", gameid);
			jsonObject.put("k", appid);
			jsonObject.put("l", cpsId);
			jsonObject.put("n", imei);
			jsonObject.put("cpOrderId", cpOderId);
			jsonObject.put("cid", cid);
			jsonObject.put("flb", flbAmount);
			jsonObject.put("is_by", goOnPay);
			jsonObject.put("s", appkey);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/AlipayH5/h5payNew", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				mResultCode.parseZBCJson(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	// 获取oldPass加密前旧密码 newPass加密前新密码
	public ABCResult changepassword(String oldPass, String newPass) {
		// Sends both passwords with the current username and maps the reply to ABCResult; null on
		// any failure.
		ABCResult ABCResultMsg = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("oldPass", oldPass);
			jsonObject.put("newPass", newPass);
			jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Sdkhome/changePwd", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(object.toString(), ABCResult.class);
			}
		} catch (JSONException e) {
		}
		return ABCResultMsg;
	}

	/**
	 * 代充券支付
	 */
	public ResultCode chargeDZQ(String username, double paymoney, String orderIdCP, String sdk_ordernum,
								String xiaohao, String m, Double shengyu_Amount, Double zq_Amount,
								String extra, String accountId, String smallAccount, String gameid,
								String appid, String cpsId, String identity, String cpOderId,
								String imei, String cid, Double flbAmount, boolean goOnPay, String appkey) {
		// Same order payload as WxH5Pay, including its boxed flbAmount; only the endpoint differs.
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", orderIdCP);
			jsonObject.put("d", xiaohao);
			jsonObject.put("e", m);
			jsonObject.put("f", extra);
			jsonObject.put("xx", shengyu_Amount);
			jsonObject.put("p", zq_Amount);
			jsonObject.put("tr", sdk_ordernum);
			jsonObject.put("x", accountId);
			jsonObject.put("y", identity);
			jsonObject.put("h", smallAccount);
			jsonObject.put("j", gameid);
			jsonObject.put("k", appid);
			jsonObject.put("l", cpsId);
			jsonObject.put("n", imei);
			jsonObject.put("cpOrderId", cpOderId);
			jsonObject.put("cid", cid);
			jsonObject.put("flb", flbAmount);
			jsonObject.put("is_by", goOnPay);
			jsonObject.put("s", appkey);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Djqpay/djqpayNew", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				mResultCode.parseZBCJson(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * 连点优代金券
	 */
	public ResultCode chargeLDYDJQ(String username, double paymoney, String orderIdCP, String sdk_ordernum,
								   String xiaohao, String m, Double shengyu_Amount, Double zq_Amount,
								   String extra, String accountId, String smallAccount, String gameid,
								   String appid, String cpsId, String identity, String cpOderId,
								   String imei, String cid, double flbAmount, boolean goOnPay, String appkey) {
		// Same order payload as WxH5Pay; this variant also writes the full request JSON and the
		// decoded reply to the error log.
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", orderIdCP);
			jsonObject.put("d", xiaohao);
			jsonObject.put("e", m);
			jsonObject.put("f", extra);
			jsonObject.put("xx", shengyu_Amount);
			jsonObject.put("p", zq_Amount);
			jsonObject.put("tr", sdk_ordernum);
			jsonObject.put("x", accountId);
			jsonObject.put("y", identity);
			jsonObject.put("h", smallAccount);
			jsonObject.put("j", gameid);
			jsonObject.put("k", appid);
			jsonObject.put("l", cpsId);
			jsonObject.put("n", imei);
			jsonObject.put("cpOrderId", cpOderId);
			jsonObject.put("cid", cid);
			jsonObject.put("flb", flbAmount);
			jsonObject.put("is_by", goOnPay);
			jsonObject.put("s", appkey);
			// The request runs before the payload is logged, so the log line appears only after
			// doRequest has finished all its attempts.
			InputStream is = doRequest("http://sdk.example/sdkapicoupon/Ldydjqpay/ldydjqpay", jsonObject.toString());
            Log.e("ll","chargeLDYDJQ json.toString()="+jsonObject.toString());
			String str = unzip(is);
            if(str != null){
                Log.e("ll","chargeLDYDJQ str="+str);
                JSONObject object = new JSONObject(str);
                mResultCode.parseZBCJson(object);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

    /**
     * 平台币支付
     */
    public ResultCode chargeTTB(String username, double paymoney, String orderIdCP, String sdk_ordernum, String xiaohao, String m,
                                Double shengyu_Amount, Double zq_Amount, String extra, String accountId, String smallAccount, String gameid,
                                String appid, String cpsId, String identity, String cpOderId, String imei, String cid, double flbAmount, boolean goOnPay, String appkey) {
        // Same order payload as WxH5Pay posted to its own path; the decoded reply is logged, even
        // when null, before parsing.
        ResultCode mResultCode = new ResultCode();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", username);
            jsonObject.put("b", paymoney);
            jsonObject.put("c", orderIdCP);
            jsonObject.put("d", xiaohao);
            jsonObject.put("e", m);
            jsonObject.put("f", extra);
            jsonObject.put("xx", shengyu_Amount);
            jsonObject.put("p", zq_Amount);
            jsonObject.put("tr", sdk_ordernum);
            jsonObject.put("x", accountId);
            jsonObject.put("y", identity);
            jsonObject.put("h", smallAccount);
            jsonObject.put("j", gameid);
            jsonObject.put("k", appid);
            jsonObject.put("l", cpsId);
            jsonObject.put("n", imei);
            jsonObject.put("cpOrderId", cpOderId);
            jsonObject.put("cid", cid);
            jsonObject.put("flb", flbAmount);
            jsonObject.put("is_by", goOnPay);
            jsonObject.put("s", appkey);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Ptbpay/ptbpayNew", jsonObject.toString()));
            Log.e("gmh", "str = " + str);
            if (str != null) {
                JSONObject object = new JSONObject(str);
                mResultCode.parseZBCJson(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

    /**
     * Takes a caller-built payload, reads the array under c and builds one DeductionInfo per
     * element, reading the fields in constructor order. Returns null when the request fails or the
     * reply has no c.
     */
    public List<DeductionInfo> checkDeduction(String data) {
        List<DeductionInfo> list = null;
        try {
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/coupon/gameCouponLists", data));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                JSONArray array = object.getJSONArray("c");
                // The list exists before the loop, so if an element lacks a field or holds one of
                // the wrong type, the getter throws, the exception is caught and the entries built
                // so far are returned; a failure on the third element, for example, returns a list
                // of two.
                list = new ArrayList<DeductionInfo>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    DeductionInfo deductionInfo = new DeductionInfo(jsonObject.getString("status"),
                            jsonObject.getString("agent"), jsonObject.getString("coupon_name"),
                            jsonObject.getString("cid"), jsonObject.getString("gid"), jsonObject.getString("start_time"),
                            jsonObject.getLong("end_time"), jsonObject.getString("pay_money"),
                            jsonObject.getDouble("coupon_money"), jsonObject.getString("gamename"), jsonObject.getString("av_time"),
                            jsonObject.getString("av"), jsonObject.getString("edition"), jsonObject.getString("type"),
                            jsonObject.getBoolean("is_djq"), jsonObject.getInt("is_split"));
                    list.add(deductionInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询支付结果
     */
    public ResultCode checkOrder(String data1) {
        // Looks up an order by id; always returns a ResultCode, filled by parseZBCJson only when
        // the reply parses.
        ResultCode mResultCode = new ResultCode();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", data1);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/pay/getPaySuccess", jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                mResultCode.parseZBCJson(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }


    /**
     * 发送加密并压缩的 POST 请求，使用 HttpClient 时连接异常最多尝试 2 次
     *
     * @param path
     * @param data
     * @return
     */
    public InputStream doRequest(String path, String data) {
        // The payload text is passed through Encrypt.encode, gzipped and posted, and on HTTP 200
        // the raw response stream is returned for unzip to undo both steps. Returns null for a
        // missing client, a non-200 status or an I/O failure. The returned stream belongs to the
        // caller, who must read and close it.
        if (UConstants.isdebug) {
            Logger.msg("request url:::" + path);
            Logger.msg("request data:::" + data);
        }
        if (Build.VERSION.SDK_INT < 28) { // SDK 版本小于 28 时使用 HttpClient
            // The client is built from the static ctx, so getInstance must already have received a
            // Context.
            HttpClient client = NetworkImpl.getHttpClient(ctx);
            if (client == null) {
                return null;
            }
            HttpPost httpRequest = new HttpPost(path);
            httpRequest.setHeader("content-type", "text/html");
            // A null payload sends a POST with no entity on this branch.
            if (data != null) {
                // Encryption comes before compression, and unzip reverses them in the opposite
                // order. getBytes uses the platform default charset, matching the charset unzip
                // uses on the way back.
                data = Encrypt.encode(data);
                byte[] uncompress = data.getBytes();
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(compress(uncompress));
                httpRequest.setEntity(byteArrayEntity);
            }
            // Every attempt that ends in a non-200 status or an exception is followed by a
            // 3-second sleep, the last one included, so a total failure costs at least 6 seconds
            // plus the client's own timeouts before null is returned.
            for (int i = 0; i < 2; i++) {
                try {
                    // 发出HTTP request
                    HttpResponse httpResponse = client.execute(httpRequest);
                    // 若状态码为200 ok
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        return httpResponse.getEntity().getContent();
                    } else if (httpResponse.getEntity() != null) {
                        // Draining the entity of a non-200 response releases the connection back
                        // to the client before the next attempt.
                        httpResponse.getEntity().consumeContent();
                    }
                } catch (ClientProtocolException e) {
                    Logger.msg("网络连接异常");
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.msg("网络连接异常");
                    e.printStackTrace();
                }
                try {
                    // sleep is static, so this pauses whichever thread called doRequest; an
                    // interrupt only cuts the pause short and the loop goes on.
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    Logger.msg("网络连接异常");
                    e.printStackTrace();
                }
            }
        } else { // SDK 版本为 28 及以上时使用 HttpURLConnection
            // This branch makes one attempt with no retry and no sleep.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Type", "text/html");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.connect();
                // The body is written through a GZIPOutputStream over the connection's output
                // stream; close finishes the gzip trailer and closes the underlying stream, which
                // must happen before getResponseCode reads the reply.
                GZIPOutputStream stream = new GZIPOutputStream(conn.getOutputStream());
                stream.write(Encrypt.encode(data).getBytes());
                stream.flush();
                stream.close();
                // Only HTTP 200 returns a stream, and the connection stays open because the caller
                // reads from it.
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                    // 获取响应的输入流对象
                    return conn.getInputStream();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.msg("返回啥：" + e.getLocalizedMessage());
            }
            // disconnect runs only when no stream was returned, after a non-200 status or an
            // IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * 读取 html 网页 如果异常则尝试 2次
     *
     * @return
     */
    public InputStream doRequest1(String url1) {

        // Plain GET with no encryption or compression, so replies are read with stream2jobject
        // rather than unzip; returns null at once when NewHttpsClient supplies no client.
        HttpClient client = NewHttpsClient.getHttpClient();
        if (client == null) {
            return null;
        }
        HttpGet httpGet = new HttpGet(url1);
        httpGet.setHeader("content-type", "text/html");
        Logger.msg("request url:::" + url1);
        // Same timing as doRequest: a 3-second sleep follows each failed attempt, the last
        // included, so a full failure waits at least 6 seconds.
        for (int i = 0; i < 2; i++) {
            try {
                // 发出HTTP request
                HttpResponse httpResponse = client.execute(httpGet);
                // 若状态码为200 ok
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // 取出响应字符串
                    return httpResponse.getEntity().getContent();
                }

            } catch (ClientProtocolException e) {
                Logger.msg("网络连接异常");
                e.printStackTrace();
            } catch (IOException e) {
                Logger.msg("网络连接异常");
                e.printStackTrace();
            }
            try {
                Thread.currentThread().sleep(3000);
            } catch (InterruptedException e) {
                Logger.msg("网络连接异常");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取 json网页 如果异常则尝试 2次
     *
     * @return
     */
    public InputStream doRequest2(String url1, List<NameValuePair> params) {

        // Form POST whose reply is not decrypted, so callers read it with stream2jobject. Unlike
        // doRequest, the URL and every field, including phone numbers and codes, are logged
        // without checking UConstants.isdebug.
        HttpClient httpClient = NewHttpsClient.getHttpClient();// 得到httpclient对象
        if (httpClient == null) {
            return null;
        }
        HttpPost httpPost = new HttpPost(url1);
        httpPost.setHeader("content-type", "application/x-www-form-urlencoded");
        Logger.msg("request url:::" + url1);
        Logger.msg("request data:::" + params.toString());

        try {
            // 设置编码
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Two attempts with a 3-second sleep after each failure, as in doRequest1; the entity set
        // above is reused by both attempts.
        for (int i = 0; i < 2; i++) {
            try {
                // 发出HTTP request
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // 若状态码为200 ok
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // 取出响应字符串
                    return httpResponse.getEntity().getContent();
                }

            } catch (ClientProtocolException e) {
                Logger.msg("网络连接异常");
                e.printStackTrace();
            } catch (IOException e) {
                Logger.msg("网络连接异常");
                e.printStackTrace();
            }
            try {
                Thread.currentThread().sleep(3000);
            } catch (InterruptedException e) {
                Logger.msg("网络连接异常");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取返利列表
     *
     * @param
     */
    public RatabeListResult fanliList(int tmp) {
        // tmp of 0 selects the UConstants.fanli_list URL and any other value the gm list path;
        // both receive the same three form fields. Returns null on an empty or malformed reply and
        // the mapped RatabeListResult otherwise.
        RatabeListResult RatabeListResultMsg = null;
        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
        params2.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
        params2.add(new BasicNameValuePair("gameid", SdkConfig.appId));
        params2.add(new BasicNameValuePair("xiaohao", SdkConfig.wancmsUserInfo.subUsername));

        String str = stream2jobject(doRequest2(

                tmp == 0 ? UConstants.fanli_list

                        : "http://sdk.example/sdkapicoupon/gm/listFanli",

                params2));
        if (str != null) {
            try {
                Logger.msg(str);
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                RatabeListResultMsg = gson.fromJson(object.toString(), RatabeListResult.class);
            } catch (JSONException e) {
                return null;
            }

        }
        return RatabeListResultMsg;
    }

    /**
     * Caller-built payload. The TypeToken keeps the generic HttpResult<Object> type for Gson, so
     * the data part arrives as Gson's generic maps and lists rather than a domain class. Returns
     * an empty HttpResult when the request or parsing fails.
     */
    public HttpResult<Object> forgetPassword(String data) {
        InputStream is = doRequest("http://sdk.example/sdkapicoupon/user/forgetPassword", data);
        HttpResult<Object> mResultCode = new HttpResult<Object>();
        try {
            String str = unzip(is);
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                Gson gson = new Gson();
                mResultCode = gson.fromJson(jsonObject.toString(), new TypeToken<HttpResult<Object>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mResultCode;
    }

    /**
     * 活动列表
     *
     * @param
     */
    public ActivityResult getActivityList(String num) {
        // The num argument is sent as pagecode, while the num form field is fixed at 10 entries.
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("num", String.valueOf(10)));
        nameValuePair.add(new BasicNameValuePair("gid", SdkConfig.appId));
        nameValuePair.add(new BasicNameValuePair("pagecode", num));
        String sb = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/news/lists", nameValuePair));
        Log.e("gmh", sb);
        // The empty-string test matters because stream2jobject returns an empty string, never
        // null, on failure; both that and a malformed reply end in null.
        if (sb != null && !sb.equals("")) {
            try {
                JSONObject object = null;
                object = new JSONObject(sb);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), ActivityResult.class);// 将结果返回
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fetches every code for the current user, game and sub-account as an HttpResult<Object>;
     * returns null, not an empty result, on any failure.
     */
    public HttpResult<Object> getAllCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("gid", SdkConfig.appId);
            jsonObject.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
            String str = 
					unzip(doRequest("http://sdk.example/sdkapicoupon/card/getAllCode",
							jsonObject.toString()));
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
				HttpResult<Object> mResultCode = gson.fromJson(object.toString(),
						new TypeToken<HttpResult<Object>>() {}.getType());
                return mResultCode;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the caller's value under z with the user, game and session token, then builds one
     * ChannelMessage per element of the data array, replacing a null z with 0 and a null b, c or d
     * with an empty string. Returns null when the request fails or the reply has no data array.
     */
    public List<ChannelMessage> getChannelMsg(String data) {
        List<ChannelMessage> gList = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", data);
            jsonObject.put("zz", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("b", SdkConfig.appId);
            jsonObject.put("bb", SdkConfig.sessionToken);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Pay/getPayWay", jsonObject.toString()));
            if (str != null) {
                JSONObject jsonGroup = new JSONObject(str);
                JSONArray groupArray = jsonGroup.getJSONArray("data");

                gList = new ArrayList<ChannelMessage>();
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject Object = groupArray.getJSONObject(i);
                    ChannelMessage channelMessage = new ChannelMessage(Object.isNull("z") ? 0 : Object.getInt("z"),
                            Object.isNull("b") ? "" : 
									Object.getString("b"),
                            Object.isNull("c") ? "" : 
									Object.getString("c"),
                            Object.isNull("d") ? "" : 
									Object.getString("d"));
                    // 余额为 0 时不显示对应的支付方式
                    if (SdkConfig.wancmsUserInfo.ttb != 0 || channelMessage.channelId != 1) {
                        // An entry is dropped when its channelId is 1 and ttb is 0, or when it is
                        // 2 and djq is 0; every other channel is kept. For example with ttb 0 and
                        // djq 5, channels 1, 2 and 3 yield a list holding 2 and 3.
                        if (SdkConfig.wancmsUserInfo.djq != 0 || channelMessage.channelId != 2) {
                            gList.add(channelMessage);
                        }
                    }
                }
                if (gList != null) {
                    Logger.msg("WancmsSDKAppService:::获取到的支付类型不为null");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gList;
    }

    /**
     * 控制支付返回
     */
    public ControllPayResult getControllPayResult() {
        // Sends username, app id and session token under z, b and c; returns the mapped
        // ControllPayResult, or null on any failure.
        ControllPayResult mControllPayResult = null;
        try {

            JSONObject object = new JSONObject();
            object.put("z", SdkConfig.wancmsUserInfo.username);
            object.put("b", SdkConfig.appId);
            object.put("c", SdkConfig.sessionToken);
            String str = 
					unzip(doRequest("http://sdk.example/sdkapicoupon/pay/controllPay", object.toString()));
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                Gson gson = new Gson();
                mControllPayResult = gson.fromJson(jsonObject.toString(), ControllPayResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mControllPayResult;

    }

    /**
     * 获取优惠券
     */
    public DealResult getDeductionList() {
        // Returns an empty DealResult rather than null when the request or parsing fails, so
        // callers always receive an object.
        DealResult DealResultMsg = new DealResult();
        JSONObject object = new JSONObject();
        try {
            object.put("gid", SdkConfig.appId);
            object.put("appid", SdkConfig.appKey);
            object.put("cpsname", SdkConfig.sessionToken);
            object.put("username", SdkConfig.wancmsUserInfo.username);
            object.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Coupon/gameCoupon", object.toString()));
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                Gson gson = new Gson();
                DealResultMsg = gson.fromJson(jsonObject.toString(), DealResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DealResultMsg;
    }

    /**
     * 获取返利游戏内文字
     */
    public FanLiResult getFanliText() {
        // Form request carrying only the game id; returns null on an empty or malformed reply.
        FanLiResult FanLiResultMsg = null;

        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
        params1.add(new BasicNameValuePair("gid", SdkConfig.appId));
        String str = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/gm/gameFanli", params1));
        if (str != null) {
            try {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                FanLiResultMsg = gson.fromJson(object.toString(), FanLiResult.class);
            } catch (JSONException e) {
                return null;
            }

        }
        return FanLiResultMsg;
    }

    /**
     * 获取游戏设置
     */
    public GameSettingResult getGameSetting() {
        // The only method here that catches Exception rather than JSONException, so Gson mapping
        // errors are absorbed too and the empty GameSettingResult is returned.
        GameSettingResult GameSettingResultMsg = new GameSettingResult();
        JSONObject object = new JSONObject();
        try {
            object.put("gameid", SdkConfig.appId);
            object.put("cpsname", SdkConfig.sessionToken);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Servicesdk/sdksetting", object.toString()));
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                Gson gson = new Gson();
                GameSettingResultMsg = gson.fromJson(jsonObject.toString(), GameSettingResult.class);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GameSettingResultMsg;
    }

    /**
     * 用户选择服务器数据
     */
    public GroupInfoResult getGroupInfo() {
        // Form request for server-group data for the current user, game and session token.
        GroupInfoResult mGroupInfoResult = new GroupInfoResult();
        try {
            JSONObject jsonObject = new JSONObject();
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 添加用户名
            params.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
            params.add(new BasicNameValuePair("gid", SdkConfig.appId));
            params.add(new BasicNameValuePair("cpsId", SdkConfig.sessionToken));
            String strResult = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/home/groupinfo", params));
            // TextUtils.isEmpty skips parsing for the empty string stream2jobject gives on
            // failure, leaving the empty GroupInfoResult to be returned.
            if (!TextUtils.isEmpty(strResult)) {
                JSONObject dataObject = new JSONObject(strResult);
                Gson gson = new Gson();
                mGroupInfoResult = gson.fromJson(dataObject.toString(), GroupInfoResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mGroupInfoResult;

    }

    /**
     * 获取首页余额
     */
    public GetAmountResult getHomeAmount() {
        // Fetches balances for the current user and sub-account; the decoded reply is logged, and
        // an empty GetAmountResult comes back on failure.
        GetAmountResult AmountResultMsg = new GetAmountResult();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("gid", SdkConfig.appId);
            jsonObject.put("cpsname", SdkConfig.sessionToken);
            jsonObject.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
            String str = unzip(doRequest("http://sdk.example/sdkapicoupon/home/getamount", jsonObject.toString()));
            Logger.msg("小号返回数据：" + str);
            if (str != null) {
                JSONObject object = new JSONObject(str);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), GetAmountResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return AmountResultMsg;
    }

    /**
     * 手机注册，得到验证码
     */
    public ResultCode getIdentifyCode(String data) {
        // Caller-built payload; the reply is read with regJson into a ResultCode that is always
        // returned.
        InputStream is = doRequest("http://sdk.example/sdkapicoupon/login/yzm", data);
        ResultCode mResultCode = new ResultCode();
        try {
            String str = unzip(is);
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                mResultCode.regJson(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mResultCode;
    }

    /**
     * Posts the same fields to the same notice-list path as getMessageList and differs only in
     * mapping the reply to HttpResult<MessageDataResult> through a TypeToken. Returns null on an
     * empty or malformed reply.
     */
    public HttpResult<MessageDataResult> getListNews(String pagecode) {
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
        nameValuePair.add(new BasicNameValuePair("appid", SdkConfig.appKey));
        nameValuePair.add(new BasicNameValuePair("pagecode", pagecode));
        String sb = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/news/noticelists", nameValuePair));
        Logger.msg(sb);
        if (sb != null && !sb.equals("")) {
            try {
                JSONObject object = null;
                object = new JSONObject(sb);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(),
						new TypeToken<HttpResult<MessageDataResult>>() {}.getType());// 将结果返回
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Same request as getListNews, mapped instead onto MessageListResult; null on an empty or
     * malformed reply.
     */
    public MessageListResult getMessageList(String pagecode) {
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
        nameValuePair.add(new BasicNameValuePair("appid", SdkConfig.appKey));
        nameValuePair.add(new BasicNameValuePair("pagecode", pagecode));
        String sb = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/news/noticelists", nameValuePair));
        Logger.msg(sb);
        if (sb != null && !sb.equals("")) {
            try {
                JSONObject object = null;
                object = new JSONObject(sb);
                Gson gson = new Gson();
                return gson.fromJson(object.toString(), MessageListResult.class);// 将结果返回
            } catch (JSONException e) {
            }
        }
        return null;
    }

	/**
	 * The TypeToken lets Gson build MyGiftBean elements inside the generic list; an empty
	 * HttpResult comes back on failure.
	 */
	public HttpResult<List<MyGiftBean>> getMyGiftLists(String xiaohao) {
		HttpResult<List<MyGiftBean>> GiftResultDatas = new HttpResult<List<MyGiftBean>>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("gid", SdkConfig.appId);
			jsonObject.put("xiaohao", xiaohao);
			jsonObject.put("username", SdkConfig.wancmsUserInfo.username);
			String str =
					unzip(doRequest("http://sdk.example/sdkapicoupon/Card/myGiftlists", jsonObject.toString()));
			Logger.msg("str:  " + str);
			if (str != null) {
				JSONObject object = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(object.toString(), new TypeToken<HttpResult<List<MyGiftBean>>>() {
				}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return GiftResultDatas;
	}

	/**
	 * Caller-built payload; the reply is read by parseNoticeBoardJson and the ResultCode is
	 * returned whatever happens.
	 */
	public ResultCode getNoticeBoard(String data) {
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/Sdkmsg/getmsg", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			if (UConstants.isdebug) {
				Logger.msg("登陆返回数据：" + str);
			}
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseNoticeBoardJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 获取服务器时间
	 */
	public ServerResult getServertime(String pagecode,String is_display) {
		// Requests the server list by GET with pagecode, is_display, the game id and a fixed type
		// of android in the query string. Returns an empty ServerResult when the request fails or
		// the reply is not a JSON object.
		ServerResult ServerResult = new ServerResult();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pagecode",pagecode);
			jsonObject.put("gid",SdkConfig.appId);
			jsonObject.put("is_display",is_display);
			  String str = stream2jobject(doRequest1(



					"http://sdk.example/sdkapicoupon/Server/lists" + "?pagecode=" + pagecode + "&is_display=" + is_display+"&gid="+SdkConfig.appId + "&type="+"android"));
			Logger.msg("str:  " + str);
			if (str != null) {
				JSONObject object = new JSONObject(str);
				Gson gson = new Gson();
				ServerResult = gson.fromJson(object.toString(), com.selroza.sdk.domain.ServerResult.class);
				// An empty or missing list still returns the mapped result; the branch only
				// chooses what to log, and element 0 is read only when the list has at least one
				// entry.
				if (ServerResult.getLists() == null || ServerResult.getLists().size() == 0) {
					Logger.msg("Gson解析失败");
				} else {
					Logger.msg("serverResult:  " + ServerResult.getLists().get(0).getDay());
				}
				return ServerResult;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ServerResult;
	}

	/**
	 * 查询平台币的余额
	 */
	public int getTTB(String data) {
		// Returns the integer under b, or 0 when the request fails, b is absent or null, or
		// parsing fails. getInt also accepts numeric text and truncates fractions, so b sent as
		// the string 25 gives 25 and 25.9 gives 25.
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/Ttbpay/getTTB", data);

		int ttb = 0;
		try {
			String str = unzip(is);
			Logger.msg("test = www:" + str);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.isNull("b")) {
					return ttb;
				} else {
					ttb = jsonObject.getInt("b");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ttb;
	}

	/**
	 * 获取开启消息
	 */
	public MainfragmentResult getUserInfo() {
		// Form request for the home data of the current user and sub-account; an empty or
		// malformed reply fails the JSON parse and the empty MainfragmentResult is returned.
		MainfragmentResult MainfragmentResultMsg = new MainfragmentResult();
		try {
			String str = "";
			JSONObject jsonObject = new JSONObject();
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 添加用户名
			params.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
			params.add(new BasicNameValuePair("gid", SdkConfig.appId));
			params.add(new BasicNameValuePair("cpsname", SdkConfig.sessionToken));
			params.add(new BasicNameValuePair("xiaohao", SdkConfig.wancmsUserInfo.subUsername));
			str = stream2jobject(doRequest2("http://sdk.example/sdkapicoupon/home/index", params));
			if (str != null) {
				Logger.msg("首页数据 返回数据：" + str);
				JSONObject object = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(object.toString(), MainfragmentResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return MainfragmentResultMsg;

	}

	/**
	 * token方式一键登录时 向游戏服返回用户信息
	 * @param token
	 */

	public TokenGetUserInfoResult getUserInfo(String token) {
		// Exchanges a token for user data. The reply text goes straight to Gson without a
		// JSONObject parse first; null comes back when the request or unzip fails.
		TokenGetUserInfoResult TokenGetUserInfoResultMsg = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("gameid", SdkConfig.appId);
			jsonObject.put("token", token);
			String str = unzip(
					doRequest("http://sdk.example/sdkapicoupon/home/tokenGetInfo", jsonObject.toString()));
			if (str != null) {
				Gson gson = new Gson();
				TokenGetUserInfoResultMsg = gson.fromJson(str, TokenGetUserInfoResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return TokenGetUserInfoResultMsg;
	}

	/**
	 * Caller-built payload read by parseCodeDataMsgJson; always returns a ResultCode.
	 */
	public ResultCode getVersionCode(String data) {
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/Servicesdk/versionCode", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseCodeDataMsgJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 获取优惠券
	 */
	public ResultCode getVoucher(String username, String cid, String imei) {
		// Claims the coupon cid for the given username and the current sub-account; the ResultCode
		// is created only after the reply parses, so any failure returns null.
		ResultCode mResultCode = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("cid", cid);
			jsonObject.put("cpsname", SdkConfig.sessionToken);
			jsonObject.put("imei", imei);
			jsonObject.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
			String str =
					unzip(doRequest("http://sdk.example/sdkapicoupon/Coupon/getcoupon", jsonObject.toString()));
			if (str != null) {
				JSONObject jObject = new JSONObject(str);
				mResultCode = new ResultCode();
				mResultCode.parseCodeDataMsgJson(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * 获取小号
	 */
	public ResultCode gettrumpet(String data) {
		// Caller-built payload; the decoded reply is logged and parseTrumpetJson fills the
		// ResultCode, which is always returned.
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/login/xiaohao", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			Logger.msg("小号返回数据：" + str);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseTrumpetJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 实名验证
	 */
	public ResultCode identify(String data) {
		// Caller-built payload read with parseIdCheckJson; always returns a ResultCode.
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/Login/idcheck", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseIdCheckJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 用户登陆receive
	 */
	public ResultCode login(String data) {
		// Caller-built payload read with parseLoginJson; a failed request leaves the returned
		// ResultCode as constructed.
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/login/dologin", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseLoginJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 退出登陆
	 */
	public ResultCode loginOut(String data) {
		// Caller-built payload; loginoutJson reads the reply and the ResultCode is always
		// returned.
		Logger.msg("loginOut = :用户登出");
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/login/logout", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.loginoutJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 手机注册第二个接口，通过验证码注册
	 */
	public ResultCode mobileRegister(String data) {
		// Reads its reply with parseLoginJson, the same parser as login; always returns a
		// ResultCode.
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/login/phoneRegister", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseLoginJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * 手机解绑
	 */
	public CodeDataMsgResult phoneUnBind(String phone, String code) {
		// Returns the mapped CodeDataMsgResult, or null on any failure.
		try {
			JSONObject jsonObject = new JSONObject();
			// The phone argument is sent under the key uid.
			jsonObject.put("uid", phone);
			jsonObject.put("yzm", code);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/user/jieBinding", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(object.toString(), CodeDataMsgResult.class);
			}

		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Same payload layout as PtbWxpay posted to its own path, with the reply read by parseZBCJson;
	 * null unless the reply parses.
	 */
	public ResultCode ptbAlipayH5(String z, double b, String c, String gameId, String InnerId, String payWayId,
								  String appId, String channelId) {
		ResultCode mResultCode = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", z);
			jsonObject.put("b", b);
			jsonObject.put("c", c);
			jsonObject.put("os", "an");
			jsonObject.put("h", appId);
			jsonObject.put("x", InnerId);
			jsonObject.put("j", payWayId);
			jsonObject.put("k", gameId);
			jsonObject.put("l", channelId);
			String str =
					unzip(doRequest("http://sdk.example/sdkapicoupon/ChargePtb/alipay", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				mResultCode = new ResultCode();
				mResultCode.parseZBCJson(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * Same order payload as WxH5Pay, with one extra key below.
	 */
	public ResultCode qrCodePay(String username, double paymoney, String orderIdCP, String sdk_ordernum,
								String xiaohao, String m, Double shengyu_Amount,
								Double zq_Amount, String extra, String accountId, String smallAccount, String gameid,
								String appid, String cpsId, String identity, String cpOderId,
								String imei, String cid, double flbAmount, boolean goOnPay, String appkey) {
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", orderIdCP);
			jsonObject.put("d", xiaohao);
			jsonObject.put("e", m);
			jsonObject.put("f", extra);
			jsonObject.put("xx", shengyu_Amount);
			jsonObject.put("p", zq_Amount);
			jsonObject.put("tr", sdk_ordernum);
			jsonObject.put("x", accountId);
			jsonObject.put("y", identity);
			jsonObject.put("h", smallAccount);
			jsonObject.put("j", gameid);
			jsonObject.put("k", appid);
			jsonObject.put("l", cpsId);
			jsonObject.put("n", imei);
			// The order id goes out twice, under cpOderId and cpOrderId; zeroPay does the same,
			// while the other order methods send only cpOrderId.
			jsonObject.put("cpOderId", cpOderId);
			jsonObject.put("cpOrderId", cpOderId);
			jsonObject.put("cid", cid);
			jsonObject.put("flb", flbAmount);
			jsonObject.put("is_by", goOnPay);
			jsonObject.put("s", appkey);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/ScanCodePay/code", jsonObject.toString()));
			if (str != null) {

				JSONObject object = new JSONObject(str);
				mResultCode.parseZBCJson(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * 获取平台币的余额、代金券的数量
	 *
	 * @param data
	 */
	public ResultCode refreshDjq(String data) {
		// When the request fails the parser still runs, on an empty JSONObject, so a non-null
		// ResultCode comes back; null is returned only when a JSONException is thrown.
		ResultCode mResultCode = null;
		try {
			// 请求服务器数据
			JSONObject jsonObject = new JSONObject();
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Ttbpay/getDJQ", data));
			if (str != null) {
				jsonObject = new JSONObject(str);
			}
			mResultCode = new ResultCode();
			mResultCode.parseTTBTwoJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * 获取平台币的余额、代金券的数量
	 *
	 * @param data
	 */
	public ResultCode refreshTTB(String data) {
		// Same flow as refreshDjq against the path getTTB also uses; getTTB extracts only b, while
		// this hands the whole reply to parseTTBTwoJson.
		ResultCode mResultCode = null;
		try {
			// 请求服务器数据
			JSONObject jsonObject = new JSONObject();
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/Ttbpay/getTTB", data));
			if (str != null) {
				jsonObject = new JSONObject(str);
			}
			mResultCode = new ResultCode();
			mResultCode.parseTTBTwoJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * 注册
	 *
	 * @param username
	 * @param paymoney
	 *            密码
	 */
	public ResultCode register(String username, String paymoney, String orderIdCP) {
		// Sends the two caller values under z and b, c fixed to 2, the app id under d, orderIdCP
		// under e, the session token under f, the app key under x and the stored device info under
		// h. regJson reads the reply into a ResultCode that is always returned.
		JSONObject jsonObject = new JSONObject();
		ResultCode mResultCode = new ResultCode();
		try {
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", "2");
			jsonObject.put("d", SdkConfig.appId);
			jsonObject.put("e", orderIdCP);
			jsonObject.put("f", SdkConfig.sessionToken);
			jsonObject.put("x", SdkConfig.appKey);
			jsonObject.put("h", SdkConfig.deviceMsg.deviceinfo);
			// DeviceIdentifierPolicy receives the payload and the manager's stored Context before
			// sending, so any field it adds travels in this same request.
			DeviceIdentifierPolicy.putAndroidIdIfEnabled(jsonObject, WancmsSDKManager.acontext);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/login/register", jsonObject.toString()));
			if (UConstants.isdebug) {
				Logger.msg("注册返回数据 = :" + str);
			}
			if (str != null) {
				JSONObject jObject = new JSONObject(str);
				mResultCode.regJson(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * 查询订单记录
	 */
	public ResultCode searchOrderByUsername(String orderIdCP, String username, String paymoney, int sdk_pay) {

		// Posts to the same path as ChargeRecord but with orderIdCP under z, username under c,
		// paymoney under b and sdk_pay under d, reading the reply with parseNoticeBoardJson.
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", orderIdCP);
			jsonObject.put("c", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("d", sdk_pay);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/pay/payRecords", jsonObject.toString()));
			if (str != null) {
				JSONObject jObject = new JSONObject(str);
				mResultCode.parseNoticeBoardJson(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * Sends an error message with the game id through the form transport and ignores the reply;
	 * the Void return always holds null.
	 */
	public Void senderror(String msg) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("msg", msg));
		list.add(new BasicNameValuePair("gid", SdkConfig.appId));
		InputStream is = doRequest2("http://sdk.example/sdkapicoupon/index/dolog", list);
		if (is != null) {
			try {
				// Closing the returned stream releases the connection even though the body is
				// never read.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/***
	 * 上传角色信息
	 * 
	 * @param c 规则: roleID(角色id)_addtime(角色创建时间)_rolename(角色名)
	 *            _levelmsg(角色等级)_thisservice(区服id|服务器名)
	 * @param e
	 * @param f
	 * @param x 扩展字段 例:根据金额区分订单类型 order_type:"YB"
	 * @param h 游戏自行定义的额外角色信息，由游戏自由定义
	 */

	public JSONObject setRoleDate(String c, String d, String e, String f, String x, JSONObject h) {
		// Uploads role data and returns the reply as a raw JSONObject, or null when the request,
		// unzip or parsing fails.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
			jsonObject.put("b", SdkConfig.appId);
			jsonObject.put("cpsname", SdkConfig.sessionToken);
			jsonObject.put("c", c);// 规则: roleID(角色id)_addtime(角色创建时间)_rolename(角色名)_levelmsg(角色等级)_thisservice(区服id|服务器名)
			jsonObject.put("d", d);// 游戏服务器名
			jsonObject.put("e", e);// 游戏角色名
			jsonObject.put("f", f);// 角色等级
			jsonObject.put("x", x);// 扩展字段 例:根据金额区分订单类型 order_type:"YB"
			// The device id comes from SdkUtils with the static ctx, so getInstance must have been
			// called with a non-null Context first.
			jsonObject.put("m", SdkUtils.getDeviceId(ctx.getApplicationContext()));// 设备唯一码
			jsonObject.put("xh", SdkConfig.wancmsUserInfo.subUsername);// 小号名字

			// h travels as its string form under one key, so the server receives the nested JSON
			// as text; a null or empty h leaves the key out.
			if (h != null && h.length() > 0) {
				jsonObject.put("h", h.toString());
			} // 游戏自行定义的额外角色信息，由游戏自由定义

			jsonObject.put("i", SdkConfig.appKey);// appid
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/user/setRole", jsonObject.toString()));
			if (str != null) {
				JSONObject jObject = new JSONObject(str);
				return jObject;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the username, game id, sub-account and stored device type; returns null unless the
	 * reply parses, then a ResultCode filled by parseCodeDataMsgJson.
	 */
	public ResultCode simulatorSwitch(String username) {
		ResultCode mResultCode = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("gid", SdkConfig.appId);
			jsonObject.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
			jsonObject.put("deviceType", SdkConfig.deviceMsg.device);
			String str =
					unzip(doRequest("http://sdk.example/sdkapicoupon/home/simulatorSwitchtwo", jsonObject.toString()));
			if (str != null) {
				JSONObject jObject = new JSONObject(str);
				mResultCode = new ResultCode();
				mResultCode.parseCodeDataMsgJson(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

	/**
	 * Caller-built payload; the decoded reply is logged in debug mode and read by
	 * parseVisitorBindingJson into a ResultCode that is always returned.
	 */
	public ResultCode visitorLoginBinding(String data) {
		InputStream is = doRequest("http://sdk.example/sdkapicoupon/visitors/bdvisitors", data);
		ResultCode mResultCode = new ResultCode();
		try {
			String str = unzip(is);
			if (UConstants.isdebug) {
				Logger.msg("游客登陆手机绑定返回数据：" + str);
			}
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				mResultCode.parseVisitorBindingJson(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultCode;
	}

	/**
	 * Same order payload as WxH5Pay, including the doubled order-id key described on qrCodePay;
	 * posted to its own path.
	 */
	public ResultCode zeroPay(String username, double paymoney, String orderIdCP, String sdk_ordernum,
							  String xiaohao, String m, Double shengyu_Amount,
							  Double zq_Amount, String extra, String accountId, String smallAccount, String gameid,
							  String appid, String cpsId, String identity, String cpOderId,
							  String imei, String cid, double flbAmount, boolean goOnPay, String appkey) {
		ResultCode mResultCode = new ResultCode();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("z", username);
			jsonObject.put("b", paymoney);
			jsonObject.put("c", orderIdCP);
			jsonObject.put("d", xiaohao);
			jsonObject.put("e", m);
			jsonObject.put("f", extra);
			jsonObject.put("xx", shengyu_Amount);
			jsonObject.put("p", zq_Amount);
			jsonObject.put("tr", sdk_ordernum);
			jsonObject.put("x", accountId);
			jsonObject.put("y", identity);
			jsonObject.put("h", smallAccount);
			jsonObject.put("j", gameid);
			jsonObject.put("k", appid);
			jsonObject.put("l", cpsId);
			jsonObject.put("n", imei);
			jsonObject.put("cpOderId", cpOderId);
			jsonObject.put("cpOrderId", cpOderId);
			jsonObject.put("cid", cid);
			jsonObject.put("flb", flbAmount);
			jsonObject.put("is_by", goOnPay);
			jsonObject.put("s", appkey);
			String str = unzip(doRequest("http://sdk.example/sdkapicoupon/ZeroPay/payNew", jsonObject.toString()));
			if (str != null) {
				JSONObject object = new JSONObject(str);
				mResultCode.parseZBCJson(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultCode;
	}

}
