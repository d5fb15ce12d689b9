/*
 * Binds a phone number to the signed-in account with an SMS code. The get-code button checks that
 * the phone field is not empty, starts a 60-second countdown on that button and requests a code.
 * Submit checks both fields, shows the HomePageWindow loading indicator and calls bindPhone on a
 * background task. On success it notifies the optional BindListener and removes rootView from
 * HomeView's overlays. The back control reaches onClick because this object is passed to
 * initBackTitle as the click listener.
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

import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import aiqu.config.SdkConfig;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;
import aiqu.util.SmsCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the current account using an SMS code. It closes through HomeView on
 * success or on back.
 */
public class PhoneBindView implements View.OnClickListener {

    public LinearLayout rootView;
    private Button getCodeButton;
    private EditText phoneInput,codeInput;
    private Context context;
    private TextView usernameText;
    private LayoutInflater inflater;
    private MainfragmentResult.CBean.UinfoBean userInfo;
    private BindListener bindListener;

    PhoneBindView(Context context, MainfragmentResult.CBean.UinfoBean userInfo){
        this.context = context;
        this.userInfo=userInfo;
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,"layout","view_bind"),null);
        // Registers this object as the back button's listener, which is how onClick receives the
        // back id.
        SdkUtils.initBackTitle(this.context,rootView,"手机绑定",this);
        initViews();
    }

    public static PhoneBindView create(Context context,MainfragmentResult.CBean.UinfoBean userInfo){
        return new PhoneBindView(context,userInfo);
    }


    private void initViews(){
        phoneInput = rootView.findViewById(MResource.getIdByName(context,"id","phone_et"));
        codeInput = rootView.findViewById(MResource.getIdByName(context,"id","yzm_et"));
        usernameText = rootView.findViewById(MResource.getIdByName(context,"id","username"));
        // The name comes from the shared SdkConfig.wancmsUserInfo, not from the userInfo passed
        // in.
        usernameText.setText("当前用户名: "+ SdkConfig.wancmsUserInfo.username);
        getCodeButton = (Button) rootView.findViewById(MResource.getIdByName(context,"id","btn_get_identifycode"));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty phone field only shows a toast; no countdown starts and no request is
                // sent.
                if(!phoneInput.getText().toString().equals("")){
                    requestSmsCode(phoneInput.getText().toString());
                }else {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        rootView.findViewById(MResource.getIdByName(context,"id","sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty before submitBind runs; each missing field shows
                // its own toast.
                if(phoneInput.getText().toString().equals("")){
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if(codeInput.getText().toString().equals("")){
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                submitBind();
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode(String str){
        // The countdown starts before the request is sent: 60000 ms in 1000 ms ticks gives 60
        // ticks on the button.
        new SmsCountDownTimer(context, getCodeButton,60000, 1000).start();
        new AsyncTask<Void,Void, ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The request body is a JSON string with the phone under "b", the app key under
                // "z" and a fixed "c" value.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("b",phoneInput.getText().toString());
                    jsonObject.put("z",SdkConfig.appKey);
                    jsonObject.put("c","4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).verifyCode(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Code 1 is success; any other code shows the server message, or a fallback text
                // when msg is null.
                if (resultCode.code==1) {
                    Toast.makeText(context, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
                } else {
                    String msg = resultCode.msg != null ? resultCode.msg : "参数错误";
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void submitBind(){
        // The loading indicator is hidden in onPostExecute whatever the result.
        HomePageWindow.getInstance(context).showLoading();
        String phone = phoneInput.getText().toString();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).bindPhone(phoneInput.getText().toString(), codeInput.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                HomePageWindow.getInstance(context).hideLoading();
                // A null result hides the loading indicator and shows no toast.
                if (abcResult!=null){
                    // An "a" value of "1" is success; otherwise the "b" message is shown, with a
                    // fallback when it is null.
                    if (abcResult.getA().equals("1")){
                        Toast.makeText(context,"绑定成功",Toast.LENGTH_LONG).show();
                        if (bindListener!=null)
                            bindListener.onPhoneBound(phone);
                        HomeView.instance.removeOverlay(rootView);
                    }else
                        Toast.makeText(context,abcResult.getB()!=null?abcResult.getB():"获取结果失败",Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Returns this so the listener can be chained onto create.
     */
    public PhoneBindView setBindListener(BindListener listener){
        this.bindListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the back id closes the view; other clicks routed here are ignored.
        if(view.getId()== MResource.getIdByName(context,"id","back")){
            //返回
            HomeView.instance.removeOverlay(rootView);
        }
    }

    /**
     * Called once after a successful bind, with the phone text read when submit was pressed.
     */
    public interface BindListener{
        void onPhoneBound(String phone);
    }
}
