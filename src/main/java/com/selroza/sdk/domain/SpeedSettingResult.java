package com.selroza.sdk.domain;

/**
 * Speed settings (Servicesdk/speedsetting); data has the keys of GMInfo.
 */
public class SpeedSettingResult {

    private int code;
    private GMInfo data;

    public int getCode() {
        return code;
    }

    public GMInfo getData() {
        return data;
    }
}
