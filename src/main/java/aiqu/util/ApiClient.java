/*
 * Sends requests to a game SDK back end and turns the replies into result objects. Most request
 * methods build a JSON object, largely from the static SdkConfig fields (user name, sub-account,
 * app id and key, session token, device info), and post it with postPayload. The reply goes
 * through gunzipToString before org.json, Gson or a ResultCode parser reads it. postPayload runs
 * the body through PayloadCodec.encode, gzips it, and uses HttpURLConnection on Android 9 and
 * later or an Apache HttpClient below that; gunzipToString undoes the gzip and applies
 * PayloadCodec.decode. A few home-screen calls instead post URL-encoded forms through postForm and
 * read plain text with readStreamToString. Each request method blocks its thread, and JSON
 * failures are caught and turned into null or an empty default object, depending on the method.
 */
package aiqu.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.ActivityResult;
import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.domain.CodeDataMsgResult;
import com.selroza.sdk.domain.ControllPayResult;
import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.domain.DeductionInfo;
import com.selroza.sdk.domain.GameSettingResult;
import com.selroza.sdk.domain.GetAmountResult;
import com.selroza.sdk.domain.GiftReceiveResult;
import com.selroza.sdk.domain.GiftResult;
import com.selroza.sdk.domain.GroupInfoResult;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.MessageDataResult;
import com.selroza.sdk.domain.MyDeductionResult;
import com.selroza.sdk.domain.MyGiftBean;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.SpeedSettingResult;
import com.selroza.sdk.domain.TokenGetUserInfoResult;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.NetworkImpl;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.UConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import aiqu.config.SdkConfig;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
	/**
	 * The shared instance. getInstance replaces it only while it or the static context is still
	 * null.
	 */
	private static ApiClient apiClient;
	/**
	 * Static, so the instance and the static helpers share it. setRole reads it for the device id,
	 * and postPayload hands it to NetworkImpl below Android 9. Only the constructor writes it.
	 */
	private static Context context;

	private ApiClient(Context context) {
		ApiClient.context = context;
	}

	/**
	 * Once an instance exists with a non-null context, later calls return that instance and ignore
	 * their argument, so a different Context passed later is never stored. If the first call
	 * passes null, context stays null and every call builds a fresh instance until one passes a
	 * non-null Context.
	 */
	public static ApiClient getInstance(Context content) {
		if (apiClient == null || context == null) {
			apiClient = new ApiClient(content);
		}
		return apiClient;
	}

	/**
	 * 将InputStream读成String字符串
	 * 
	 * @param in
	 * @return String
	 */
	public static String readStreamToString(InputStream in) {
		// Reads the whole stream into memory in 4096-byte chunks. It neither gunzips nor calls
		// PayloadCodec, which is why it is paired with the plain-text replies of postForm rather
		// than with postPayload.
		if (in != null) {
			StringBuffer out = new StringBuffer();
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int n = -1;
			String str = "";
			try {
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				// Decodes with the platform default charset, which is UTF-8 on Android.
				str = new String(bytes.toByteArray());
				out.append(str);
				// The stream is closed here only when reading succeeds; the IOException path
				// returns without closing it.
				in.close();
				// 如果是数组格式，加上key等于
				if (out.length() > 0 && out.charAt(0) == '[') {
					return "{\"jarray\":" + out.toString() + "}";
				} else {
					return out.toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A read failure also gives "", so callers cannot tell an empty body from a failed
				// read. A null stream gives "" too, never null.
				return "";
			}
		}
		return "";
	}

	/**
	 * Copies the whole input through a GZIP compressor in 1024-byte chunks. finish writes the gzip
	 * trailer, and close also closes out, so out cannot be written to afterwards.
	 */
	public static void gzipStream(InputStream in, OutputStream out)
			throws IOException {
		// Compress data using GZIP
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf, 0, buf.length)) != -1) {
			gzip.write(buf, 0, len);
		}
		gzip.finish();
		gzip.close();
	}

	/**
	 * In-memory form of gzipStream, used for request bodies on the pre-Android-9 path of
	 * postPayload. gzipStream has already written the trailer before toByteArray runs, so the
	 * returned array is a complete gzip member. Any exception gives null.
	 */
	public static byte[] gzipBytes(byte[] data) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			gzipStream(bais, baos);
			byte[] output = baos.toByteArray();
			baos.flush();
			baos.close();
			bais.close();
			return output;
		} catch (Exception e) {
			Logger.msg("数据压缩异常!");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reverses the request encoding of postPayload: un-gzips the reply, decodes the bytes with the
	 * default charset and runs the text through PayloadCodec.decode. Returns null for a null
	 * stream or on any IOException, including a body that is not gzip data, because the
	 * GZIPInputStream constructor throws on a bad header. The request methods treat null as "no
	 * reply".
	 */
	public static String gunzipToString(InputStream in) {
		GZIPInputStream gzip = null;
		try {
			if (in == null) {
				Logger.msg("没有输入流========");
				return null;
			}
			gzip = new GZIPInputStream(
					new BufferedInputStream(in));
			// Logged before any data is read, so it only means the gzip header was accepted.
			Logger.msg("文件解压成功");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count;
			byte data[] = new byte[1024];
			// Stops when read returns 0 or -1.
			while ((count = gzip.read(data)) > 0) {
				baos.write(data, 0, count);
			}
			// Closing the GZIPInputStream also closes the underlying in.
			gzip.close();
			baos.close();
			String uncompressed = new String(baos.toByteArray());
			// In debug builds decode runs twice, once for the log line and once for the return
			// value.
			if(UConstants.isdebug){
                Logger.msg("service back data:" + PayloadCodec.decode(uncompressed));
            }
			return PayloadCodec.decode(uncompressed);
		} catch (IOException e) {
			Logger.msg("解压文件异常:" + e.getMessage());
			e.printStackTrace();
			try {
				// Closes the gzip wrapper if it was built, which also closes in; otherwise closes
				// in directly. Errors while closing are ignored because null is returned either
				// way.
				if (gzip != null) {
					gzip.close();
				} else {
					in.close();
				}
			} catch (IOException ignored) {
			}
		}
		return null;
	}

	/**
	 * 发送表单请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public InputStream postForm(String url, List<NameValuePair> params) {
		// Form transport used by getHomeData, getNotices, getNews and getGroupInfo. Posts params
		// as a UTF-8 URL-encoded form and returns the raw response body without gunzip or
		// decoding. The caller owns the returned stream and must read and close it. Returns null
		// when no client is available or both attempts fail.
		HttpClient httpClient = HttpClientFactory.getClient();
		if (httpClient == null) {
			return null;
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("content-type",
				"application/x-www-form-urlencoded");
		Logger.msg("request url:::" + url);
		// Logged whatever UConstants.isdebug says, unlike the debug-only logging in postPayload.
		Logger.msg("request data:::" + params.toString());
		HttpEntity entity;
		try {
			// Every Java runtime must support UTF-8, so the catch below is not expected to run; if
			// it did, the post would go out with no body.
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 请求尝试次数
		byte attempt = 0;
		// At most two attempts. A non-200 status or an I/O error counts as a failure and is
		// followed by a 3-second sleep, and the loop ends after the second. The sleep also runs
		// after the last failure, so a fully failed call takes about six seconds plus request time
		// before returning null. Callers therefore need to run this off the UI thread.
		while (attempt < 2) {
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity;
				// Only exactly 200 succeeds; any other status, including other 2xx codes, counts
				// as a failed attempt.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					httpEntity = httpResponse.getEntity();
					return httpEntity.getContent();
				}
			} catch (ClientProtocolException e) {
				Logger.msg("网络连接异常");
				e.printStackTrace();
			} catch (IOException e) {
				Logger.msg("网络连接异常");
				e.printStackTrace();
			}
			attempt++;
			try {
				// sleep is static and pauses the calling thread. An interrupt only cuts this pause
				// short, and the loop then goes on to the next attempt.
				Thread.currentThread().sleep(3000);
			} catch (InterruptedException e) {
				Logger.msg("网络连接异常");
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 *
	 * @param rolename 角色名
	 * @param roleid 角色id
	 * @param serverid 服务器id
	 * @param servername 服务器名
	 * @param levelname 角色等级名
	 * @param jobj 扩展字段
     * @return
     */
	public JSONObject setRole(String rolename, String roleid, String serverid, String servername, String levelname, JSONObject jobj) {

		// Reports the player's role to the server under short keys. Returns the reply as a raw
		// JSONObject, or null when there is no reply or the reply is not a JSON object.
		try {
			JSONObject json = new JSONObject();
			// With org.json, put with a null value removes the key instead of storing null, so a
			// missing user name, token or sub-account means the field is absent from the request.
			// This holds for every request builder in this class.
			json.put("z", (SdkConfig.wancmsUserInfo.username));// username
			json.put("b", (SdkConfig.appId));// gid(游戏id)
			json.put("cpsname", (SdkConfig.sessionToken));// cpsname
			json.put("c", rolename);// 角色名
			json.put("d", roleid);// 角色id
			json.put("e", serverid);// 服务器id
			json.put("f", servername);// 服务器名
			json.put("x", levelname);//等级名
			// Needs the static context set through getInstance. With a null context this line
			// throws a NullPointerException, which is not caught here.
			json.put("m", SdkUtils.getDeviceId(context.getApplicationContext()));//设备id
			json.put("xh", SdkConfig.wancmsUserInfo.subUsername);//当前登录小号
            // The extension object is sent only when it has at least one entry, and as a JSON
            // string rather than a nested object.
            if(jobj !=null && jobj.length()>0)
                json.put("h", jobj.toString());
            json.put("i", SdkConfig.appKey);
			// The body is encoded and gzipped by postPayload; the reply is un-gzipped and decoded
			// by gunzipToString before parsing.
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/user/setRole", json.toString()));
			if (str != null) {
				return new JSONObject(str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取我的优惠券
	 * 
	 * @param pagecode
	 *            第几页
	 * **/
	public MyDeductionResult getMyDeductions(String pagecode) {
		// Starts from an empty result, so callers get a non-null object even when the request
		// fails or the reply cannot be parsed.
		MyDeductionResult myDeductionResult = new MyDeductionResult();
		try {
			JSONObject json = new JSONObject();
			json.put("appid", (SdkConfig.appKey));// appid
			json.put("cpsname", (SdkConfig.sessionToken));// cpsname
			json.put("username", (SdkConfig.wancmsUserInfo.username));// username(用户名)
			json.put("gameid", (SdkConfig.appId));// gid(游戏id)
			json.put("xiaohao", (SdkConfig.wancmsUserInfo.subUsername));// 小号
			json.put("pagecode", pagecode);//
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/coupon/mycoupons", json.toString()));
			if (str != null) {
				// Parsing with org.json first means a reply that is not a JSON object fails with a
				// JSONException, caught below, before Gson sees it. Gson then maps the
				// re-serialized text onto the result class.
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				myDeductionResult = json2.fromJson(jobj.toString(),
						MyDeductionResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myDeductionResult;
	}

	/**
	 * 一键注册
	 **/
	public ResultCode oneKeyRegister() {
		// Returns an empty ResultCode when there is no reply; otherwise oneregJson fills it.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();
			// The app key is the only field sent.
			json.put("z", SdkConfig.appKey);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/login/oneRegister", json.toString()));
			if (str != null) {
				resultCode.oneregJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 领取优惠券
	 **/
	public ResultCode receiveCoupon(String username, String cid, String imei) {
		// Starts as null, so a missing or non-object reply gives null, unlike the methods that
		// start from new ResultCode().
		ResultCode resultCode = null;
		try {
			JSONObject json = new JSONObject();
			// The user name and device id come from the caller; the session token and sub-account
			// come from SdkConfig.
			json.put("username", username);
			json.put("cid", cid);
			json.put("cpsname", SdkConfig.sessionToken);
			json.put("imei", imei);
			json.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Coupon/getcoupon", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode = new ResultCode();
				resultCode.parseCodeDataMsgJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/***
	 * 领取所有的礼包码
	 * 
	 * @return
	 */
	public HttpResult<Object> getAllCodes() {
		// Null when there is no reply or it is not a JSON object.
		HttpResult<Object> result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("username", (SdkConfig.wancmsUserInfo.username));// username
			json.put("gid", (SdkConfig.appId)); // gid(游戏id)
			json.put("xiaohao", (SdkConfig.wancmsUserInfo.subUsername));
			String responseStr = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/card/getAllCode", json.toString()));
			if (responseStr != null) {
				JSONObject jobj = new JSONObject(responseStr);
				Gson json2 = new Gson();
				// The anonymous TypeToken subclass keeps the generic argument, which a plain
				// HttpResult.class would lose to erasure.
				result = json2.fromJson(jobj.toString(), new TypeToken<HttpResult<Object>>(){}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 礼包
	 * 
	 * @param type
	 *            类型
	 * @param pagecode
	 *            第几页
	 * 
	 * @return
	 */
	public GiftResult getGiftList(String xiaohao, int type, String pagecode) {
		// Returns the empty default on failure. The sub-account here comes from the caller, not
		// from SdkConfig.
		GiftResult giftResult = new GiftResult();
		try {
			JSONObject json = new JSONObject();
			json.put("gid", (SdkConfig.appId)); // gid(游戏id)
			json.put("xiaohao", xiaohao);
			// type is put as an int, so it goes out as a JSON number, not a string.
			json.put("type", type);// 类型
			json.put("pagecode", pagecode);
			json.put("username", (SdkConfig.wancmsUserInfo.username));
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Card/giftlists", json.toString()));
			// Logged at every build level, and before the null check, so a failed request logs
			// "null".
			Logger.msg("str:  " + str);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				giftResult = json2.fromJson(jobj.toString(), GiftResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return giftResult;
	}

	/**
	 * 获取我的礼包
	 * 
	 * @param xiaohao
	 *            游戏小号
	 * **/
	public HttpResult<List<MyGiftBean>> getMyGifts(String xiaohao) {
		// Starts from an empty HttpResult, so failures return a non-null object with nothing
		// filled in.
		HttpResult<List<MyGiftBean>> result = new HttpResult<List<MyGiftBean>>();
		try {
			JSONObject json = new JSONObject();
			json.put("gid", (SdkConfig.appId)); // gid(游戏id)
			json.put("xiaohao", xiaohao);
			json.put("username", (SdkConfig.wancmsUserInfo.username));
			String responseStr = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Card/myGiftlists", json.toString()));
			Logger.msg("str:  " + responseStr);
			if (responseStr != null) {
				JSONObject jobj = new JSONObject(responseStr);
				Gson json2 = new Gson();
				// The list element type in the TypeToken makes Gson build MyGiftBean objects. With
				// a raw List, Gson would produce generic maps instead.
				result = json2.fromJson(jobj.toString(), new TypeToken<HttpResult<List<MyGiftBean>>>() {}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 领取礼包码
	 * 
	 * @param cid
	 *            礼包id
	 * @param xiaohao
	 *            游戏小号
	 ***/
	public GiftReceiveResult getGiftCode(String cid, String xiaohao) {
		// Returns the empty default when there is no reply or it cannot be parsed.
		GiftReceiveResult receiveResult = new GiftReceiveResult();
		try {
			JSONObject json = new JSONObject();
			json.put("cid", cid);
			json.put("username", SdkConfig.wancmsUserInfo.username);
			json.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
			String responseStr = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/card/getCode", json.toString()));
			if (responseStr != null) {
				JSONObject jobj = new JSONObject(responseStr);
				Gson json2 = new Gson();
				receiveResult = json2.fromJson(jobj.toString(),
						GiftReceiveResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		receiveResult.getA();
		return receiveResult;
	}

	/**
	 * 注册 RegisterResult
	 **/
	public ResultCode registerAccount(String username, String password,
			String inviteCode) {
		// Always returns a ResultCode; regJson fills it only when a reply arrives and parses as an
		// object.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();
			json.put("z", username);// username(用户名)
			json.put("b", password);// password(密码)
			json.put("c", "2");// 注册类型
			json.put("d", (SdkConfig.appId));// gid(游戏id)
			json.put("e", inviteCode);// inviter(邀请码)
			json.put("f", SdkConfig.sessionToken);//
			json.put("x", SdkConfig.appKey);// appkey
			// Reads SdkConfig.deviceMsg, which must already be set or this line throws outside the
			// JSONException catch.
			json.put("h", SdkConfig.deviceMsg.deviceinfo);// 机型
			// The Android id is read through the static context held by WancmsSDKManager, not the
			// context stored in this class.
			json.put("AndroidId",
					DeviceUtils.getAndroidId(WancmsSDKManager.acontext));// AndroidId
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/login/register", json.toString()));
			// Logged only in debug builds, before the null check, so a failed request logs "null".
			if(UConstants.isdebug)
                Logger.msg("注册返回数据 = :" + str);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.regJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 登陆 描述：
	 * 
	 * @param loginString
	 *            请求数据
	 **/
	public ResultCode login(String loginString) {
		// The caller passes the already-serialized request body. This method only posts it and
		// hands the parsed reply to parseLoginJson. Because the ResultCode is created regardless,
		// a network failure still returns an empty object, never null.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/login/dologin", loginString);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseLoginJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/********
	 * 小号登陆
	 * **/
	public ResultCode loginSubAccount(String params) {
		// Same pattern as login, but the reply goes to parseTrumpetJson, which addSubAccount also
		// uses.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/login/xiaohao", params);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			// Logged at every build level, before the null check.
			Logger.msg("小号返回数据：" + str);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseTrumpetJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 验证码
	 * 
	 **/
	public ResultCode verifyCode(String phoneString) {
		// Posts a caller-built body. The reply is parsed with regJson, the same parser
		// registerAccount uses.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/login/yzm", phoneString);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.regJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 解除绑定
	 **/
	public CodeDataMsgResult bindAccount(String bindString, String yzm) {
		// Returns null on every failure path: no reply, a reply that is not an object, or a
		// JSONException, which is dropped without logging. The caller's bindString is sent under
		// uid.
		try {
			JSONObject json = new JSONObject();
			json.put("uid", bindString);
			json.put("yzm", yzm);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/user/jieBinding", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				CodeDataMsgResult codeDataMsgResult = json2.fromJson(jobj.toString(), CodeDataMsgResult.class);
				return codeDataMsgResult;
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * 绑定手机
	 * 
	 * @param phone
	 *            手机号
	 * @param yzm
	 *            验证码
	 * 
	 **/
	public ABCResult bindPhone(String phone, String yzm) {
		// Same shape as bindAccount: null for no reply or for a JSONException, which is swallowed
		// silently. The user name comes from SdkConfig.
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("yzm", yzm);
			json.put("username", SdkConfig.wancmsUserInfo.username);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Sdkhome/phoneBinding", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				ABCResult abcResult = json2.fromJson(jobj.toString(),
						ABCResult.class);
				return abcResult;
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * 添加小号
	 * 
	 * @param xiaohaoString
	 *            required
	 **/
	public ResultCode addSubAccount(String xiaohaoString) {
		// Posts a caller-built body and parses the reply with parseTrumpetJson, like
		// loginSubAccount. The result is never null.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/login/addxiaohao", xiaohaoString);
		ResultCode resultCode = new ResultCode();

		try {
			String str = gunzipToString(in);
			Logger.msg("添加小号返回数据："+str);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseTrumpetJson(jobj);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 手机注册，有短信验证码 描述：
	 * 
	 * @param registerString
	 *            请求数据
	 **/
	public ResultCode phoneRegister(String registerString) {
		// Parses with parseLoginJson, so callers can treat a phone registration reply like a login
		// reply.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/login/phoneRegister", registerString);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseLoginJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 忘记密码
	 **/
	public HttpResult<Object> forgetPassword(String params) {
		// Starts from an empty HttpResult, which stays empty when there is no reply or it cannot
		// be parsed.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/user/forgetPassword", params);
		HttpResult<Object> result = new HttpResult<Object>();
		try {
			String str = gunzipToString(in);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				result = json2.fromJson(jobj.toString(), new TypeToken<HttpResult<Object>>() {}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取版本信息
	 * @return
     */
	public ResultCode getVersionCode(String registerString){
		// The body comes from the caller unchanged; the reply goes to parseCodeDataMsgJson.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/Servicesdk/versionCode", registerString);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
                resultCode.parseCodeDataMsgJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 身份校验
	 * @return
	 */
	public ResultCode checkId(String cid){
		// Despite the parameter name, cid is posted as the whole request body. The reply goes to
		// parseIdCheckJson.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/Login/idcheck", cid);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseIdCheckJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 游客登陆手机绑定
	 **/
	public ResultCode bindVisitorPhone(String params) {
		// Posts a caller-built body; the reply goes to parseVisitorBindingJson, and the raw text
		// is logged only in debug builds.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/visitors/bdvisitors", params);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			if (UConstants.isdebug) {
				Logger.msg("游客登陆手机绑定返回数据：" + str);
			}
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseVisitorBindingJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 获取公告板消息
	 **/
	public ResultCode getNoticeBoard(String params) {
		// The reply goes to parseNoticeBoardJson. An empty ResultCode is returned when nothing
		// arrives.
		InputStream in = postPayload("http://sdk.gamebox.example/sdkapicoupon/Sdkmsg/getmsg", params);
		ResultCode resultCode = new ResultCode();
		try {
			String str = gunzipToString(in);
			if (UConstants.isdebug) {
				Logger.msg("登陆返回数据：" + str);
			}
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseNoticeBoardJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 模拟器开关
	 **/
	public ResultCode getSimulatorSwitch(String username) {
		// Null when there is no reply or it is not a JSON object, otherwise parsed with
		// parseCodeDataMsgJson.
		ResultCode resultCode = null;
		try {
			JSONObject json = new JSONObject();
			json.put("username", username);
			json.put("gid", SdkConfig.appId);
			json.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
			// Reads SdkConfig.deviceMsg, which must be set before this call.
			json.put("deviceType", SdkConfig.deviceMsg.device);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/home/simulatorSwitchtwo", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode = new ResultCode();
				resultCode.parseCodeDataMsgJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 获取首页数据
	 *
	 */
	public MainfragmentResult getHomeData() {
		// Uses the form transport: fields go as URL-encoded pairs, and the reply is read as plain
		// text with no gunzip or PayloadCodec step.
		MainfragmentResult fragmentResult = new MainfragmentResult();
		try {
			JSONObject json = new JSONObject();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
			nvps.add(new BasicNameValuePair("gid", SdkConfig.appId));
			nvps.add(new BasicNameValuePair("cpsname", SdkConfig.sessionToken));
			nvps.add(new BasicNameValuePair("xiaohao", SdkConfig.wancmsUserInfo.subUsername));
			InputStream in = postForm("http://sdk.gamebox.example/sdkapicoupon/home/index",nvps);
            // readStreamToString never returns null. A failed request yields "", which new
            // JSONObject rejects with a JSONException, so the empty default is returned.
            String str = readStreamToString(in);
			if (str != null) {
                // Logged at every build level.
                Logger.msg("首页数据 返回数据：" + str);
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				fragmentResult = json2.fromJson(jobj.toString(),
						MainfragmentResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fragmentResult;
	}

	/**
	 * 获取公告信息
	 * @return
     */
	public HttpResult<MessageDataResult> getNotices(String pagecode) {
        // Returns null when the reply is empty or cannot be parsed; the early return and the final
        // return yield the same value on success.
        HttpResult<MessageDataResult> dataResult = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
        // The app key, not the game id, is sent under appid.
        params.add(new BasicNameValuePair("appid", SdkConfig.appKey));
        params.add(new BasicNameValuePair("pagecode", pagecode));
        InputStream in = postForm("http://sdk.gamebox.example/sdkapicoupon/news/noticelists", params);
        String str = readStreamToString(in);
        Logger.msg(str);
        // The empty-string test matters because readStreamToString returns "" on any failure.
        if (str!=null && !str.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Gson json2 = new Gson();
                dataResult = json2.fromJson(jsonObject.toString(),
                        new TypeToken<HttpResult<MessageDataResult>>() {}.getType());
                return dataResult;
            } catch (JSONException e) {
            }


        }
		return dataResult;
	}

    /**
     * 获取活动资讯内容
     * @return
     */
    public ActivityResult getNews(String pagecode) {
        // Form-based like getNotices, and null on an empty or unparseable reply.
        ActivityResult dataResult = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // num is always the string "10".
        params.add(new BasicNameValuePair("num", String.valueOf(10)));
        params.add(new BasicNameValuePair("gid", SdkConfig.appId));
        params.add(new BasicNameValuePair("pagecode", pagecode));
        InputStream in = postForm("http://sdk.gamebox.example/sdkapicoupon/news/lists", params);
        String str = readStreamToString(in);
        // readStreamToString never returns null, so this log call always gets a string.
        Log.e("gmh",str);
        if (str!=null && !str.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Gson json2 = new Gson();
                dataResult = json2.fromJson(jsonObject.toString(),
                        ActivityResult.class);
                return dataResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return dataResult;
    }

	/***
	 * 游戏加速设置
	 * 
	 * @return
	 */
	public SpeedSettingResult getSpeedSetting() {
		// Catches Exception rather than only JSONException, so Gson mapping errors and runtime
		// exceptions here also fall back to the empty default.
		SpeedSettingResult settingResult = new SpeedSettingResult();
		try {
			JSONObject json = new JSONObject();
			json.put("gameid", (SdkConfig.appId)); // gid(游戏id)
			json.put("cpsname", (SdkConfig.sessionToken)); // cpsname
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Servicesdk/speedsetting", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				settingResult = json2.fromJson(jobj.toString(),
						SpeedSettingResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return settingResult;
	}

	/***
	 * 工具中心设置
	 * 
	 * @return
	 */
	public GameSettingResult getGameSetting() {
		// Catches Exception as well, so any failure while building, sending or parsing leaves the
		// empty GameSettingResult.
		GameSettingResult gameSettingResult = new GameSettingResult();
		try {
			JSONObject json = new JSONObject();
			json.put("gameid", (SdkConfig.appId)); // gid(游戏id)
			json.put("cpsname", (SdkConfig.sessionToken)); // cpsname
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Servicesdk/sdksetting", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				gameSettingResult = json2.fromJson(jobj.toString(),
						GameSettingResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gameSettingResult;
	}

    /**
     * 提交修改昵称
     * @param nickname
     * @param xiaohu
     * @return
     */
    public ABCResult editNickname(String nickname,
                                String xiaohu) {
        // Returns null when there is no reply or it is not an object; JSONExceptions are dropped
        // without logging.
        try {
            JSONObject json = new JSONObject();
            json.put("username", SdkConfig.wancmsUserInfo.username);
            json.put("gid", SdkConfig.appId);
            json.put("appid", SdkConfig.appKey);
            // The caller's xiaohu value is sent under the xiaohao key.
            json.put("xiaohao", xiaohu);
            json.put("nickname", nickname);
            String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/sdkhome/editxiaohao", json.toString()));
            if (str != null) {
                JSONObject jobj = new JSONObject(str);
                Gson json2 = new Gson();
                ABCResult abcResult = json2.fromJson(jobj.toString(), ABCResult.class);
                return abcResult;
            }
        } catch (JSONException e) {
        }
        return null;

    }

	/**
	 * 用户修改密码
	 *
	 * @param oldPassWord
	 * @param newWord
	 * @return
	 **/
	public ABCResult changePassword(String oldPassWord, String newWord) {
		// Both passwords go in the JSON body, which postPayload encodes and gzips like any other
		// request. Returns null on failure.
		JSONObject json = new JSONObject();
		try {
			json.put("oldPass", oldPassWord); // 旧密码
			json.put("newPass", newWord); // 新密码
			json.put("username", SdkConfig.wancmsUserInfo.username);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Sdkhome/changePwd", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				ABCResult abcResult = json2.fromJson(jobj.toString(),
						ABCResult.class);
				return abcResult;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据token(登录成功返回的）获取用户名和小号
	 **/
	public TokenGetUserInfoResult getUserInfoByToken(String token) {
		// Hands the decoded text straight to Gson, without the org.json check used elsewhere, so
		// the catch only covers building the request. A reply Gson cannot parse raises its
		// unchecked JsonSyntaxException to the caller.
		try {
			JSONObject json = new JSONObject();
			json.put("gameid", SdkConfig.appId);
			json.put("token", token);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/home/tokenGetInfo", json.toString()));
			if (str != null) {
				Gson json2 = new Gson();
				return json2.fromJson(str, TokenGetUserInfoResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取支付方式
	 *
	 * @return
	 */
	public List<ChannelMessage> getPayChannels(String appkey) {
		// Builds the list of payment channels from the data array of the reply, keeping only those
		// the current user can use. Returns null when there is no reply, the reply lacks data, or
		// any element is not an object.
		ChannelMessage channelMessage;
		try {
			JSONObject json = new JSONObject();
			json.put("z", appkey);
			json.put("zz", SdkConfig.wancmsUserInfo.username);
			json.put("b", SdkConfig.appId);
			json.put("bb", SdkConfig.sessionToken);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Pay/getPayWay", json.toString()));
			if (str != null) {
				JSONObject jsonObject = new JSONObject(str);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<ChannelMessage> messages = new ArrayList<ChannelMessage>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// isNull is true for both a missing key and a JSON null, so such fields become
					// 0 or "" instead of throwing.
					channelMessage = new ChannelMessage(
							obj.isNull("z") ? 0 : obj.getInt("z"), obj
							.isNull("b") ? "" : obj.getString("b"),
							obj.isNull("c") ? "" : obj.getString("c"),
							obj.isNull("d") ? "" : obj.getString("d"));
					WancmsUserInfo uInfo = SdkConfig.wancmsUserInfo;
					// Channel 1 is kept only when uInfo.ttb is non-zero, and channel 2 only when
					// uInfo.djq is non-zero; every other channel is always kept. Example: with ttb
					// 0 and djq 5, channels 1, 2, 3 become 2, 3. Reads SdkConfig.wancmsUserInfo,
					// which must be set.
					if (uInfo.ttb != 0 || channelMessage.channelId != 1) {
						if(uInfo.djq!=0 || channelMessage.channelId !=2){
							messages.add(channelMessage);
						}
					}
				}
				Logger.msg("WancmsSDKAppService:::获取到的支付类型不为null");
				// The list may be empty if every channel was filtered out; it is still non-null.
				return messages;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取余额
	 *
	 * @return
	 */
	public GetAmountResult getAmount() {
		// The empty default is returned when there is no reply or it cannot be parsed.
		GetAmountResult amountResult = new GetAmountResult();
		try {
			JSONObject json = new JSONObject();
			json.put("username", SdkConfig.wancmsUserInfo.username);
			json.put("gid", SdkConfig.appId);
			json.put("cpsname", SdkConfig.sessionToken);
			json.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/home/getamount", json.toString()));
			Logger.msg("小号返回数据：" + str);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				amountResult = json2.fromJson(jobj.toString(),
						GetAmountResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return amountResult;
	}

	/**
	 * 支付控制
	 *
	 * @return
	 */
	public ControllPayResult getPayControl() {
		// Null when there is no reply or it is not a JSON object.
		try {
			JSONObject json = new JSONObject();
			json.put("z", SdkConfig.wancmsUserInfo.username);
			json.put("b", SdkConfig.appId);
			json.put("c", SdkConfig.sessionToken);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/pay/controllPay", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				return json2.fromJson(jobj.toString(), ControllPayResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 游戏优惠券
	 *
	 * @return
	 */
	public DealResult getGameCoupon() {
		// Returns the empty DealResult when nothing usable comes back.
		DealResult switchResult = new DealResult();
		try {
			JSONObject json = new JSONObject();
			json.put("gid", SdkConfig.appId); // gid(游戏id)
			json.put("appid", SdkConfig.appKey); // appkey
			json.put("cpsname", SdkConfig.sessionToken); // cpsname
			json.put("username", SdkConfig.wancmsUserInfo.username); // username
			json.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Coupon/gameCoupon", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				Gson json2 = new Gson();
				switchResult = json2.fromJson(jobj.toString(),
						DealResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return switchResult;
	}

	/**
	 * 支付宝App充值
	 *
	 * @return
	 */
	public ResultCode payAlipayApp(String username, double fee, String gid, String orderNumber,
			String productName, String payType, Double discountMoney, Double discountId,
			String subject, String subAccount, String payServerId, String contact_phone,
			String discountType, String tid, String payLevel, String storeId, String extension,
			String cid, double flb, boolean isSelect, String s) {
		// Sends the same core order fields as payAlipayH5, chargeLdydjq, payDjq, payWxH5,
		// payScanCode, payZero and payPtb, each to its own endpoint. Each of those methods parses
		// the reply with parseZBCJson into a ResultCode that is never null, so callers must check
		// its contents rather than test for null.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();

			json.put("z", username);// 充值用户
			// fee is a primitive double. JSONObject rejects NaN or infinity with a JSONException,
			// so such a fee sends nothing and returns the empty ResultCode.
			json.put("b", fee);// 充值金额
			json.put("c", gid); // 游戏id
			json.put("d", productName); // 商品名称
			json.put("e", payType); // 支付方式
			json.put("f", subject); // 商品简介
			// discountMoney and discountId are boxed. A null value removes the key instead of
			// sending JSON null.
			json.put("xx", discountMoney); // 优惠券面额
			json.put("p", discountId); // 优惠券id
			json.put("tr", orderNumber); // 订单号
			json.put("x", subAccount);
			json.put("y", payLevel); // 角色等级
			json.put("h", payServerId); // 所在区服
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);// 通道id
			json.put("n", extension); // 扩展字段
			json.put("cpOrderId", storeId); // 商户的订单号
			json.put("cid", cid);
			// flb is a primitive here, so it is always present, even as 0.0.
			json.put("flb", flb);
			// The boolean goes out as JSON true or false under is_by.
			json.put("is_by", isSelect);
			json.put("s", s);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Alipayapp/apppay", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 支付宝H5充值
	 *
	 * @return
	 */
	public ResultCode payAlipayH5(String username, double fee, String gid, String orderNumber,
			String productName, String payType, Double discountMoney, Double discountId,
			String subject, String subAccount, String payServerId, String contact_phone,
			String discountType, String tid, String payLevel, String storeId, String extension,
			String cid, double flb, boolean isSelect, String s) {
		// Same body as payAlipayApp; only the endpoint differs. The never-null ResultCode is
		// filled by parseZBCJson.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();

			json.put("z", username);// 充值用户
			json.put("b", fee);// 充值金额
			json.put("c", gid); // 游戏id
			json.put("d", productName); // 商品名称
			json.put("e", payType); // 支付方式
			json.put("f", subject); // 商品简介
			json.put("xx", discountMoney); // 优惠券面额
			json.put("p", discountId); // 优惠券id
			json.put("tr", orderNumber); // 订单号
			json.put("x", subAccount);
			json.put("y", payLevel); // 角色等级
			json.put("h", payServerId); // 所在区服
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);// 通道id
			json.put("n", extension); // 扩展字段
			json.put("cpOrderId", storeId); // 商户的订单号
			json.put("cid", cid);
			json.put("flb", flb);
			json.put("is_by", isSelect);
			json.put("s", s);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/AlipayH5/h5payNew", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * Ldydjq充值
	 *
	 * @return
	 */
	public ResultCode chargeLdydjq(String username, double fee, String gid, String orderNumber,
			String productName, String payType, Double discountMoney, Double discountId,
			String subject, String subAccount, String payServerId, String contact_phone,
			String discountType, String tid, String payLevel, String storeId, String extension,
			String cid, double flb, boolean isSelect, String s) {
		// Same core fields as payAlipayApp, without the inline key comments; see that method for
		// what each key carries.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();
			json.put("z", username);
			json.put("b", fee);
			json.put("c", gid);
			json.put("d", productName);
			json.put("e", payType);
			json.put("f", subject);
			json.put("xx", discountMoney);
			json.put("p", discountId);
			json.put("tr", orderNumber);
			json.put("x", subAccount);
			json.put("y", payLevel);
			json.put("h", payServerId);
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);
			json.put("n", extension);
			json.put("cpOrderId", storeId);
			json.put("cid", cid);
			json.put("flb", flb);
			json.put("is_by", isSelect);
			json.put("s", s);
			InputStream inputStream = postPayload("http://sdk.gamebox.example/sdkapicoupon/Ldydjqpay/ldydjqpay", json.toString());
			// Logs the full request body at error level, whatever UConstants.isdebug says, unlike
			// the debug-only logging in postPayload.
			Log.e("ll", "chargeLDYDJQ json.toString()=" + json.toString());
			String str = gunzipToString(inputStream);
			if (str != null) {
				// Logged only when a reply arrived.
				Log.e("ll", "chargeLDYDJQ str=" + str);
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 定档券支付
	 *
	 * @return
	 */
	public ResultCode payDjq(String username, double product_price, String gid, String orderNumber,
			String productName, String payType, Double discountMoney, Double discountId,
			String subject, String subAccount, String payServerId, String contact_phone,
			String discountType, String tid, String payLevel, String storeId, String extension,
			String cid, Double flb, boolean is_by, String s) {
		// Same core fields as payAlipayApp, but flb is a boxed Double here, so a null flb drops
		// that key.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();
			json.put("z", username); // 充值用户
			json.put("b", product_price); // 充值金额
			json.put("c", gid); // 游戏id
			json.put("d", productName); // 商品名称
			json.put("e", payType); // 支付方式
			json.put("f", subject); // 商品简介
			json.put("xx", discountMoney); // 优惠券面额
			json.put("p", discountId); // 优惠券id
			json.put("tr", orderNumber); // 订单号
			json.put("x", subAccount);
			json.put("y", payLevel); // 角色等级
			json.put("h", payServerId); // 所在区服
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);// 通道id
			json.put("n", extension); // 扩展字段
			json.put("cpOrderId", storeId); // 商户的订单号
			json.put("cid", cid);
			json.put("flb", flb);
			json.put("is_by", is_by);
			json.put("s", s);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Djqpay/djqpayNew", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 微信H5支付
	 *
	 * @return
	 */
	public ResultCode payWxH5(String username, double product_price,
							  String gid, String orderNumber, String productName, String payType,
							  Double discountMoney, Double discountId, String subject, String subAccount,
							  String payServerId, String contact_phone, String discountType, String tid,
							  String payLevel, String storeId, String extension, String cid, Double flb,
							  boolean is_by, String s) {
		// Same body as payDjq, including the boxed flb, sent to a different endpoint.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();
			json.put("z", username); // 充值用户
			json.put("b", product_price); // 充值金额
			json.put("c", gid); // 游戏id
			json.put("d", productName); // 商品名称
			json.put("e", payType); // 支付方式
			json.put("f", subject); // 商品简介
			json.put("xx", discountMoney); // 优惠券面额
			json.put("p", discountId); // 优惠券id
			json.put("tr", orderNumber); // 订单号
			json.put("x", subAccount);
			json.put("y", payLevel); // 角色等级
			json.put("h", payServerId); // 所在区服
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);// 通道id
			json.put("n", extension); // 扩展字段
			json.put("cpOrderId", storeId); // 商户的订单号
			json.put("cid", cid);
			json.put("flb", flb);
			json.put("is_by", is_by);
			json.put("s", s);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Wxpayzq/h5pay", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 游戏福利币充值（支付宝）
	 *
	 * @return
	 */
	public ResultCode chargeAlipay(String username,
								   double product_price, String payWayId, String productName,
								   String gid2, String subject, String orderNumber,
								   String productNum) {
		// Uses a smaller, differently keyed body than the order methods above. The result is null
		// when there is no reply or it is not a JSON object.
		ResultCode resultCode = null;
		try {
			JSONObject json = new JSONObject();
			json.put("z", username);
			json.put("b", product_price); // 充值金额
			json.put("c", payWayId);
			// os is always "an".
			json.put("os", "an");
			json.put("h", orderNumber);
			json.put("x", gid2);
			json.put("j", subject);
			json.put("k", productName);
			json.put("l", productNum);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/ChargePtb/alipay", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode = new ResultCode();
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 游戏福利币充值（微信）
	 *
	 * @return
	 */
	public ResultCode chargeWxPay(String username,
								  double product_price, String payWayId, String productName,
								  String gid2, String subject, String orderNumber,
								  String productNum) {
		// Same body as chargeAlipay, sent to another endpoint, but the reply is parsed with
		// parseCodeDataMsgJson instead of parseZBCJson. Null when nothing usable arrives.
		ResultCode resultCode = null;
		try {
			JSONObject json = new JSONObject();
			json.put("z", username);
			json.put("b", product_price); // 充值金额
			json.put("c", payWayId);
			json.put("os", "an");
			json.put("h", orderNumber);
			json.put("x", gid2);
			json.put("j", subject);
			json.put("k", productName);
			json.put("l", productNum);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/ChargePtb/wxpayzq", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode = new ResultCode();
				resultCode.parseCodeDataMsgJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 微信支付宝二维码
	 *
	 * @return
	 */
	public ResultCode payScanCode(String username, double fee, String gid, String orderNumber,
			String productName, String payType, Double discountMoney, Double discountId,
			String subject, String subAccount, String payServerId, String contact_phone,
			String discountType, String tid, String payLevel, String storeId, String extension,
			String cid, double flb, boolean isSelect, String s) {
		// Same core order fields as payAlipayApp, with storeId also sent under a second key below.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();

			json.put("z", username);// 充值用户
			json.put("b", fee);// 充值金额
			json.put("c", gid); // 游戏id
			json.put("d", productName); // 商品名称
			json.put("e", payType); // 支付方式
			json.put("f", subject); // 商品简介
			json.put("xx", discountMoney); // 优惠券面额
			json.put("p", discountId); // 优惠券id
			json.put("tr", orderNumber); // 订单号
			json.put("x", subAccount);
			json.put("y", payLevel); // 角色等级
			json.put("h", payServerId); // 所在区服
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);// 通道id
			json.put("n", extension); // 扩展字段
			json.put("cpOderId", storeId); // 商户的订单号
			json.put("cpOrderId", storeId); // 商户的订单号
			json.put("cid", cid);
			json.put("flb", flb);
			json.put("is_by", isSelect);
			json.put("s", s);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/ScanCodePay/code", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 零钱支付
	 *
	 * @return
	 */
	public ResultCode payZero(String username, double fee, String gid, String orderNumber,
			String productName, String payType, Double discountMoney, Double discountId,
			String subject, String subAccount, String payServerId, String contact_phone,
			String discountType, String tid, String payLevel, String storeId, String extension,
			String cid, double flb, boolean isSelect, String s) {
		// Same body as payScanCode, sent to another endpoint; the ResultCode is never null.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();

			json.put("z", username);// 充值用户
			json.put("b", fee);// 充值金额
			json.put("c", gid); // 游戏id
			json.put("d", productName); // 商品名称
			json.put("e", payType); // 支付方式
			json.put("f", subject); // 商品简介
			json.put("xx", discountMoney); // 优惠券面额
			json.put("p", discountId); // 优惠券id
			json.put("tr", orderNumber); // 订单号
			json.put("x", subAccount);
			json.put("y", payLevel); // 角色等级
			json.put("h", payServerId); // 所在区服
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);// 通道id
			json.put("n", extension); // 扩展字段
			json.put("cpOderId", storeId); // 商户的订单号
			json.put("cpOrderId", storeId); // 商户的订单号
			json.put("cid", cid);
			json.put("flb", flb);
			json.put("is_by", isSelect);
			json.put("s", s);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/ZeroPay/payNew", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * ptb充值
	 *
	 * @return
	 */
	public ResultCode payPtb(String username, double fee, String gid, String orderNumber,
			String productName, String payType, Double discountMoney, Double discountId,
			String subject, String subAccount, String payServerId, String contact_phone,
			String discountType, String tid, String payLevel, String storeId, String extension,
			String cid, double flb, boolean isSelect, String s) {
		// Same core fields as payAlipayApp, sent to another endpoint.
		ResultCode resultCode = new ResultCode();
		try {
			JSONObject json = new JSONObject();

			json.put("z", username);// 充值用户
			json.put("b", fee);// 充值金额
			json.put("c", gid); // 游戏id
			json.put("d", productName); // 商品名称
			json.put("e", payType); // 支付方式
			json.put("f", subject); // 商品简介
			json.put("xx", discountMoney); // 优惠券面额
			json.put("p", discountId); // 优惠券id
			json.put("tr", orderNumber); // 订单号
			json.put("x", subAccount);
			json.put("y", payLevel); // 角色等级
			json.put("h", payServerId); // 所在区服
			json.put("j", contact_phone);
			json.put("k", discountType);
			json.put("l", tid);// 通道id
			json.put("n", extension); // 扩展字段
			json.put("cpOrderId", storeId); // 商户的订单号
			json.put("cid", cid);
			json.put("flb", flb);
			json.put("is_by", isSelect);
			json.put("s", s);
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/Ptbpay/ptbpayNew", json.toString()));
			// Logged at error level regardless of the debug flag, and before the null check.
			Log.e("gmh", "str = " + str);
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 获取游戏账号可用优惠卷情况
	 *
	 * @return
	 */
	public List<DeductionInfo> getGameCoupons(String str) {
		// Expects a caller-built request body. The parameter is then reused to hold the decoded
		// reply.
		List<DeductionInfo> list = null;
		try {
			str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/coupon/gameCouponLists", str));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				// The coupon array is read from key c. If it is missing, a JSONException is thrown
				// and null is returned.
				JSONArray jsonArray = jobj.getJSONArray("c");
				list = new ArrayList<DeductionInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Every listed field is required. One missing field throws a JSONException and
					// discards the whole list, so null is returned instead of a partial list.
					list.add(new DeductionInfo(jsonObject
							.getString("status"), jsonObject
							.getString("agent"), jsonObject
							.getString("coupon_name"), jsonObject
							.getString("cid"), jsonObject
							.getString("gid"), jsonObject
							.getString("start_time"), jsonObject
							.getLong("end_time"), jsonObject
							.getString("pay_money"), jsonObject
							.getDouble("coupon_money"), jsonObject
							.getString("gamename"), jsonObject
							.getString("av_time"), jsonObject
							.getString("av"), jsonObject
							.getString("edition"), jsonObject
							.getString("type"), jsonObject
							.getBoolean("is_djq"), jsonObject
							.getInt("is_split")));
				}
				// An empty c array gives an empty list, not null.
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/***
	 * 查询支付结果
	 * 
	 * @return
	 */

	public ResultCode getPaySuccess(String orderId) {
		// Only the order id is sent. The ResultCode is never null, even when nothing comes back.
		ResultCode resultCode2 = new ResultCode();
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderId);// 订单号
			String str = gunzipToString(postPayload("http://sdk.gamebox.example/sdkapicoupon/pay/getPaySuccess", json.toString()));
			if (str != null) {
				JSONObject jobj = new JSONObject(str);
				resultCode2.parseZBCJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode2;
	}

	/***
	 * 请求发送的数据
	 * 
	 * @param service
	 * @param reslut
	 * @return
	 */
	public InputStream postPayload(String service, String reslut) {
		// Central transport for every JSON request above. The body goes through
		// PayloadCodec.encode, is turned into bytes with the default charset, gzipped and posted.
		// The returned stream is the raw reply, which callers pass to gunzipToString and must
		// consume. Returns null on failure. Request logging happens only in debug builds.
		if(UConstants.isdebug){
			Logger.msg("request url:::" + service);
			Logger.msg("request data:::" + reslut);
		}
		// On API 28 and higher, one attempt is made with HttpURLConnection and there is no retry.
		// Below that, the Apache client from NetworkImpl is used with up to two attempts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(
						service).openConnection();
				connection.setDoOutput(true);// 设置可输出
				connection.setDoInput(true); // 设置可输入
				connection.setUseCaches(false); // 取消缓存
				connection.setRequestMethod("POST");// 设置请求方式
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-Type", "text/html");
				connection.setRequestProperty("Connection", "Keep-Alive");// 设置连接通道类型
				connection.setRequestProperty("Charset", "UTF-8");// 设置字符编码
				// Connects before asking for the output stream, so headers are fixed from this
				// point on.
				connection.connect();
				// The gzip stream wraps the request body. Closing it writes the gzip trailer,
				// which must be done before getResponseCode, or the server gets truncated gzip
				// data.
				GZIPOutputStream outputStream = new GZIPOutputStream(
						connection.getOutputStream()); // 获取outputStream，并初始化gzip
				outputStream.write(PayloadCodec.encode(reslut).getBytes());
				outputStream.flush();
				outputStream.close();
				// Any status other than 200 returns null straight away. On success the
				// connection's stream is handed to the caller.
				if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
					InputStream in = connection.getInputStream();
					return in;
				}

			} catch (IOException e) {
				e.printStackTrace();
				Logger.msg("返回啥：" + e.getLocalizedMessage());
			}
			// Reached after an IOException or a non-200 status.
			return null;

		} else {
			// Needs the static context stored by getInstance.
			HttpClient httpClient = NetworkImpl.getHttpClient(context);
			if (httpClient == null) {
				return null;
			}
			HttpPost httpPost = new HttpPost(service);
			httpPost.setHeader("content-type", "text/html");
			// A null body sends no entity at all. Otherwise the entity is the same
			// encode-then-gzip bytes as the other branch, built in memory with gzipBytes.
			if (reslut != null) {
				reslut = PayloadCodec.encode(reslut);
				httpPost.setEntity(new ByteArrayEntity(
						gzipBytes(reslut.getBytes())));
			}
			// 请求尝试次数
			byte attempt = 0;
			// Same retry rule as postForm: two attempts, a 3-second sleep after each failure,
			// about six seconds in the worst case before null.
			while (attempt < 2) {
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity;

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						httpEntity = httpResponse.getEntity();
						// Only status 200 returns the raw entity stream; the caller must read and
						// close it.
						return httpEntity.getContent();
					}
				} catch (ClientProtocolException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				} catch (IOException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
				attempt++;
				try {
					Thread.currentThread().sleep(3000);
				} catch (InterruptedException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	/**
	 * 获取群组信息
	 *
	 * @return
     */
	public GroupInfoResult getGroupInfo() {
        // Form transport like getHomeData; returns the empty default when the reply is empty or
        // cannot be parsed.
        GroupInfoResult groupInfoResult = new GroupInfoResult();
        try {
            JSONObject json = new JSONObject();
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("username", SdkConfig.wancmsUserInfo.username));
            nvps.add(new BasicNameValuePair("gid", SdkConfig.appId));
            // The session token is sent under cpsId here, where the other methods use cpsname.
            nvps.add(new BasicNameValuePair("cpsId", SdkConfig.sessionToken));
            InputStream in = postForm("http://sdk.gamebox.example/sdkapicoupon/home/groupinfo",nvps);
            String str = readStreamToString(in);
            // TextUtils.isEmpty skips parsing for the "" that readStreamToString returns on
            // failure, so an empty reply returns the default without a JSONException.
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObject = new JSONObject(str);
                Gson json2 = new Gson();
                groupInfoResult = json2.fromJson(jsonObject.toString(),
                        GroupInfoResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupInfoResult;
    }

}
