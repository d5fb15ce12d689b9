package com.selroza.sdk.domain;

/**
 * Here code is an int, so compare it with 1.
 */
public class CodeDataMsgResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
