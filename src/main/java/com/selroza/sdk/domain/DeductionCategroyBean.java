package com.selroza.sdk.domain;

/**
 * Head row of the coupon list on the pay screen: how many coupons can be used and the amount
 * taken off.
 */
public class DeductionCategroyBean {

    private int canUserCount;
    private double money;

    public DeductionCategroyBean(int canUserCount, double money) {
        this.canUserCount = canUserCount;
        this.money = money;
    }

    public int getCanUserCount() {
        return canUserCount;
    }

    public double getMoney() {
        return money;
    }
}
