package com.selroza.sdk.domain;

/**
 * Handed to the game when login fails: the server's code (or -1) and the message.
 */
public class LoginErrorMsg {

    public int code;
    public String msg;

    public LoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
