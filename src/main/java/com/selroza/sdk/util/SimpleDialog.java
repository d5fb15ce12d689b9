package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Constructing an instance shows the dialog at once, not cancelable, with no window animation and
 * a 0.3 dim behind it.
 */
public class SimpleDialog {
    Context context;
    public AlertDialog dialog;
    public Window window;

    public SimpleDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        init(context);
    }

    public SimpleDialog(Context context, int resid) {
        dialog = new AlertDialog.Builder(context, resid).create();
        init(context);
    }

    public static SimpleDialog create(Context context) {
        return new SimpleDialog(context);
    }

    public static SimpleDialog create(Context context, int i) {
        return new SimpleDialog(context, i);
    }

    /**
     * The dialog is shown here, before any content is set. AlertDialog installs its own layout on
     * first show, so a layout from setContentView only sticks when applied after this call.
     */
    private void init(Context context2) {
        context = context2;
        window = dialog.getWindow();
        setCancelable(false);
        dialog.show();
        setWindowAnimations(0);
        setDimAmount(.3f);
    }

    public SimpleDialog cancel() {
        dialog.cancel();
        return this;
    }

    public SimpleDialog setDimAmount(float f) {
        window.setDimAmount(f);
        return this;
    }

    public SimpleDialog setWindowAnimations(int i) {
        window.setWindowAnimations(i);
        return this;
    }

    /**
     * The id must exist in the current content, or findViewById returns null and this throws.
     */
    public SimpleDialog setViewVisibility(int i, int i2) {
        window.findViewById(i).setVisibility(i2);
        return this;
    }

    public SimpleDialog setViewClickListener(int i, final ViewClickListener viewClickListener) {
        dialog.getWindow().findViewById(i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(SimpleDialog.this, view);
            }
        });
        return this;
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    public SimpleDialog setViewText(int i, CharSequence charSequence) {
        ((TextView) window.findViewById(i)).setText(charSequence);
        return this;
    }

    public SimpleDialog setCancelable(boolean z) {
        dialog.setCancelable(z);
        return this;
    }

    public SimpleDialog setContentView(int i) {
        window.setContentView(i);
        return this;
    }

    public SimpleDialog setGravity(int i) {
        window.setGravity(i);
        return this;
    }

    /**
     * The attributes object is changed in place, and setAttributes must be called again for the
     * new height to take effect.
     */
    public SimpleDialog setHeight(int i) {
        window.getAttributes().height = i;
        window.setAttributes(window.getAttributes());
        return this;
    }

    public SimpleDialog setSoftInputMode(int i) {
        window.setSoftInputMode(i);
        // Clear the not-focusable flags so the soft keyboard can be shown in the dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return this;
    }

    public SimpleDialog setWidth(int i) {
        window.getAttributes().width = i;
        window.setAttributes(window.getAttributes());
        return this;
    }

    public interface ViewClickListener {
        void onViewClick(SimpleDialog simpleDialog, View view);
    }
}
