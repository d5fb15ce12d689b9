package com.selroza.sdk.util;

/**
 * Debug switch and the request URLs that GetDataImpl reads from here. The hosts are those of
 * GetDataImpl's other requests.
 */
public class UConstants {
    /** Set by SdkUtils.loadMetaData from the meta-data WANCMS_DEBUG. */
    public static boolean isdebug = false;

    /** System messages; GetMessage appends ?username=..&channel=..&pagecode=.. */
    public static final String Message_system = "http://sdk.example/sdkapicoupon/Sdkmsg/system";
    /** Rebate application, form post. */
    public static final String Sumbit_fanli = "http://sdk.example/sdkapicoupon/gm/sumbitFanli";
    /** Rebate list for type 0, form post. */
    public static final String fanli_list = "http://sdk.example/sdkapicoupon/gm/fanliList";
}
