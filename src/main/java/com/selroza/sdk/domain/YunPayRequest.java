package com.selroza.sdk.domain;

/**
 * Pay request handed to the cloud game host: the pay URL or data, and the pay type ("wx", "zfb").
 */
public class YunPayRequest {

    private String data;
    private String type;

    public YunPayRequest(String data, String type) {
        this.data = data;
        this.type = type;
    }
}
