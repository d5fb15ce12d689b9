/*
 * Shows a small popup with start and stop buttons that turn speed-up on and off through the
 * toolbox bridge. The visible button stays in step with SdkConfig.gmInfo.isSpeed. init builds the
 * window and wires both clicks, bindButtons finds the two buttons, and updateButtons shows exactly
 * one of them. show2 opens the panel only when isShowFloat allows it, and dismiss only closes the
 * window, which show2 can reopen.
 */
package aiqu.floatwindow;

import aiqu.account.AcceleratorView;
import aiqu.config.SdkConfig;
import aiqu.popup.PopupBuilder;
import aiqu.window.WindowFlags;
import aiqu.util.DensityUtil;
import aiqu.util.PageType;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.toolbox.AiquToolboxBridge;

/**
 * A single shared panel. The panel is rebuilt when a different Context is passed; it must be an Activity.
 */
public class SpeedPanel {
    private static SpeedPanel instance;
    /**
     * Must be an Activity. init casts it to build the window, and each successful click fetches
     * the accelerator view with it.
     */
    private final Context context;

    private PopupBuilder window;


    private ImageView startButton;
    private ImageView stopButton;




    private SpeedPanel(Context context) {
        this.context = context;
        init();
    }

    public static SpeedPanel getInstance(Context context) {
        if (instance == null || instance.context != context) {
            synchronized (SpeedPanel.class) {
                instance = new SpeedPanel(context);
            }
        }
        return instance;
    }

    /**
     * Also called from show2 when window is null. bindButtons runs on every call, so the button
     * fields point at the current window.
     */
    private void init() {
        Logger.msg("初始化加速悬浮窗");
        if (window == null) {
            // Placed in the top-start corner, 80 dp in from the start edge, with a default
            // WindowFlags.
            window = PopupBuilder.create((Activity) context)
                    .setPageType(PageType.WINDOW_WANCMS_VIEW_SPEED.getPath())
                    .setLayout(MResource.getIdByName(context, "layout", "window_wancms_view_speed"))
                    .setAnimStyle(0)
                    .setGravity(Gravity.START | Gravity.TOP)
                    .setOffsetX(DensityUtil.dpToPx(context, 80))
                    .setFlags(new WindowFlags())
                    .setOnClick(MResource.getIdByName(context, "id", "iv_start"), new PopupBuilder.OnViewClickListener<View>() {
                        @Override
                        public void onClick(PopupBuilder<?> popup, View view) {
                            // Only false counts as failure. On any other result the flag is set, the
                            // buttons are swapped, and the accelerator view is refreshed.
                            if (!AiquToolboxBridge.startSpeed()) {
                                Toast.makeText(context, "加速失败", Toast.LENGTH_SHORT).show();
                            } else {
                                SdkConfig.gmInfo.isSpeed = true;
                                updateButtons();
                                AcceleratorView.getInstance(context).refresh();
                            }

                        }
                    })
                    .setOnClick(MResource.getIdByName(context, "id", "iv_stop"), new PopupBuilder.OnViewClickListener<View>() {
                        @Override
                        public void onClick(PopupBuilder<?> popup, View view) {
                            // Mirrors start: false shows a toast and leaves isSpeed unchanged.
                            if (!AiquToolboxBridge.stopSpeed()) {
                                Toast.makeText(context, "停止加速失败", Toast.LENGTH_SHORT).show();
                            } else {
                                SdkConfig.gmInfo.isSpeed = false;
                                updateButtons();
                                AcceleratorView.getInstance(context).refresh();
                            }
                        }
                    });

        }

        bindButtons();

        Log.e("ll", "init end---");
    }

    private void bindButtons() {
        if (window != null) {
            startButton = (ImageView) window.getView().findViewById(MResource.getIdByName(context, "id", "iv_start"));
            stopButton = (ImageView) window.getView().findViewById(MResource.getIdByName(context, "id", "iv_stop"));
            updateButtons();

        }
    }

    /**
     * Requires the buttons bound by bindButtons. It reads isSpeed on each call, so it reflects
     * changes made outside this panel.
     */
    public void updateButtons() {
        if (SdkConfig.gmInfo.isSpeed) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the window, so show2 reopens the same window rather than building a new one.
     */
    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }




    public void show2() {

        // When isShowFloat is false, nothing is built or shown.
        if (!SdkConfig.gmInfo.isShowFloat) {
            return;
        }

        if (window == null) {
            init();
        }

        if (!window.isShowing()) {
            window.show();
            // The buttons are refreshed on each opening because isSpeed may have changed while the
            // panel was closed.
            updateButtons();
        }
    }






}
