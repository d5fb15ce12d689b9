package com.selroza.toolbox;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoClickStepTest {

    @Test
    public void scaledMovesPositionsAndTracePointsButKeepsOriginal() {
        AutoClickStep step = AutoClickStep.tap(540f, 960f);
        step.addTracePoint(0, 108f, 192f, 40L);
        AutoClickStep scaled = step.scaled(1080, 1920, 720, 1280);
        assertEquals(360f, scaled.x, 0.01f);
        assertEquals(640f, scaled.y, 0.01f);
        assertEquals(72f, scaled.tracePoints.get(0).x, 0.01f);
        assertEquals(108f, step.tracePoints.get(0).x, 0.01f);
        assertEquals(540f, step.scaled(0, 1920, 720, 1280).x, 0.01f);
    }

    @Test
    public void jsonRoundTripKeepsTheGesture() throws Exception {
        AutoClickStep step = AutoClickStep.tap(10f, 20f);
        step.type = AutoClickStep.TYPE_TRACE;
        step.durationMs = 0;
        step.addTracePoint(2, 30f, 40f, 420L);
        AutoClickStep back = AutoClickStep.fromJson(new JSONObject(step.toJson().toString()));
        assertEquals(AutoClickStep.TYPE_TRACE, back.type);
        assertEquals(420L, back.playDurationMs());
        assertEquals(30f, back.tracePoints.get(0).x, 0.01f);
    }
}
