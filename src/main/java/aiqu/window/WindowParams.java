package aiqu.window;

import android.graphics.Rect;

/**
 * Size of a popup window: the width and height of the rect, in px.
 */
public class WindowParams {

    private Rect rect;

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
