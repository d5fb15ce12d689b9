package com.selroza.toolbox;

/**
 * 小窗兼容参数。
 */
public final class AiquMiniWindowCompatConfig {
    private boolean hookGlSurfaceView = true;

    public AiquMiniWindowCompatConfig() {
    }

    /**
     * 是否接管 GLSurfaceView 的渲染状态；默认开启。
     */
    public AiquMiniWindowCompatConfig setHookGlSurfaceView(boolean hookGlSurfaceView) {
        this.hookGlSurfaceView = hookGlSurfaceView;
        return this;
    }

    public boolean isHookGlSurfaceView() {
        return hookGlSurfaceView;
    }

    /**
     * A null config gives the defaults.
     */
    static AiquMiniWindowCompatConfig copyOf(AiquMiniWindowCompatConfig config) {
        AiquMiniWindowCompatConfig copy = new AiquMiniWindowCompatConfig();
        if (config != null) {
            copy.hookGlSurfaceView = config.hookGlSurfaceView;
        }
        return copy;
    }

    @Override
    public String toString() {
        return "AiquMiniWindowCompatConfig{hookGlSurfaceView=" + hookGlSurfaceView + "}";
    }
}
