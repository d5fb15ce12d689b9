package com.selroza.toolbox;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a GLSurfaceView rendering across the move into the mini window: the EGL context is kept
 * over pauses while the view is away, and the render thread is resumed whenever the game or the
 * move may have paused it. Views of any other type are left alone.
 */
final class GlSurfaceStateKeeper {
    /** The view's own preserve-EGL-context flag, restored when it returns. */
    private final Map<View, Boolean> preserveContext = new WeakHashMap<View, Boolean>();

    void prepareDetach(View view) {
        if (!(view instanceof GLSurfaceView)) return;
        GLSurfaceView glView = (GLSurfaceView) view;
        if (!preserveContext.containsKey(view)) {
            preserveContext.put(view, glView.getPreserveEGLContextOnPause());
        }
        glView.setPreserveEGLContextOnPause(true);
    }

    void restoreAfterAttach(View view) {
        wakeRender(view);
    }

    /**
     * GLSurfaceView.onResume throws when no renderer was set yet; that is logged and skipped.
     */
    void wakeRender(View view) {
        if (!(view instanceof GLSurfaceView)) return;
        try {
            ((GLSurfaceView) view).onResume();
            ((GLSurfaceView) view).requestRender();
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("GlSurfaceStateKeeper.wakeRender failed view=" + view.getClass().getName(), throwable);
        }
    }

    /**
     * Before the view goes back, it is made visible and running, so it re-attaches with a live
     * render thread.
     */
    void forceAttached(View view) {
        if (!(view instanceof GLSurfaceView)) return;
        view.setVisibility(View.VISIBLE);
        wakeRender(view);
    }

    void restoreForOriginalParent(View view) {
        if (!(view instanceof GLSurfaceView)) return;
        Boolean preserve = preserveContext.remove(view);
        if (preserve != null) {
            ((GLSurfaceView) view).setPreserveEGLContextOnPause(preserve);
        }
        wakeRender(view);
    }
}
