/*
 * Wraps the AndroidToolbox library's speed, screen-recording and auto-click features behind static
 * methods that never let an exception escape. init must run first: it builds a SpeedConfig from
 * SdkConfig and the game name, initialises the toolbox with the Application, applies the
 * configured speed and copies the toolbox's enabled state into SdkConfig.gmInfo.isSpeed.
 * startSpeed, stopSpeed and init refresh that flag from the toolbox, and isSpeedEnabled falls back
 * to it when the toolbox throws. The other methods catch Throwable, log it and return false or an
 * empty list. Methods taking a video or plan return false without calling the toolbox when it
 * lacks a file path or id.
 */
package com.selroza.sdk.toolbox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import aiqu.config.SdkConfig;
import com.selroza.toolbox.AiquAutoClickPlan;
import com.selroza.toolbox.AiquScreenRecordSaveListener;
import com.selroza.toolbox.AiquScreenRecordVideo;
import com.selroza.toolbox.AndroidToolbox;
import com.selroza.toolbox.SpeedConfig;

import java.util.ArrayList;
import java.util.List;

public final class AiquToolboxBridge {

    private static final String TAG = "AiquToolboxBridge";

    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private AiquToolboxBridge() {
    }

    /**
     * Returns early with only a log if no Application can be derived from context, and then the
     * toolbox stays uninitialised. Catching Throwable covers errors such as a missing library
     * class as well as exceptions.
     */
    public static void init(Context context, String gameName) {
        Application app = getApplication(context);
        if (app == null) {
            Log.e(TAG, "init skip: application is null");
            return;
        }

        try {
            // The backend URL is empty, the floating panel is hidden and speed is not switched on
            // automatically, so speed only runs after startSpeed. channelId is filled from
            // SdkConfig.sessionToken.
            SpeedConfig config = new SpeedConfig.Builder()
                    .gameId(SdkConfig.appId)
                    .gameName(nullToEmpty(gameName))
                    .packageName(context.getPackageName())
                    .channelId(SdkConfig.sessionToken)
                    .backendBaseUrl("")
                    .showFloatingPanel(false)
                    .autoEnableSpeed(false)
                    .build();
            AndroidToolbox.init(app, config);
            // Applies the configured multiplier before any start; 0 or below becomes 0.5 through
            // toSpeedValue.
            setSpeed(SdkConfig.gmInfo.speed);
            SdkConfig.gmInfo.isSpeed= AndroidToolbox.isSpeedEnabled();
            Log.e(TAG, "init success gameId=" + config.getGameId()
                    + " gameName=" + config.getGameName()
                    + " packageName=" + config.getPackageName()
                    + " maxSpeed=" + config.getMaxSpeed());
        }catch (Throwable throwable) {
            Log.e(TAG, "init error: " + throwable.getMessage(), throwable);
        }
    }



    /**
     * Returns true when the toolbox accepted the call without throwing, not whether speed is
     * active. For example, setSpeed(3) passes 3.0f, and setSpeed(0) or setSpeed(-2) passes 0.5f.
     */
    public static boolean setSpeed(int speed) {
        try {
            AndroidToolbox.setSpeed(toSpeedValue(speed));
            return true;
        } catch (Throwable throwable) {
            Log.e(TAG, "setSpeed error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    public static boolean startSpeed() {
        try {
            AndroidToolbox.startSpeed();
            // The flag is read back from the toolbox rather than set to true, so it reflects the
            // real state after the call; a start the toolbox refused returns false.
            SdkConfig.gmInfo.isSpeed= AndroidToolbox.isSpeedEnabled();
            return SdkConfig.gmInfo.isSpeed;
        } catch (Throwable throwable) {
            Log.e(TAG, "startSpeed error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * Unlike startSpeed, this returns true whenever the call does not throw, whatever the state
     * afterwards; the flag is still refreshed from the toolbox.
     */
    public static boolean stopSpeed() {
        try {
            AndroidToolbox.stopSpeed();
            SdkConfig.gmInfo.isSpeed= AndroidToolbox.isSpeedEnabled();
            return true;
        } catch (Throwable throwable) {
            Log.e(TAG, "stopSpeed error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * Asks the toolbox first, and only if that throws returns the last value cached in
     * SdkConfig.gmInfo.isSpeed.
     */
    public static boolean isSpeedEnabled() {
        try {
            return AndroidToolbox.isSpeedEnabled();
        } catch (Throwable throwable) {
            Log.e(TAG, "isSpeedEnabled error: " + throwable.getMessage(), throwable);
            return SdkConfig.gmInfo.isSpeed;
        }
    }

    public static boolean openScreenRecordFloating(Activity activity) {
        try {
            return AndroidToolbox.openScreenRecordFloating(activity);
        } catch (Throwable throwable) {
            Log.e(TAG, "openScreenRecordFloating error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * Never returns null: a null list from the toolbox and any failure both become a new empty
     * list, so callers can iterate directly.
     */
    public static List<AiquScreenRecordVideo> getScreenRecordVideos() {
        try {
            List<AiquScreenRecordVideo> videos = AndroidToolbox.getScreenRecordVideos();
            return videos == null ? new ArrayList<AiquScreenRecordVideo>() : videos;
        } catch (Throwable throwable) {
            Log.e(TAG, "getScreenRecordVideos error: " + throwable.getMessage(), throwable);
            return new ArrayList<>();
        }
    }

    /**
     * Video operations key on the file path; a null video or an empty path returns false before
     * any toolbox call.
     */
    public static boolean deleteScreenRecordVideo(AiquScreenRecordVideo video) {
        if (video == null || TextUtils.isEmpty(video.getFilePath())) {
            return false;
        }
        try {
            return AndroidToolbox.deleteScreenRecordVideo(video.getFilePath());
        } catch (Throwable throwable) {
            Log.e(TAG, "deleteScreenRecordVideo error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    public static boolean renameScreenRecordVideo(AiquScreenRecordVideo video, String newName) {
        if (video == null || TextUtils.isEmpty(video.getFilePath())) {
            return false;
        }
        try {
            return AndroidToolbox.renameScreenRecordVideo(video.getFilePath(), newName);
        } catch (Throwable throwable) {
            Log.e(TAG, "renameScreenRecordVideo error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * Returns the toolbox's own boolean; the listener is handed through unchanged.
     */
    public static boolean saveScreenRecordVideoToGallery(
            AiquScreenRecordVideo video,
            AiquScreenRecordSaveListener listener
    ) {
        if (video == null || TextUtils.isEmpty(video.getFilePath())) {
            return false;
        }
        try {
            return AndroidToolbox.saveScreenRecordVideoToGallery(video.getFilePath(), listener);
        } catch (Throwable throwable) {
            Log.e(TAG, "saveScreenRecordVideoToGallery error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    public static boolean watchScreenRecordVideo(Activity activity, AiquScreenRecordVideo video) {
        if (video == null || TextUtils.isEmpty(video.getFilePath())) {
            return false;
        }
        try {
            return AndroidToolbox.watchScreenRecordVideo(activity, video.getFilePath());
        } catch (Throwable throwable) {
            Log.e(TAG, "watchScreenRecordVideo error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * quality is passed through unchecked, and the toolbox decides which values it accepts.
     */
    public static boolean setScreenRecordQuality(int quality) {
        try {
            return AndroidToolbox.setScreenRecordQuality(quality);
        } catch (Throwable throwable) {
            Log.e(TAG, "setScreenRecordQuality error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    public static boolean createAutoClickPlan(Activity activity, int planType) {
        // Any planType other than 0 maps to 1, so the toolbox only ever sees 0 or 1; for example,
        // 0 stays 0, while 2 or -1 become 1.
        int sdkPlanType = planType == 0 ? 0 : 1;
        try {
            return AndroidToolbox.createAutoClickPlan(activity, sdkPlanType);
        } catch (Throwable throwable) {
            Log.e(TAG, "createAutoClickPlan error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * Same null and failure handling as getScreenRecordVideos: callers always get a list.
     */
    public static List<AiquAutoClickPlan> getAutoClickPlans() {
        try {
            List<AiquAutoClickPlan> plans = AndroidToolbox.getAutoClickPlans();
            return plans == null ? new ArrayList<AiquAutoClickPlan>() : plans;
        } catch (Throwable throwable) {
            Log.e(TAG, "getAutoClickPlans error: " + throwable.getMessage(), throwable);
            return new ArrayList<>();
        }
    }

    /**
     * Plan operations key on the plan id; a null plan or an empty id returns false before any
     * toolbox call.
     */
    public static boolean loadAutoClickPlan(Activity activity, AiquAutoClickPlan plan) {
        if (plan == null || TextUtils.isEmpty(plan.getId())) {
            return false;
        }
        try {
            return AndroidToolbox.loadAutoClickPlan(activity, plan.getId());
        } catch (Throwable throwable) {
            Log.e(TAG, "loadAutoClickPlan error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    public static boolean renameAutoClickPlan(AiquAutoClickPlan plan, String newName) {
        if (plan == null || TextUtils.isEmpty(plan.getId())) {
            return false;
        }
        try {
            return AndroidToolbox.renameAutoClickPlan(plan.getId(), newName);
        } catch (Throwable throwable) {
            Log.e(TAG, "renameAutoClickPlan error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    public static boolean deleteAutoClickPlan(AiquAutoClickPlan plan) {
        if (plan == null || TextUtils.isEmpty(plan.getId())) {
            return false;
        }
        try {
            return AndroidToolbox.deleteAutoClickPlan(plan.getId());
        } catch (Throwable throwable) {
            Log.e(TAG, "deleteAutoClickPlan error: " + throwable.getMessage(), throwable);
            return false;
        }
    }

    /**
     * Maps the integer setting to the float the toolbox takes. Positive values pass through
     * unchanged, so 2 becomes 2.0f, while 0 or any negative value becomes 0.5f.
     */
    private static float toSpeedValue(int speed) {
        if (speed <= 0) {
            return 0.5f;
        }
        return speed;
    }

    /**
     * Keeps a null game name out of the builder by substituting an empty string.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Accepts either an Application or any context whose application context is one. A null
     * context, or one whose application context is not an Application, yields null, which makes
     * init stop.
     */
    private static Application getApplication(Context context) {
        if (context instanceof Application) {
            return (Application) context;
        }
        Context appContext = context == null ? null : context.getApplicationContext();
        return appContext instanceof Application ? (Application) appContext : null;
    }
}
