package com.selroza.sdk.domain;

/**
 * Pay control (pay/controllPay): how the pay screen prices this game's orders for the player.
 * The keys are the pay screen's extras; a key the server leaves out keeps the plain value here
 * (no discount, flb deduction open, no subsidy).
 */
public class ControllPayResult {

    private int code;
    /**
     * Discount on the original price, 0.8 for 8折; 1 is none.
     */
    private double discount = 1;
    /**
     * true: the discount applies before flb is taken off.
     */
    private boolean is_ldyzhe;
    private boolean is_open_flb = true;
    /**
     * Subsidy (百亿补贴) ratio, as a number in text.
     */
    private String is_bybt_ratio = "1";

    public int getCode() {
        return code;
    }

    public double getDiscount() {
        return discount;
    }

    public boolean isIs_ldyzhe() {
        return is_ldyzhe;
    }

    public boolean isIs_open_flb() {
        return is_open_flb;
    }

    public String getIs_bybt_ratio() {
        return is_bybt_ratio;
    }
}
