package com.selroza.sdk.util;

import aiqu.account.WebPageView;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opens the third-party list page over container. Each tap adds a new page, and its back
 * listener removes only that page.
 */
class ThirdPartyListSpan extends ClickableSpan {
    final Context context;
    final FrameLayout container;

    ThirdPartyListSpan(FrameLayout frameLayout, Context context) {
        this.container = frameLayout;
        this.context = context;
    }

    private static void removeChildView(FrameLayout frameLayout, View view) {
        frameLayout.removeView(view);
    }

    @Override
    public void onClick(View view) {
        this.container.addView(WebPageView.create(this.context, "第三方服务共享清单", "https://docs.example/xieyi/sdk/disanfang.html")
                .setBackListener(pageView -> removeChildView(this.container, pageView))
                .setTheme(WebPageView.ThemeStyle.LIGHT).rootView);
    }
}
