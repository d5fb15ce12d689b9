package com.selroza.toolbox;

/**
 * 录屏视频保存到相册的结果回调。
 */
public interface AiquScreenRecordSaveListener {
    void onSaveFinish(String filePath);

    void onSaveError(String filePath, String message);
}
