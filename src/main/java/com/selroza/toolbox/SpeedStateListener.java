package com.selroza.toolbox;

/**
 * 加速状态回调，在开启、关闭或倍速变化后调用。
 */
public interface SpeedStateListener {
    void onSpeedStateChanged(boolean enabled, float speed);
}
