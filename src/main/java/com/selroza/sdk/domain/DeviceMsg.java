package com.selroza.sdk.domain;

/**
 * Device facts sent with login and register, filled by SdkUtils.getDeviceMsg.
 */
public class DeviceMsg {

    /**
     * Device type, sent as "c" at login and as deviceType/type.
     */
    public String device = "android";
    /**
     * "android" plus the system version.
     */
    public String deviceinfo;
    public String devicename;
    public String net_type;
    /**
     * "1" on an emulator, else "0".
     */
    public String isSimulator;
    public String dpi;
    public String UMDeviceID;
}
