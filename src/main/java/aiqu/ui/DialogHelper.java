package aiqu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import aiqu.popup.PopupBuilder;

/**
 * Sub-windows over the home panel (WindowHomePage's addView/remove/GoneView in the new naming):
 * each attached view gets its own window, centred and dimming what lies behind it.
 */
public abstract class DialogHelper implements View.OnClickListener {

    /**
     * Sub-windows in the order they were opened; the last one is on top.
     */
    private static final List<PopupBuilder<?>> windows = new ArrayList<>();

    /**
     * Removes every sub-window in the order they were added, then closes the home panel.
     */
    public static void dismiss() {
        for (PopupBuilder<?> window : windows) {
            window.destroy();
        }
        windows.clear();
        if (HomePageWindow.instance != null) {
            HomePageWindow.instance.dismiss();
        }
    }

    /**
     * The view's context must be the game Activity. Landscape is 500x280 dp and portrait 320x400
     * dp; the window takes key focus, since these sub-windows hold text fields.
     */
    public static void attachView(LinearLayout view) {
        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        PopupBuilder<?> window = PopupBuilder.create((Activity) context)
                .setContentView(view)
                .setWidth((int) ((landscape ? 500 : 320) * density))
                .setHeight((int) ((landscape ? 280 : 400) * density))
                .setGravity(Gravity.CENTER)
                .setDimValue(0.6f)
                .setFocusable(true);
        windows.add(window);
        window.show();
    }

    /**
     * Removes only the newest sub-window, leaving the home panel.
     */
    public static void reset() {
        if (windows.isEmpty()) {
            return;
        }
        windows.remove(windows.size() - 1).destroy();
    }

    public interface Action {
        void run();
    }
}
