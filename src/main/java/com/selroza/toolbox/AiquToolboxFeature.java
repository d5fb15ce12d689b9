package com.selroza.toolbox;

/**
 * 百宝箱面板里的功能入口。
 */
public enum AiquToolboxFeature {
    ACCELERATOR,
    AUTO_CLICK,
    SCREEN_RECORD,
    MINI_WINDOW
}
