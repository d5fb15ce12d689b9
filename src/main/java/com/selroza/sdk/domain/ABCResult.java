package com.selroza.sdk.domain;

/**
 * Reply with the short keys: a is the code ("1" = success), b the message.
 */
public class ABCResult {

    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
