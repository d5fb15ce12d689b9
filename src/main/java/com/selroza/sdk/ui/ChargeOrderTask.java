/*
 * Creates a scan-code payment order on the server from the activity's order info, the global user
 * and session config, the selected coupon id and the discount. If the result has code 1, a
 * confirmation dialog shows resultCode.data, and confirming starts the activity's QueryOrderTask
 * to check the order. Any other outcome, including a null result, reports an error to the payment
 * listener and passes it to the activity's error handling.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.dialog.ConfirmDialog;
import aiqu.util.ApiClient;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selroza.sdk.domain.PaymentErrorMsg;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.SdkUtils;

class ChargeOrderTask extends AsyncTask<Void,Void,ResultCode> {
    private final ChargeActivity activity;

    ChargeOrderTask(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ResultCode doInBackground(Void... voids) {

        // Arguments must stay in the order payScanCode expects. Unlike ChargeSubmitTask, the
        // discount is read from the activity rather than from the order info.
        return ApiClient.getInstance(activity).payScanCode(ChargeActivity.getOrderInfo(activity).payType, ChargeActivity.getOrderInfo(activity).realPrice,
                SdkConfig.wancmsUserInfo.username, SdkConfig.wancmsUserInfo.subUsername, ChargeActivity.getOrderInfo(activity).roleId, ChargeActivity.getOrderInfo(activity).serverId,
                ChargeActivity.getDiscount(activity), ChargeActivity.getOrderInfo(activity).originalPrice, SdkConfig.appId, ChargeActivity.getOrderInfo(activity).orderId,
                SdkUtils.getDeviceId(activity.mContext), SdkConfig.appKey, SdkConfig.sessionToken, ChargeActivity.getOrderInfo(activity).productName, ChargeActivity.getOrderInfo(activity).productDesc,ChargeActivity.getOrderInfo(activity).cpOderId,
                ChargeActivity.getOrderInfo(activity).attach,ChargeActivity.getSelectedCid(activity),ChargeActivity.getOrderInfo(activity).deductionFlb,false,ChargeActivity.getOrderInfo(activity).sign);
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        try {
            activity.dismissDialog();
        }catch (Exception e){e.printStackTrace();}

        if(resultCode != null && resultCode.code == 1) {
            ConfirmDialog confirmDlg;
            // The same dialog object is used as both ConfirmDialog and AlertDialog; the two calls
            // after show stop back presses and outside taps from closing it.
            AlertDialog dlg = confirmDlg = new ConfirmDialog(activity.mContext, resultCode.data, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    activity.new QueryOrderTask().execute();
                }
            });

            confirmDlg.show();
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
        } else {

            // A null result or an empty server message falls back to a fixed retry-later text. The
            // listener always receives code -1, while handlePayError gets the server code, or -1
            // for a null result. For example, code 0 with message "x" gives the listener -1 and
            // handlePayError 0.
            String msg = resultCode == null || TextUtils.isEmpty(resultCode.msg)?"服务端异常请稍后重试！": resultCode.msg;
            ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(-1,msg, ChargeActivity.getOrderInfo(activity).realPrice));
            ChargeActivity.handlePayError(activity, resultCode == null ? -1 : resultCode.code, msg);
        }



    }
}
