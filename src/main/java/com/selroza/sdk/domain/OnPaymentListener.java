package com.selroza.sdk.domain;

/**
 * The game's pay callback.
 */
public interface OnPaymentListener {

    void paymentSuccess(PaymentCallbackInfo callbackInfo);

    void paymentError(PaymentErrorMsg errorMsg);
}
