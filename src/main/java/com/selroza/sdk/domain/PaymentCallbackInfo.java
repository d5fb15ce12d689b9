package com.selroza.sdk.domain;

/**
 * Handed to the game when an order is paid: the amount, a message and the sub-account.
 */
public class PaymentCallbackInfo {

    public double money;
    public String msg;
    public String subUserName;
}
