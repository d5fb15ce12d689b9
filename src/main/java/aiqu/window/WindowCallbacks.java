package aiqu.window;

import aiqu.popup.PopupBuilder;

/**
 * Life of a popup: called after it is shown, after it is dismissed, and after it is destroyed.
 */
public interface WindowCallbacks {

    void onShow(PopupBuilder<?> popup);

    void onDismiss(PopupBuilder<?> popup);

    void onDestroy(PopupBuilder<?> popup);

    /**
     * Does nothing on each call, so a caller overrides only the calls it needs.
     */
    interface WindowCallbackAdapter extends WindowCallbacks {

        @Override
        default void onShow(PopupBuilder<?> popup) {
        }

        @Override
        default void onDismiss(PopupBuilder<?> popup) {
        }

        @Override
        default void onDestroy(PopupBuilder<?> popup) {
        }
    }
}
