package com.selroza.sdk.domain;

/**
 * Here code a is an int, so a missing code reads as 0, the same as a code of 0 that was set.
 */
public class GiftReceiveResult {

    private int a;
    private String b;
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

    /**
     * Holds the single claimed item. c stays null until setC is called, so check getC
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
