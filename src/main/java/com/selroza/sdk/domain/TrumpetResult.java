package com.selroza.sdk.domain;

import java.util.List;

/**
 * Sub-account list reply (login/xiaohao, login/addxiaohao), read by ResultCode.parseTrumpetJson.
 * code is a String, so compare it with equals("1").
 */
public class TrumpetResult {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String username;
        private String nickname;
        /**
         * Seconds as text; callers parse it with Long.parseLong.
         */
        private String login_time;
        private String sign;
        private String uid;

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLogin_time() {
            return login_time;
        }

        public String getSign() {
            return sign;
        }

        public String getUid() {
            return uid;
        }
    }
}
