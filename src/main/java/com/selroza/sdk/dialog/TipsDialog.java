/*
 * Shows a yes/no tip in the open_appt_tips_dialog layout. The text and the confirm label depend on
 * the is_flb flag given at construction. Confirm runs the supplied action only when is_flb is
 * true. Both buttons dismiss the dialog.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import aiqu.ui.DialogHelper;
import com.selroza.sdk.util.MResource;

public class TipsDialog extends AlertDialog {

    private TextView tvTip;
    private TextView cancle;
    private TextView sure;

    /**
     * Fixed at construction; it selects both the wording in initView and whether confirm runs
     * tipsLinener.
     */
    private boolean is_flb;
    private DialogHelper.Action tipsLinener;

    public TipsDialog(Context context, boolean is_flb, DialogHelper.Action tipsLinener) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));

        this.tipsLinener = tipsLinener;
        this.is_flb = is_flb;
    }

    private void initView() {
        tvTip = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "tv_tip"));
        cancle = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "cancle"));
        sure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));
        if (!is_flb){
            // With is_flb false, the dialog only informs: confirm is relabelled 确定 and behaves
            // like cancel.
            tvTip.setText("当前游戏不支持省钱卡！");
            sure.setText("确定");
        }else {
            tvTip.setText("当前游戏支持省钱卡，是否跳转？");
            sure.setText("去开通");
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tipsLinener.run() runs only when is_flb is true; both buttons always dismiss.
                if (is_flb) {
                    tipsLinener.run();
                }
                dismiss();
            }
        });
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

        // Clips the root container lin to its outline, so its background shape bounds the drawn
        // content.
        findViewById(MResource.getIdByName(getContext(), "id", "lin")).setClipToOutline(true);

        initView();
    }
}
