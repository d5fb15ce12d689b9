package com.selroza.toolbox;

/**
 * How the speed is applied. DEFAULT and SDK_AUTO let SpeedEngineManager pick a mode from the
 * engine; DISABLED and REPACK_BLOCKED turn speed off. The H5 modes drive the page's timers through
 * the postMessage protocol of H5PreinitManager, every other mode goes through NativeSpeed.
 */
public enum SpeedMode {
    DEFAULT,
    SDK_AUTO,
    DISABLED,
    REPACK_BLOCKED,
    UNITY_TIMESCALE_ONLY,
    COCOS_DT_SAFE,
    COCOS_CHRONO_ONLY,
    COCOS_CLOCK_ONLY,
    LAYA_NATIVE_TIME_GROUP,
    LAYA_TM_GETCURMS,
    NATIVE_TIME_HOOK,
    SINGLE_NATIVE_CLOCK_ONLY,
    H5_FULLTIME_ON_ENABLE,
    H5_IFRAME_WORKER_PREINJECT
}
