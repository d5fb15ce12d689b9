package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.viewpager's ViewPager (its package is an AAR, which this Maven build
 * does not put on the class path). It shows one page at a time, without animation. Like the
 * real one it keeps the current page and its neighbours instantiated and destroys the others,
 * and a horizontal swipe moves one page.
 */
public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private Object[] items = new Object[0];
    private int currentItem;
    private OnPageChangeListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    this.adapter.destroyItem(this, i, items[i]);
                }
            }
        }
        this.adapter = adapter;
        currentItem = 0;
        items = new Object[adapter == null ? 0 : adapter.getCount()];
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= items.length || item == currentItem) {
            return;
        }
        currentItem = item;
        populate();
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    private void populate() {
        for (int i = 0; i < items.length; i++) {
            boolean keep = Math.abs(i - currentItem) <= 1;
            if (keep && items[i] == null) {
                items[i] = adapter.instantiateItem(this, i);
            } else if (!keep && items[i] != null) {
                adapter.destroyItem(this, i, items[i]);
                items[i] = null;
            }
        }
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            boolean current = items.length > 0 && adapter.isViewFromObject(child, items[currentItem]);
            child.setVisibility(current ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
            }
        }
        return true;
    }
}
