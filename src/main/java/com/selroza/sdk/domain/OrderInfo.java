package com.selroza.sdk.domain;

import java.io.Serializable;

/**
 * The game's order, passed to ChargeActivity as the extra "order_info". Prices are in yuan.
 */
public class OrderInfo implements Serializable {

    public String payType;
    public String orderId;
    public String productName;
    public String productDesc;
    /**
     * The game's own order id.
     */
    public String cpOderId;
    public String attach;
    public String sign;
    public String roleId;
    public String serverId;
    public double realPrice;
    public double originalPrice;
    public double discount;
    public double discountMoney;
    public double byDiscount;
    public double djqPrice;
    public double deductionFlb;

    @Override
    public String toString() {
        return "OrderInfo{payType=" + payType + ", orderId=" + orderId + ", cpOderId=" + cpOderId
                + ", productName=" + productName + ", realPrice=" + realPrice + ", originalPrice=" + originalPrice
                + ", discount=" + discount + ", djqPrice=" + djqPrice + ", deductionFlb=" + deductionFlb + "}";
    }
}
