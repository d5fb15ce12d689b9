package com.selroza.sdk.domain;

/**
 * Handed to the game when login succeeds: the chosen sub-account, its login time (seconds) and
 * the server's sign, which the game server checks.
 */
public class LogincallBack {

    public String username;
    public long logintime;
    public String sign;

    public LogincallBack(String username, long logintime, String sign) {
        this.username = username;
        this.logintime = logintime;
        this.sign = sign;
    }
}
