package com.selroza.sdk.domain;

import java.util.List;

/**
 * Coupon list of the game (Coupon/gameCoupon). code is an int, so compare it with 1.
 */
public class DealResult {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The coupon id, sent back as cid when the coupon is claimed.
         */
        private String id;
        private String name;
        /**
         * "1" once the user has claimed this coupon.
         */
        private String is_get;
        /**
         * End of validity in seconds.
         */
        private String end_time;
        private int is_split;
        private String pay_money;
        private boolean is_vip;
        /**
         * 0 for none, 1-6 for the member tier the coupon needs.
         */
        private int is_tx;
        private String type;
        private String is_djq;
        private String coupon_money;
        private boolean unlimited;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIs_get() {
            return is_get;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getIs_split() {
            return is_split;
        }

        public String getPay_money() {
            return pay_money;
        }

        public boolean getIs_vip() {
            return is_vip;
        }

        public int getIs_tx() {
            return is_tx;
        }

        public String getType() {
            return type;
        }

        public String getIs_djq() {
            return is_djq;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public boolean isUnlimited() {
            return unlimited;
        }
    }
}
