package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.viewpager's PagerAdapter (its package is an AAR, which this Maven build
 * does not put on the class path): the four calls the stand-in ViewPager makes.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    /** Adds the page for position to container and returns the key object for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page that instantiateItem returned object for. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
