package com.selroza.toolbox;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One auto-click plan. Step coordinates are raw screen pixels of the screen size stored in
 * screenWidth/screenHeight; copyForScreen scales them to the current screen.
 */
final class AutoClickPlan {
    String id;
    String name;
    /** 0 recorded, 1 manual. */
    int planType;
    /** 0 now, 1 at a clock time, 2 after a countdown. */
    int runType;
    int hour;
    int minute;
    int second;
    /** 1 runs loopCount passes, anything else loops until stopped. */
    int loopType = 1;
    int loopCount = 1;
    long loopGapMs = 300L;
    long tailWaitMs;
    int screenWidth;
    int screenHeight;
    final List<AutoClickStep> steps = new ArrayList<AutoClickStep>();

    static AutoClickPlan create(Context context, int planType, String name) {
        AutoClickPlan plan = new AutoClickPlan();
        plan.id = UUID.randomUUID().toString();
        plan.name = name;
        plan.planType = planType;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        plan.screenWidth = metrics.widthPixels;
        plan.screenHeight = metrics.heightPixels;
        return plan;
    }

    void captureScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * The aspect ratios differ by more than 5%. A plan without a stored size never differs.
     */
    boolean aspectDiffers(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (screenWidth <= 0 || screenHeight <= 0 || metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            return false;
        }
        float saved = (float) screenWidth / (float) screenHeight;
        float current = (float) metrics.widthPixels / (float) metrics.heightPixels;
        return Math.abs(saved - current) / saved > 0.05f;
    }

    /**
     * A copy whose steps are scaled from the stored screen size to the activity's screen.
     */
    AutoClickPlan copyForScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AutoClickPlan copy = copyFields();
        for (AutoClickStep step : steps) {
            copy.steps.add(step.scaled(screenWidth, screenHeight, metrics.widthPixels, metrics.heightPixels));
        }
        copy.screenWidth = metrics.widthPixels;
        copy.screenHeight = metrics.heightPixels;
        return copy;
    }

    /**
     * One pass in unscaled ms: every step's wait and run, then the tail wait.
     */
    long totalLoopDurationMs() {
        return elapsedBeforeStepWait(steps.size()) + Math.max(0L, tailWaitMs);
    }

    long elapsedBeforeStepWait(int index) {
        long total = 0L;
        for (int i = 0; i < index && i < steps.size(); i++) {
            total += Math.max(0L, steps.get(i).delayAfterMs) + runDurationMs(steps.get(i));
        }
        return total;
    }

    long elapsedBeforeStepRun(int index) {
        long total = elapsedBeforeStepWait(index);
        if (index >= 0 && index < steps.size()) {
            total += Math.max(0L, steps.get(index).delayAfterMs);
        }
        return total;
    }

    /**
     * How long AutoClickController's replay holds a step, at rate 1.
     */
    private static long runDurationMs(AutoClickStep step) {
        if (step.type == AutoClickStep.TYPE_DOUBLE_TAP) return 150L;
        if (step.type == AutoClickStep.TYPE_LONG_PRESS) return Math.max(80L, step.durationMs);
        if (step.type == AutoClickStep.TYPE_SWIPE) return Math.max(120L, step.durationMs);
        if (step.type == AutoClickStep.TYPE_TRACE && !step.tracePoints.isEmpty()) return Math.max(60L, step.playDurationMs());
        return 60L;
    }

    private AutoClickPlan copyFields() {
        AutoClickPlan copy = new AutoClickPlan();
        copy.id = id;
        copy.name = name;
        copy.planType = planType;
        copy.runType = runType;
        copy.hour = hour;
        copy.minute = minute;
        copy.second = second;
        copy.loopType = loopType;
        copy.loopCount = loopCount;
        copy.loopGapMs = loopGapMs;
        copy.tailWaitMs = tailWaitMs;
        return copy;
    }

    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("name", name);
        object.put("planType", planType);
        object.put("runType", runType);
        object.put("hour", hour);
        object.put("minute", minute);
        object.put("second", second);
        object.put("loopType", loopType);
        object.put("loopCount", loopCount);
        object.put("loopGapMs", loopGapMs);
        object.put("tailWaitMs", tailWaitMs);
        object.put("screenWidth", screenWidth);
        object.put("screenHeight", screenHeight);
        JSONArray array = new JSONArray();
        for (AutoClickStep step : steps) {
            array.put(step.toJson());
        }
        object.put("steps", array);
        return object;
    }

    static JSONArray toJsonArray(List<AutoClickPlan> plans) throws JSONException {
        JSONArray array = new JSONArray();
        for (AutoClickPlan plan : plans) {
            array.put(plan.toJson());
        }
        return array;
    }

    static AutoClickPlan fromJson(JSONObject object) {
        AutoClickPlan plan = new AutoClickPlan();
        plan.id = "";
        plan.name = "";
        if (object == null) {
            return plan;
        }
        plan.id = object.optString("id", "");
        plan.name = object.optString("name", "");
        plan.planType = object.optInt("planType", 0);
        plan.runType = object.optInt("runType", 0);
        plan.hour = object.optInt("hour", 0);
        plan.minute = object.optInt("minute", 0);
        plan.second = object.optInt("second", 0);
        plan.loopType = object.optInt("loopType", 1);
        plan.loopCount = object.optInt("loopCount", 1);
        plan.loopGapMs = object.optLong("loopGapMs", 300L);
        plan.tailWaitMs = object.optLong("tailWaitMs", 0L);
        plan.screenWidth = object.optInt("screenWidth", 0);
        plan.screenHeight = object.optInt("screenHeight", 0);
        JSONArray array = object.optJSONArray("steps");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                plan.steps.add(AutoClickStep.fromJson(array.optJSONObject(i)));
            }
        }
        return plan;
    }
}
