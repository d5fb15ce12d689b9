package com.selroza.sdk.domain;

/**
 * Balances of the user (home/getamount).
 */
public class GetAmountResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Not null in a DataBean made with new, so an empty one reads null balances.
         */
        private UinfoBean uinfo = new UinfoBean();

        public UinfoBean getUinfo() {
            return uinfo;
        }
    }

    public static class UinfoBean {

        private String ptb;
        private String flb;

        public String getPtb() {
            return ptb;
        }

        public String getFlb() {
            return flb;
        }
    }
}
