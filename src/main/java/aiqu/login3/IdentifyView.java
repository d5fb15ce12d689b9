/*
 * Builds the real-name verification screen. The constructor inflates its layout through the
 * Activity's inflater, adds a back-title bar routed to this object's onClick, and bindViews wires
 * the service link and the confirm button. submit rejects an empty name or ID number, shows the
 * shared loading bar and sends the logged-in username, name, ID number and app id on a background
 * thread. The reply updates the shared user info in SdkConfig and, on success, calls onVerified;
 * the back button calls onBack. SdkConfig.wancmsUserInfo must be set before submit runs.
 */
package aiqu.login3;

import aiqu.util.ApiClient;

import aiqu.config.SdkConfig;
import aiqu.login.LoginDialog;
import aiqu.util.ClipboardHelper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyView implements OnClickListener {


	private TextView serviceView;
	private EditText nameInput, idInput;
	private Button confirmButton;
	private Context context;
	public View rootView;

	/**
	 * Nullable; both callbacks check it first.
	 */
	private IdentifyListener listener;

	public IdentifyView setListener(IdentifyListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * onVerified fires only on a successful check; onBack fires only from the title bar's back
	 * view.
	 */
	public interface IdentifyListener {
		void onVerified(View rootView, boolean isRz);

		void onBack(View rootView);
	}

	/**
	 * The cast means context must be an Activity.
	 */
	IdentifyView(Context context) {
		this.context = context;
		rootView = ((Activity) context).getLayoutInflater().inflate(
			MResource.getIdByName(context, "layout", "view_login_indentify"), null);
		SdkUtils.initBackTitle(context, rootView, "实名认证", this);
		bindViews();
	}

	public static IdentifyView create(Context context) {
		return new IdentifyView(context);
	}

	/**
	 * The empty-field checks run in order, name first, and each stops with a long toast before any
	 * request is made.
	 */
	private void submit() {
		if (nameInput.getText().toString().equals("")) {
			Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_LONG).show();
			return;
		}

		if (idInput.getText().toString().equals("")) {
			Toast.makeText(context, "请填写身份证号", Toast.LENGTH_LONG).show();
			return;
		}
		LoginDialog.getInstance(context).showLoadingBar();
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject jsonObject = new JSONObject();
				try {
					// The username comes from the shared logged-in user info, not from this
					// screen.
					jsonObject.put("i", SdkConfig.wancmsUserInfo.username);
					jsonObject.put("r", nameInput.getText().toString());
					jsonObject.put("id", idInput.getText().toString());
					jsonObject.put("g", SdkConfig.appId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return ApiClient.getInstance(context).checkId(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(ResultCode resultCode) {
				super.onPostExecute(resultCode);
				LoginDialog.getInstance(context).hideLoadingBar();
				// Code 1 marks the shared user as verified and stores the returned age. The
				// listener receives the server's isRz value.
				if (resultCode.code == 1) {
					SdkConfig.wancmsUserInfo.isRz = true;
					SdkConfig.wancmsUserInfo.age = resultCode.age;
					if (listener != null) {
						listener.onVerified(rootView, resultCode.isRz);
					}
				} else {
					// Any other code clears the verified flag, sets age to -1 as the unverified
					// value, and toasts the server's msg.
					SdkConfig.wancmsUserInfo.isRz = false;
					SdkConfig.wancmsUserInfo.age = -1;
					Toast.makeText(context, resultCode.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void bindViews() {
		serviceView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_kf"));
		// Same behaviour as the service link on the password-reset screen: a download tip if the
		// helper app is missing, otherwise role data is copied and that app is launched.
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

		nameInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "et_username"));
		idInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "et_identify"));
		confirmButton = (Button) rootView.findViewById(MResource.getIdByName(context, "id", "btn_in"));
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the view whose id resolves to "back" triggers onBack.
		if (view.getId() == MResource.getIdByName(context, "id", "back")) {
			if (listener != null) {
				listener.onBack(rootView);
			}
		}
	}
}
