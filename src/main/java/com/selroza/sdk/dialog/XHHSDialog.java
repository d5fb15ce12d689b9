/*
 * Shows a single-button notice in the same open_appt_tips_dialog layout used by TipsDialog, with
 * the cancel view hidden. The text is a default notice unless a non-empty msg was supplied, and it
 * then shows msg. Confirm runs the supplied action and dismisses the dialog.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import aiqu.ui.DialogHelper;
import com.selroza.sdk.util.MResource;

public class XHHSDialog extends AlertDialog {

    private TextView tvTip;
    private TextView cancle;
    private TextView sure;

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either value keeps the default text.
     */
    private String msg;
    private DialogHelper.Action tipsLinener;

    public XHHSDialog(Context context, DialogHelper.Action tipsLinener, String msg) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));

        this.tipsLinener = tipsLinener;
        this.msg = msg;
    }

    private void initView() {
        tvTip = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "tv_tip"));
        cancle = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "cancle"));
        sure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));
        // Cancel is hidden, so confirm is the only button that closes the dialog through a click.
        cancle.setVisibility(View.GONE);
        tvTip.setText("您的小号正在回收/交易，请重新登录！");
        if (!TextUtils.isEmpty(msg)) {
            tvTip.setText(msg);
        }
        sure.setText("确定");

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm always calls tipsLinener.run(), then dismisses.
                tipsLinener.run();
                dismiss();
            }
        });
        // This handler is still attached, but it is reachable only if the view is made visible
        // again.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "open_appt_tips_dialog"));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // Clips the root container lin to its outline, as TipsDialog does.
        findViewById(MResource.getIdByName(getContext(), "id", "lin")).setClipToOutline(true);

        initView();
    }
}
