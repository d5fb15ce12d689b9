package com.selroza.sdk.domain;

/**
 * Speed tool state. The server fields come as the data of SpeedSettingResult.
 */
public class GMInfo {

    public int speed;
    public boolean isSpeed;
    public int maxSpeed;
    public boolean isShowFloat;
}
