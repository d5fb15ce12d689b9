/*
 * Holds one gesture step for auto-click playback: its kind, start and end coordinates, a press
 * duration, a pause after the step, and for traces a list of timed touch points. Steps come from
 * tap or fromJson, are duplicated deeply with copy, and are adapted to another screen size with
 * scaled, which works on a copy so the source step is left unchanged. toJson and fromJson use the
 * same keys, so a step written by one reads back through the other, and missing keys fall back to
 * the field defaults.
 */
package com.selroza.toolbox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AutoClickStep {
    /**
     * Gesture kinds are stored in type and in JSON as plain ints. typeName treats any other value
     * like a tap, and so does playDurationMs.
     */
    static final int TYPE_TAP = 0;
    static final int TYPE_DOUBLE_TAP = 1;
    static final int TYPE_LONG_PRESS = 2;
    static final int TYPE_SWIPE = 3;
    static final int TYPE_TRACE = 4;

    int type = TYPE_TAP;
    float x;
    float y;
    /**
     * End point, used by swipes. tap sets it to the start point, and so does fromJson when no
     * separate end is stored.
     */
    float x2;
    float y2;
    /**
     * Press length in ms. Long press, swipe and trace playback last at least this long, and never
     * less than 1 ms.
     */
    long durationMs = 80;
    /**
     * Pause after the step finishes, in ms.
     */
    long delayAfterMs = 300;
    /**
     * Trace samples in recording order, owned by this step. copy duplicates each point, so editing
     * a copy's points never reaches the original.
     */
    final ArrayList<TracePoint> tracePoints = new ArrayList<>();

    static AutoClickStep tap(float x, float y) {
        AutoClickStep step = new AutoClickStep();
        step.type = TYPE_TAP;
        step.x = x;
        step.y = y;
        // The end mirrors the start, so a tap read as a swipe has zero length.
        step.x2 = x;
        step.y2 = y;
        return step;
    }

    AutoClickStep copy() {
        AutoClickStep copy = new AutoClickStep();
        copy.type = type;
        copy.x = x;
        copy.y = y;
        copy.x2 = x2;
        copy.y2 = y2;
        copy.durationMs = durationMs;
        copy.delayAfterMs = delayAfterMs;
        for (TracePoint point : tracePoints) {
            copy.tracePoints.add(point.copy());
        }
        return copy;
    }

    /**
     * Example: a point at (540, 960) recorded on 1080x1920 and scaled to 720x1280 gets a factor of
     * 2/3 on both axes and lands at (360, 640). Any non-positive size returns an unscaled copy,
     * which avoids dividing by zero or flipping signs. Trace times and durations are not scaled.
     */
    AutoClickStep scaled(int fromW, int fromH, int toW, int toH) {
        AutoClickStep copy = copy();
        if (fromW <= 0 || fromH <= 0 || toW <= 0 || toH <= 0) {
            return copy;
        }
        float scaleX = (float) toW / (float) fromW;
        float scaleY = (float) toH / (float) fromH;
        copy.x = x * scaleX;
        copy.y = y * scaleY;
        copy.x2 = x2 * scaleX;
        copy.y2 = y2 * scaleY;
        // These are the copy's own fresh points from copy(), so this step's points keep their
        // values.
        for (TracePoint point : copy.tracePoints) {
            point.x = point.x * scaleX;
            point.y = point.y * scaleY;
        }
        return copy;
    }

    String typeName() {
        switch (type) {
            case TYPE_DOUBLE_TAP:
                return "双击";
            case TYPE_LONG_PRESS:
                return "长按";
            case TYPE_SWIPE:
                return "滑动";
            case TYPE_TRACE:
                return "轨迹";
            case TYPE_TAP:
            default:
                return "单击";
        }
    }

    /**
     * Negative event times are clamped to 0, so no sample is timed before the step starts.
     */
    void addTracePoint(int action, float screenX, float screenY, long eventTimeMs) {
        tracePoints.add(new TracePoint(action, screenX, screenY, Math.max(0L, eventTimeMs)));
    }

    /**
     * Double tap is fixed at 150 ms, and tap or an unknown type at 60 ms. For long press, swipe
     * and trace, the result is the largest of 1, durationMs and every trace point time. For
     * example, durationMs 80 with a last point at 420 ms gives 420.
     */
    long playDurationMs() {
        if (type == TYPE_DOUBLE_TAP) {
            return 150L;
        }
        if (type == TYPE_LONG_PRESS || type == TYPE_SWIPE || type == TYPE_TRACE) {
            long duration = Math.max(1L, durationMs);
            for (TracePoint point : tracePoints) {
                duration = Math.max(duration, point.timeMs);
            }
            return duration;
        }
        return 60L;
    }

    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("x", x);
        object.put("y", y);
        object.put("x2", x2);
        object.put("y2", y2);
        object.put("durationMs", durationMs);
        object.put("delayAfterMs", delayAfterMs);
        JSONArray points = new JSONArray();
        for (TracePoint point : tracePoints) {
            points.put(point.toJson());
        }
        object.put("tracePoints", points);
        return object;
    }

    /**
     * Null input yields a default tap at (0, 0). A missing x2 or y2 defaults to the x or y just
     * read, so tap-only objects load as zero-length gestures. Null entries in tracePoints are not
     * skipped; TracePoint.fromJson turns them into zero points.
     */
    static AutoClickStep fromJson(JSONObject object) {
        AutoClickStep step = new AutoClickStep();
        if (object == null) {
            return step;
        }
        step.type = object.optInt("type", TYPE_TAP);
        step.x = (float) object.optDouble("x", 0d);
        step.y = (float) object.optDouble("y", 0d);
        step.x2 = (float) object.optDouble("x2", step.x);
        step.y2 = (float) object.optDouble("y2", step.y);
        step.durationMs = object.optLong("durationMs", 80L);
        step.delayAfterMs = object.optLong("delayAfterMs", 300L);
        JSONArray points = object.optJSONArray("tracePoints");
        if (points != null) {
            for (int i = 0; i < points.length(); i++) {
                step.tracePoints.add(TracePoint.fromJson(points.optJSONObject(i)));
            }
        }
        return step;
    }

    /**
     * One touch sample of a trace: an action code, screen coordinates, and a time in ms that
     * playDurationMs compares against the step's duration.
     */
    static final class TracePoint {
        int action;
        float x;
        float y;
        long timeMs;

        TracePoint(int action, float x, float y, long timeMs) {
            this.action = action;
            this.x = x;
            this.y = y;
            this.timeMs = timeMs;
        }

        TracePoint copy() {
            return new TracePoint(action, x, y, timeMs);
        }

        JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("action", action);
            object.put("x", x);
            object.put("y", y);
            object.put("timeMs", timeMs);
            return object;
        }

        /**
         * A null object gives action 0 at (0, 0) with time 0, so the list stays as long as the
         * JSON array.
         */
        static TracePoint fromJson(JSONObject object) {
            if (object == null) {
                return new TracePoint(0, 0f, 0f, 0L);
            }
            return new TracePoint(
                    object.optInt("action", 0),
                    (float) object.optDouble("x", 0d),
                    (float) object.optDouble("y", 0d),
                    object.optLong("timeMs", 0L)
            );
        }
    }
}
