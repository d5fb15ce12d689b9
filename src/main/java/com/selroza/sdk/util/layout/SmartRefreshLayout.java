package com.selroza.sdk.util.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selroza.sdk.util.MResource;

import aiqu.listener.LoadMoreListener;
import aiqu.listener.OnRefreshListener;

/**
 * Pull-to-refresh and load-more around one scrolling child (a list). Pulling down at the top of
 * the list past the trigger refreshes; pulling up at its end loads more, unless there is no more
 * data. One of the two runs at a time: the list stays pulled aside and further pulls are ignored
 * until finishRefresh or finishLoadMore ends it.
 */
public class SmartRefreshLayout extends FrameLayout {

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean busy;
    private OnRefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private View content;
    private TextView header;
    private TextView footer;
    private final int touchSlop;
    private final float trigger;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 48 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = addLabel(Gravity.TOP);
        footer = addLabel(Gravity.BOTTOM);
    }

    private TextView addLabel(int gravity) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setHeight((int) trigger);
        // Index 0 puts the label behind the list, so it shows only where the list is pulled away.
        addView(label, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    private void setLabel(TextView label, String name) {
        label.setText(MResource.getIdByName(getContext(), "string", name));
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishRefresh() {
        finish();
    }

    public void finishLoadMore() {
        finish();
    }

    /**
     * Ends the load after delayed ms; with noMoreData set, pulling up loads nothing more until
     * setNoMoreData(false).
     */
    public void finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setNoMoreData(noMoreData);
                finish();
            }
        }, delayed);
    }

    private void finish() {
        busy = false;
        content.setTranslationY(0);
    }

    /** A pull of distance px, down when positive, counts only where it is enabled. */
    private float allowed(float distance) {
        if (distance > 0 && enableRefresh || distance < 0 && enableLoadMore && !noMoreData) {
            return distance;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (busy || content == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = allowed(event.getY() - downY);
            return dy > touchSlop && !content.canScrollVertically(-1)
                    || dy < -touchSlop && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy || content == null) {
            return false;
        }
        float pull = allowed(event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(pull);
                setLabel(header, pull >= trigger ? "srl_header_release" : "srl_header_pulling");
                setLabel(footer, -pull >= trigger ? "srl_footer_release" : "srl_footer_pulling");
                return true;
            case MotionEvent.ACTION_UP:
                if (pull >= trigger) {
                    busy = true;
                    content.setTranslationY(trigger);
                    setLabel(header, "srl_header_refreshing");
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (-pull >= trigger) {
                    busy = true;
                    content.setTranslationY(-trigger);
                    setLabel(footer, "srl_footer_loading");
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore(this);
                    }
                } else {
                    finish();
                }
                return true;
            default:
                finish();
                return true;
        }
    }
}
