package com.selroza.sdk.ui.caculate;

import com.selroza.sdk.domain.OrderInfo;

/**
 * One way of taking the order's discount and a coupon off its original price. It sets realPrice
 * and discountMoney (the part the discount takes off) on the order.
 */
public interface Calculate {

    void calculateRealPrice(OrderInfo orderInfo, double couponMoney);
}
