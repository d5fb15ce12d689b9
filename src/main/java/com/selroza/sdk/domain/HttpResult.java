package com.selroza.sdk.domain;

/**
 * Reply wrapper read through a TypeToken: code ("1" = success), msg and the typed data.
 */
public class HttpResult<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
