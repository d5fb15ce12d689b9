package com.selroza.sdk.domain;

/**
 * Game settings (Servicesdk/sdksetting); data has the keys of GameInfo.
 */
public class GameSettingResult {

    private int code;
    private GameInfo data;

    public int getCode() {
        return code;
    }

    public GameInfo getData() {
        return data;
    }
}
