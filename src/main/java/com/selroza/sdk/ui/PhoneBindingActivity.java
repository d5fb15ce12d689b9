/*
 * Collects a phone number, SMS code and password for a visitor account and binds the phone to that
 * account through background requests. onCreate inflates the layout, seeds a fresh WancmsUserInfo
 * with the username from SdkConfig.wancmsUserInfo, and initView wires the inputs and buttons to
 * onClick. onClick validates the fields, then starts GetIdentifyCodeTask, which starts a resend
 * countdown on success, or VisitorBindingTask, which shows a progress dialog, submits the filled
 * user info and closes the activity. The static acontext is shared by the handlers and is cleared
 * in onDestroy only while it still points at this instance.
 */
package com.selroza.sdk.ui;

import aiqu.util.ApiClient;
import aiqu.util.SmsCountDownTimer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import aiqu.config.SdkConfig;
import com.selroza.sdk.domain.OnLoginListener;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_cancel;
	private Button btn_game_in;
	private Button btn_get_identifycode;
	private EditText et_username;
	private EditText et_pwd;
	private EditText et_yzm;
	private ImageView iv_pwdisshow;
	/**
	 * Created in onCreate with only the username set; onClick fills phone, password and
	 * identifycode before a task runs, because each task builds its JSON from these fields.
	 */
	private WancmsUserInfo userInfo;
	/**
	 * Starts false to match the hidden password field; each click on the eye icon flips it.
	 */
	private boolean is_pwdshow = false;
	/**
	 * Static, and set to the current instance in onCreate and initView, and cleared in onDestroy;
	 * the click handlers use it for toasts and resource lookups.
	 */
	public  static Activity  acontext;
	private static OnLoginListener loginListener;


	/**
	 * Resolves every view by name through MResource at runtime, so it must run after
	 * setContentView, or findViewById finds nothing and the listener calls fail.
	 */
	public void initView(Activity acontext) {
		this.acontext = acontext;
		et_username = (EditText) findViewById(MResource.getIdByName(acontext, "id", "et_username"));
		et_pwd = (EditText) findViewById(MResource.getIdByName(acontext, "id", "et_pwd"));
		et_yzm = (EditText) findViewById(MResource.getIdByName(acontext, "id", "et_yzm"));
		iv_pwdisshow = (ImageView) findViewById(MResource.getIdByName(acontext, "id", "iv_pwdishow"));
		btn_game_in = (Button) findViewById(MResource.getIdByName(acontext, "id", "btn_game_in"));
		btn_get_identifycode = (Button) findViewById(MResource.getIdByName(acontext, "id", "btn_get_identifycode"));
		btn_cancel = (Button) findViewById(MResource.getIdByName(acontext, "id", "btn_cancel"));
		et_username.setOnClickListener(this);
		et_yzm.setOnClickListener(this);
		et_pwd.setOnClickListener(this);
		iv_pwdisshow.setOnClickListener(this);
		btn_game_in.setOnClickListener(this);
		btn_get_identifycode.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The branches below are separate ifs rather than else-ifs, so each click is tested
		// against every branch; at most one id matches.
		if (v.getId() == MResource.getIdByName(acontext, "id", "btn_game_in")){
			String phone = et_username.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			// 匹配中文字符
			Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
			String yzm = et_yzm.getText().toString().trim();
			// The first failing check shows its toast and stops. For example, with a phone of
			// "123" and an empty code, the code prompt is shown and the phone length is never
			// checked.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(acontext,"请输入手机号",Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(yzm)) {
				Toast.makeText(acontext,"请输入验证码",Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(acontext, "请输入密码",Toast.LENGTH_SHORT).show();
			} else if (phone.length() < 6 || phone.length() > 12 || p.matcher(phone).find()){
				Toast.makeText(acontext,"11位手机号" ,Toast.LENGTH_SHORT).show();
			} else if (pwd.length() < 6 || pwd.length() > 12 || p.matcher(pwd).find()) {
				Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
			} else {
				userInfo.phone = phone;
				userInfo.password = pwd;
				userInfo.identifycode = yzm;
				// The dialog is dismissed in VisitorBindingTask.onPostExecute.
				showDialog("正在绑定手机号...");
				new VisitorBindingTask().execute();
			}

		}

		if (iv_pwdisshow != null && v.getId() == iv_pwdisshow.getId()) { //密码显示
			if (is_pwdshow == true) {
				is_pwdshow = false;
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_eye_close"));
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext, "drawable", "wancms_eye_open"));
				is_pwdshow = true;
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			Editable editable = et_pwd.getText();
			Selection.setSelection(editable, editable.length());
		}
		if (btn_get_identifycode != null && v.getId() == btn_get_identifycode.getId()) {
			String phone = et_username.getText().toString().trim();
			Pattern p = Pattern.compile("[\u4E00-\u9FA5]");

			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(acontext,"请输入手机号",Toast.LENGTH_SHORT).show();
			} else if (phone.length() != 11 || p.matcher(phone).find()) {
				Toast.makeText(acontext, "手机号只能由11位数字组成", Toast.LENGTH_SHORT).show();
			} else {
				userInfo.phone = phone;
				// This checks the trimmed text, matching the check above.
				if (et_username.getText() != null && et_username.getText().toString().trim().length() == 11) {
					new GetIdentifyCodeTask().execute();
				} else {
					Toast.makeText(acontext, "手机号码为空或者非11位数字号码", Toast.LENGTH_SHORT).show();
				}
			}}
		if (btn_cancel != null && v.getId() == btn_cancel.getId()) {
			finish();
		}
	}
	/**
	 * Same flow as GetIdentifyCodeTask, but the request goes through ApiClient.verifyCode and uses
	 * the static acontext instead of the outer instance.
	 */
	private class LibIdentifyCodeTask extends AsyncTask<Void,Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... voids) {
			JSONObject json = userInfo.buildIdentifyJson();
			return ApiClient.getInstance(acontext).verifyCode(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			// Code 1 means success; any other code shows the server's msg, or a fallback text when
			// msg is null.
			if (result.code == 1) {  //返回成功信息
				// 60000 ms in total with a 1000 ms interval gives 60 ticks on the code button.
				SmsCountDownTimer timer = new SmsCountDownTimer(acontext, btn_get_identifycode, 60000, 1000);
				timer.start();
				Toast.makeText(acontext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(acontext, result.msg==null?"参数错误":result.msg, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 游客登录 绑定手机号码
	 */
	private class LibVisitorBindingTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... voids) {
			return ApiClient.getInstance(acontext).bindVisitorPhone(userInfo.buildVisitorBindingJson(acontext).toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// An exception from dismissDialog is only printed, so the result toast and finish
			// still run.
			try {
				dismissDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (result.code == 1) {
				Toast.makeText(acontext, "手机绑定成功!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(acontext, result.msg==null?"参数错误":result.msg, Toast.LENGTH_SHORT).show();
			}
			// The activity closes whether binding succeeded or failed; the user only sees the
			// toast.
			finish();
		}
	}

	/**
	 * 游客登录 绑定手机号码
	 */
	private class VisitorBindingTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... voids) {

			// Uses the outer instance as context, so the request does not depend on the static
			// acontext.
			return GetDataImpl.getInstance(PhoneBindingActivity.this).visitorLoginBinding(userInfo.buildVisitorBindingJson(PhoneBindingActivity.this).toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			try {
				dismissDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (result.code == 1) {
				Toast.makeText(PhoneBindingActivity.this, "手机绑定成功!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PhoneBindingActivity.this, result.msg==null?"参数错误":result.msg, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
	/**
	 * 游客登录 手机获取 验证码
	 */
	private class GetIdentifyCodeTask extends AsyncTask<Void,Void,ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... voids) {
			JSONObject json = userInfo.buildIdentifyJson();
			return GetDataImpl.getInstance(PhoneBindingActivity.this).getIdentifyCode(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			if (result.code == 1) {  //返回成功信息
				// Same 60-tick countdown as LibIdentifyCodeTask, bound to the outer instance.
				SmsCountDownTimer timer = new SmsCountDownTimer(PhoneBindingActivity.this, btn_get_identifycode, 60000, 1000);
				timer.start();
				Toast.makeText(PhoneBindingActivity.this, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PhoneBindingActivity.this, result.msg==null?"参数错误":result.msg, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "wancms_phonebinding"));
		// Set before initView, which receives it and assigns it again.
		this.acontext = this;
		userInfo = new WancmsUserInfo();
		// Copies only the username from the global SdkConfig user info; the other fields are
		// filled later by onClick.
		userInfo.username = SdkConfig.wancmsUserInfo.username;
		this.initView(this.acontext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still refers to this instance, so a newer instance that has
		// already replaced it keeps its reference.
		if (acontext == this) {
			acontext = null;
		}
	}
}
