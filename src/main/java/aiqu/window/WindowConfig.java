package aiqu.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import aiqu.popup.PopupBuilder;

/**
 * Drag with spring-back for a popup such as the float ball: after a drag the window slides to the
 * nearer side edge of the screen, "left" or "right". Also carries the popup's life callbacks.
 */
public class WindowConfig extends WindowFlags {

    /**
     * onDirectionChanged tells the edge chosen when a drag ends; the slide to that edge then runs
     * between onAnimationStart and onAnimationEnd.
     */
    public interface WindowStateListener {
        void onAnimationStart(PopupBuilder<?> popup, Animator animation);

        void onDirectionChanged(String direction);

        void onAnimationEnd(PopupBuilder<?> popup, Animator animation);
    }

    private WindowCallbacks callbacks;
    private WindowStateListener stateListener;

    public void setCallbacks(WindowCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public WindowCallbacks getCallbacks() {
        return callbacks;
    }

    public void setStateListener(WindowStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected void onDragEnd(final PopupBuilder<?> popup, View decor, int x, final int y) {
        int screenWidth = decor.getResources().getDisplayMetrics().widthPixels;
        boolean left = x + decor.getWidth() / 2 < screenWidth / 2;
        if (stateListener != null) {
            stateListener.onDirectionChanged(left ? "left" : "right");
        }
        ValueAnimator animator = ValueAnimator.ofInt(x, left ? 0 : screenWidth - decor.getWidth());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popup.moveTo((Integer) animation.getAnimatedValue(), y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (stateListener != null) {
                    stateListener.onAnimationStart(popup, animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stateListener != null) {
                    stateListener.onAnimationEnd(popup, animation);
                }
            }
        });
        animator.start();
    }
}
