/*
 * Shows the phone-unbinding page: it displays the masked bound number, requests an SMS code for
 * that number and submits the typed code to unbind it. The code request and the unbind call each
 * run in an AsyncTask. On success the page removes itself from ViewHome and reports through the
 * HamePageMessage given at construction, which the caller uses to reset its bound state.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.CodeDataMsgResult;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import aiqu.util.SmsCountDownTimer;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewUnBind implements View.OnClickListener
{

    private EditText yzm_et;
    private TextView sumbit;
    private Button btn_get_identifycode;
    private Context mContext;
    public LinearLayout containerView;
    private LayoutInflater inflater;
    private MainfragmentResult.CBean.UinfoBean data;
    private HamePageMessage hamePageMessage;

    /**
     * Shows the home window's loading indicator, sends the uid and typed code off the main thread,
     * and hides the indicator in onPostExecute whatever the outcome.
     */
    private void Sumbit()
    {
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        AsyncTask<Void, Void, CodeDataMsgResult> task = new AsyncTask<Void, Void, CodeDataMsgResult>()
        {
            @Override
            protected CodeDataMsgResult doInBackground(Void... voids)
            {
                return GetDataImpl.getInstance(mContext).phoneUnBind(WancmsSDKAppService.userinfo.uid, yzm_et.getText().toString());
            }

            @Override
            protected void onPostExecute(CodeDataMsgResult result)
            {
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                // A null result only hides the loader, with no message. Code 1 closes this page
                // and calls sendMessage(true); the server message is toasted for success and
                // failure alike.
                if (result != null)
                {
                    if (result.getCode() == 1)
                    {
                        ViewHome.instance.removeView(containerView);
                        hamePageMessage.sendMessage(true);
                    }
                    Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * The button countdown runs 60 seconds in 1-second ticks and starts before the request is
     * sent, whether or not the request later succeeds.
     */
    private void getIdentifyCodeApi()
    {
        SmsCountDownTimer countDownTimer = new SmsCountDownTimer(mContext, btn_get_identifycode, 60000, 1000);
        countDownTimer.start();
        new GetIdentifyCodeTask().execute();
    }

    ViewUnBind(Context context, MainfragmentResult.CBean.UinfoBean data, HamePageMessage message)
    {
        this.mContext = context;
        this.hamePageMessage = message;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_unbind"), null);
        AppUtil.initTitleDark(mContext, containerView, "手机解绑", this);
        init();
    }


    public static ViewUnBind getInstance(Context context, MainfragmentResult.CBean.UinfoBean data, HamePageMessage message)
    {
        return new ViewUnBind(context, data, message);
    }

    private void init()
    {
        yzm_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getIdentifyCodeApi();
            }
        });
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty code is rejected locally with a toast and no request; any non-empty
                // text is sent as typed.
                if (yzm_et.getText().toString().equals(""))
                {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Sumbit();
            }
        });
        ((TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "phone"))).setText("您的手机号:" + data.getPhone().substring(0, 3) + "****" + data.getPhone().substring(data.getPhone().length() - 4, data.getPhone().length()));
    }

    @Override
    public void onClick(View v)
    {
        // The title bar's back id closes the page without notifying the caller; other ids are
        // ignored.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back"))
        {
            ViewHome.instance.removeView(containerView);
        }
    }

    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode>
    {

        @Override
        protected ResultCode doInBackground(Void... voids)
        {
            // The request body holds the bound phone under b, the app id under z and the fixed
            // value "7" under c; a JSONException is only logged, and the request is still sent
            // with whatever was put.
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("b", data.getPhone());
                jsonObject.put("z", WancmsSDKAppService.appid);
                jsonObject.put("c", "7");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode codeResult)
        {
            super.onPostExecute(codeResult);
            // Code 1 means the SMS was sent; otherwise the server message is shown, or a
            // parameter-error text when it is null.
            if (codeResult.code == 1)//获取成功
            {
                Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(mContext, codeResult.msg == null ? "参数错误" : codeResult.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
