/*
 * Carries a String code, a message and a list of CBean records. Each record holds role, account
 * and zone strings beside int ids, counters and a boolean flag. Every member is a plain field with
 * a getter and setter and no checks, so callers read back exactly what the setters stored.
 */
package com.selroza.sdk.domain;

import java.util.List;

public class FloatTrumpetResult {

    private String code;
    private String msg;
    /**
     * Stays null until setData is called, so check for null before iterating. An empty list and an
     * unset one are different states here.
     */
    private List<CBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<CBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<CBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created with new FloatTrumpetResult.CBean() without an outer
     * instance. The int fields read 0 when never set, so an id, gid or uid of 0 cannot be told
     * apart from a missing one.
     */
    public static class CBean {

        private int id;
        private String rolename;
        /**
         * rolelevel is a String while the ids beside it are ints, so compare levels as text or
         * parse them first.
         */
        private String rolelevel;
        private int gid;
        private int uid;
        private int addtime;
        private String xh;
        private String nickname;
        private String username;
        private String zonename;
        private int pick;
        /**
         * Read through IsShow, with a capital I, and written through setShow. No method named
         * isShow or getShow exists for it.
         */
        private boolean Show;
        private int lasttime;
        private int status;

        public int getId() {
            return id;
        }

        public String getRolename() {
            return rolename;
        }

        public String getRolelevel() {
            return rolelevel;
        }

        public int getGid() {
            return gid;
        }

        public int getUid() {
            return uid;
        }

        public int getAddtime() {
            return addtime;
        }

        public String getXh() {
            return xh;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        public String getZonename() {
            return zonename;
        }

        public int getPick() {
            return pick;
        }

        public boolean IsShow() {
            return Show;
        }

        public int getLasttime() {
            return lasttime;
        }

        public int getStatus() {
            return status;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRolename(String rolename) {
            this.rolename = rolename;
        }

        public void setRolelevel(String rolelevel) {
            this.rolelevel = rolelevel;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setAddtime(int addtime) {
            this.addtime = addtime;
        }

        public void setXh(String xh) {
            this.xh = xh;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setZonename(String zonename) {
            this.zonename = zonename;
        }

        public void setPick(int pick) {
            this.pick = pick;
        }

        public void setShow(boolean Show) {
            this.Show = Show;
        }

        public void setLasttime(int lasttime) {
            this.lasttime = lasttime;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
