package com.selroza.sdk.domain;

/**
 * home/tokenGetInfo reply: a is the code ("1" = success), b the message, c the account.
 */
public class TokenGetUserInfoResult {

    private String a;
    private String b;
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

    public static class CBean {

        private String username;
        private String phone;
        private boolean isRz;

        public String getUsername() {
            return username;
        }

        public String getPhone() {
            return phone;
        }

        public boolean isIsRz() {
            return isRz;
        }
    }
}
