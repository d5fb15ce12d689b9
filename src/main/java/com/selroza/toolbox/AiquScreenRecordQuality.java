package com.selroza.toolbox;

/**
 * 录屏清晰度：0 普通，1 标清，2 高清。
 */
public enum AiquScreenRecordQuality {
    NORMAL,
    STANDARD,
    HD;

    /**
     * An unknown type gives STANDARD, the recorder's default.
     */
    public static AiquScreenRecordQuality fromType(int type) {
        if (type == 0) return NORMAL;
        if (type == 2) return HD;
        return STANDARD;
    }

    ScreenRecordQuality toRecordQuality() {
        return ScreenRecordQuality.valueOf(name());
    }
}
