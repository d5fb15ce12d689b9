/*
 * Wraps a String code, a message and a CBean holding group flags, a group id, a URL and a qrcode
 * string, each set and read through plain accessors.
 */
package com.selroza.sdk.domain;

public class GroupInfoResult {

    private String code;
    private String msg;
    private CBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CBean getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(CBean data) {
        this.data = data;
    }

    /**
     * CBean is an inner class, not a static one, so it can only be created through an enclosing
     * instance, as in outer.new CBean(). Its implicit constructor takes that outer instance as a
     * hidden argument.
     */
    public class CBean {

        private boolean haveGroup;
        private String groupId;
        private String gameurl;
        private boolean haveSdkGroup;
        private String qrcode;
        /**
         * The field is named isJoinGroup, but its reader is isJoinGroup() and its writer is
         * setJoinGroup, so the bean property is joinGroup while the field name differs.
         */
        private boolean isJoinGroup;

        public boolean isHaveGroup() {
            return haveGroup;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGameurl() {
            return gameurl;
        }

        public boolean isHaveSdkGroup() {
            return haveSdkGroup;
        }

        public String getQrcode() {
            return qrcode;
        }

        public boolean isJoinGroup() {
            return isJoinGroup;
        }

        public void setHaveGroup(boolean haveGroup) {
            this.haveGroup = haveGroup;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGameurl(String gameurl) {
            this.gameurl = gameurl;
        }

        public void setHaveSdkGroup(boolean haveSdkGroup) {
            this.haveSdkGroup = haveSdkGroup;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public void setJoinGroup(boolean joinGroup) {
            isJoinGroup = joinGroup;
        }
    }
}
