/*
 * Submits an order through payZero using the same order, user, session and coupon fields as the
 * scan-code order. On code 1 it shows the server message, or a default success text, reports
 * success through the activity and closes the screen. Failures are reported the same way as in
 * ChargeOrderTask.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.selroza.sdk.domain.PaymentErrorMsg;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.SdkUtils;

class ChargeSubmitTask extends AsyncTask<Void, Void, ResultCode> {
    private final ChargeActivity activity;

    ChargeSubmitTask(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ResultCode doInBackground(Void... voids) {

        // The discount here comes from the order info, whereas ChargeOrderTask asks the activity
        // for it.
        return ApiClient.getInstance(activity).payZero(ChargeActivity.getOrderInfo(activity).payType, ChargeActivity.getOrderInfo(activity).realPrice,
                SdkConfig.wancmsUserInfo.username, SdkConfig.wancmsUserInfo.subUsername, ChargeActivity.getOrderInfo(activity).roleId, ChargeActivity.getOrderInfo(activity).serverId,
                ChargeActivity.getOrderInfo(activity).discount, ChargeActivity.getOrderInfo(activity).originalPrice, SdkConfig.appId,ChargeActivity.getOrderInfo(activity).orderId,
                SdkUtils.getDeviceId(activity.mContext), SdkConfig.appKey, SdkConfig.sessionToken, ChargeActivity.getOrderInfo(activity).productName, ChargeActivity.getOrderInfo(activity).productDesc,ChargeActivity.getOrderInfo(activity).cpOderId,
                ChargeActivity.getOrderInfo(activity).attach,ChargeActivity.getSelectedCid(activity),ChargeActivity.getOrderInfo(activity).deductionFlb,false,ChargeActivity.getOrderInfo(activity).sign);
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        try{
            activity.dismissDialog();
        }catch (Exception e){e.printStackTrace();}
        if(resultCode != null && resultCode.code == 1) {
            // The toast and onPaySuccess get the same text, so an empty server message yields the
            // default success text in both places.
            String str = TextUtils.isEmpty(resultCode.msg)?"支付成功":resultCode.msg;
            Toast.makeText(activity,str,Toast.LENGTH_SHORT).show();
            ChargeActivity.onPaySuccess(activity,str);
            activity.finish();
        } else {
            // On failure the listener gets code -1 and handlePayError gets the server code, or -1
            // for a null result. This method does not finish the activity on that path.
            String msg2 = (resultCode == null || TextUtils.isEmpty(resultCode.msg))?"服务端异常请稍后重试！":resultCode.msg;
            ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(-1,msg2, ChargeActivity.getOrderInfo(activity).realPrice));
            ChargeActivity.handlePayError(activity, resultCode == null ? -1 : resultCode.code, msg2);
        }

    }

}
