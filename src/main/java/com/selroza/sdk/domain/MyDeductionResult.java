package com.selroza.sdk.domain;

import java.util.List;

/**
 * The user's own coupons (coupon/mycoupons), one page at a time. code is an int.
 */
public class MyDeductionResult {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<DealResult.DataBean> lists;
        private int now_page;
        private int total_page;

        public List<DealResult.DataBean> getLists() {
            return lists;
        }

        public int getNow_page() {
            return now_page;
        }

        public int getTotal_page() {
            return total_page;
        }
    }
}
