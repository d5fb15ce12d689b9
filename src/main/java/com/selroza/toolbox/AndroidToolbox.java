/*
 * Holds the process-wide state of the game toolbox and is the single static entry point to it.
 * `preinit` stores the `Application`, registers lifecycle callbacks once and starts the H5 preinit
 * work. `init` then fills in the config's blank fields, applies the config to the speed engine
 * manager and speed controller, builds the panel controller once, and may start a background fetch
 * of remote config. Lifecycle callbacks keep an ordered list of live activities and the current
 * activity, which the `open*` methods use and update. Mini-window opening can fall back to another
 * live activity and shows a permission dialog when permission is denied. Most methods throw
 * `IllegalStateException` until `init` has run. Shared fields are guarded by the class monitor.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏百宝箱的主入口。
 */
public final class AndroidToolbox {
    /**
     * Created when the class loads and shared for the life of the process; `applyConfig`
     * reconfigures these same instances instead of replacing them.
     */
    private static final SpeedController CONTROLLER = new SpeedController();
    private static final SpeedEngineManager ENGINE_MANAGER = new SpeedEngineManager();
    private static final AutoClickController AUTO_CLICK_CONTROLLER = new AutoClickController();
    private static final H5PreinitManager H5_PREINIT_MANAGER = new H5PreinitManager();
    /**
     * Ordered from oldest to most recently created, started or resumed; each activity appears
     * once. It is read and changed only while the class monitor is held.
     */
    private static final List<Activity> liveActivities = new ArrayList<Activity>();
    /**
     * Null until `preinit` receives a usable context; each later successful `preinit` overwrites
     * it.
     */
    private static Application application;
    /**
     * Created by the first `applyConfig` and never reset, so later remote configs reach it through
     * the same controller instances.
     */
    private static ToolboxPanelController panelController;
    /**
     * May be null: cleared when the current activity pauses or is destroyed, and not reset until
     * another resumes or a caller passes one in.
     */
    private static Activity currentActivity;
    /**
     * Set only at the end of `init`; `ensureInitialized` and the remote-config worker both check
     * it.
     */
    private static boolean initialized;
    private static boolean preinitialized;
    /**
     * Keeps lifecycle callbacks from being registered more than once, even if `preinit` runs
     * again.
     */
    private static boolean lifecycleRegistered;
    /**
     * Raised once per remote fetch; a worker applies its result only if its own id still equals
     * this value.
     */
    private static int configRequestId;

    /**
     * No instances; all state is static.
     */
    private AndroidToolbox() {
    }

    /**
     * 初始化百宝箱，并以默认加速配置完成内部初始化。
     *
     * @param app 应用程序实例。
     */
    public static synchronized void init(Application app) {
        init(app, SpeedConfig.defaultConfig());
    }

    /**
     * 使用自定义加速配置初始化百宝箱。
     *
     * @param app 应用程序实例。
     * @param config 本地加速配置；未填字段会尽量自动补齐。
     */
    public static synchronized void init(Application app, SpeedConfig config) {
        // Rejected before `preinit`, so a null application leaves all state untouched.
        if (app == null) {
            AiquSpeedDebug.e("AndroidToolbox.init failed: application is null");
            throw new IllegalArgumentException("application must not be null");
        }
        AiquSpeedDebug.e("AndroidToolbox.init enter package="
                + ToolboxAppInfo.packageName(app));
        // `preinit` runs first so that `application` is set before `applyConfig` passes it to the
        // engine manager. Calling `init` after `preinit` repeats the install and H5 preinit calls;
        // only the lifecycle registration is guarded.
        preinit(app);
        // A null config falls back to the default config before blank fields are filled.
        SpeedConfig normalized = normalizeConfig(app, config == null
                ? SpeedConfig.defaultConfig() : config);
        AiquSpeedDebug.e("AndroidToolbox.init normalized " + configSummary(normalized));
        applyConfig(normalized);
        // Must be true before a remote result can be applied, because the fetch worker drops
        // results while this is false.
        initialized = true;
        fetchRemoteConfigIfNeeded(normalized);
    }

    /**
     * 预初始化百宝箱，提前安装 Instrumentation 代理和生命周期回调。
     *
     * @param context 用于获取 Application 的 Context。
     */
    public static synchronized void preinit(Context context) {
        // Resolves to null for a null context or one whose application context is not an
        // `Application`; the method then returns without touching any state.
        Application app = applicationFrom(context);
        if (app == null) {
            AiquSpeedDebug.d("AndroidToolbox.preinit skipped: invalid context="
                    + (context == null ? "null" : context.getClass().getName()));
            return;
        }
        application = app;
        // These two calls run on every successful `preinit`, not only the first.
        AiquInstrumentationProxy.install();
        registerLifecycleCallbacks(app);
        H5_PREINIT_MANAGER.preinit(app);
        // The log line is written only once, on the first successful `preinit`.
        if (!preinitialized) {
            AiquSpeedDebug.d("AndroidToolbox.preinit ok package="
                    + ToolboxAppInfo.packageName(app));
        }
        preinitialized = true;
    }

    /**
     * 手动重新拉取服务端配置。
     * 仅在配置里开启远程配置且后端地址非空时，才会发起请求。
     */
    public static synchronized void reloadRemoteConfig() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.reloadRemoteConfig");
        // Uses the controller's current config, which may be a config applied from a remote fetch.
        // If that config disables remote config or has a blank backend URL, this call does
        // nothing.
        fetchRemoteConfigIfNeeded(CONTROLLER.getConfig());
    }

    /**
     * Called from `init` and from the fetch worker, both holding the class monitor (reentrant).
     * The engine manager is configured before it is handed to the controller, and the controller
     * is configured after that.
     */
    private static synchronized void applyConfig(SpeedConfig config) {
        AiquSpeedDebug.e("AndroidToolbox.applyConfig " + configSummary(config));
        ENGINE_MANAGER.configure(application, config);
        CONTROLLER.setEngineManager(ENGINE_MANAGER);
        CONTROLLER.configure(config);
        // Only the first config creates the panel controller; it keeps the two final controllers,
        // so later configs need no new panel controller.
        if (panelController == null) {
            panelController = new ToolboxPanelController(CONTROLLER, AUTO_CLICK_CONTROLLER);
        }
    }

    /**
     * 百宝箱是否已完成完整初始化。
     *
     * @return 已完成初始化时返回 true。
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Package-private; returns null when no activity is current.
     */
    static synchronized Activity currentActivityForDiagnostics() {
        return currentActivity;
    }

    static synchronized void h5PreinitScanFromInstrumentation(Activity activity) {
        H5_PREINIT_MANAGER.scanFromInstrumentation(activity);
    }

    /**
     * 在当前 Activity 中打开百宝箱面板。
     *
     * @return 成功显示视图时返回 true。
     */
    public static synchronized boolean openToolboxPanel() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openToolboxPanel currentActivity="
                + (currentActivity != null));
        // Passes `currentActivity` as is, which may be null; the panel controller decides what
        // that means. After `init`, `panelController` is always non-null, because `applyConfig`
        // creates it and nothing clears it.
        return panelController != null && panelController.openToolboxPanel(currentActivity);
    }

    /**
     * 在指定 Activity 中打开百宝箱面板。
     *
     * @param activity 目标 Activity。
     * @return 成功显示视图时返回 true。
     */
    public static synchronized boolean openToolboxPanel(Activity activity) {
        ensureInitialized();
        // A non-null argument becomes the current activity. A null argument leaves
        // `currentActivity` unchanged but is still passed to the panel controller, unlike the
        // no-argument form, which passes `currentActivity`.
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxPanel activity=" + (activity != null));
        return panelController != null && panelController.openToolboxPanel(activity);
    }

    /**
     * 在指定 Activity 中打开百宝箱面板，并决定面板内显示的功能入口。
     *
     * @param activity 目标 Activity。
     * @param features 要显示的功能列表；null 表示全部显示。
     * @return 成功显示视图时返回 true。
     */
    public static synchronized boolean openToolboxPanel(Activity activity, AiquToolboxFeature[] features) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxPanel activity=" + (activity != null)
                + " features=" + (features == null ? "all" : features.length));
        // The feature array is handed to the panel controller unchanged, so null reaches it as the
        // "show everything" case.
        return panelController != null && panelController.openToolboxPanel(activity, features);
    }

    /**
     * 在当前 Activity 中显示百宝箱悬浮球。
     *
     * @return 成功显示悬浮球时返回 true。
     */
    public static synchronized boolean openToolboxFloatingIcon() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openToolboxFloatingIcon currentActivity="
                + (currentActivity != null));
        // Same pattern as `openToolboxPanel()`: the floating icon targets whatever activity is
        // current, possibly none.
        return panelController != null && panelController.openToolboxFloatingIcon(currentActivity);
    }

    /**
     * 在指定 Activity 中显示百宝箱悬浮球。
     *
     * @param activity 目标 Activity。
     * @return 成功显示悬浮球时返回 true。
     */
    public static synchronized boolean openToolboxFloatingIcon(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxFloatingIcon activity=" + (activity != null));
        return panelController != null && panelController.openToolboxFloatingIcon(activity);
    }

    /**
     * 打开游戏加速面板。
     *
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openAcceleratorPanel() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openAcceleratorPanel currentActivity="
                + (currentActivity != null));
        // Same pattern: the possibly-null current activity is passed through.
        return panelController != null && panelController.openAcceleratorPanel(currentActivity);
    }

    /**
     * 在指定 Activity 中打开游戏加速面板。
     *
     * @param activity 用于展示面板的 Activity。
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openAcceleratorPanel(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openAcceleratorPanel activity=" + (activity != null));
        return panelController != null && panelController.openAcceleratorPanel(activity);
    }

    /**
     * 打开小窗面板。
     *
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openMiniWindowPanel() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowPanel currentActivity="
                + (currentActivity != null));
        // Opens the mini-window panel through the panel controller; unlike `openMiniWindow`, it
        // does not search for a fallback activity or show a permission dialog.
        return panelController != null && panelController.openMiniWindowPanel(currentActivity);
    }

    /**
     * 在指定 Activity 中打开小窗面板。
     *
     * @param activity 用于展示面板的 Activity。
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openMiniWindowPanel(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowPanel activity=" + (activity != null));
        return panelController != null && panelController.openMiniWindowPanel(activity);
    }

    /**
     * 打开录屏面板。
     *
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openScreenRecordPanel() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openScreenRecordPanel currentActivity="
                + (currentActivity != null));
        // Uses the current activity for the screen-record panel, possibly null.
        return panelController != null && panelController.openScreenRecordPanel(currentActivity);
    }

    /**
     * 在指定 Activity 中打开录屏面板。
     *
     * @param activity 用于展示面板的 Activity。
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openScreenRecordPanel(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openScreenRecordPanel activity=" + (activity != null));
        return panelController != null && panelController.openScreenRecordPanel(activity);
    }

    /**
     * 打开自动点击面板。
     *
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openAutoClickPanel() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openAutoClickPanel currentActivity="
                + (currentActivity != null));
        // Unlike the `Activity` overload, this does not attach an activity to the auto-click
        // controller; the resume callback does that.
        return panelController != null && panelController.openAutoClickPanel(currentActivity);
    }

    /**
     * 在指定 Activity 中打开自动点击面板。
     *
     * @param activity 用于展示面板的 Activity。
     * @return 成功显示面板时返回 true。
     */
    public static synchronized boolean openAutoClickPanel(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
            // Only the auto-click entry points also attach the activity to the auto-click
            // controller, in addition to making it current.
            AUTO_CLICK_CONTROLLER.attachActivity(activity);
        }
        AiquSpeedDebug.e("AndroidToolbox.openAutoClickPanel activity=" + (activity != null));
        return panelController != null && panelController.openAutoClickPanel(activity);
    }

    /**
     * 立即停止自动点击运行。
     */
    public static void stopAutoClick() {
        AiquSpeedDebug.e("AndroidToolbox.stopAutoClick api called");
        AUTO_CLICK_CONTROLLER.stop();
    }

    /**
     * 自动点击是否正在运行。
     *
     * @return 正在运行时返回 true。
     */
    public static boolean isAutoClickRunning() {
        // Also needs no `init`; it reads the auto-click controller directly.
        return AUTO_CLICK_CONTROLLER.isRunning();
    }

    /**
     * 获取自动点击计划列表。
     *
     * @return 计划列表；后续改名和删除请使用返回项里的 planId。
     */
    public static List<AiquAutoClickPlan> getAutoClickPlans() {
        ensureInitialized();
        // Uses the `application` stored by `preinit` as the context for plan storage.
        return AUTO_CLICK_CONTROLLER.listPublicPlans(application);
    }

    /**
     * 根据 planId 修改自动点击计划名称。
     *
     * @param planId 计划编号。
     * @param newName 新计划名称。
     * @return 修改成功返回 true。
     */
    public static boolean renameAutoClickPlan(String planId, String newName) {
        ensureInitialized();
        // The `planId` values come from `getAutoClickPlans`; the result comes straight from the
        // auto-click controller.
        return AUTO_CLICK_CONTROLLER.renamePlan(application, planId, newName);
    }

    /**
     * 根据 planId 删除自动点击计划。
     *
     * @param planId 计划编号。
     * @return 删除成功返回 true。
     */
    public static boolean deleteAutoClickPlan(String planId) {
        ensureInitialized();
        // Deletion goes through the same stored application context as listing and renaming.
        return AUTO_CLICK_CONTROLLER.deletePlan(application, planId);
    }

    /**
     * 创建新的自动点击计划。
     *
     * @param activity 用于展示编辑面板的 Activity。
     * @param type 类型值，交由面板控制器处理。
     * @return 成功显示编辑面板时返回 true。
     */
    public static synchronized boolean createAutoClickPlan(Activity activity, int type) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
            AUTO_CLICK_CONTROLLER.attachActivity(activity);
        }
        AiquSpeedDebug.e("AndroidToolbox.createAutoClickPlan activity=" + (activity != null)
                + " type=" + type);
        // `type` is passed through unchanged; its meaning belongs to the panel controller.
        return panelController != null && panelController.createAutoClickPlan(activity, type);
    }

    /**
     * 载入指定的自动点击计划。
     *
     * @param activity 用于展示编辑面板的 Activity。
     * @param planId 计划编号。
     * @return 成功显示编辑面板时返回 true。
     */
    public static synchronized boolean loadAutoClickPlan(Activity activity, String planId) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
            AUTO_CLICK_CONTROLLER.attachActivity(activity);
        }
        AiquSpeedDebug.e("AndroidToolbox.loadAutoClickPlan activity=" + (activity != null)
                + " planId=" + planId);
        // `planId` is passed through and logged unchanged, including null.
        return panelController != null && panelController.loadAutoClickPlan(activity, planId);
    }

    /**
     * 当前是否正在录屏。
     *
     * @return 正在录屏时返回 true。
     */
    public static boolean isScreenRecording() {
        // Needs no `init`; it asks the screen-record singleton directly.
        return ScreenRecordController.get().isRecording();
    }

    /**
     * 设置录屏使用的视频清晰度。
     *
     * @param type 清晰度类型值，经 AiquScreenRecordQuality.fromType 转换。
     * @return 设置成功返回 true。
     */
    public static boolean setScreenRecordQuality(int type) {
        ensureInitialized();
        // Converts the int through `fromType` and delegates to the enum overload, which runs the
        // init check again.
        return setScreenRecordQuality(AiquScreenRecordQuality.fromType(type));
    }

    /**
     * 设置录屏使用的视频清晰度。
     *
     * @param quality 视频清晰度枚举。
     * @return 设置成功返回 true。
     */
    public static boolean setScreenRecordQuality(AiquScreenRecordQuality quality) {
        ensureInitialized();
        // Not synchronized; the screen-record singleton handles its own state.
        return ScreenRecordController.get().setPublicQuality(quality);
    }

    /**
     * 在指定 Activity 中打开录屏悬浮入口。
     *
     * @param activity 目标 Activity。
     * @return 成功时返回 true。
     */
    public static synchronized boolean openScreenRecordFloating(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openScreenRecordFloating activity=" + (activity != null));
        // Same current-activity update as the other `Activity` overloads before delegating.
        return panelController != null && panelController.openScreenRecordFloating(activity);
    }

    /**
     * 获取已保存的录屏视频列表。
     *
     * @return 视频列表；后续改名、删除和保存请使用返回项里的 filePath。
     */
    public static List<AiquScreenRecordVideo> getScreenRecordVideos() {
        ensureInitialized();
        // The `filePath` values returned here are the keys that rename, delete, save and watch
        // expect.
        return ScreenRecordController.get().listPublicVideos(application);
    }

    /**
     * 根据 filePath 修改录屏视频名称。
     *
     * @param filePath 视频路径。
     * @param newName 新名称。
     * @return 修改成功返回 true。
     */
    public static boolean renameScreenRecordVideo(String filePath, String newName) {
        ensureInitialized();
        return ScreenRecordController.get().renamePublicVideo(application, filePath, newName);
    }

    /**
     * 根据 filePath 删除录屏视频。
     *
     * @param filePath 视频路径。
     * @return 删除成功返回 true。
     */
    public static boolean deleteScreenRecordVideo(String filePath) {
        ensureInitialized();
        return ScreenRecordController.get().deletePublicVideo(application, filePath);
    }

    /**
     * 根据 filePath 将录屏视频保存到相册。
     *
     * @param filePath 视频路径。
     * @param listener 保存结果回调，可为空。
     * @return 保存成功返回 true。
     */
    public static boolean saveScreenRecordVideoToGallery(String filePath, AiquScreenRecordSaveListener listener) {
        ensureInitialized();
        // The listener is called on the caller's thread after the save returns. A failure always
        // reports the fixed reason "save failed", and the return value matches whichever callback
        // was made.
        boolean success = ScreenRecordController.get().savePublicVideoToGallery(application, filePath);
        if (listener != null) {
            if (success) listener.onSaveFinish(filePath);
            else listener.onSaveError(filePath, "save failed");
        }
        return success;
    }

    /**
     * 根据 filePath 使用内置播放器播放录屏视频。
     *
     * @param activity 用于展示播放页的 Activity；为 null 时使用 init 传入的 Application 上下文。
     * @param filePath 视频路径。
     * @return 已提交播放请求返回 true。
     */
    public static boolean watchScreenRecordVideo(Activity activity, String filePath) {
        ensureInitialized();
        // A given activity still becomes current; only the playback context falls back to the
        // stored `Application`.
        if (activity != null) currentActivity = activity;
        Context context = activity == null ? application : activity;
        return ScreenRecordController.get().playPublicVideo(context, filePath);
    }

    /**
     * 打开应用内悬浮小窗。若缺少悬浮窗权限，会展示授权引导弹窗。
     *
     * @return 小窗已拉起时返回 true，否则返回 false。
     */
    public static synchronized boolean openMiniWindow() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindow currentActivity="
                + (currentActivity != null));
        // Only `OPENED` maps to true. `PERMISSION_DENIED` and every other result give false, and a
        // denied permission also schedules the guide dialog.
        return openMiniWindowWithGuideLocked(currentActivity) == MiniWindowController.OpenResult.OPENED;
    }

    /**
     * 使用指定的 Activity 打开应用内悬浮小窗。若缺少悬浮窗权限，会展示授权引导弹窗。
     *
     * @param activity 当前页面 Activity。
     * @return 小窗已拉起时返回 true，否则返回 false。
     */
    public static synchronized boolean openMiniWindow(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindow activity=" + (activity != null));
        return openMiniWindowWithGuideLocked(activity) == MiniWindowController.OpenResult.OPENED;
    }

    /**
     * 关闭应用内悬浮小窗。
     *
     * @return 关闭成功时返回 true。
     */
    public static synchronized boolean closeMiniWindow() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.closeMiniWindow");
        // Closing does not depend on or change `currentActivity`.
        return MiniWindowController.close();
    }

    /**
     * 配置小窗兼容参数。
     *
     * @param config 兼容配置。
     */
    public static synchronized void configMiniWindowCompat(AiquMiniWindowCompatConfig config) {
        // Neither config method calls `ensureInitialized`, so both can run before `init`.
        AiquSpeedDebug.e("AndroidToolbox.configMiniWindowCompat " + config);
        MiniWindowController.configure(config);
    }

    /**
     * 配置在小窗兼容时需要忽略的页面 View 类名。
     *
     * @param classNames 页面 View 类名；例如 {@code android.widget.FrameLayout}。
     */
    public static synchronized void configMiniWindowExcludeViewClassNames(List<String> classNames) {
        AiquSpeedDebug.e("AndroidToolbox.configMiniWindowExcludeViewClassNames " + classNames);
        // The list is handed to the mini-window controller as given, with no copy or filtering
        // here.
        MiniWindowController.configExcludeViewClassNames(classNames);
    }

    /**
     * Package-private variant that returns the raw result and skips both the fallback activity
     * search and the permission dialog.
     */
    static synchronized MiniWindowController.OpenResult openMiniWindowWithResult(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowWithResult activity=" + (activity != null));
        return MiniWindowController.openWithResult(activity);
    }

    /**
     * Same work as `openMiniWindow(Activity)`, but returns the full `OpenResult` instead of a
     * boolean.
     */
    static synchronized MiniWindowController.OpenResult openMiniWindowWithGuide(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowWithGuide activity=" + (activity != null));
        return openMiniWindowWithGuideLocked(activity);
    }

    /**
     * 当前设备是否支持应用内悬浮小窗。
     *
     * @param activity 当前页面 Activity。
     * @return 支持应用内悬浮小窗时返回 true。
     */
    public static synchronized boolean isMiniWindowSupported(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        // A null activity is passed through; the mini-window controller decides support for it.
        return MiniWindowController.isSupported(activity);
    }

    /**
     * 判断悬浮窗权限是否已开启。
     *
     * @param activity 当前页面 Activity。
     * @return 悬浮窗权限已经开启返回 true，否则返回 false。
     */
    public static synchronized boolean isMiniWindowPermissionAllowed(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        // The `Activity` overload also updates the current activity; the `Context` overload below
        // does not.
        return MiniWindowController.isPermissionAllowed(activity);
    }

    /**
     * 判断悬浮窗权限是否已开启。
     *
     * @param context 应用或 Activity Context。
     * @return 悬浮窗权限已经开启返回 true，否则返回 false。
     */
    public static synchronized boolean isMiniWindowPermissionAllowed(Context context) {
        ensureInitialized();
        return MiniWindowController.isPermissionAllowed(context);
    }

    /**
     * Neither synchronized nor guarded by `ensureInitialized`; it forwards straight to the
     * mini-window controller.
     */
    static boolean openMiniWindowPermissionSettings(Activity activity) {
        return MiniWindowController.openPermissionSettings(activity);
    }

    /**
     * Runs with the class monitor held, because every caller is synchronized. The window renders
     * into `targetActivity`, while the activity the caller asked for is passed too.
     */
    private static MiniWindowController.OpenResult openMiniWindowWithGuideLocked(Activity activity) {
        Activity targetActivity = resolveMiniWindowActivity(activity);
        MiniWindowController.OpenResult result = MiniWindowController.openWithResult(targetActivity, activity);
        if (result == MiniWindowController.OpenResult.PERMISSION_DENIED) {
            // The dialog goes over the requested activity when one was given, otherwise over the
            // resolved target. Both may be null, in which case the dialog method returns without
            // showing anything.
            showMiniWindowPermissionDialog(activity == null ? targetActivity : activity);
        }
        return result;
    }

    // 请求的 Activity 无法承载小窗时，从最近的存活 Activity 中倒序寻找可用者
    private static Activity resolveMiniWindowActivity(Activity requested) {
        // The requested activity wins whenever it is usable and has a render target.
        if (hasMiniWindowRenderTarget(requested)) {
            return requested;
        }
        // Walks from the end, so the most recently created, started or resumed activity is tried
        // first. Example: with live [A, B, C], requested C without a target and B finishing, B is
        // removed and A is returned if it has a target.
        for (int i = liveActivities.size() - 1; i >= 0; i--) {
            Activity candidate = liveActivities.get(i);
            // The requested activity was already checked above.
            if (candidate == requested) continue;
            if (!isActivityUsable(candidate)) {
                // Removing at index i while walking downward leaves the lower indices still to be
                // visited unchanged.
                liveActivities.remove(i);
                continue;
            }
            if (hasMiniWindowRenderTarget(candidate)) {
                AiquSpeedDebug.e("AndroidToolbox.resolveMiniWindowActivity fallback from="
                        + activityName(requested) + " to=" + activityName(candidate));
                return candidate;
            }
        }
        AiquSpeedDebug.e("AndroidToolbox.resolveMiniWindowActivity no render fallback requested="
                + activityName(requested) + " live=" + liveActivities.size());
        // With no usable fallback the requested activity is returned as is, possibly null or
        // finishing, and the mini-window controller decides the result.
        return requested;
    }

    /**
     * An exception from the render-target check is logged and treated as "no target", so the
     * fallback search goes on instead of failing.
     */
    private static boolean hasMiniWindowRenderTarget(Activity activity) {
        if (!isActivityUsable(activity)) return false;
        try {
            return MiniWindowController.hasRenderTarget(activity);
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("AndroidToolbox.hasMiniWindowRenderTarget failed activity="
                    + activityName(activity), throwable);
            return false;
        }
    }

    /**
     * Remove-then-add moves an already known activity to the end, which keeps the list free of
     * duplicates and ordered by the most recent callback.
     */
    private static void rememberActivity(Activity activity) {
        if (activity == null) return;
        liveActivities.remove(activity);
        liveActivities.add(activity);
        AiquSpeedDebug.d("AndroidToolbox.rememberActivity activity="
                + activityName(activity) + " live=" + liveActivities.size());
    }

    /**
     * Called only on destroy; paused or stopped activities stay in the list until then.
     */
    private static void forgetActivity(Activity activity) {
        if (activity == null) return;
        liveActivities.remove(activity);
        AiquSpeedDebug.d("AndroidToolbox.forgetActivity activity="
                + activityName(activity) + " live=" + liveActivities.size());
    }

    /**
     * `isDestroyed` exists only from API 17; below that, only `isFinishing` is checked.
     */
    static boolean isActivityUsable(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !activity.isDestroyed());
    }

    private static String activityName(Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }

    private static void showMiniWindowPermissionDialog(final Activity activity) {
        // Checked here and again inside the runnable, because the activity may finish between
        // posting and running.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        // `runOnUiThread` runs at once when already on the UI thread; otherwise it posts, so this
        // method can return before the dialog exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && activity.isDestroyed())) {
                    return;
                }
                try {
                    showStyledMiniWindowPermissionDialog(activity);
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("AndroidToolbox.showMiniWindowPermissionDialog failed",
                            throwable);
                }
            }
        });
    }

    private static void showStyledMiniWindowPermissionDialog(final Activity activity) {
        // Builds a card of title (50dp), message (100dp) and a button box, then sizes the dialog
        // window after `show`.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        // `AiquRes.drawable` supplies the drawable id for the named resource.
        card.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_white_bg"));
        card.setClickable(true);

        TextView title = permissionDialogText(activity, "温馨提示", 18, Color.rgb(40, 56, 71), true);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_dialog"));
        card.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50)));

        TextView message = permissionDialogText(
                activity, "请在系统设置中允许悬浮窗后返回游戏", 17, Color.rgb(40, 56, 71), false);
        message.setGravity(Gravity.CENTER);
        message.setPadding(dp(activity, 20), 0, dp(activity, 20), 0);
        card.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 100)));

        card.addView(permissionDialogButtons(activity, dialog));
        dialog.setContentView(card);

        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the card's own drawable define the visible
            // shape, with the area behind dimmed to 0.55.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.55f;
            window.setAttributes(params);
            int screenW = activity.getResources().getDisplayMetrics().widthPixels;
            // Width is 350dp capped to the screen minus 32dp on each side. Example: density 3 on a
            // 1080px screen gives min(1050, 1080 − 192) = 888px; density 2 on 1440px gives
            // min(700, 1312) = 700px.
            int width = Math.min(dp(activity, 350), screenW - dp(activity, 64));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds a 1px top divider over a row of Cancel, a 1px vertical divider and Settings. Both
     * buttons have weight 1 and zero width, so they split the row's remaining width equally.
     */
    private static View permissionDialogButtons(final Activity activity, final Dialog dialog) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);

        View horizontal = new View(activity);
        horizontal.setBackgroundColor(Color.argb(26, 0, 0, 0));
        box.addView(horizontal, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_settings_bottom"));

        TextView cancel = permissionDialogText(activity, "取消", 18, Color.rgb(139, 145, 151), false);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses; no mini window is opened afterwards.
                dialog.dismiss();
            }
        });
        row.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        View vertical = new View(activity);
        vertical.setBackgroundColor(Color.argb(128, 210, 223, 227));
        row.addView(vertical, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView settings = permissionDialogText(activity, "去设置", 18, Color.rgb(0, 188, 198), true);
        settings.setGravity(Gravity.CENTER);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before settings open. A failure to open settings is only
                // logged, and the user gets no further feedback.
                dialog.dismiss();
                if (!MiniWindowController.openPermissionSettings(activity)) {
                    AiquSpeedDebug.e("AndroidToolbox.openMiniWindow permission settings failed");
                }
            }
        });
        row.addView(settings, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        box.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50)));
        return box;
    }

    /**
     * `setTextSize(float)` interprets the value as sp. Font padding is turned off so the text
     * centers in the fixed-height rows.
     */
    private static TextView permissionDialogText(Context context, String text, int sp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setIncludeFontPadding(false);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    private static int dp(Context context, float value) {
        // Rounds density × dp to whole pixels; for example, density 2.75 × 50 = 137.5 becomes 138.
        return Math.round(context.getResources().getDisplayMetrics().density * value);
    }

    /** 启动加速。 */
    public static void startSpeed() {
        AiquSpeedDebug.e("AndroidToolbox.startSpeed api called");
        // The speed methods skip `ensureInitialized`. Before `init`, the controller has not yet
        // received its engine manager or config from `applyConfig`.
        CONTROLLER.start();
    }

    /** 停止加速。 */
    public static void stopSpeed() {
        AiquSpeedDebug.e("AndroidToolbox.stopSpeed api called");
        CONTROLLER.stop();
    }

    /** 设置加速倍速值。 */
    public static void setSpeed(float speed) {
        AiquSpeedDebug.e("AndroidToolbox.setSpeed api called speed=" + speed);
        // The value is forwarded unchanged; any range limit is up to the controller.
        CONTROLLER.setSpeed(speed);
    }

    /** 获取当前倍速值。 */
    public static float getSpeed() {
        return CONTROLLER.getSpeed();
    }

    /** 加速功能当前是否已开启。 */
    public static boolean isSpeedEnabled() {
        return CONTROLLER.isEnabled();
    }

    /** 当前加速模式。 */
    public static SpeedMode getSpeedMode() {
        // The mode comes from the engine manager, not from the speed controller.
        return ENGINE_MANAGER.getMode();
    }

    /** 注册加速状态回调监听器。 */
    public static void addSpeedStateListener(SpeedStateListener listener) {
        // Listeners are kept by the speed controller, so they outlive later config changes.
        CONTROLLER.addListener(listener);
    }

    /** 移除已注册的加速状态回调。 */
    public static void removeSpeedStateListener(SpeedStateListener listener) {
        CONTROLLER.removeListener(listener);
    }

    static SpeedController controller() {
        return CONTROLLER;
    }

    static Context appContext() {
        // Throws `IllegalStateException` before `init`; otherwise returns the application stored
        // by `preinit`.
        ensureInitialized();
        return application;
    }

    private static Application applicationFrom(Context context) {
        if (context == null) return null;
        // An `Application` is used directly; any other context is resolved through
        // `getApplicationContext`.
        if (context instanceof Application) return (Application) context;
        Context appContext = context.getApplicationContext();
        return appContext instanceof Application ? (Application) appContext : null;
    }

    /**
     * Fills only empty fields and keeps the given ones. Example: an empty package name and game
     * name "X" give the app's package name and game name "X". The getters are expected to return
     * non-null strings, since `isEmpty` is called on them directly.
     */
    private static SpeedConfig normalizeConfig(Application application, SpeedConfig config) {
        SpeedConfig.Builder builder = config.newBuilder();
        if (config.getPackageName().isEmpty()) {
            builder.packageName(ToolboxAppInfo.packageName(application));
        }
        if (config.getGameName().isEmpty()) {
            builder.gameName(ToolboxAppInfo.appName(application));
        }
        if (config.getEngine().isEmpty()) {
            builder.engine(ToolboxAppInfo.engine(application));
        }
        if (config.getBackendBaseUrl().isEmpty()) {
            builder.backendBaseUrl(ToolboxAppInfo.manifestBackendBaseUrl(application));
        }
        return builder.build();
    }

    private static void fetchRemoteConfigIfNeeded(final SpeedConfig localConfig) {
        // Skipped when remote config is off or the backend URL is blank; this check runs before
        // the lock is taken.
        if (!localConfig.isRemoteConfigEnabled() || localConfig.getBackendBaseUrl().isEmpty()) {
            AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig skip remoteEnabled="
                    + localConfig.isRemoteConfigEnabled()
                    + " backendBaseUrl=" + localConfig.getBackendBaseUrl());
            return;
        }
        final int requestId;
        final Application app;
        // The id and application are captured under the lock, so each worker owns a fixed id and
        // context even if `preinit` or another fetch runs later.
        synchronized (AndroidToolbox.class) {
            requestId = ++configRequestId;
            app = application;
        }
        AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig start requestId=" + requestId
                + " backendBaseUrl=" + localConfig.getBackendBaseUrl());
        // The network fetch runs on its own daemon thread, so it never blocks the caller and does
        // not keep the process alive.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ToolboxConfigClient client = new ToolboxConfigClient(app, localConfig);
                    SpeedConfig remoteConfig = client.fetch();
                    AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig success requestId="
                            + requestId + " " + configSummary(remoteConfig));
                    synchronized (AndroidToolbox.class) {
                        // 只应用最新一次请求的结果，过期请求直接丢弃
                        if (!initialized || requestId != configRequestId) {
                            AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig drop stale requestId="
                                    + requestId + " current=" + configRequestId
                                    + " initialized=" + initialized);
                            return;
                        }
                        // The remote config is applied as returned, without `normalizeConfig`, and
                        // it replaces the local one in the engine manager and controller.
                        applyConfig(remoteConfig);
                    }
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig failed requestId="
                            + requestId, throwable);
                }
            }
        }, "toolbox-config");
        worker.setDaemon(true);
        worker.start();
    }

    private static void ensureInitialized() {
        // Most public entry points start here, so calling them before `init` fails fast with
        // `IllegalStateException` instead of running on unconfigured controllers.
        if (!initialized) {
            AiquSpeedDebug.e("AndroidToolbox.ensureInitialized failed: init not called");
            throw new IllegalStateException("AndroidToolbox.init(application) must be called first");
        }
    }

    private static void registerLifecycleCallbacks(Application application) {
        if (lifecycleRegistered) {
            return;
        }
        // Every callback synchronizes on the class, the same monitor as the synchronized static
        // methods, so list and current-activity updates never interleave with them.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (AndroidToolbox.class) {
                    rememberActivity(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (AndroidToolbox.class) {
                    rememberActivity(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming makes the activity current and attaches it to the auto-click and
                // mini-window controllers.
                synchronized (AndroidToolbox.class) {
                    rememberActivity(activity);
                    currentActivity = activity;
                    AUTO_CLICK_CONTROLLER.attachActivity(activity);
                    MiniWindowController.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                synchronized (AndroidToolbox.class) {
                    // Clears only when the paused activity is the current one, so a different
                    // current activity is kept.
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                    // The panel and floating icon are detached on pause, but the activity stays in
                    // `liveActivities` as a possible mini-window fallback.
                    if (panelController != null) {
                        panelController.detach(activity);
                        panelController.detachFloatingIcon(activity);
                    }
                    AUTO_CLICK_CONTROLLER.onActivityPaused(activity);
                }
            }

            // Stopping and saving state need no toolbox work.
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (AndroidToolbox.class) {
                    // Destroy repeats the pause cleanup and also drops the activity from the live
                    // list and from the auto-click and mini-window controllers.
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                    forgetActivity(activity);
                    if (panelController != null) {
                        panelController.detach(activity);
                        panelController.detachFloatingIcon(activity);
                    }
                    AUTO_CLICK_CONTROLLER.onActivityDestroyed(activity);
                    MiniWindowController.onActivityDestroyed(activity);
                }
            }
        });
        lifecycleRegistered = true;
    }

    /**
     * Used only for logging; a null config yields "config=null" instead of an exception.
     */
    static String configSummary(SpeedConfig config) {
        if (config == null) {
            return "config=null";
        }
        return "package=" + config.getPackageName()
                + " game=" + config.getGameName()
                + " engine=" + config.getEngine()
                + " mode=" + config.getSpeedMode()
                + " defaultSpeed=" + config.getDefaultSpeed()
                + " maxSpeed=" + config.getMaxSpeed()
                + " autoEnable=" + config.shouldAutoEnableSpeed()
                + " remoteEnabled=" + config.isRemoteConfigEnabled()
                + " backend=" + config.getBackendBaseUrl()
                + " hookScope=" + config.getNativeHookScope()
                + " hookFunctions=" + config.getNativeHookFunctions();
    }
}
