/*
 * Shows a frame animation from the anim_loading drawable inside the customDialog style. The
 * animation is started when the dialog is shown and stopped when it is dismissed, so it runs only
 * while the dialog is visible.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.selroza.sdk.util.MResource;

public class LoadDialog extends AlertDialog {
    private ImageView image;
    private AnimationDrawable animationDrawable;

    public LoadDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set on the window, so it is
        // placed ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "load_dialog"));
        image = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "image"));
        image.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "anim_loading"));
        // The cast works only if anim_loading resolves to an animation-list drawable, and it has
        // to follow setBackgroundResource.
        animationDrawable = (AnimationDrawable) image.getBackground();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animationDrawable.stop();
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animationDrawable.start();
            }
        });
    }
}
