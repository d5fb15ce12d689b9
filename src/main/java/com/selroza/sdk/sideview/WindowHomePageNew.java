/*
 * Builds and runs one shared floating menu over a game Activity: a tab bar whose four tabs each
 * show a page inside one shared frame, plus a full-screen dimmed mask that closes the menu when
 * tapped. The constructor builds both windows for the current orientation, then finds the views in
 * the inflated layout, then in landscape restores the docking side saved in preferences; each step
 * needs the results of the one before. Tab changes go through setSelect, which builds a page on
 * its first visit and only re-shows it after that. showWindow and hideWindow open and close the
 * mask and panel together and refresh pages that already exist. Layout and tab choices read the
 * SDK service's shared game and user state, such as the GM flags and the status and navigation bar
 * heights.
 */
package com.selroza.sdk.sideview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.GameInfo;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.sideview.newsdk.ViewActivity;
import com.selroza.sdk.sideview.newsdk.ViewCoupon;
import com.selroza.sdk.sideview.newsdk.ViewGift;
import com.selroza.sdk.sideview.newsdk.ViewHome;
import com.selroza.sdk.sideview.newsdk.ViewWeb;
import com.selroza.sdk.util.AppUtil;
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.MResource;
import aiqu.util.PrefUtils;
import aiqu.util.PageType;
import com.selroza.sdk.util.window.EasyWindow;

public class WindowHomePageNew implements View.OnClickListener {

    /**
     * Cast to Activity in initWindow, so it must be an Activity; every page and preference access
     * also uses it.
     */
    private Context mContext;

    private LayoutInflater inflater;
    private Configuration mConfiguration;
    /**
     * Orientation is read once when the menu is built and is never read again, so layout, docking
     * and margins stay fixed for the life of the instance.
     */
    private int ori;

    private int gameSystemVisibility = 0;   //游戏系统UI可见性

    /**
     * view_gg, view_yhq, view_lb and view_zy are page root views added to fl_right; each stays
     * null until its tab is first selected, and setCurrentViewVisibility hides every one that is
     * not null.
     */
    private LinearLayout containerView2, ll_left, view_lb, view_gg, view_yhq, view_zy;
    private FrameLayout fl_right, fl_box;
    /**
     * Set only when the coupon page is built, so it stays null in GM mode, where view_yhq holds
     * the web page instead.
     */
    private ViewCoupon view_yhq_instance;
    private ViewWeb view_gm_instance;

    private int landscapeDirection = 0;       //横屏方向，默认0向左，1向右

    /**
     * isRefreshAmount lets tab 5 fetch the amount at most once while the menu stays open;
     * isFirstShow skips refreshes on the first show because the constructor has just built the
     * pages.
     */
    private boolean isRefreshAmount = false, isFirstShow = true, isChangeOri = false, isRecycle = false;

    private LinearLayout ll_switch, ll_view, ll_load, ll_gg, ll_yhq, ll_lb, ll_zy;
    private ImageView iv_arrow, iv_gg, iv_yhq, iv_lb, iv_zy;
    private TextView tv_yhq;

    private EasyWindow easyWindow;
    private EasyWindow maskWindow;

    private HamePageMessage hamePageMessage;

    /**
     * Recycle sets this to null, so the next getInstance call builds a new menu.
     */
    public static WindowHomePageNew instance;

    /**
     * The context is used only when no instance exists; later calls return the existing menu and
     * ignore the argument.
     */
    public static WindowHomePageNew getInstance(Context context) {
        if (instance == null) {
            instance = new WindowHomePageNew(context);
        }
        return instance;
    }

    public static void Recycle() {
        if (instance != null) {
            instance.isRecycle = true;
            EasyWindow.cancelAll();
            instance.hideWindow();
        }
        // Cleared even when no instance existed, so calling Recycle twice does no harm.
        instance = null;
    }

    WindowHomePageNew(Context context) {
        this.mContext = context;
        // initview reads containerView2, which initWindow sets, and the direction methods below
        // use views that initview finds, so this order is required.
        initWindow();
        initview();
        // Docking applies only in landscape; a stored 0 docks left and any other stored value
        // docks right.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeDirection = PrefUtils.getInt(mContext, "wancms_window_direction", 0);
            if (landscapeDirection == 0) {
                changeDirectionToLeft();
            } else {
                changeDirectionToRight();
            }
        }
    }

    private void initWindow() {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        ori = mConfiguration.orientation; //获取屏幕方向

        gameSystemVisibility = ((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility();
        setSystemVisibility();

        // The mask covers the whole screen with a 0.3 dim and does not pass touches outside;
        // tapping it hides the menu, mask included.
        maskWindow = EasyWindow.with((Activity) mContext)
                .setContentView(new View(mContext))
                .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                .setOutsideTouchable(false)
                .setBackgroundDimAmount(0.3f)
                .setOnClickListener(new EasyWindow.OnClickListener<View>() {
                    @Override
                    public void onClick(EasyWindow<?> easyWindow, View view) {
                        hideWindow();
                    }
                });

        // The landscape panel is as wide as the status bar plus 112dp; for example, a 48px status
        // bar at density 2 gives about 48 + 224 = 272px.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            easyWindow = EasyWindow.with((Activity) mContext)
                    .setContentView(MResource.getIdByName(mContext, "layout", "tabbar_l"))
                    .setTag(PageType.WINDOW_HOME_PAGE_NEW.getPath())
                    .setAnimStyle(MResource.getIdByName(mContext, "style", "LeftAnimStyle"))
                    .setWidth(DensityUtil.getStatusBarHeight(mContext) + DensityUtil.dip2px(mContext, 112.0f))
                    .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                    .setGravity(Gravity.LEFT)
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // The portrait panel fills the width, and its height is the navigation bar plus 52dp,
            // so the tabs sit above the system buttons.
            easyWindow = EasyWindow.with((Activity) mContext)
                    .setContentView(MResource.getIdByName(mContext, "layout", "tabbar"))
                    .setTag(PageType.WINDOW_HOME_PAGE_NEW.getPath())
                    .setAnimStyle(MResource.getIdByName(mContext, "style", "BottomAnimStyle"))
                    .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .setHeight(DensityUtil.getNavigationBarHeight(mContext) + DensityUtil.dip2px(mContext, 52.0f))
                    .setGravity(Gravity.BOTTOM)
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // easyWindow is assigned only for landscape or portrait, so any other orientation value
        // leaves it null and this line throws; the layout root must be a LinearLayout.
        containerView2 = (LinearLayout) easyWindow.getContentView();
    }

    private void initview() {
        // Views used in both orientations (the four tab rows, their icons, tv_yhq, fl_right,
        // iv_arrow, iv_circle) must exist in both tabbar layouts, or the calls below throw.
        ll_gg = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_gg"));
        ll_yhq = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_yhq"));
        ll_lb = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_lb"));
        ll_zy = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_zy"));

        iv_gg = (ImageView) containerView2.findViewById(MResource.getIdByName(mContext, "id", "iv_gg"));
        iv_yhq = (ImageView) containerView2.findViewById(MResource.getIdByName(mContext, "id", "iv_yhq"));
        iv_lb = (ImageView) containerView2.findViewById(MResource.getIdByName(mContext, "id", "iv_lb"));
        iv_zy = (ImageView) containerView2.findViewById(MResource.getIdByName(mContext, "id", "iv_zy"));

        ll_left = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_left"));

        fl_right = (FrameLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "fl_right"));

        ll_switch = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_switch"));
        ll_view = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_view"));
        iv_arrow = (ImageView) containerView2.findViewById(MResource.getIdByName(mContext, "id", "iv_arrow"));
        fl_box = (FrameLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "fl_box"));
        ll_load = (LinearLayout) containerView2.findViewById(MResource.getIdByName(mContext, "id", "ll_load"));
        ImageView iv_circle = (ImageView) containerView2.findViewById(MResource.getIdByName(mContext, "id", "iv_circle"));
        tv_yhq = (TextView) containerView2.findViewById(MResource.getIdByName(mContext, "id", "tv_yhq"));
        // The spinner inside the loading overlay rotates; showLoadSelf and hideLoadSelf only
        // toggle the overlay's visibility.
        iv_circle.setAnimation(AppUtil.rotaAnimation());

        iv_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the docking side; each change also saves the new side to preferences, so
                // the next menu built in landscape opens on it.
                if (landscapeDirection == 0){
                    changeDirectionToRight();
                }else{
                    changeDirectionToLeft();
                }
            }
        });

        ll_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab codes passed to setSelect are 2 to 5 in the order gg, yhq, lb, zy;
                // setCurrentTab uses the same codes.
                setSelect(2);
            }
        });
        ll_yhq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(3);
            }
        });
        ll_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(4);
            }
        });
        ll_zy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(5);
            }
        });

        // In portrait, the bottom margin lifts the content by the navigation height reported by
        // the game.
        if (ori == Configuration.ORIENTATION_PORTRAIT && WancmsSDKAppService.gameInfo.navigationHeight > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ll_view.getLayoutParams();
            layoutParams.bottomMargin = WancmsSDKAppService.gameInfo.navigationHeight;
            ll_view.setLayoutParams(layoutParams);
        }

        // Runs last because setSelect needs fl_right and the tab icons found above.
        initTabBar();
    }

    private void initTabBar() {
        GameInfo gameInfo = WancmsSDKAppService.gameInfo;
        // GM mode needs is_gm equal to 1 and gmsdkpay other than 2; it swaps the third tab's label
        // and icon and, in setSelect, the page it opens.
        if (gameInfo.is_gm == 1 && gameInfo.gmsdkpay != 2) {
            tv_yhq.setText("GM权限");
            iv_yhq.setImageResource(MResource.getIdByName(mContext, "drawable", "selector_gm"));

            // In GM mode the tab 2 page is built here, so it is already in fl_right before the
            // final call switches to tab 5.
            setSelect(2);

        } else {
            tv_yhq.setText("福利");
            iv_yhq.setImageResource(MResource.getIdByName(mContext, "drawable", "selector_yhq"));
        }
        // Every path ends with tab 5 selected, and it is the visible page on first show.
        setSelect(5);
    }

    private void changeDirectionToLeft() {
        //强制设为向左
        landscapeDirection = 0;

        easyWindow.setAnimStyle(MResource.getIdByName(mContext, "style", "LeftAnimStyle"));
        easyWindow.setGravity(Gravity.LEFT);

        // bringToFront moves a view to the end of its parent's child list, which in a LinearLayout
        // also moves it to the end of the row; this order leaves fl_box after ll_switch.
        ll_switch.bringToFront();
        fl_box.bringToFront();

        // The arrow shows the other side, which is where a tap will move the panel.
        iv_arrow.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_window_right"));

        // 将方向存储起来
        PrefUtils.put(mContext, "wancms_window_direction", 0);
        // Margins change only when statusHeight is positive; otherwise ll_view keeps the margins
        // it already had, including a right margin left from right docking.
        if (WancmsSDKAppService.gameInfo.statusHeight > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ll_view.getLayoutParams();
            layoutParams.leftMargin = WancmsSDKAppService.gameInfo.statusHeight;
            layoutParams.rightMargin = 0;
            ll_view.setLayoutParams(layoutParams);
        }
    }

    private void changeDirectionToRight() {
        //强制设为向右
        landscapeDirection = 1;

        easyWindow.setAnimStyle(MResource.getIdByName(mContext, "style", "RightAnimStyle"));
        easyWindow.setGravity(Gravity.RIGHT);

        // The reverse of left docking: ll_view is moved to the end first, then ll_left, so ll_left
        // ends up last.
        ll_view.bringToFront();
        ll_left.bringToFront();

        iv_arrow.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_window_left"));

        // 将方向存储起来
        PrefUtils.put(mContext, "wancms_window_direction", 1);
        // Right docking uses navigationHeight as the right margin, and changes it only when that
        // value is positive.
        if (WancmsSDKAppService.gameInfo.navigationHeight > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ll_view.getLayoutParams();
            layoutParams.rightMargin = WancmsSDKAppService.gameInfo.navigationHeight;
            layoutParams.leftMargin = 0;
            ll_view.setLayoutParams(layoutParams);
        }
    }

    //选中标签并显示对应页面
    private void setSelect(int i) {
        // Codes outside 2 to 5 match no case and change nothing.
        switch (i) {
            case 2:
                iv_gg.setSelected(true);
                iv_yhq.setSelected(false);
                iv_lb.setSelected(false);
                iv_zy.setSelected(false);
                // Each case follows the same pattern: build and add the page on first visit, and
                // afterwards show it again and raise it above the other pages in fl_right.
                if (view_gg == null) {
                    view_gg = ViewActivity.getInstance(mContext).containerView;
                    fl_right.addView(view_gg);
                    setCurrentViewVisibility(view_gg);
                } else {
                    setCurrentViewVisibility(view_gg);
                    fl_right.bringChildToFront(view_gg);
                }
                break;
            case 3:
                iv_gg.setSelected(false);
                iv_yhq.setSelected(true);
                iv_lb.setSelected(false);
                iv_zy.setSelected(false);
                // Which page the third tab's slot holds is decided on its first visit; once
                // view_yhq is set, later visits only re-show it.
                if (WancmsSDKAppService.gameInfo.is_gm == 1 && WancmsSDKAppService.gameInfo.gmsdkpay != 2) {
                    if (view_yhq == null) {
                        // The query carries the game id, the user's token and username, and a pay
                        // flag for the GM permission web page.
                        String gmForwardProtocolH5Url = "https://h5.sdk.example/#/newGmPermissionApply?gid=" + WancmsSDKAppService.gameid
                                + "&token=" + WancmsSDKAppService.userinfo.token + "&username="
                                + WancmsSDKAppService.userinfo.username + "&ispay=true";
                        Log.e("ll", "GM游戏 h5url gid = " + WancmsSDKAppService.gameid);
                        view_gm_instance = ViewWeb.getInstance(mContext, "GM权限", gmForwardProtocolH5Url)
                                .setNavigationMode(ViewWeb.NavigationMode.IMMERSION_NO_BACK)
                                .setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        view_yhq = view_gm_instance.containerView;
                        fl_right.addView(view_yhq);
                        setCurrentViewVisibility(view_yhq);
                    } else {
                        setCurrentViewVisibility(view_yhq);
                        fl_right.bringChildToFront(view_yhq);
                    }
                } else {
                    if (view_yhq_instance == null) {
                        view_yhq_instance = ViewCoupon.getInstance(mContext);
                        view_yhq = view_yhq_instance.containerView;
                        fl_right.addView(view_yhq);
                        setCurrentViewVisibility(view_yhq);
                        // Leaving here behaves the same as reaching the break below; a new coupon
                        // page is not refreshed.
                        break;
                    } else {
                        setCurrentViewVisibility(view_yhq);
                        fl_right.bringChildToFront(view_yhq);
                        // iv_yhq was selected a few lines above, so returning to this tab always
                        // reloads the coupon list.
                        if (iv_yhq.isSelected()) {
                            view_yhq_instance.refreshMyCouponList();
                        }
                    }
                }
                break;
            case 4:
                iv_gg.setSelected(false);
                iv_yhq.setSelected(false);
                iv_lb.setSelected(true);
                iv_zy.setSelected(false);
                if (view_lb == null) {
                    view_lb = ViewGift.getInstance(mContext).containerView;
                    fl_right.addView(view_lb);
                    setCurrentViewVisibility(view_lb);
                } else {
                    setCurrentViewVisibility(view_lb);
                    fl_right.bringChildToFront(view_lb);
                }
                break;
            case 5:
                iv_gg.setSelected(false);
                iv_yhq.setSelected(false);
                iv_lb.setSelected(false);
                iv_zy.setSelected(true);
                if (view_zy == null) {
                    view_zy = ViewHome.getInstance(mContext).containerView;
                    fl_right.addView(view_zy);
                    setCurrentViewVisibility(view_zy);
                } else {
                    setCurrentViewVisibility(view_zy);
                    fl_right.bringChildToFront(view_zy);
                    // Example: the menu is shown again while tab 4 is selected, so showWindow
                    // clears isRefreshAmount; tapping tab 5 then fetches the amount and sets the
                    // flag, so going to tab 4 and back to 5 does not fetch it again.
                    if (ViewHome.instance != null && iv_zy.isSelected() && !isRefreshAmount){
                        ViewHome.instance.getamount();
                        isRefreshAmount = true;
                    }
                }
                break;
        }
    }

    /**
     * Hides every page that exists, then shows only the given one; a null argument leaves all
     * pages hidden.
     */
    private void setCurrentViewVisibility(View visibility) {
        if (view_gg != null) {
            view_gg.setVisibility(View.GONE);
        }
        if (view_yhq != null) {
            view_yhq.setVisibility(View.GONE);
        }
        if (view_lb != null) {
            view_lb.setVisibility(View.GONE);
        }
        if (view_zy != null) {
            view_zy.setVisibility(View.GONE);
        }
        if (visibility != null) {
            visibility.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public WindowHomePageNew setCallBack(HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        return this;
    }

    /**
     * The sub-tab goes only to the coupon page, and only once it has been built, so in GM mode or
     * before tab 3 is first visited it is ignored.
     */
    public WindowHomePageNew setCurrentTab(int currentTab, int currentSubTab) {
        setSelect(currentTab);
        if (view_yhq_instance != null) {
            view_yhq_instance.setCurrentTab(currentSubTab);
        }
        return this;
    }

    public void showLoadSelf() {
        ll_load.setVisibility(View.VISIBLE);
    }

    public void hideLoadSelf() {
        ll_load.setVisibility(View.GONE);
    }

    public void showWindow() {
        // Calling showWindow while the menu is already showing does nothing, so refreshes run once
        // per open.
        if (easyWindow != null && !easyWindow.isShowing()) {
            setSystemVisibility();
            // The mask is shown before the panel, so the panel is added later and sits above the
            // dimmed layer.
            if (maskWindow != null && !maskWindow.isShowing()) {
                maskWindow.show();
            }
            easyWindow.show();
            // These refreshes are skipped on the first show because the constructor has just built
            // the pages; tab 5's amount is fetched only when that tab is selected, and otherwise
            // the flag is cleared so the next visit to tab 5 fetches it.
            if (ViewHome.instance != null && !isFirstShow){
                ViewHome.instance.refreshGMList();
                if (iv_zy.isSelected()){
                    ViewHome.instance.getamount();
                    isRefreshAmount = true;
                }else{
                    isRefreshAmount = false;
                }
            }
            if (view_yhq_instance != null && !isFirstShow && iv_yhq.isSelected()){
                view_yhq_instance.refreshMyCouponList();
            }
            // Cleared on the first show, so every later show refreshes.
            isFirstShow = false;
        }
    }

    public void hideWindow() {
        // Runs only while the panel is showing, so the callback receives false once for each close
        // and not on repeated calls.
        if (easyWindow != null && easyWindow.isShowing()) {
            easyWindow.cancel();
            if (maskWindow != null && maskWindow.isShowing()) {
                maskWindow.cancel();
            }
            if (hamePageMessage != null) {
                hamePageMessage.sendMessage(false);
            }
            clearSystemVisibility();
        }
    }

    private void setSystemVisibility() {
    }

    private void clearSystemVisibility() {
    }
}
