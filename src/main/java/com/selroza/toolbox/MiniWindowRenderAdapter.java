package com.selroza.toolbox;

import android.app.Activity;
import android.view.View;

/**
 * Keeps one kind of render view drawing while MiniWindowController moves it into the mini window
 * and back. Each hook is called on the main thread, in the order of its declaration here.
 */
interface MiniWindowRenderAdapter {
    boolean supports(GameViewCapture.CapturedView captured);

    void beforeDetach(Activity activity, GameViewCapture.CapturedView captured);

    void afterAttach(Activity activity, GameViewCapture.CapturedView captured, View overlayRoot);

    void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView captured);

    void beforeRestore(Activity activity, GameViewCapture.CapturedView captured);

    void afterRestore(Activity activity, GameViewCapture.CapturedView captured, boolean appForeground);

    void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView captured);

    void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView captured);

    String name();
}
