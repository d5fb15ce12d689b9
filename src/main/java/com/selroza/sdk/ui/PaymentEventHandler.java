/*
 * Receives payment event strings through the EventHandler interface, logs the raw data of each
 * one, and forwards it unchanged to the charge activity's onPaymentEvent.
 */
package com.selroza.sdk.ui;

import com.selroza.sdk.util.Logger;
import com.cloud.game.agent.sdk.EventHandler;

class PaymentEventHandler implements EventHandler {

    private final ChargeActivity activity;

    PaymentEventHandler(ChargeActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onEvent(String s) {
        Logger.msg(String.format("receive payment event, data = %s",s));
        ChargeActivity.onPaymentEvent(activity,s);

    }
}
