package com.selroza.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cloud.game.agent.sdk.GameSDK;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.GMInfo;
import com.selroza.sdk.domain.GameInfo;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.domain.UpInfo;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.ui.ChargeActivity;
import com.selroza.sdk.ui.LoginActivity;
import com.selroza.sdk.ui.PhoneBindingActivity;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.stub.backend.PlatformBackend;
import com.selroza.toolbox.AndroidToolbox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import aiqu.account.AcceleratorView;
import aiqu.account.CouponPanel;
import aiqu.account.GiftView;
import aiqu.account.HomeView;
import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.floatwindow.GiftPanel;
import aiqu.floatwindow.ShareGamePanel;
import aiqu.floatwindow.SpeedPanel;
import aiqu.login.LoginDialog;
import aiqu.login3.OrdinaryLoginView;
import aiqu.login3.PhoneLoginView;
import aiqu.login3.QuickRegisterView;
import aiqu.login3.RegisterSuccessView;
import aiqu.login3.TrumpetView;
import aiqu.popup.PopupBuilder;
import aiqu.ui.DialogHelper;
import aiqu.ui.HomePageWindow;
import aiqu.ui.InputDialog;
import aiqu.util.ApiClient;
import aiqu.util.PrefUtils;

/**
 * What the tests share: the SDK's statics as a fresh start of the game's process has them, the
 * backend stand-in around a test, the example game started and logged in, waiting for the
 * background requests, and views by their resource names.
 */
public final class Screens {

    /** Packages of the SDK's code: a thread with one of them on its stack still works for the SDK. */
    private static final String[] SDK_PACKAGES = {"aiqu.", "com.selroza.", "com.selrelor.", "com.veldedor."};

    private Screens() {
    }

    /** Resets the SDK as a fresh process start has it and starts the backend stand-in with no data. */
    public static void start() throws IOException {
        resetSdk();
        PlatformBackend.start();
    }

    /** Lets the SDK's background work end, stops the stand-in and resets the SDK. */
    public static void stop() {
        finishBackgroundWork();
        PlatformBackend.stop();
        resetSdk();
    }

    /** The SDK keeps its screens and state in statics: each goes back to what a fresh start has. */
    public static void resetSdk() {
        fresh(WancmsSDKManager.class, "instance", "consented", "pendingLogin", "loginlistener", "acontext");
        fresh(LoginDialog.class, "instance");
        fresh(OrdinaryLoginView.class, "instance");
        fresh(PhoneLoginView.class, "instance");
        fresh(QuickRegisterView.class, "instance");
        fresh(RegisterSuccessView.class, "instance");
        fresh(TrumpetView.class, "instance");
        fresh(HomePageWindow.class, "instance");
        fresh(HomeView.class, "instance");
        fresh(AcceleratorView.class, "instance");
        fresh(GiftView.class, "instance");
        fresh(CouponPanel.class, "instance");
        fresh(FloatBallManager.class, "instance");
        fresh(GiftPanel.class, "instance");
        fresh(SpeedPanel.class, "instance");
        fresh(ShareGamePanel.class, "instance");
        fresh(InputDialog.class, "instance", "view");
        fresh(PopupBuilder.class, "popups");
        fresh(DialogHelper.class, "windows");
        fresh(DialogUtil.class, "window_loading", "alertDialog");
        fresh(ApiClient.class, "apiClient", "context");
        fresh(GetDataImpl.class, "getdataImpl", "ctx");
        fresh(ChargeActivity.class, "paymentListener");
        fresh(LoginActivity.class, "loginlistener");
        fresh(PhoneBindingActivity.class, "acontext", "loginListener");
        fresh(SdkUtils.class, "clickTime");
        ReflectionHelpers.setStaticField(SdkUtils.class, "channel", "");
        SdkUtils.channelType = SdkUtils.ChannelType.Normol;
        // The toolbox: speed off, and its lifecycle callbacks registered again on this test's Application.
        AndroidToolbox.stopSpeed();
        fresh(AndroidToolbox.class, "application", "currentActivity", "liveActivities", "initialized", "preinitialized",
                "lifecycleRegistered");
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(AndroidToolbox.class, "H5_PREINIT_MANAGER"), "registered", false);
        GameSDK.sentMessages.clear();
        // SdkConfig's fields as declared.
        SdkConfig.appId = null;
        SdkConfig.appKey = null;
        SdkConfig.floatButtonVisible = true;
        SdkConfig.sdkEnabled = true;
        SdkConfig.wancmsUserInfo = new WancmsUserInfo();
        SdkConfig.gameInfo = new GameInfo();
        SdkConfig.deviceMsg = null;
        SdkConfig.gmInfo = new GMInfo();
        SdkConfig.upInfo = new UpInfo();
        SdkConfig.roleData = new RoleData();
        SdkConfig.sessionToken = null;
        SdkConfig.floatBallClosed = false;
        SdkConfig.isSubAccountLogin = false;
        SdkConfig.paying = false;
        SdkConfig.exiting = false;
        SdkConfig.logoutListener = null;
        SdkConfig.officialUrl = "http://www.sdk-portal.example";
    }

    /** Sets the static fields to null, false or 0, or empties them where they are collections. */
    private static void fresh(Class<?> type, String... names) {
        for (String name : names) {
            Object value = ReflectionHelpers.getStaticField(type, name);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Boolean) {
                ReflectionHelpers.setStaticField(type, name, false);
            } else if (value instanceof Long) {
                ReflectionHelpers.setStaticField(type, name, 0L);
            } else {
                ReflectionHelpers.setStaticField(type, name, null);
            }
        }
    }

    /**
     * Runs the main looper until AsyncTask's serial queue is empty and no other thread runs SDK code
     * (at most 10 s). A request left over would reach the next test's stand-in, and one that finds
     * the stand-in stopped holds the serial queue through its retries' sleeps (ApiClient.postForm).
     */
    public static void finishBackgroundWork() {
        for (int i = 0; i < 500; i++) {
            idle();
            if (!busy()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("the SDK's background work did not end");
    }

    private static boolean busy() {
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        synchronized (serial) {
            if (ReflectionHelpers.getField(serial, "mActive") != null) {
                return true;
            }
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
                for (String sdk : SDK_PACKAGES) {
                    if (frame.getClassName().startsWith(sdk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts the example game, the player having agreed to the terms before, and once the game's
     * settings have arrived and the login dialog shows, logs the player in as the dialog does when
     * the player picks the account: the game hears of it and the float ball shows.
     */
    public static ExampleGameActivity startGame(String username) {
        PrefUtils.put(RuntimeEnvironment.getApplication(), "aiqu_isagree", true);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor(() -> SdkConfig.gameInfo.shareGameUrl != null && LoginDialog.instance != null);
        SdkConfig.wancmsUserInfo.username = username;
        WancmsSDKManager.loginlistener.loginSuccess(new LogincallBack(username, 0, ""));
        LoginDialog.instance.dismiss();
        return game;
    }

    /** Runs the main looper while the background requests answer, until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static int id(String name) {
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    public static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    public static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    public static <T extends View> T view(View root, String name) {
        return root.findViewById(id(name));
    }

    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    public static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    public static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    public static void type(View root, String name, String value) {
        ((TextView) view(root, name)).setText(value);
    }

    /** The windows now shown over the game, oldest first. */
    public static List<View> windows() {
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        List<View> attached = new ArrayList<>();
        for (View root : windows.getViews()) {
            if (root.isAttachedToWindow()) {
                attached.add(root);
            }
        }
        return attached;
    }

    public static View lastWindow() {
        List<View> attached = windows();
        return attached.get(attached.size() - 1);
    }

    /**
     * The topmost view with that id now shown over the game, or null: pages lie over the home tab,
     * and a view on a pager's page beside the one the pager shows is not shown.
     */
    public static View shown(String name) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, id(name), found);
        }
        for (int i = found.size() - 1; i >= 0; i--) {
            if (found.get(i).isShown() && onScreen(found.get(i))) {
                return found.get(i);
            }
        }
        return null;
    }

    /** The text of the view with that id now shown, or null. */
    public static String text(String name) {
        View view = shown(name);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    public static void type(String name, String value) {
        ((TextView) shown(name)).setText(value);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static boolean onScreen(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            if (parent instanceof ViewPager && v.getLeft() != parent.getScrollX()) {
                return false;
            }
        }
        return true;
    }
}
