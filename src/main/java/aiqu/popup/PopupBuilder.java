package aiqu.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import aiqu.window.WindowConfig;
import aiqu.window.WindowFlags;
import aiqu.window.WindowParams;

/**
 * A popup window over the host Activity, added through the Activity's WindowManager, so it needs
 * no overlay permission. Built with create(activity) and chained setters; show and dismiss add and
 * remove the window, destroy also forgets it. By default the window wraps its content, takes no
 * key focus and lets touches outside it reach the game.
 */
public class PopupBuilder<X extends PopupBuilder<?>> {

    public interface OnViewClickListener<V extends View> {
        void onClick(PopupBuilder<?> popup, V view);
    }

    /** Every popup created and not yet destroyed, for clearAll. */
    private static final List<PopupBuilder<?>> popups = new ArrayList<>();

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final DecorLayout decorView;
    private View contentView;
    private WindowFlags flags;
    private WindowConfig config;
    private boolean showing;

    private PopupBuilder(Activity activity) {
        windowManager = activity.getWindowManager();
        decorView = new DecorLayout(activity);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        popups.add(this);
    }

    public static PopupBuilder<?> create(Activity activity) {
        return new PopupBuilder<>(activity);
    }

    /** Dismisses every popup that is showing; they can be shown again. */
    public static void clearAll() {
        for (PopupBuilder<?> popup : new ArrayList<>(popups)) {
            popup.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }

    public X setLayout(int layoutId) {
        return setContentView(LayoutInflater.from(decorView.getContext()).inflate(layoutId, decorView, false));
    }

    public X setContentView(View view) {
        decorView.removeAllViews();
        decorView.addView(view);
        contentView = view;
        return self();
    }

    /** The content view, the root of the layout set. */
    public View getView() {
        return contentView;
    }

    /** Names the window after its page, e.g. in the window list of a dump. */
    public X setPageType(String pageType) {
        params.setTitle(pageType);
        return self();
    }

    public X setAnimStyle(int styleId) {
        params.windowAnimations = styleId;
        return update();
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return update();
    }

    public X setOffsetX(int x) {
        params.x = x;
        return update();
    }

    public X setOffsetY(int y) {
        params.y = y;
        return update();
    }

    public X setWidth(int width) {
        params.width = width;
        return update();
    }

    public X setHeight(int height) {
        params.height = height;
        return update();
    }

    public X setParams(WindowParams windowParams) {
        params.width = windowParams.getRect().width();
        params.height = windowParams.getRect().height();
        return update();
    }

    public X setFocusable(boolean focusable) {
        if (focusable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        return update();
    }

    /** Dims what lies behind the window by amount, 0 to 1. */
    public X setDimValue(float amount) {
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = amount;
        return update();
    }

    /** A window given a soft input mode takes text input, so it also takes key focus. */
    public X setInputMode(int mode) {
        params.softInputMode = mode;
        return setFocusable(true);
    }

    /** Makes the window draggable as flags says. */
    public X setFlags(WindowFlags flags) {
        this.flags = flags;
        return self();
    }

    /** Makes the window draggable with spring-back, and calls config's life callbacks. */
    public X setConfig(WindowConfig config) {
        this.config = config;
        return setFlags(config);
    }

    public X setOnClick(int viewId, final OnViewClickListener<View> listener) {
        decorView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(PopupBuilder.this, view);
            }
        });
        return self();
    }

    /** Listens for clicks on the content view as a whole. */
    public X setOnWindowClick(final OnViewClickListener<View> listener) {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(PopupBuilder.this, view);
            }
        });
        return self();
    }

    /** Moves the window to x, y on the screen; the drag classes use it. */
    public void moveTo(int x, int y) {
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        update();
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        windowManager.addView(decorView, params);
        showing = true;
        if (config != null && config.getCallbacks() != null) {
            config.getCallbacks().onShow(this);
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        windowManager.removeViewImmediate(decorView);
        showing = false;
        if (config != null && config.getCallbacks() != null) {
            config.getCallbacks().onDismiss(this);
        }
    }

    /** Dismisses the window and forgets it; it is not shown again. */
    public void destroy() {
        dismiss();
        popups.remove(this);
        if (config != null && config.getCallbacks() != null) {
            config.getCallbacks().onDestroy(this);
        }
    }

    private X update() {
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
        }
        return self();
    }

    /** The window's outermost view: holds the content view and hands touches to the drag. */
    private class DecorLayout extends FrameLayout {

        DecorLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (flags != null && flags.onTouch(PopupBuilder.this, this, event)) {
                return true;
            }
            return super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (flags != null) {
                flags.onTouch(PopupBuilder.this, this, event);
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
