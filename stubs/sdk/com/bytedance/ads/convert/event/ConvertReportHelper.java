package com.bytedance.ads.convert.event;

/**
 * Stand-in for the ByteDance (Ocean Engine) conversion SDK's ConvertReportHelper, which has no
 * Maven Central package. The reports go nowhere: there is no ad platform here.
 */
public class ConvertReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
    }
}
