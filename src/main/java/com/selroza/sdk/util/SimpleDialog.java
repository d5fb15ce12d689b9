/*
 * Wraps an AlertDialog that is created and shown at once on construction, then set up through
 * chained setters that act on its window. The dialog starts non-cancelable, with no window
 * animation and a 0.3 dim. Because it is already showing, callers set a layout with setContentView
 * and then look up its views by id to change text, visibility and clicks.
 */
package com.selroza.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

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

    public static SimpleDialog create(Context context, int themeResId) {
        return new SimpleDialog(context, themeResId);
    }

    /**
     * Both constructors run this, and the dialog is shown before the animation and dim setters act
     * on its window.
     */
    private void init(Context context) {
        this.context = context;
        window = dialog.getWindow();
        setCancelable(false);
        dialog.show();
        // Zero names no animation resource, so no window animation is set.
        setWindowAnimations(0);
        setDimAmount(.3f);
    }

    public SimpleDialog cancel() {
        dialog.cancel();
        return this;
    }

    public SimpleDialog setDimAmount(float amount) {
        window.setDimAmount(amount);
        return this;
    }

    public SimpleDialog setWindowAnimations(int resId) {
        window.setWindowAnimations(resId);
        return this;
    }

    /**
     * The id must belong to a view in the current content, or there is no view to change.
     */
    public SimpleDialog setViewVisibility(int id, int visibility) {
        window.findViewById(id).setVisibility(visibility);
        return this;
    }

    /**
     * The listener gets this wrapper along with the clicked view, so the callback can cancel or
     * update the dialog.
     */
    public SimpleDialog setViewClickListener(int id, final ViewClickListener viewClickListener) {
        dialog.getWindow().findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickListener.onViewClick(SimpleDialog.this, view);
            }
        });
        return this;
    }

    /**
     * The view with this id must be a TextView or a subclass, since it is cast before its text is
     * set.
     */
    public SimpleDialog setViewText(int id, CharSequence text) {
        ((TextView) window.findViewById(id)).setText(text);
        return this;
    }

    public SimpleDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public SimpleDialog setContentView(int layoutResId) {
        window.setContentView(layoutResId);
        return this;
    }

    public SimpleDialog setGravity(int gravity) {
        window.setGravity(gravity);
        return this;
    }

    public SimpleDialog setHeight(int height) {
        // Changing the attribute object alone does not apply it; passing it back to setAttributes
        // applies the new height, either in pixels or as a LayoutParams constant such as
        // MATCH_PARENT.
        window.getAttributes().height = height;
        window.setAttributes(window.getAttributes());
        return this;
    }

    public SimpleDialog setSoftInputMode(int mode) {
        window.setSoftInputMode(mode);
        // Clear the not-focusable flags so the soft keyboard can be shown in the dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return this;
    }

    public SimpleDialog setWidth(int width) {
        // Works the same way as setHeight, but for width.
        window.getAttributes().width = width;
        window.setAttributes(window.getAttributes());
        return this;
    }

    public interface ViewClickListener {
        void onViewClick(SimpleDialog simpleDialog, View view);
    }
}
