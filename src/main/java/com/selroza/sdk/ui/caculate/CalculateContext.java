package com.selroza.sdk.ui.caculate;

import com.selroza.sdk.domain.OrderInfo;

/**
 * Runs the strategy it is given.
 */
public class CalculateContext {

    private Calculate calculate;

    public CalculateContext(Calculate calculate) {
        this.calculate = calculate;
    }

    public void calculateRealPrice(OrderInfo orderInfo, double couponMoney) {
        calculate.calculateRealPrice(orderInfo, couponMoney);
    }
}
