package com.selroza.toolbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the toolbox's drawables by name, so the toolbox needs no generated R class.
 */
final class AiquRes {

    private AiquRes() {
    }

    /**
     * Returns 0 when the drawable is missing; setBackgroundResource and setImageResource then
     * leave the view without an image.
     */
    static int drawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    static Drawable drawableObject(Context context, String name) {
        int id = drawable(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
