package com.selroza.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selroza.sdk.floatwindow.FloatWebActivity;

/**
 * A link in the login pages' privacy prompt (DialogUtil.popLoginAgreementView): type "1" opens the
 * user agreement, type "2" the privacy policy, in FloatWebActivity.
 */
class MyClickableSpan extends ClickableSpan {
    private final Context context;
    private final String type;

    MyClickableSpan(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        if ("1".equals(type)) {
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "https://docs.example/xieyi/sdk/yhxy.html");
        } else {
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://docs.example/xieyi/sdk/ysxy.html");
        }
        context.startActivity(intent);
    }
}
