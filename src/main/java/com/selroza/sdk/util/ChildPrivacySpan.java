package com.selroza.sdk.util;

import aiqu.account.WebPageView;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opens the child privacy page over container. Each tap adds a new page, and its back
 * listener removes just that page.
 */
class ChildPrivacySpan extends ClickableSpan {
    final Context context;
    final FrameLayout container;

    ChildPrivacySpan(FrameLayout frameLayout, Context context) {
        this.container = frameLayout;
        this.context = context;
    }

    private static void removeChildView(FrameLayout frameLayout, View view) {
        frameLayout.removeView(view);
    }

    @Override
    public void onClick(View view) {
        this.container.addView(WebPageView.create(this.context, "儿童个人信息保护指引", "https://docs.example/xieyi/sdk/ertong.html")
                .setBackListener(pageView -> removeChildView(this.container, pageView))
                .setTheme(WebPageView.ThemeStyle.LIGHT).rootView);
    }
}
