/*
 * Builds a quick account-registration panel where the user types or generates a username and
 * password and registers them through GetDataImpl. The generate link fetches a username from the
 * server and fills in a random six-digit password. The submit button checks consent and both
 * fields, then runs RegisterAsyTask. On success that task refreshes the local login cache and
 * shows a RegisterDialog whose confirm action passes the credentials to LoginActivity's listener.
 * An eye icon toggles whether the password is visible.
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
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.floatwindow.FloatWebActivity;
import com.selroza.sdk.ui.LoginActivity;
import com.selroza.sdk.util.SdkUtils;
import aiqu.util.ScreenshotUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import java.security.SecureRandom;

@SuppressLint("NewApi")
public class LoginQuickRegister {
	private View ContainerView;
	private EditText et_username, et_password;
	private TextView sumbit;
	private Activity activity;
	private LoginActivity.LoginLinener loginLinener;
	private ImageView iv_pwdishow;
	/**
	 * Starts true, so the first eye tap switches the field to hidden; the field's starting input
	 * type comes from the layout.
	 */
	private boolean is_pwdshow = true;
	private boolean isAgree = false;
	private ImageView iv_agree;
	private TextView tv_privacy,tv_user_aggrement,tv_generate;
	private LinearLayout ll_register;

	@SuppressLint("NewApi")
	public LoginQuickRegister(final Activity activity, LoginActivity.LoginLinener loginLinener) {
		this.activity = activity;
		this.loginLinener = loginLinener;
		ContainerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_quick_register"), null);
		iv_pwdishow = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
		// et_password is assigned only further down, which works because clicks can arrive only
		// after the constructor has returned.
		iv_pwdishow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_pwdshow) {
					is_pwdshow = false;
					iv_pwdishow.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_eye_close"));
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					iv_pwdishow.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_eye_open"));
					is_pwdshow = true;
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				// After the input type changes, the cursor is put at the end of the text so typing
				// continues after the existing characters.
				Editable etable = et_password.getText();
				Selection.setSelection(etable, etable.length());
			}
		});
		et_password = (EditText) ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
		et_username = (EditText) ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
		sumbit = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
		sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order consent, password, username, and the first failure stops
				// with a toast.
				if (!isAgree) {
					Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
					return ;
				}
				if (et_password.getText().toString().equals("")) {
					Toast toast = Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				if (et_username.getText().toString().equals("")) {
					Toast toast = Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				// A new task object is created on each click because an AsyncTask instance can be
				// executed only once.
				new RegisterAsyTask().execute();
			}
		});

		iv_agree = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
		iv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				Intent intent = new Intent(activity, FloatWebActivity.class);
				intent.putExtra("title", "用户隐私协议");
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
		//获取用户名
		tv_generate = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_generate"));
		tv_generate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUsername();
			}
		});

		ll_register = (LinearLayout) ContainerView.findViewById(MResource.getIdByName(activity, "id", "ll_register"));
	}

	protected boolean checkPermission(final String permission) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	//快速注册
	private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {
		/**
		 * Username, password and device id go to register as separate arguments, unlike the JSON
		 * body used by the phone flow.
		 */
		@Override
		protected ResultCode doInBackground(Void... arg0) {
           /*
              参数1.用户名
              参数2.密码
              参数3.设备ID
           */
			return GetDataImpl.getInstance(activity).register(et_username.getText().toString(),
					et_password.getText().toString(),//密码
					SdkUtils.getDeviceId(activity));//设备id
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			if (result != null) {
				// On code 1 the registration is reported for the matching channel type and any
				// cached entry with this username is deleted. The pair is saved again when a
				// channel name exists or the package is the listed one.
				if (result.code == 1) {

					if (SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
						ConvertReportHelper.onEventRegister("quick_register", true);
					}
					if (UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(result.username)){
						UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(result.username);

					}
					String channelName=SdkUtils.getChannel(activity);
					Log.e("ll","LoginQuickRegister 渠道号 channelName="+channelName);
					String packageName=SdkUtils.getPackageName2(activity);
					Log.w("ll","LoginQuickRegister 包名 packageName="+packageName);
					if (!TextUtils.isEmpty(channelName)){
						UserLoginInfoDao.getInstance(activity).saveUserLoginInfo( result.username, result.password);
					}
					if ("com.selroza.demo".equals(packageName)){//白名单包名
						UserLoginInfoDao.getInstance(activity).saveUserLoginInfo( result.username, result.password);
					}

					// The dialog shows the username and password; login runs only when the user
					// confirms it, through SumbitLogin.
					RegisterDialog registerDialog = new RegisterDialog(activity, "注册账号成功", result.username, result.password);
					registerDialog.setClicklistener(new RegisterDialog.ClickListenerInterface() {
						@Override
						public void doConfirm(View v) {
							// On API 29 and above, the dialog view is captured and saved as an
							// image before the login call.
							if (Build.VERSION.SDK_INT>=29){
								Bitmap bmp = ScreenshotUtil.captureView(v);
								ScreenshotUtil.saveBitmap(activity,bmp);
							}
							loginLinener.SumbitLogin(result.username, result.password);
						}
					});
					registerDialog.show();
				} else {
					// Any non-success code shows the server message, or a parameter-error text
					// when that message is null.
					String messString = result.msg == null ? "参数错误" : result.msg;
					Toast.makeText(activity, messString, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached only with a null result, so the server-error fallback text is shown.
				String messString = result != null ? result.msg : "服务器内部错误，请您联系客服";
				Toast.makeText(activity, messString, Toast.LENGTH_SHORT).show();
			}

		}

	}
	/**
	 * Fetches a server-issued username on a worker thread. On code 1 both fields are filled; any
	 * other code or a null result leaves the fields unchanged and shows nothing.
	 */
	public void getUsername(){
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... arg0) {
				return GetDataImpl.getInstance(activity).UserOneKeyRegister();
			}
			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if (result != null) {
					if(result.code == 1){
						// 六位随机初始密码
						int password = new SecureRandom().nextInt(900000)+100000;
						setUsername(result.username,password+"");
					}
				}
			}

		}.execute();
	}

	public View getView() {
		return ContainerView;
	}
	/**
	 * Overwrites both fields, so any text the user typed is replaced by the generated pair.
	 */
	public void setUsername(String username,String password){
		this.et_username.setText(username);
		this.et_password.setText(password);
	}
}
