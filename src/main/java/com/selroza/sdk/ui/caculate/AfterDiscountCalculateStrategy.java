package com.selroza.sdk.ui.caculate;

import com.selroza.sdk.domain.OrderInfo;
import com.selroza.sdk.util.BigDecimalUtil;

/**
 * The coupon comes off the price after the discount: original 100, discount 0.8, coupon 20 gives
 * 100 * 0.8 - 20 = 60, and the discount takes off 20.
 */
public class AfterDiscountCalculateStrategy implements Calculate {

    @Override
    public void calculateRealPrice(OrderInfo orderInfo, double couponMoney) {
        double discounted = BigDecimalUtil.multiply(orderInfo.originalPrice, orderInfo.discount);
        orderInfo.discountMoney = BigDecimalUtil.subtract(orderInfo.originalPrice, discounted);
        orderInfo.realPrice = BigDecimalUtil.subtract(discounted, couponMoney);
    }
}
