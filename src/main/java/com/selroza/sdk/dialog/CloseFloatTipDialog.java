/*
 * Confirms closing the floating ball. The cancel icon only closes the dialog. Confirm closes the
 * dialog, dismisses DialogHelper, sets SdkConfig.floatBallClosed to true, then hides and destroys
 * the FloatBallManager instance bound to the owner activity.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.ui.DialogHelper;
import com.selroza.sdk.util.MResource;

public class CloseFloatTipDialog extends AlertDialog {
    private TextView sureTv;

    public CloseFloatTipDialog(Context context) {
        super(context);
    }

    public CloseFloatTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CloseFloatTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "hidden_float_tip_dialog"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        View l = findViewById(MResource.getIdByName(this.getContext(), "id", "lin"));
        // Clips the container's children to its outline, so content cannot draw past the shape of
        // its background.
        l.setClipToOutline(true);
        findViewById(MResource.getIdByName(getContext(), "id", "iv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(MResource.getIdByName(getContext(), "id", "sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the side view is hidden, floatBallClosed is set, and
                // the float view is hidden and removed.
                dismiss();
                DialogHelper.dismiss();
                SdkConfig.floatBallClosed = true;
                // getOwnerActivity returns an Activity only when the dialog was created with an
                // Activity context or given an owner. hide is called before destroy on the same
                // instance.
                FloatBallManager.getInstance(getOwnerActivity()).hide();
                FloatBallManager.getInstance(getOwnerActivity()).destroy();
            }
        });
    }
}
