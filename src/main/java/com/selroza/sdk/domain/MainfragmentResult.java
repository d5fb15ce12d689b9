/*
 * Groups a String a, a String b and a CBean c. The CBean bundles three nested records, GinfoBean,
 * UinfoBean and PostBean, together with a referer string and an anxinwan flag and message.
 * GinfoBean carries name, id, text and flag fields, UinfoBean carries string fields and several
 * double values, and PostBean carries a title, a description and a url. All the classes are static
 * nested beans with plain accessors, so each can be built on its own and then linked through setC,
 * setGinfo, setUinfo and setPost.
 */
package com.selroza.sdk.domain;

/**
 * String code a, as in FloatTrumpetResult and GroupInfoResult, so compare it with equals.
 */
public class MainfragmentResult {

    private String a;
    private String b;
    /**
     * Until setC is called, c is null and every nested record is unreachable.
     */
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public void setA(String a) {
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
         * ginfo, uinfo and post each stay null until set. Reach them through getC() with a null
         * check at every level, e.g. getC().getUinfo().getUid() throws NullPointerException if
         * either step is null.
         */
        private GinfoBean ginfo;
        private UinfoBean uinfo;
        private PostBean post;
        /**
         * referer is stored as given, with no link to the post url or to any other field.
         */
        private String referer;
        /**
         * anxinwanRecovery is a primitive boolean, so an unset value reads false, while
         * anxinwanMessage stays null. The flag does not tell whether a message is present.
         */
        private boolean anxinwanRecovery;
        private String anxinwanMessage;

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public PostBean getPost() {
            return post;
        }

        public String getReferer() {
            return referer;
        }

        public boolean isAnxinwanRecovery() {
            return anxinwanRecovery;
        }

        public String getAnxinwanMessage() {
            return anxinwanMessage;
        }

        public void setGinfo(GinfoBean ginfo) {
            this.ginfo = ginfo;
        }

        public void setUinfo(UinfoBean uinfo) {
            this.uinfo = uinfo;
        }

        public void setPost(PostBean post) {
            this.post = post;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }

        public void setAnxinwanRecovery(boolean anxinwanRecovery) {
            this.anxinwanRecovery = anxinwanRecovery;
        }

        public void setAnxinwanMessage(String anxinwanMessage) {
            this.anxinwanMessage = anxinwanMessage;
        }

        public static class GinfoBean {

            /**
             * gid is a String here, whereas FloatTrumpetResult.CBean and GiftResult's ListsBean
             * hold gid as an int. Matching ids across these results needs a conversion such as
             * Integer.parseInt, which throws NumberFormatException on non-numeric text.
             */
            private String gid;
            private String gamename;
            private String vip;
            private String fanli;
            private String qun;
            private String fanlimode;
            /**
             * is_flb is a boxed Boolean and may be null, unlike the primitive flags below. Writing
             * boolean f = ginfo.getIs_flb() auto-unboxes and throws NullPointerException when the
             * value was never set, so test for null or use Boolean.TRUE.equals(...).
             */
            private Boolean is_flb;
            /**
             * dyEscalation, haveGift and haveCoupon are primitive and read false when unset, so
             * false cannot mark a missing value.
             */
            private boolean dyEscalation;
            private boolean haveGift;
            private String box_content;
            private boolean haveCoupon;

            public String getGid() {
                return gid;
            }

            public String getGamename() {
                return gamename;
            }

            public String getVip() {
                return vip;
            }

            public String getFanli() {
                return fanli;
            }

            public String getQun() {
                return qun;
            }

            public String getFanlimode() {
                return fanlimode;
            }

            public Boolean getIs_flb() {
                return is_flb;
            }

            public boolean isDyEscalation() {
                return dyEscalation;
            }

            public boolean isHaveGift() {
                return haveGift;
            }

            public String getBox_content() {
                return box_content;
            }

            public boolean isHaveCoupon() {
                return haveCoupon;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public void setVip(String vip) {
                this.vip = vip;
            }

            public void setFanli(String fanli) {
                this.fanli = fanli;
            }

            public void setQun(String qun) {
                this.qun = qun;
            }

            public void setFanlimode(String fanlimode) {
                this.fanlimode = fanlimode;
            }

            public void setIs_flb(Boolean is_flb) {
                this.is_flb = is_flb;
            }

            public void setDyEscalation(boolean dyEscalation) {
                this.dyEscalation = dyEscalation;
            }

            public void setHaveGift(boolean haveGift) {
                this.haveGift = haveGift;
            }

            public void setBox_content(String box_content) {
                this.box_content = box_content;
            }

            public void setHaveCoupon(boolean haveCoupon) {
                this.haveCoupon = haveCoupon;
            }
        }

        public static class UinfoBean {

            /**
             * phone and mobile are separate fields, and setting one leaves the other unchanged.
             */
            private String phone;
            /**
             * djq, flb, ldydjq and ptb are doubles, so sums such as 0.1 + 0.2 give
             * 0.30000000000000004. Compare or format them with a tolerance or rounding rather than
             * ==. Each reads 0.0 when unset.
             */
            private double djq;
            private double flb;
            private String avatar;
            private String nicename;
            /**
             * uid is a String here but an int in FloatTrumpetResult.CBean, so the same user id
             * needs conversion before comparison.
             */
            private String uid;
            /**
             * weidu is the only int in this record and reads 0 when unset.
             */
            private int weidu;
            private double ldydjq;
            private String mobile;
            private String id_card;
            private double ptb;

            public String getPhone() {
                return phone;
            }

            public double getDjq() {
                return djq;
            }

            public double getFlb() {
                return flb;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getNicename() {
                return nicename;
            }

            public String getUid() {
                return uid;
            }

            public int getWeidu() {
                return weidu;
            }

            public double getLdydjq() {
                return ldydjq;
            }

            public String getMobile() {
                return mobile;
            }

            public String getId_card() {
                return id_card;
            }

            public double getPtb() {
                return ptb;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setDjq(double djq) {
                this.djq = djq;
            }

            public void setFlb(double flb) {
                this.flb = flb;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setNicename(String nicename) {
                this.nicename = nicename;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setWeidu(int weidu) {
                this.weidu = weidu;
            }

            public void setLdydjq(double ldydjq) {
                this.ldydjq = ldydjq;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }

            public void setPtb(double ptb) {
                this.ptb = ptb;
            }
        }

        /**
         * PostBean holds three plain Strings. url is not parsed or checked, so an empty or
         * malformed value passes through unchanged.
         */
        public static class PostBean {

            private String t_desc;
            private String t_title;
            private String url;

            public String getT_desc() {
                return t_desc;
            }

            public String getT_title() {
                return t_title;
            }

            public String getUrl() {
                return url;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
