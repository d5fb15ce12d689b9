package com.selroza.sdk.domain;

/**
 * Handed to the game when an order is not paid: -1 failed, -5 cancelled by the user, or the
 * server's code; the message and the order amount.
 */
public class PaymentErrorMsg {

    public int code;
    public String msg;
    public double money;

    public PaymentErrorMsg(int code, String msg, double money) {
        this.code = code;
        this.msg = msg;
        this.money = money;
    }
}
