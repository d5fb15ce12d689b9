package com.selroza.sdk.domain;

/**
 * Here code is an int, so a missing code reads as 0, the same as a code of 0 that was set.
 */
public class GiftReceiveResult {

    private int code;
    private String msg;
    private CBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(CBean data) {
        this.data = data;
    }

    /**
     * Holds the single claimed item. data stays null until setData is called, so check getData
     * before reading any field.
     */
    public static class CBean {

        private String code;
        private String card_context;
        private String end_time;
        private String excerpt;

        public String getCode() {
            return code;
        }

        public String getCard_context() {
            return card_context;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCard_context(String card_context) {
            this.card_context = card_context;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setExcerpt(String excerpt) {
            this.excerpt = excerpt;
        }
    }
}
