package com.selroza.sdk.domain;

/**
 * A coupon that may pay part of an order (coupon/gameCouponLists), built by hand from the reply.
 */
public class DeductionInfo {

    private String status;
    private String agent;
    private String coupon_name;
    private String cid;
    private String gid;
    private String start_time;
    /**
     * End of validity in seconds.
     */
    private long end_time;
    private String pay_money;
    private double coupon_money;
    private String gamename;
    private String av_time;
    /**
     * "1" usable for this order; other values are shown as not usable.
     */
    private String av;
    private String edition;
    private String type;
    private boolean is_djq;
    private int is_split;
    private boolean select;

    public DeductionInfo(String status, String agent, String coupon_name, String cid, String gid,
                         String start_time, long end_time, String pay_money, double coupon_money,
                         String gamename, String av_time, String av, String edition, String type,
                         boolean is_djq, int is_split) {
        this.status = status;
        this.agent = agent;
        this.coupon_name = coupon_name;
        this.cid = cid;
        this.gid = gid;
        this.start_time = start_time;
        this.end_time = end_time;
        this.pay_money = pay_money;
        this.coupon_money = coupon_money;
        this.gamename = gamename;
        this.av_time = av_time;
        this.av = av;
        this.edition = edition;
        this.type = type;
        this.is_djq = is_djq;
        this.is_split = is_split;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getCid() {
        return cid;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getPay_money() {
        return pay_money;
    }

    public double getCoupon_money() {
        return coupon_money;
    }

    public String getAv_time() {
        return av_time;
    }

    public String getAv() {
        return av;
    }

    public String getType() {
        return type;
    }

    public boolean isIs_djq() {
        return is_djq;
    }

    public int getIs_split() {
        return is_split;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
