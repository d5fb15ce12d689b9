/*
 * Holds an int code a, a String b and a CBean c that wraps one page of gift entries: the current
 * page number, the total page count and a list of ListsBean items. Each ListsBean carries a gift's
 * ids, texts, flags and counts as plain fields. Nothing is validated or derived, so every getter
 * returns exactly what the matching setter stored, and unset objects stay null.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * The int code a defaults to 0 when it is not set, unlike the String codes in the other wrappers,
 * which default to null.
 */
public class GiftResult {

    private int a;
    private String b;
    /**
     * c is null until setC is called, so getC().getLists() needs a null check on c first and again
     * on the list.
     */
    private CBean c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public void setA(int a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    public static class CBean {

        /**
         * now_page and total_page are stored as given and never checked against each other or
         * against the list size. A page with now_page 2 and total_page 3 still holds whatever list
         * was set, and both values read 0 when unset.
         */
        private int now_page;
        private int total_page;
        private List<ListsBean> lists;

        public int getNow_page() {
            return now_page;
        }

        public int getTotal_page() {
            return total_page;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public void setNow_page(int now_page) {
            this.now_page = now_page;
        }

        public void setTotal_page(int total_page) {
            this.total_page = total_page;
        }

        public void setLists(List<ListsBean> lists) {
            this.lists = lists;
        }

        public static class ListsBean {

            /**
             * giftid is a String while gid below is an int, so the two ids need conversion before
             * they can be compared.
             */
            private String giftid;
            private String name;
            private String card_context;
            private String use_explain;
            /**
             * is_cps, is_vip and is_tx are ints rather than booleans, so callers test them against
             * numbers, and each reads 0 when never set.
             */
            private int is_cps;
            /**
             * status is a String here, unlike the int flags around it, so two statuses must be
             * compared with equals, not ==.
             */
            private String status;
            private int gid;
            private int is_vip;
            private String end_time;
            private String excerpt;
            private String paymoney;
            private String code;
            /**
             * remain_num and card_num are independent ints. Nothing keeps remain_num at or below
             * card_num, and both read 0 if unset.
             */
            private int remain_num;
            private int card_num;
            private int is_tx;

            public String getGiftid() {
                return giftid;
            }

            public String getName() {
                return name;
            }

            public String getCard_context() {
                return card_context;
            }

            public String getUse_explain() {
                return use_explain;
            }

            public int getIs_cps() {
                return is_cps;
            }

            public String getStatus() {
                return status;
            }

            public int getGid() {
                return gid;
            }

            public int getIs_vip() {
                return is_vip;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getExcerpt() {
                return excerpt;
            }

            public String getPaymoney() {
                return paymoney;
            }

            public String getCode() {
                return code;
            }

            public int getRemain_num() {
                return remain_num;
            }

            public int getCard_num() {
                return card_num;
            }

            public int getIs_tx() {
                return is_tx;
            }

            public void setGiftid(String giftid) {
                this.giftid = giftid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setCard_context(String card_context) {
                this.card_context = card_context;
            }

            public void setUse_explain(String use_explain) {
                this.use_explain = use_explain;
            }

            public void setIs_cps(int is_cps) {
                this.is_cps = is_cps;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setGid(int gid) {
                this.gid = gid;
            }

            public void setIs_vip(int is_vip) {
                this.is_vip = is_vip;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public void setExcerpt(String excerpt) {
                this.excerpt = excerpt;
            }

            public void setPaymoney(String paymoney) {
                this.paymoney = paymoney;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setRemain_num(int remain_num) {
                this.remain_num = remain_num;
            }

            public void setCard_num(int card_num) {
                this.card_num = card_num;
            }

            public void setIs_tx(int is_tx) {
                this.is_tx = is_tx;
            }
        }
    }
}
