/*
 * Hosts three gift lists in a ViewPager kept in step with a three-tab bar, plus a quick-copy
 * button. Separately, it keeps the user's claimed gifts in the gifts list. That list is loaded at
 * construction and reloaded whenever a child GiftListView reports a claim. The quick-copy button,
 * and the reload triggered by the first claim-all, dismiss the home window and open GiftPanel with
 * those gifts. create stores the newest instance in a static field.
 */
package aiqu.account;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.MyGiftBean;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.view.custom.CustomTabBar;

import java.util.ArrayList;
import java.util.List;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.GiftPanel;
import aiqu.tab.TabPropBean;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;

public class GiftView implements View.OnClickListener  {

    private Context context;
    private LayoutInflater inflater;
    public LinearLayout rootView;

    /**
     * Set to the most recent instance each time create runs.
     */
    private static GiftView instance;
    private CustomTabBar tabBar;
    private TextView quickCopyButton;
    private ViewPager viewPager;
    /**
     * Claimed gifts from the last successful getMyGifts call. The list is emptied when a call
     * fails or returns nothing.
     */
    private List<MyGiftBean> gifts = new ArrayList<MyGiftBean>();

    GiftView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,
                "layout", "view_gift"), null);
        initViews();
    }

    public static GiftView create(Context context) {
        instance = new GiftView(context);
        return instance;
    }

    private void initViews() {
        quickCopyButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_quick_copy"));
        quickCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the list already loaded, without fetching again. If the initial load has
                // not returned yet, the list is still empty and only a toast is shown.
                if (gifts != null && gifts.size() > 0) {
                    HomePageWindow.instance.dismiss();
                    GiftPanel.getInstance(context).setGifts(gifts).show();
                } else {
                    Toast.makeText(context, "暂无已领取的礼包码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tabBar = rootView.findViewById(MResource.getIdByName(context, "id", "tab"));
        TabPropBean tabBarPropBean = new TabPropBean();
        tabBarPropBean.tabSize = 3;
        tabBarPropBean.tabText1 = "普通礼包";
        tabBarPropBean.tabText2 = "充值礼包";
        tabBarPropBean.tabText3 = "等级礼包";
        tabBar.setTabProp(tabBarPropBean);
        viewPager = rootView.findViewById(MResource.getIdByName(context, "id", "viewpager"));
        // A new GiftListView is created each time the pager instantiates a page, which also starts
        // that list's first load. destroyItem only removes the view, so a page that is destroyed
        // and shown again is rebuilt and reloaded.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                String tabType;
                // Positions 0, 1 and 2 map to gift types "1", "2" and "3". Only type "1" can show
                // the claim-all button.
                if (position == 0) {
                    tabType = "1";
                } else if (position == 1){
                    tabType = "2";
                } else {
                    tabType = "3";
                }
                GiftListView giftListView = GiftListView.create(context, tabType).setChangeListener(new GiftListView.OnGiftChangeListener() {
                    @Override
                    public void onGiftsChanged() {
                        // Any claim refreshes the claimed-gift list without showing it. Only the
                        // first claim-all passes true, which opens the panel once the list
                        // arrives.
                        loadGifts(false);
                    }

                    @Override
                    public void onFirstGetAllGift() {
                        loadGifts(true);
                    }
                });
                container.addView(giftListView.rootView);
                return giftListView.rootView;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });
        // Pager positions are zero-based, while tab click ids below are one-based. Id 1 shows page
        // 0, id 2 shows page 1, and any other id shows page 2.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tabBar.selectTab(0);
                } else if (position == 1){
                    tabBar.selectTab(1);
                } else {
                    tabBar.selectTab(2);
                }
            }
        });
        tabBar.setOnTabCLickListener(new CustomTabBar.OnTabClickListener() {
            @Override
            public void onTabClick(int id) {
                if (id == 1) {
                    viewPager.setCurrentItem(0);
                } else if (id == 2) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(2);
                }
            }
        });
        loadGifts(false);
    }

    /**
     * Fetches the claimed gifts on a background thread and replaces the gifts list on the main
     * thread. With forResume true and a non-empty result, it dismisses HomePageWindow.instance and
     * shows GiftPanel with the list. A failed or empty result only clears the list.
     */
    public void loadGifts(boolean forResume) {
        new AsyncTask<Void, Void, HttpResult<List<MyGiftBean>>>() {
            @Override
            protected HttpResult<List<MyGiftBean>> doInBackground(Void... params) {
                try {
                    return ApiClient.getInstance(context).getMyGifts(SdkConfig.wancmsUserInfo.subUsername);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(HttpResult<List<MyGiftBean>> result) {
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    gifts.clear();
                    gifts.addAll(result.getData());
                    if (forResume && gifts.size() > 0) {
                        HomePageWindow.instance.dismiss();
                        GiftPanel.getInstance(context).setGifts(gifts).show();
                    }
                } else {
                    gifts.clear();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {

    }
}
