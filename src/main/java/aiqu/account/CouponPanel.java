/*
 * Hosts two CouponListView pages in a ViewPager under a two-tab CustomTabBar: page 0 lists
 * claimable coupons (type "1") and page 1 the user's own (type "2"). A claim on page 0 triggers
 * reloadFirstPage on page 1 through the change listener, and refreshUsedCoupons does the same on
 * demand. Swiping moves the tab selection, and tapping a tab moves the pager.
 */
package aiqu.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selroza.sdk.util.MResource;
import com.selroza.sdk.view.custom.CustomTabBar;

import aiqu.tab.TabPropBean;

/**
 * 抵扣券页面
 */

public class CouponPanel implements View.OnClickListener {
    /**
     * Holds the panel built by the most recent create call; each call replaces it.
     */
    private static CouponPanel instance;
    public LinearLayout rootView;
    private Context context;
    private LayoutInflater inf;
    private CustomTabBar tabBar;
    private ViewPager viewPager;
    /**
     * Both lists are built once in initViews and reused by the pager, and each starts loading from
     * its own constructor.
     */
    private CouponListView unusedCoupons, usedCoupons;

    CouponPanel(Context context) {
        this.context = context;
        inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inf.inflate(MResource.getIdByName(context, "layout", "view_coupon"), null);
        initViews();
    }

    public static CouponPanel create(Context context) {
        instance = new CouponPanel(context);
        return instance;
    }


    @Override
    public void onClick(View v) {
    }

    public void refreshUsedCoupons() {
        if (usedCoupons != null)
            usedCoupons.reloadFirstPage();
    }



    private void initViews() {
        tabBar = rootView.findViewById(MResource.getIdByName(context, "id", "tab"));
        TabPropBean tabPropBean = new TabPropBean();
        tabPropBean.tabSize = 2;
        tabPropBean.tabText1 = "抵扣券列表";
        tabPropBean.tabText2 = "我的抵扣券";
        tabBar.setTabProp(tabPropBean);

        // The listener checks usedCoupons for null because usedCoupons is assigned in the next
        // statement, after this listener is installed.
        unusedCoupons = CouponListView.create(context, "1").setChangeListener(new CouponListView.CouponChangeListener() {//抵扣券列表
            @Override
            public void onCouponChanged() {
                if (usedCoupons != null)
                    usedCoupons.reloadFirstPage();
            }
        });
        usedCoupons = CouponListView.create(context, "2");//我的抵扣券
        viewPager = rootView.findViewById(MResource.getIdByName(context, "id", "viewpager"));
        // The pager never creates views: instantiateItem adds the existing rootView of the
        // matching list and destroyItem removes it. Each page therefore keeps its loaded data
        // after it scrolls off screen.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CouponListView couponListView = (position == 0) ? unusedCoupons: usedCoupons;
                LinearLayout taskView = couponListView.rootView;
                container.addView(taskView);
                return taskView;
            }


            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab bar in step with swipes: page 0 selects tab 0, and any other page
                // selects tab 1.
                tabBar.selectTab(i == 0 ? 0 : 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabBar.setOnTabCLickListener(new CustomTabBar.OnTabClickListener() {
            @Override
            public void onTabClick(int viewIndex) {
                viewPager.setCurrentItem(viewIndex == 1 ? 0 : 1);
            }
        });
    }
}
