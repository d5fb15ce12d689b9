/*
 * Runs the Alipay payment for one order string and hands the result map back to the charge
 * activity's handler as a Message. The handler, not this runnable, decides whether the payment
 * succeeded.
 */
package com.selroza.sdk.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

class AlipayPayRunnable implements Runnable {
    private final ChargeActivity activity;
    private final String orderInfo;

    AlipayPayRunnable(ChargeActivity activity, String orderInfo) {

        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        // payV2 returns only when the payment flow ends, so its map is sent as a Message instead
        // of being used here.
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(orderInfo, true);

        Message msg = new Message();
        // The what code is read from the activity, so the handler's check and this value must
        // agree.
        msg.what = ChargeActivity.getPayResultWhat(activity);
        msg.obj = result;
        ChargeActivity.getPayHandler(activity).sendMessage(msg);

    }
}
