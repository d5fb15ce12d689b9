package com.selroza.sdk.domain;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The page's "ttw_w" object in FloatWebActivity: backGame() closes the page and returns to the
 * game, as in WebPageView's bridge.
 */
public class CloseWindowJavaScriptInterface {

    public Activity ctx;

    @JavascriptInterface
    public void backGame() {
        ctx.finish();
    }
}
