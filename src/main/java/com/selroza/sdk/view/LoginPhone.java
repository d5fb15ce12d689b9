/*
 * Builds a phone-number registration panel that inflates a layout, wires its buttons and runs two
 * background requests through GetDataImpl. The code button sends the phone number and app key,
 * then starts a countdown on that button when the server answers code 1. The submit button checks
 * the consent flag and both fields, then sends the phone, device data and code to mobileRegister.
 * On success the account may be cached in UserLoginInfoDao. It is then handed to
 * LoginPhoneListener, either at once or after the user confirms a RegisterDialog. Callers embed
 * the panel through getView.
 */
package com.selroza.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import aiqu.config.SdkConfig;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.floatwindow.FloatWebActivity;
import com.selroza.sdk.util.SdkUtils;
import aiqu.util.ScreenshotUtil;
import aiqu.util.SmsCountDownTimer;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginPhone {
	private View ContainerView;
	private EditText et_phone,et_yzm;
	private TextView sumbit;
	private Button btn_get_identifycode;
	private Activity activity;
	private LoginPhoneListener loginPhoneListener;
	/**
	 * Consent flag, false on every new panel and toggled by iv_agree; submit refuses to continue
	 * while it is false.
	 */
	private boolean isAgree = false;
	private ImageView iv_agree,ivClear;
	private TextView tv_privacy,tv_user_aggrement;
	/**
	 * Receives the account once registration finishes; mobile is the number the user typed, not a
	 * value returned by the server.
	 */
	public interface LoginPhoneListener {
		void loginSuccess(String username, String password, String mobile, boolean isRz);

	}


	@SuppressLint("NewApi")
	public LoginPhone(final Activity activity, LoginPhoneListener loginPhoneListener) {
		this.activity = activity;
		this.loginPhoneListener = loginPhoneListener;
		// Layout and view ids are resolved by name at runtime through MResource, so each name used
		// here must exist in the host app's resources.
		ContainerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_phone"), null);
		btn_get_identifycode = (Button) ContainerView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));//获取验证码
		et_yzm = (EditText) ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_yzm"));//验证码输入框
		et_phone = (EditText) ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_phone"));//手机号输入框
		sumbit = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));//确认注册
		sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order consent, code, phone, and only the first failing one
				// shows a toast; a field holding only spaces passes, because the test is an exact
				// compare with the empty string.
				if (!isAgree) {
					Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
					return ;
				}
				if (et_yzm.getText().toString().equals("")) {
					Toast toast=Toast.makeText(activity,"请输入手机的验证码",Toast.LENGTH_SHORT);toast.show();
					return;
				}

				if(et_phone.getText().toString().equals("")){
					Toast toast=Toast.makeText(activity,"请填写手机号",Toast.LENGTH_SHORT);toast.show();
					return;
				}

				register(et_phone.getText().toString(),et_yzm.getText().toString());
			}
		});

		//同意隐私协议
		iv_agree = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
		iv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips isAgree and swaps the drawable to match, so the image and the
				// flag change together.
				if (isAgree) {
					isAgree = false;
					iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_corner_square"));
				} else {
					isAgree = true;
					iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_crossout"));
				}
			}
		});


		//用户协议
		tv_user_aggrement = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
		tv_user_aggrement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the agreement page inside FloatWebActivity, passing the page title and
				// address as intent extras.
				Intent intent = new Intent(activity, FloatWebActivity.class);
				intent.putExtra("title", "用户协议");
				intent.putExtra("url", "https://docs.sdk-vendor.example/xieyi/sdk/yhxy.html");
				activity.startActivity(intent);
			}
		});
		//隐私政策链接
		tv_privacy = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_privacy"));
		tv_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FloatWebActivity.class);
				intent.putExtra("title", "隐私政策");
				intent.putExtra("url", "https://docs.sdk-vendor.example/xieyi/sdk/ysxy.html");
				activity.startActivity(intent);
			}
		});

		btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty phone field stops here with a toast; any other text, with no format
				// check, is sent as the phone number.
				if (et_phone.getText().toString().equals("")) {
					Toast toast=Toast.makeText(activity,"请输入手机号",Toast.LENGTH_SHORT);toast.show();
					return;
				}else {
					getYzm(et_phone.getText().toString());
				}

			}
		});
		ivClear = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_clear"));
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone.setText("");
				ivClear.setVisibility(View.GONE);
			}
		});
		// Shows the clear icon only while the phone field has text; tapping ivClear empties the
		// field and also hides the icon directly.
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);

				}
			}
		});
	}
	/**
	 * Requests an SMS code on a worker thread and reports the outcome on the UI thread. The body
	 * uses short keys: the phone under b, the app key under z and the fixed value "4" under the
	 * type key c.
	 */
	private void getYzm(final String phone) {
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... arg0) {
                /*
                   参数1.手机号
                   参数2.appid
                   参数3.类型
                */
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject = new JSONObject();
					jsonObject.put("b", phone);//手机号
					jsonObject.put("z", SdkConfig.appKey);//appid
					jsonObject.put("c", "4");//类型
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(activity).getIdentifyCode(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// Code 1 is success. The timer gets btn_get_identifycode with 60000 ms in total
				// and a 1000 ms step, which is sixty one-second ticks.
				if(result.code == 1){
					//开始倒计时
					SmsCountDownTimer mSmsCountDownTimer = new SmsCountDownTimer(activity, btn_get_identifycode , 60000, 1000);
					mSmsCountDownTimer.start();
					Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();

				}
				else{
					// A failure with no message falls back to a generic parameter-error text.
					String messString=result.msg==null?"参数错误":result.msg;
					Toast.makeText(activity, messString, Toast.LENGTH_SHORT).show();
				}

			}

		}.execute();
	}

	/**
	 * Sends the phone registration with the SMS code. The phone goes under key z here but under b
	 * in getYzm, so each endpoint has its own key layout; sessionToken is sent under the key the
	 * comment labels as channel.
	 */
	private void register(final String phone, final String identifycode) {
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... arg0) {
                 /*
                   参数1.手机号
                   参数2.设备
                   参数3.游戏ID
                   参数4.设备ID
                   参数5.渠道号
                   参数6.APPID
                   参数7.设备信息
                   参数8.验证码
                   参数9.是否模拟器
                */
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject = new JSONObject();
					jsonObject.put("z", phone);//手机号
					jsonObject.put("c", SdkConfig.deviceMsg.device);//设备
					jsonObject.put("d", SdkConfig.appId);//游戏ID
					jsonObject.put("e", SdkUtils.getDeviceId(activity));//设备id
					jsonObject.put("f", SdkConfig.sessionToken);//渠道号
					jsonObject.put("x", SdkConfig.appKey);//appid
					jsonObject.put("h", SdkConfig.deviceMsg.deviceinfo);//设备信息
					jsonObject.put("i", identifycode);//验证码
					jsonObject.put("isSimulator", SdkConfig.deviceMsg.isSimulator);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(activity).mobileRegister(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if (result != null) {
					Log.i("ll", "LoginPhone ==== onPostExecute result.code=" + result.code);
					// Code 1 is success. Any other code shows a toast, with -7 mapped to an
					// already-registered message and the rest using the server message.
					if (result.code == 1) {

						// An empty password selects the direct path: the token, if present,
						// becomes the password and the listener is called with no dialog. For
						// example, an empty password with token t1 yields loginSuccess(username,
						// t1, phone, isRz).
						if (TextUtils.isEmpty(result.password)){
							if (!TextUtils.isEmpty(result.token)) {
								result.password = result.token;
							}
							// Removes any stored entry for this username first, so the saves below
							// write a fresh record.
							if (UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(result.username)){
								UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(result.username);

							}
							String channelName=SdkUtils.getChannel(activity);
							Log.e("ll","111 LoginPhone 渠道号 channelName="+channelName);
							String packageName=SdkUtils.getPackageName2(activity);
							Log.w("ll","111 LoginPhone 包名 packageName="+packageName);
							// Saves when a channel name exists and again when the package name
							// equals the listed one; the two tests are independent.
							if (!TextUtils.isEmpty(channelName)){
								UserLoginInfoDao.getInstance(activity).saveUserLoginInfo( result.username, result.password);
							}
							if ("com.selroza.demo".equals(packageName)){//白名单包名
								UserLoginInfoDao.getInstance(activity).saveUserLoginInfo( result.username, result.password);
							}

							loginPhoneListener.loginSuccess(result.username, result.password ,phone, result.isRz);
						}else {
							// With a server password present, the registration is reported to the
							// ad conversion helper only for that channel type. The cache is then
							// refreshed the same way as in the branch above.
							if (SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
								ConvertReportHelper.onEventRegister("phone_register", true);
							}
							if (UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(result.username)){
								UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(result.username);
							}
							String channelName=SdkUtils.getChannel(activity);
							Log.e("ll","LoginPhone 11 渠道号 channelName="+channelName);
							String packageName=SdkUtils.getPackageName2(activity);
							Log.w("ll","LoginPhone 11 包名 packageName="+packageName);
							if (!TextUtils.isEmpty(channelName)){
								UserLoginInfoDao.getInstance(activity).saveUserLoginInfo( result.username, result.password);
							}
							if ("com.selroza.demo".equals(packageName)){//白名单包名
								UserLoginInfoDao.getInstance(activity).saveUserLoginInfo( result.username, result.password);
							}

						Log.d("ll","LoginPhone 11 onPostExecute phone="+phone+
								" ,result.username="+result.username);
						// The dialog shows the typed phone number, not result.username, along with
						// the password; login waits for the user to confirm.
						RegisterDialog registerDialog = new RegisterDialog(activity, "手机号注册成功", phone, result.password);
						registerDialog.setClicklistener(new RegisterDialog.ClickListenerInterface() {
							@Override
							public void doConfirm(View v) {
								// On API 29 and above, the confirmed dialog view is captured and
								// saved as an image before login continues.
								if (Build.VERSION.SDK_INT>=29){
									Bitmap bmp = ScreenshotUtil.captureView(v);
									ScreenshotUtil.saveBitmap(activity,bmp);
								}
								loginPhoneListener.loginSuccess(result.username, result.password, phone, result.isRz);
							}
						});
						registerDialog.show();
						}
					}
					else{
						String messString = "";
						if(result.code == -7 ){
							messString = "此手机号已经注册过!";
						}else{
							messString = result.msg;
						}
						Toast.makeText(activity, messString, Toast.LENGTH_SHORT).show();
					}
				} else {
					String messString = "";
					// Reached only when result is null, so the ternary always yields the
					// server-error fallback text.
					messString = result != null ? result.msg : "服务器内部错误，请您联系客服";
					Toast.makeText(activity, messString, Toast.LENGTH_SHORT).show();
				}

			}

		}.execute();
	}
	/**
	 * Below API 23 permissions are granted at install, so this returns true; later versions ask
	 * the activity at runtime.
	 */
	protected boolean checkPermission(final String permission) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns the inflated root. It was inflated with a null parent, so the caller must attach it
	 * to its own hierarchy.
	 */
	public View getView() {
		return ContainerView;
	}

}
