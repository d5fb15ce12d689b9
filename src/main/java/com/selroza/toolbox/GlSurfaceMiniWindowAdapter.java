/*
 * Passes each mini-window lifecycle callback for GLSurfaceView and Cocos GL targets to a
 * GlSurfaceStateKeeper owned by this adapter. It opens MiniWindowLifecycleGate before the task
 * moves to the back and closes it after restore. Targets are accepted only while the config
 * enables GL surface hooking.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

final class GlSurfaceMiniWindowAdapter implements MiniWindowRenderAdapter {

    private final GlSurfaceStateKeeper stateKeeper = new GlSurfaceStateKeeper();
    private final AiquMiniWindowCompatConfig config;

    GlSurfaceMiniWindowAdapter(AiquMiniWindowCompatConfig config) {
        this.config = AiquMiniWindowCompatConfig.copyOf(config);
    }

    @Override
    public boolean supports(GameViewCapture.CapturedView captured) {
        // An actual GLSurfaceView qualifies, and so does a capture typed GL_SURFACE or COCOS_GL.
        // That covers a Cocos view matched only by its class-name suffix.
        return captured != null && config.isHookGlSurfaceView() && (captured.view instanceof GLSurfaceView
                || captured.type == GameViewCapture.TargetType.GL_SURFACE
                || captured.type == GameViewCapture.TargetType.COCOS_GL);
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.gl beforeDetach view=" + captured.className);
        stateKeeper.prepareDetach(captured.view);
    }

    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView captured, View overlayRoot) {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.gl afterAttach view=" + captured.className);
        stateKeeper.restoreAfterAttach(captured.view);
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView captured) {
        // Unlike beforeDetach in this adapter, this callback opens the gate, which stays open
        // until afterRestore.
        MiniWindowLifecycleGate.activate(activity);
        stateKeeper.wakeRender(captured.view);
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView captured) {
        stateKeeper.forceAttached(captured.view);
    }

    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView captured, boolean appForeground) {
        // Restores state for the original parent whether or not the app is in the foreground, then
        // closes the gate.
        stateKeeper.restoreForOriginalParent(captured.view);
        MiniWindowLifecycleGate.deactivate(activity);
    }

    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.gl onHostActivityPaused view=" + captured.className);
        stateKeeper.wakeRender(captured.view);
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView captured) {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.gl onHostActivityStopped view=" + captured.className);
        stateKeeper.wakeRender(captured.view);
    }

    @Override
    public String name() {
        return "gl_surface";
    }
}
