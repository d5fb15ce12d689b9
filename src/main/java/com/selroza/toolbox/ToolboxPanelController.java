package com.selroza.toolbox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The toolbox's own panels (toolbox, accelerator, auto-click, screen record, mini window) and its
 * floating icon, each laid over the activity's decor view, plus the entries into the auto-click
 * recorder and editor. A panel closes when its activity pauses (detach).
 */
final class ToolboxPanelController {
    private static final int TEXT_DARK = Color.rgb(40, 56, 71);
    private static final int ACCENT = Color.rgb(0, 188, 198);

    private final SpeedController speedController;
    private final AutoClickController autoClickController;
    private WeakReference<Activity> panelActivity = new WeakReference<Activity>(null);
    private View panelView;
    private WeakReference<Activity> iconActivity = new WeakReference<Activity>(null);
    private View iconView;

    ToolboxPanelController(SpeedController speedController, AutoClickController autoClickController) {
        this.speedController = speedController;
        this.autoClickController = autoClickController;
    }

    boolean openToolboxPanel(Activity activity) {
        return openToolboxPanel(activity, null);
    }

    /**
     * Null features show every entry.
     */
    boolean openToolboxPanel(final Activity activity, AiquToolboxFeature[] features) {
        if (!isUsable(activity)) return false;
        LinearLayout card = card(activity, "游戏百宝箱");
        for (final AiquToolboxFeature feature : features == null ? AiquToolboxFeature.values() : features) {
            if (feature == null) continue;
            addRow(activity, card, featureLabel(feature), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeature(activity, feature);
                }
            });
        }
        return showPanel(activity, card);
    }

    /**
     * A round "百宝箱" button at the left edge; a tap opens the toolbox panel.
     */
    boolean openToolboxFloatingIcon(final Activity activity) {
        if (!isUsable(activity)) return false;
        detachFloatingIcon(iconActivity.get());
        TextView icon = text(activity, "百宝箱", 12, Color.WHITE, true);
        icon.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(ACCENT);
        icon.setBackground(background);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openToolboxPanel(activity);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(activity, 52), dp(activity, 52),
                Gravity.START | Gravity.CENTER_VERTICAL);
        params.leftMargin = dp(activity, 8);
        decor(activity).addView(icon, params);
        iconView = icon;
        iconActivity = new WeakReference<Activity>(activity);
        return true;
    }

    /**
     * The speed options of the active config, and the switch.
     */
    boolean openAcceleratorPanel(final Activity activity) {
        if (!isUsable(activity)) return false;
        LinearLayout card = card(activity, "游戏加速");
        addRow(activity, card, "当前 X" + formatSpeed(speedController.getSpeed())
                + (speedController.isEnabled() ? " · 加速中" : " · 未开启"), false, null);
        List<Float> options = speedController.getConfig().getSpeedOptions();
        for (final Float option : options) {
            addRow(activity, card, "X" + formatSpeed(option), option == speedController.getSpeed(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speedController.setSpeed(option);
                    openAcceleratorPanel(activity);
                }
            });
        }
        addRow(activity, card, speedController.isEnabled() ? "关闭加速" : "开启加速", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedController.isEnabled()) speedController.stop();
                else speedController.start();
                openAcceleratorPanel(activity);
            }
        });
        return showPanel(activity, card);
    }

    boolean openMiniWindowPanel(final Activity activity) {
        if (!isUsable(activity)) return false;
        LinearLayout card = card(activity, "小窗模式");
        addRow(activity, card, "开启小窗", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detach(activity);
                AndroidToolbox.openMiniWindow(activity);
            }
        });
        return showPanel(activity, card);
    }

    boolean openScreenRecordPanel(final Activity activity) {
        if (!isUsable(activity)) return false;
        LinearLayout card = card(activity, "录屏");
        String[] labels = new String[]{"普通", "标清", "高清"};
        for (int i = 0; i < labels.length; i++) {
            final int type = i;
            addRow(activity, card, labels[i], false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenRecordController.get().setPublicQuality(AiquScreenRecordQuality.fromType(type));
                    openScreenRecordFloating(activity);
                }
            });
        }
        return showPanel(activity, card);
    }

    /**
     * New recorded or manual plans, then one row per saved plan.
     */
    boolean openAutoClickPanel(final Activity activity) {
        if (!isUsable(activity)) return false;
        LinearLayout card = card(activity, "连点器");
        addRow(activity, card, "录制方案", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAutoClickPlan(activity, 0);
            }
        });
        addRow(activity, card, "手动方案", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAutoClickPlan(activity, 1);
            }
        });
        for (final AutoClickPlan plan : autoClickController.listPlans(activity)) {
            addRow(activity, card, plan.name, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAutoClickPlan(activity, plan.id);
                }
            });
        }
        return showPanel(activity, card);
    }

    boolean openScreenRecordFloating(Activity activity) {
        if (!isUsable(activity)) return false;
        detach(activity);
        return ScreenRecordController.get().openFloating(activity);
    }

    /**
     * Type 0 opens the recorder, any other type the manual editor with a new plan.
     */
    boolean createAutoClickPlan(Activity activity, int type) {
        if (!isUsable(activity)) return false;
        detach(activity);
        if (type == 0) {
            AutoClickFloatingController.get().showRecorder(activity, autoClickController);
        } else {
            String name = "默认方案" + (autoClickController.listPlans(activity).size() + 1);
            AutoClickFloatingController.get().showManualEditor(activity, autoClickController,
                    AutoClickPlan.create(activity, 1, name));
        }
        return true;
    }

    boolean loadAutoClickPlan(Activity activity, String planId) {
        AutoClickPlan plan = autoClickController.findPlan(activity, planId);
        if (!isUsable(activity) || plan == null) return false;
        detach(activity);
        AutoClickFloatingController.get().showLoadedPlan(activity, autoClickController, plan);
        return true;
    }

    void detach(Activity activity) {
        if (activity == null || panelActivity.get() != activity) return;
        remove(panelView);
        panelView = null;
        panelActivity = new WeakReference<Activity>(null);
    }

    void detachFloatingIcon(Activity activity) {
        if (activity == null || iconActivity.get() != activity) return;
        remove(iconView);
        iconView = null;
        iconActivity = new WeakReference<Activity>(null);
    }

    private void openFeature(Activity activity, AiquToolboxFeature feature) {
        if (feature == AiquToolboxFeature.ACCELERATOR) openAcceleratorPanel(activity);
        else if (feature == AiquToolboxFeature.AUTO_CLICK) openAutoClickPanel(activity);
        else if (feature == AiquToolboxFeature.SCREEN_RECORD) openScreenRecordPanel(activity);
        else openMiniWindowPanel(activity);
    }

    private static String featureLabel(AiquToolboxFeature feature) {
        if (feature == AiquToolboxFeature.ACCELERATOR) return "游戏加速";
        if (feature == AiquToolboxFeature.AUTO_CLICK) return "连点器";
        if (feature == AiquToolboxFeature.SCREEN_RECORD) return "录屏";
        return "小窗模式";
    }

    /**
     * A dimmed shade over the whole window with the card in its centre; a tap on the shade
     * closes the panel. Replaces any open panel.
     */
    private boolean showPanel(final Activity activity, LinearLayout card) {
        detach(panelActivity.get());
        FrameLayout shade = new FrameLayout(activity);
        shade.setBackgroundColor(Color.argb(140, 0, 0, 0));
        shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detach(activity);
            }
        });
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(card);
        shade.addView(scroll, new FrameLayout.LayoutParams(
                Math.min(dp(activity, 320), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 48)),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        decor(activity).addView(shade, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panelView = shade;
        panelActivity = new WeakReference<Activity>(activity);
        return true;
    }

    private LinearLayout card(Activity activity, String title) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setClickable(true);
        card.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_white_bg"));
        card.setPadding(0, 0, 0, dp(activity, 12));
        TextView header = text(activity, title, 18, TEXT_DARK, true);
        header.setGravity(Gravity.CENTER);
        header.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_dialog"));
        card.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50)));
        return card;
    }

    /**
     * A row without a click listener is a plain line of text; a highlighted row is drawn in the
     * accent colour.
     */
    private void addRow(Activity activity, LinearLayout card, String label, boolean highlighted, View.OnClickListener click) {
        TextView row = text(activity, label, 16, highlighted ? ACCENT : TEXT_DARK, highlighted);
        row.setGravity(Gravity.CENTER);
        if (click != null) {
            row.setOnClickListener(click);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(activity, 8));
            background.setStroke(1, highlighted ? ACCENT : Color.rgb(210, 223, 227));
            row.setBackground(background);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 44));
        params.setMargins(dp(activity, 20), dp(activity, 10), dp(activity, 20), 0);
        card.addView(row, params);
    }

    private static TextView text(Activity activity, String value, int sp, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    private static String formatSpeed(float speed) {
        return speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed);
    }

    private static ViewGroup decor(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    private int dp(Activity activity, int value) {
        return Math.round(activity.getResources().getDisplayMetrics().density * value);
    }
}
