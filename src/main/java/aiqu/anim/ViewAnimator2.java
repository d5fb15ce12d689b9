package aiqu.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains property animations on one view: ViewAnimator2.animate(view).translate(0, -x)
 * .alpha(1f, 0.5f).duration(300).onEnd(listener).start(). The properties run together.
 */
public class ViewAnimator2 {

    private final View view;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300;
    private AnimatorEndListener endListener;
    private AnimatorSet animatorSet;

    private ViewAnimator2(View view) {
        this.view = view;
    }

    public static ViewAnimator2 animate(View view) {
        return new ViewAnimator2(view);
    }

    /** Moves the view along x through the given translations, in px. */
    public ViewAnimator2 translate(float... values) {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, values));
        return this;
    }

    public ViewAnimator2 alpha(float... values) {
        animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, values));
        return this;
    }

    public ViewAnimator2 duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator2 onEnd(AnimatorEndListener listener) {
        this.endListener = listener;
        return this;
    }

    public ViewAnimator2 start() {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        animatorSet.start();
        return this;
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
