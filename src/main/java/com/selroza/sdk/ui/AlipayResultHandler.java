/*
 * Receives the Alipay result Message, reports success or failure to the activity's static payment
 * listener, optionally sends a purchase conversion event, and then closes the activity. Only
 * messages whose what equals 1000 are handled; any other message is ignored and leaves the
 * activity open. The amount, product name, order id and pay type all come from the activity's
 * current order info.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selroza.sdk.domain.PaymentCallbackInfo;
import com.selroza.sdk.domain.PaymentErrorMsg;
import com.selroza.sdk.util.SdkUtils;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import java.util.Map;

class AlipayResultHandler extends Handler {
    private final ChargeActivity activity;

    AlipayResultHandler(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The map from payV2 carries resultStatus, memo and result entries, and resultStatus alone
        // picks the branch below.
        if (msg.what == 1000) {
            @SuppressWarnings("unchecked")
            Map<String, String> result = (Map<String, String>) msg.obj;

            //服务端的返回值
            String resultInfo = result.get("result");
            // {resultStatus={9000}, memo={},result={...},}
            String resultStatus = result.get("resultStatus");

            //支付宝判断支付结果的标准, 就是看resultStatus的值是否等于9000
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // Success reports the order's realPrice, the memo text and the sub user name taken
                // from the global user info.
                PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                callbackInfo.money = ChargeActivity.getOrderInfo(activity).realPrice;
                callbackInfo.msg = result.get("memo");
                callbackInfo.subUserName = SdkConfig.wancmsUserInfo.subUsername;
                ChargeActivity.paymentListener.paymentSuccess(callbackInfo);

                //抖音升级包
                if(ChargeActivity.isDyEscalation(activity)){
                    if( SdkUtils.channelType == SdkUtils. ChannelType.DouYin){
                        ConvertReportHelper.onEventPurchase("prop", ChargeActivity.getOrderInfo(activity).productName,ChargeActivity.getOrderInfo(activity).orderId, 1, ChargeActivity.getOrderInfo(activity).payType, "¥",true, (int)ChargeActivity.getOrderInfo(activity).realPrice);
                    }
                }

            } else {

                // Any status other than 9000 is parsed as an integer code and passed to
                // paymentError with the memo and realPrice.
                ChargeActivity.paymentListener.paymentError(new PaymentErrorMsg(Integer.valueOf(resultStatus),result.get("memo"), ChargeActivity.getOrderInfo(activity).realPrice));

                //抖音升级包
                if(ChargeActivity.isDyEscalation(activity)){
                    if( SdkUtils.channelType == SdkUtils. ChannelType.DouYin){
                        ConvertReportHelper.onEventPurchase("prop", ChargeActivity.getOrderInfo(activity).productName,ChargeActivity.getOrderInfo(activity).orderId, 1, ChargeActivity.getOrderInfo(activity).payType, "¥",false, (int)ChargeActivity.getOrderInfo(activity).realPrice);
                    }
                }
            }
            // finish runs after both branches, so the charge screen closes whether the payment
            // succeeded or failed.
            activity.finish();
        }
    }
}
