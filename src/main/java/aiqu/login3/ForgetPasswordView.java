/*
 * Builds the password-reset screen. The constructor inflates a layout, adds a back-title bar whose
 * back button reaches this object's onClick, and wires the inputs and buttons in bindViews. A
 * well-formed phone number triggers requestCode, which starts a countdown on the send button and
 * asks the server for an SMS code on a background thread. Submit checks that both password fields
 * are filled and equal, disables itself, and then submitReset posts the phone, code and both
 * passwords while the shared login dialog shows its loading bar. A successful reset and the back
 * button both hand rootView to the listener given through setListener.
 */
package aiqu.login3;

import aiqu.util.ApiClient;
import aiqu.util.SmsCountDownTimer;

import aiqu.config.SdkConfig;
import aiqu.login.LoginDialog;
import aiqu.util.ClipboardHelper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordView implements OnClickListener {

	private Button sendCodeButton;
	private EditText phoneInput, codeInput, newPasswordInput, confirmPasswordInput;
	private TextView serviceView;
	private ImageView clearPhoneIcon, clearNewPasswordIcon, clearConfirmIcon;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Inflated root of the screen; callers attach it and get it back through the listener
	 * callbacks.
	 */
	public LinearLayout rootView;
	private TextView submitView;
	/**
	 * May stay null; every callback site checks it before use.
	 */
	private ForgetPasswordListener listener;

	/**
	 * onDone is called both after a successful reset and when the back button is pressed.
	 */
	public interface ForgetPasswordListener {
		void onDone(View rootView);
	}

	/**
	 * Package-private; outside the package the screen is built through create.
	 */
	ForgetPasswordView(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout_* attributes take effect only once a
		// caller adds it to a container.
		rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_login_forget"), null);
		// Passing this as the click listener is what routes the title bar's "back" view to onClick
		// below.
		SdkUtils.initBackTitle(context, rootView, "忘记密码", this);
		bindViews();
	}

	public static ForgetPasswordView create(Context context) {
		return new ForgetPasswordView(context);
	}

	private void requestCode() {
		// 60 * 1000 ms total with 1000 ms ticks gives 60 ticks on sendCodeButton. The timer starts
		// before the request, so the countdown runs whether or not the server succeeds.
		SmsCountDownTimer countDownTimer = new SmsCountDownTimer(context, sendCodeButton, 60 * 1000, 1000);
		countDownTimer.start();
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject jsonObject = new JSONObject();
				// If a put throws, the stack trace is printed and the partly filled object is
				// still sent.
				try {
					jsonObject.put("b", phoneInput.getText().toString());
					jsonObject.put("z", SdkConfig.appKey);
					jsonObject.put("c", "5");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs off the UI thread and reads phoneInput's text from there.
				return ApiClient.getInstance(context).verifyCode(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(ResultCode resultCode) {
				super.onPostExecute(resultCode);
				Toast toast;
				// Only code 1 counts as success. Any other code shows the server's msg, or a
				// fallback text when msg is null.
				if (resultCode.code == 1) {
					toast = Toast.makeText(context, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, resultCode.msg == null ? "获取失败" : resultCode.msg, Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		}.execute();
	}

	public static boolean isValidPhone(String phone) {
		// Matches the whole string: an optional +86, then 1, a digit 3–9 and nine more digits.
		// "13812345678" and "+8613812345678" pass, while "12812345678" fails on its second digit.
		String regex = "^(\\+86)?1[3-9]\\d{9}$";
		return Pattern.matches(regex, phone);
	}

	private void bindViews() {

		serviceView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_kf"));
		sendCodeButton = (Button) rootView.findViewById(MResource.getIdByName(context, "id", "btn_get_identifycode"));
		codeInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "yzm_et"));
		phoneInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "phone_et"));
		newPasswordInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "new_password"));
		confirmPasswordInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "new_password2"));
		submitView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "sumbit"));
		clearPhoneIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_clear1"));
		clearNewPasswordIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_clear3"));
		clearConfirmIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_clear4"));

		// The checks run in order: new password empty, confirmation empty, then mismatch. The
		// first failure toasts and returns. The code field is not checked here.
		submitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newPasswordInput.getText().toString().equals("")) {
					Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (confirmPasswordInput.getText().toString().equals("")) {
					Toast.makeText(context, "请再次输入新密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
					Toast.makeText(context, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				// Blocks repeated submits; submitReset's onPostExecute makes the view clickable
				// again, including when the result is null.
				submitView.setClickable(false);
				submitReset();
			}
		});

		// Validating first means the countdown and request start only for a number that passes
		// isValidPhone.
		sendCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isValidPhone(phoneInput.getText().toString())) {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				requestCode();
			}
		});

		// If the helper app is missing, a download tip is shown instead, which casts context and
		// so needs an Activity. Otherwise non-empty role data is copied to the clipboard before
		// the app's launch activity is started with "kefu".
		serviceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SdkUtils.isAppInstalled(context, "com.box.aiqu5536")) {
					SdkUtils.showDownloadTip((Activity) context);
					return;
				}
				if (SdkConfig.roleData != null && !TextUtils.isEmpty(SdkConfig.roleData.toString())) {
					ClipboardHelper.copyToClipboard(context, SdkConfig.roleData.toString());
					Toast.makeText(context, "角色信息已复制", Toast.LENGTH_LONG).show();
				}
				SdkUtils.startGameWithSkip(context, "com.box.aiqu5536", "com.zhekou.sy.LaunchActivity",
					"kefu");
			}
		});

		// Clearing the field also makes the watcher below hide the icon; hiding it here keeps the
		// same result.
		clearPhoneIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneInput.setText("");
				clearPhoneIcon.setVisibility(View.GONE);
			}
		});

		clearNewPasswordIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newPasswordInput.setText("");
				clearNewPasswordIcon.setVisibility(View.GONE);
			}
		});

		clearConfirmIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPasswordInput.setText("");
				clearConfirmIcon.setVisibility(View.GONE);
			}
		});

		// Each watcher keeps its clear icon visible only while its field holds text. The same
		// pattern repeats for the new and confirmation password fields.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearPhoneIcon.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
			}
		});

		newPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearNewPasswordIcon.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
			}
		});

		confirmPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearConfirmIcon.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * Called only from the submit handler after the password checks pass, with submitView already
	 * disabled.
	 */
	private void submitReset() {
		// The loading bar belongs to the LoginDialog singleton and is hidden again as the first
		// step of onPostExecute.
		LoginDialog.getInstance(context).showLoadingBar();
		new AsyncTask<Void, Void, HttpResult<Object>>() {
			@Override
			protected HttpResult<Object> doInBackground(Void... voids) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("phone", phoneInput.getText().toString());
					jsonObject.put("yzm", codeInput.getText().toString());
					jsonObject.put("password", newPasswordInput.getText().toString());
					jsonObject.put("repassword", confirmPasswordInput.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ApiClient.getInstance(context).forgetPassword(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(HttpResult<Object> result) {
				super.onPostExecute(result);
				LoginDialog.getInstance(context).hideLoadingBar();
				submitView.setClickable(true);
				// A null result ends here silently, after the loading bar and button have already
				// been restored.
				if (result == null) {
					return;
				}
				// The result code is compared as the string "1", unlike requestCode, which
				// compares an int.
				if (result.getCode().equals("1")) {
					Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.onDone(rootView);
					}
				} else {
					String msg = "修改失败";
					if (result.getMsg() != null) {
						msg = result.getMsg();
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View view) {
		// Only the view whose id resolves to "back" acts; the id is looked up again on each click.
		if (view.getId() == MResource.getIdByName(context, "id", "back")) {
			if (listener != null) {
				listener.onDone(rootView);
			}
		}
	}

	/**
	 * Returns this so a caller can chain it after create.
	 */
	public ForgetPasswordView setListener(ForgetPasswordListener listener) {
		this.listener = listener;
		return this;
	}
}
