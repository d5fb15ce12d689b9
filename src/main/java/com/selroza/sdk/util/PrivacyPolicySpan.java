package com.selroza.sdk.util;

import aiqu.account.WebPageView;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opens the privacy policy page over val$fl_container. Each tap adds a new page, and its back
 * listener removes just that page.
 */
class PrivacyPolicySpan extends ClickableSpan {
    final Context val$context;
    final FrameLayout val$fl_container;

    PrivacyPolicySpan(FrameLayout frameLayout, Context context) {
        this.val$fl_container = frameLayout;
        this.val$context = context;
    }

    private static void removeChildView(FrameLayout frameLayout, View view) {
        frameLayout.removeView(view);
    }

    @Override
    public void onClick(View view) {
        this.val$fl_container.addView(WebPageView.create(this.val$context, "隐私政策", "https://docs.example/xieyi/sdk/ysxy.html")
                .setBackListener(view2 -> removeChildView(this.val$fl_container, view2))
                .setTheme(WebPageView.ThemeStyle.LIGHT).rootView);
    }
}
