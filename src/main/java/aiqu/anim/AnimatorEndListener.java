package aiqu.anim;

/**
 * Called once when a ViewAnimator2 animation ends, also when it was cancelled.
 */
public interface AnimatorEndListener {
    void onAnimationEnd();
}
