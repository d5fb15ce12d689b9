package aiqu.window;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import aiqu.popup.PopupBuilder;

/**
 * Makes a popup draggable: once the finger has moved past the touch slop the window follows it,
 * and it stays where it is dropped. A touch that does not move stays a click on the views inside.
 */
public class WindowFlags {

    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private int x;
    private int y;
    private boolean dragging;

    /**
     * Gets every touch of the popup's window, decor being its outermost view. Returns true while
     * the touch is a drag, so the window takes the touch from the view under the finger.
     */
    public boolean onTouch(PopupBuilder<?> popup, View decor, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                decor.getLocationOnScreen(location);
                startX = location[0];
                startY = location[1];
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(decor.getContext()).getScaledTouchSlop()) {
                    return false;
                }
                dragging = true;
                x = startX + (int) dx;
                y = startY + (int) dy;
                popup.moveTo(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onDragEnd(popup, decor, x, y);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Called when a drag ends with the window at x, y on the screen; it stays there.
     */
    protected void onDragEnd(PopupBuilder<?> popup, View decor, int x, int y) {
    }
}
