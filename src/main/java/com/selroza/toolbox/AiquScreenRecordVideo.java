package com.selroza.toolbox;

import java.io.File;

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

    /** 以文件路径作为视频的 id。 */
    public String getId() {
        return filePath;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }

    public long getLastModifiedTime() {
        return new File(filePath).lastModified();
    }
}
