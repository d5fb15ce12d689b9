/*
 * Three recording presets, each pairing a display label with the target long-edge size in pixels
 * and a video bit rate in bits per second.
 */
package com.selroza.toolbox;

enum ScreenRecordQuality {
    NORMAL("普通", 540, 3_000_000),
    STANDARD("标清", 720, 5_000_000),
    HD("高清", 1080, 8_000_000);

    final String label;
    final int longEdge;
    final int bitRate;

    ScreenRecordQuality(String label, int longEdge, int bitRate) {
        this.label = label;
        this.longEdge = longEdge;
        this.bitRate = bitRate;
    }
}
