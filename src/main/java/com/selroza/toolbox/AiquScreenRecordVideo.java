package com.selroza.toolbox;

/**
 * 一个已保存的录屏视频。
 */
public final class AiquScreenRecordVideo {
    private final String filePath;

    AiquScreenRecordVideo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
