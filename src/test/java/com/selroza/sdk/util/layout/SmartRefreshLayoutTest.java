package com.selroza.sdk.util.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {

    /**
     * The gift, message and activity lists end a pull-down refresh with finishLoadMore(0, true,
     * true) after their last page, so that call must end the refresh and stop further load-more.
     */
    @Test
    public void lastPageFinishEndsTheRefreshAndStopsLoadMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        layout.addView(new ListView(activity));
        layout.onFinishInflate();
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> calls = new ArrayList<>();
        layout.setOnRefreshListener(refreshLayout -> calls.add("refresh"));
        layout.setOnLoadMoreListener(refreshLayout -> calls.add("more"));

        pull(layout, 100, 600);
        pull(layout, 100, 600); // ignored while the refresh runs
        layout.finishLoadMore(0, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        pull(layout, 600, 100); // no more data
        pull(layout, 100, 600);

        assertEquals("[refresh, refresh]", calls.toString());
    }

    private static void pull(SmartRefreshLayout layout, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
