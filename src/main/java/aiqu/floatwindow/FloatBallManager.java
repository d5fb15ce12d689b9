/*
 * Keeps one draggable floating ball in a popup window over the current Activity. After the ball
 * settles, it tucks half out of sight against its edge, and a tap swaps it for the home panel.
 * getInstance builds the manager, and init builds the PopupBuilder window with its callbacks.
 * show, hide and destroy then drive that window. The window's drag callbacks write side, the edge
 * the ball sits on, which both scheduleAutoHide and updateAnimStyle read. The dismissed and
 * isAnimating flags are shared between the window callbacks and the delayed auto-hide runnables,
 * which check them when they fire rather than when they are posted.
 */
package aiqu.floatwindow;

import aiqu.config.SdkConfig;
import aiqu.anim.AnimatorEndListener;
import aiqu.anim.ViewAnimator2;
import aiqu.popup.PopupBuilder;
import aiqu.window.WindowCallbacks;
import aiqu.window.WindowConfig;
import aiqu.ui.HomePageWindow;
import aiqu.util.DensityUtil;
import aiqu.util.PageType;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

/**
 * 悬浮球管理器
 * 负责悬浮球的初始化、显示、隐藏和管理
 */
public class FloatBallManager {
    /**
     * The single shared instance. It keeps the Activity it was built for, until getInstance is
     * passed another Activity.
     */
    private static FloatBallManager instance;

    /**
     * Held for the manager's whole life. init casts it to Activity to build the window, so a
     * non-Activity context passed to the first getInstance call fails there.
     */
    private final Context context;

    // 悬浮窗实例
    private PopupBuilder floatWindow;

    // 是否已被关闭
    private boolean dismissed = false;

    // 贴边半隐藏时的平移距离
    private float hideOffset;
    /**
     * Created in init with no Looper argument, so it posts to the looper of the thread that built
     * the manager, and the auto-hide runnables run on that thread.
     */
    private Handler handler;

    /**
     * Edge the ball sits on, "left" or "right". Only onDirectionChanged changes it, and any other
     * direction string leaves it as it was.
     */
    private String side = "left";
    //view偏移量
    private int viewOffset;

    /**
     * Last tuck animation started by an auto-hide runnable. resetFloatView cancels it only while
     * isAnimating is set.
     */
    private ViewAnimator2 animator;
    private Configuration configuration;
    /**
     * Read once in init to pick the window's horizontal offset: 170 dp in landscape, 400 dp
     * otherwise.
     */
    private int orientation;

    /**
     * Set when a tuck animation starts and cleared by its end listener. While it is set, a firing
     * auto-hide runnable does nothing.
     */
    private boolean isAnimating = false;
    private boolean isFirstShowFloat = false;

    private FloatBallManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Builds the manager and its window on the first call, and returns the same object after that
     * until another Activity is passed: the old ball is then destroyed and a new one built for it.
     */
    public static FloatBallManager getInstance(Context context) {
        // A non-Activity context builds an instance only when none exists; later calls with one
        // return the current instance.
        if (instance == null || (context instanceof Activity && instance.context != context)) {
            synchronized (FloatBallManager.class) {
                // The old window is destroyed before the replacement is built, so the replaced
                // ball's window is not left behind.
                if (instance != null) instance.destroy();
                instance = new FloatBallManager(context);
            }
        }
        return instance;
    }


    // 延迟1500ms后将悬浮球向所在一侧平移并变为半透明
    private void scheduleAutoHide() {
        // The branch fixes the tuck direction when the runnable is posted, but each runnable
        // checks side again when it fires. A ball dragged to the other edge within the 1500 ms is
        // therefore not tucked the wrong way.
        if (side.equals("left")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips when the window was dismissed, a tuck is already running, or the ball
                    // is already at half opacity. A second pending runnable from repeated
                    // scheduling therefore does nothing once the first has started.
                    if (!dismissed && !isAnimating && side.equals("left")) {

                        if (floatWindow != null && floatWindow.getView().getAlpha() != 0.5f) {
                            isAnimating = true;
                            // The left edge uses -hideOffset (25 dp) where the right edge uses
                            // +hideOffset, fading from 1 to 0.5 over 300 ms.
                            animator = ViewAnimator2.animate(floatWindow.getView())
                                    .translate(0, -hideOffset)
                                    .alpha(1f, 0.5f)
                                    .duration(300)
                                    .onEnd(new AnimatorEndListener() {
                                        @Override
                                        public void onAnimationEnd() {
                                            isAnimating = false;
                                        }
                                    })
                                    .start();
                        }
                    }
                }
            }, 1500);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed && !isAnimating && side.equals("right")) {
                        if (floatWindow != null && floatWindow.getView().getAlpha() != 0.5f) {
                            isAnimating = true;
                            animator = ViewAnimator2.animate(floatWindow.getView())
                                    .translate(0, hideOffset)
                                    .alpha(1f, 0.5f)
                                    .duration(300)
                                    .onEnd(new AnimatorEndListener() {
                                        @Override
                                        public void onAnimationEnd() {
                                            isAnimating = false;
                                        }
                                    })
                                    .start();
                        }
                    }
                }
            }, 1500);
        }
    }


    /**
     * The visibility argument is ignored. The ball is shown again on every change, and show()
     * itself skips when it is already showing or floatBallClosed is set.
     */
    private void onVisibilityChanged(boolean isVisible) {
        show();
    }


    /**
     * Puts the ball back untucked: it cancels a running tuck, then restores full opacity and zero
     * horizontal translation. Requires floatWindow to be non-null.
     */
    private void resetFloatView() {
        if (isAnimating) {
            ViewAnimator2 viewAnimator2 = animator;
            if (viewAnimator2 != null) {
                viewAnimator2.cancel();
            }
        }

        floatWindow.getView()
                .setAlpha(1f);
        floatWindow.getView()
                .setTranslationX(0);
    }

    /**
     * Opens the home panel and dismisses the ball. The panel's visibility callback later calls
     * show(), which brings the ball back once show's own checks pass.
     */
    private void onIconClick() {
        HomePageWindow.getInstance(context).setMessage(visible -> onVisibilityChanged(visible)).show();

        hide();

    }


    /**
     * Runs from the constructor, and again from show() after destroy has cleared floatWindow. Each
     * run creates a new Handler and recomputes the offsets and the orientation.
     */
    private void init() {
        Logger.msg("初始化悬浮窗");
        Log.e("ll", "init st---");
        handler = new Handler();
        hideOffset = DensityUtil.dpToPx(context, 25);
        viewOffset = DensityUtil.dpToPx(context, 160);
        configuration = this.context.getResources().getConfiguration();
        orientation = configuration.orientation;


        if (floatWindow == null) {
            WindowConfig config = new WindowConfig();
            config.setCallbacks(new WindowCallbacks.WindowCallbackAdapter() {
                @Override
                public void onShow(PopupBuilder<?> popup) {
                    WindowCallbacks.WindowCallbackAdapter.super.onShow(popup);
                    // Shown again (after the home panel closes): auto-hide may run again.
                    dismissed = false;
                }

                @Override
                public void onDismiss(PopupBuilder<?> popup) {
                    WindowCallbacks.WindowCallbackAdapter.super.onDismiss(popup);
                    // The ball is untucked before it is flagged dismissed, so a later show starts
                    // from a clean position. The flag also stops any pending auto-hide runnable.
                    resetFloatView();
                    dismissed = true;


                }

                @Override
                public void onDestroy(PopupBuilder<?> popup) {
                    WindowCallbacks.WindowCallbackAdapter.super.onDestroy(popup);
                }
            });

            config.setStateListener(new WindowConfig.WindowStateListener() {
                @Override
                public void onAnimationStart(PopupBuilder<?> popup, Animator animation) {
                    // A dragged ball slides to its edge untucked, so it can tuck into that edge.
                    resetFloatView();
                }

                @Override
                public void onDirectionChanged(String direction) {
                    if (direction.equals("left")) {
                        side = "left";
                    }
                    if (direction.equals("right")) {
                        side = "right";
                    }
                }

                @Override
                public void onAnimationEnd(PopupBuilder<?> popup, Animator animation) {
                    // Runs when a drag's settle animation ends. The ball counts as live again,
                    // takes the animation style of its new edge, and gets a fresh 1500 ms
                    // auto-hide timer.
                    dismissed = false;
                    updateAnimStyle();
                    scheduleAutoHide();
                }
            });

            // The cast requires the context to be an Activity. The window starts in the
            // bottom-start corner with the left animation style, which matches side's initial
            // "left".
            floatWindow = PopupBuilder.create((Activity) context)
                    .setPageType(PageType.WINDOW_WANCMS_VIEW_FLOAT.getPath())
                    .setLayout(MResource.getIdByName(context, "layout", "window_float"))
                    .setAnimStyle(MResource.getIdByName(context, "style", "LeftAnimStyle"))
                    .setGravity(Gravity.START | Gravity.BOTTOM)
                    .setOffsetX(DensityUtil.dpToPx(context, orientation == Configuration.ORIENTATION_LANDSCAPE ? 170 : 400))
                    .setConfig(config)
                    .setOnClick(MResource.getIdByName(context, "id", "iv_float"), new PopupBuilder.OnViewClickListener<View>() {
                        @Override
                        public void onClick(PopupBuilder<?> popup, View view) {
                            onIconClick();
                        }
                    });

        }

        // The icon is applied once per init, so a later change to the configured icon shows only
        // after the window is rebuilt.
        updateIcon();


        Log.e("ll", "init end---");


    }

    /**
     * 更新悬浮球图标
     */
    private void updateIcon() {
        if (floatWindow != null) {
            ImageView ivFloat = (ImageView) floatWindow.getView().findViewById(MResource.getIdByName(context, "id", "iv_float"));
            // An empty or null icon value falls back to the bundled drawable; otherwise the image
            // is loaded from that value into the same view.
            if (TextUtils.isEmpty(SdkConfig.gameInfo.sdkXfcIcon)) {
                ivFloat.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
            } else {
                SdkUtils.loadImage(SdkConfig.gameInfo.sdkXfcIcon, ivFloat, 1);
            }
        }

    }

    /**
     * Called from onAnimationEnd after side has been updated, so the window's animation style
     * matches the edge the ball now sits on.
     */
    private void updateAnimStyle() {
        if (side.equals("left")) {
            floatWindow.setAnimStyle(MResource.getIdByName(context, "style", "LeftAnimStyle"));
        } else {
            floatWindow.setAnimStyle(MResource.getIdByName(context, "style", "RightAnimStyle"));
        }
    }


    /**
     * 隐藏悬浮球
     */
    public void hide() {
        if (floatWindow != null) {
            // Leaves the window in place, unlike destroy, so show() can bring the same window
            // back.
            floatWindow.dismiss();
        }
    }


    /**
     * 销毁悬浮球
     */
    public void destroy() {
        if (floatWindow != null) {
            floatWindow.destroy();
            // Clearing the field makes the next show() rebuild the window through init.
            floatWindow = null;
        }
    }


    public void show() {
        if (floatWindow == null) {
            init();
        }

        // Shows only when the ball is not already showing and floatBallClosed is false. The reset
        // comes before scheduling, so the alpha check in the auto-hide runnable passes.
        if (!floatWindow.isShowing() && !SdkConfig.floatBallClosed) {
            floatWindow.show();
            resetFloatView();
            scheduleAutoHide();
        }
    }


}
