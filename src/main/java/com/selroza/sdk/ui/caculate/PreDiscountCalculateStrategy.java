package com.selroza.sdk.ui.caculate;

import com.selroza.sdk.domain.OrderInfo;
import com.selroza.sdk.util.BigDecimalUtil;

/**
 * The coupon comes off the price before the discount: original 100, coupon 20, discount 0.8 gives
 * (100 - 20) * 0.8 = 64, and the discount takes off 16.
 */
public class PreDiscountCalculateStrategy implements Calculate {

    @Override
    public void calculateRealPrice(OrderInfo orderInfo, double couponMoney) {
        double price = BigDecimalUtil.subtract(orderInfo.originalPrice, couponMoney);
        orderInfo.realPrice = BigDecimalUtil.multiply(price, orderInfo.discount);
        orderInfo.discountMoney = BigDecimalUtil.subtract(price, orderInfo.realPrice);
    }
}
