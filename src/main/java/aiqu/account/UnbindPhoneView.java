/*
 * Shows a phone-unbinding form for the user's bound number. One button requests an SMS code for
 * that number and the other submits the typed code, each on its own AsyncTask against ApiClient. A
 * successful submit removes the form from HomeView.instance and then calls the HamePageMessage
 * callback with true, which tells the caller to reset its phone state. The masked number is shown
 * when the view is built, so the userInfo passed in must already hold the phone.
 */
package aiqu.account;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.CodeDataMsgResult;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import aiqu.config.SdkConfig;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;
import aiqu.util.SmsCountDownTimer;

public class UnbindPhoneView implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;
    public LinearLayout view;

    private EditText codeInput;
    private Button getCodeButton;
    private TextView submitView;

    /**
     * Must not be null, because a successful submit calls it without a check.
     */
    private HamePageMessage callback;

    UnbindPhoneView(Context context, MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage message){
        this.context = context;
        this.callback = message;
        // userInfo is assigned before initViews runs, because initViews reads the phone for its
        // label.
        this.userInfo = userInfo;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_unbind"), null);
        SdkUtils.initBackTitle(context, view, "手机解绑", this);
        initViews();
    }

    public static UnbindPhoneView create(Context context, MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage message){
        return new UnbindPhoneView(context, userInfo, message);
    }

    /**
     * Unlike the code request, this shows the loading overlay. A null result only hides it and
     * shows nothing else.
     */
    private void submitCode(){
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, CodeDataMsgResult>(){

            @Override
            protected CodeDataMsgResult doInBackground(Void... voids) {
                // The request takes the uid from the shared SdkConfig user info, not from the
                // userInfo passed to this screen.
                return ApiClient.getInstance(context).bindAccount(SdkConfig.wancmsUserInfo.uid, codeInput.getText().toString());
            }

            @Override
            protected void onPostExecute(CodeDataMsgResult result) {
                HomePageWindow.getInstance(context).hideLoading();
                if(result == null )
                    return ;
                // On code 1 the overlay is removed before the callback fires. The server message
                // is shown as a toast in both outcomes.
                if(result.getCode() == 1){
                    HomeView.instance.removeOverlay(view);
                    callback.sendMessage(true);
                }
                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    private MainfragmentResult.CBean.UinfoBean userInfo;

    /**
     * Creates a new task on each tap, since an AsyncTask instance can run only once.
     */
    private void sendCode(){
        new SendCodeTask().execute();
    }

    /**
     * The phone label masks the number as SettingsView does, keeping the first three and last four
     * characters; for example, 13812345678 shows as 138****5678.
     */
    private void initViews() {
        codeInput = (EditText) view.findViewById(MResource.getIdByName(context, "id", "yzm_et"));
        getCodeButton = (Button)view.findViewById(MResource.getIdByName(context,"id", "btn_get_identifycode"));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        submitView = (TextView)view.findViewById(MResource.getIdByName(context, "id", "sumbit"));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(codeInput.getText().toString().equals("")){
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitCode();
            }
        });
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "phone"))).setText("您的手机号:"+userInfo.getPhone().substring(0, 3) + "****" + userInfo.getPhone().substring(userInfo.getPhone().length()-4, userInfo.getPhone().length()));
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == MResource.getIdByName(context, "id", "back")){
            HomeView.instance.removeOverlay(this.view);
        }
    }

    /**
     * Requests a code for userInfo's phone, sending the app key and a fixed c value of "7" in the
     * JSON body.
     */
    private class SendCodeTask extends AsyncTask<Void, Void, ResultCode>{
        @Override
        protected ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("b", userInfo.getPhone());
                jsonObject.put("z", SdkConfig.appKey);
                jsonObject.put("c", "7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient apiClient = ApiClient.getInstance(context);
            return apiClient.verifyCode(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode integerResult) {
            super.onPostExecute(integerResult);
            // On code 1, a 60000 ms countdown that ticks every 1000 ms starts on the get-code
            // button. On failure, a null msg falls back to a fixed message.
            if (integerResult.code == 1) {
                new SmsCountDownTimer(context, getCodeButton, 60000L, 1000L).start();
                Toast.makeText(context,"获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, integerResult.msg==null?"参数错误":integerResult.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
