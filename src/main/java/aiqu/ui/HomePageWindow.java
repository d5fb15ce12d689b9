/*
 * Slide-in home panel shown over a game Activity, with four tabs whose pages are built on first
 * use and then kept in one FrameLayout. The constructor must run initWindow before bindViews.
 * initWindow creates a full-screen dimming mask window and the panel window. bindViews then
 * searches that window's root view for tabs, icons and panels, wires the click handlers and
 * selects the starting tab. switchTab builds or reuses a page, and showOnly shows just that page.
 * show and dismiss toggle the mask and panel together, and the static instance holds the live
 * panel until destroy clears it.
 */
package aiqu.ui;

import aiqu.account.ActivityNoticeView;
import aiqu.account.CouponPanel;
import aiqu.account.GiftView;
import aiqu.account.HomeView;
import aiqu.account.WebPageView;
import aiqu.config.SdkConfig;
import aiqu.popup.PopupBuilder;
import aiqu.util.DensityUtil;
import aiqu.util.PrefUtils;
import aiqu.util.PageType;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

public class HomePageWindow implements View.OnClickListener {

    // 窗口停靠方向：0为左侧，1为右侧
    private int direction;
    /**
     * This must be an Activity, because initWindow casts it to get the window, the decor view and
     * the PopupBuilder host.
     */
    private Context context;
    private Configuration config;
    private PopupBuilder<?> window;
    private PopupBuilder<?> maskWindow;
    private LayoutInflater inflater;
    private LinearLayout rootView;

    /**
     * Orientation is captured once at construction; it chooses the layout, the size and the
     * docking. A later rotation does not rebuild the panel.
     */
    private int orientation;
    private int systemUiVisibility = 0;

    /**
     * The field is public so DialogHelper.dismiss can close the panel. It is null until
     * getInstance runs and becomes null again after destroy.
     */
    public static HomePageWindow instance;

    private FrameLayout boxFrame;
    private LinearLayout switchBar;
    private LinearLayout leftPanel;
    private LinearLayout viewPanel;
    private LinearLayout loadingView;
    private TextView hintText;
    private ImageView arrowIcon;

    private LinearLayout tabHome;
    private LinearLayout tabGm;
    private LinearLayout tabGift;
    private LinearLayout tabCoupon;

    private ImageView iconHome;
    private ImageView iconGm;
    private ImageView iconGift;
    private ImageView iconCoupon;

    private FrameLayout contentFrame;

    private LinearLayout homePage;
    private LinearLayout gmPage;
    private LinearLayout giftPage;
    private LinearLayout couponPage;

    private WebPageView webPage;
    /**
     * Set only on the non-web GM path; a non-null value means the CouponPanel page already exists
     * in contentFrame.
     */
    private CouponPanel gmController;

    private HamePageMessage message;

    /**
     * True once HomeView.loadAmount has run for the coupon tab during the current showing. show
     * resets it, so each showing reloads the amount at most once on reselecting the coupon tab.
     */
    private boolean couponPlayed = false;
    /**
     * Stays true until the first show finishes. The pages were just built by the constructor then,
     * so the refresh calls in show are skipped that first time.
     */
    private boolean firstShow = true;
    private boolean dismissed = false;
    private boolean destroyed = false;

    /**
     * In landscape, the saved dock side (default 0, left) is replayed through slideToLeft or
     * slideToRight, which also save it back. Portrait keeps direction 0 and the bottom-anchored
     * window, with no slide call.
     */
    HomePageWindow(Context base) {
        context = base;
        initWindow();
        bindViews();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            direction = PrefUtils.getInt(context, "wancms_window_direction", 0);
            if (direction == 0) {
                slideToLeft();
            } else {
                slideToRight();
            }
        }
    }

    /**
     * Returns the existing panel whatever c is, so a panel built for one Activity is reused until
     * destroy runs.
     */
    public static HomePageWindow getInstance(Context c) {
        if (instance != null) return instance;
        instance = new HomePageWindow(c);
        return instance;
    }

    /**
     * Marks the instance as destroyed, asks PopupBuilder to clear its windows and calls dismiss.
     * It then drops the static, so the next getInstance builds a fresh panel.
     */
    public static void destroy() {
        if (instance != null) {
            instance.destroyed = true;
            PopupBuilder.clearAll();
            instance.dismiss();
        }
        instance = null;
    }

    /**
     * Tab ids are 2 home, 3 GM, 4 gift and 5 coupon; any other id does nothing. Each case first
     * selects its own icon and clears the other three. It then shows the tab's page, building it
     * and adding it to contentFrame only the first time.
     */
    private void switchTab(int id) {
        switch (id) {
            case 2:
                iconHome.setSelected(true);
                iconGm.setSelected(false);
                iconGift.setSelected(false);
                iconCoupon.setSelected(false);
                if (homePage == null) {
                    homePage = ActivityNoticeView.create(context).rootView;
                    contentFrame.addView(homePage);
                    showOnly(homePage);
                } else {
                    showOnly(homePage);
                    // bringChildToFront raises the reused page to the top of contentFrame's
                    // z-order above its hidden siblings.
                    contentFrame.bringChildToFront(homePage);
                }
                break;
            case 3:
                iconHome.setSelected(false);
                iconGm.setSelected(true);
                iconGift.setSelected(false);
                iconCoupon.setSelected(false);
                // resetTabs uses the same gameInfo test. When it holds, the GM tab is a web page;
                // otherwise the tab is a CouponPanel.
                if (SdkConfig.gameInfo.is_gm == 1 && SdkConfig.gameInfo.gmsdkpay != 2) {
                    if (gmPage != null) {
                        showOnly(gmPage);
                        contentFrame.bringChildToFront(gmPage);
                        return;
                    }
                    // The web page's query carries SdkConfig.appId and the logged-in user's token
                    // and username.
                    String gmUrl = "https://h5.portal.example/#/newGmPermissionApply?gid="
                            + SdkConfig.appId
                            + "&token="
                            + SdkConfig.wancmsUserInfo.token
                            + "&username="
                            + SdkConfig.wancmsUserInfo.username
                            + "&ispay=true";

                    Log.e("ll", "newGmPermissionApply gid=" + SdkConfig.appId);
                    // The web view is built once; later clicks reuse gmPage, so the loaded page
                    // and its state stay as they were.
                    webPage = WebPageView.create(context, "", gmUrl)
                            .setImmersion(WebPageView.ImmersionMode.IMMERSION_NO_BACK)
                            .setCacheMode2(1);
                    gmPage = webPage.rootView;
                    contentFrame.addView(gmPage);
                    showOnly(gmPage);
                } else {
                    // Reselecting the existing CouponPanel page refreshes its used-coupon list on
                    // every tap.
                    if (gmController != null) {
                        showOnly(gmPage);
                        contentFrame.bringChildToFront(gmPage);
                        if (iconGm.isSelected()) gmController.refreshUsedCoupons();
                        return;
                    }
                    gmController = CouponPanel.create(context);
                    gmPage = gmController.rootView;
                    contentFrame.addView(gmPage);
                    showOnly(gmPage);
                }
                break;
            case 4:
                iconHome.setSelected(false);
                iconGm.setSelected(false);
                iconGift.setSelected(true);
                iconCoupon.setSelected(false);
                if (giftPage == null) {
                    giftPage = GiftView.create(context).rootView;
                    contentFrame.addView(giftPage);
                    showOnly(giftPage);
                } else {
                    showOnly(giftPage);
                    contentFrame.bringChildToFront(giftPage);
                }
                break;
            case 5:
                iconHome.setSelected(false);
                iconGm.setSelected(false);
                iconGift.setSelected(false);
                iconCoupon.setSelected(true);
                // For an existing coupon page, loadAmount runs at most once per showing, because
                // couponPlayed blocks repeats until show clears it. Example: the panel opens on
                // the gift tab and coupon is tapped twice, which gives exactly one loadAmount
                // call.
                if (couponPage != null) {
                    showOnly(couponPage);
                    contentFrame.bringChildToFront(couponPage);
                    if (HomeView.instance != null && iconCoupon.isSelected() && !couponPlayed) {
                        HomeView.instance.loadAmount();
                        couponPlayed = true;
                    }
                    break;
                }
                // A first visit builds HomeView's page; loadAmount is not called on this path and
                // couponPlayed is left unchanged.
                couponPage = HomeView.create(context).rootView;
                contentFrame.addView(couponPage);
                showOnly(couponPage);
                break;
            default:
                break;
        }
    }

    /**
     * Hides each of the four page fields that already exist, then shows page; a null page would
     * leave them all hidden.
     */
    private void showOnly(View page) {
        if (homePage != null) homePage.setVisibility(View.GONE);
        if (gmPage != null) gmPage.setVisibility(View.GONE);
        if (giftPage != null) giftPage.setVisibility(View.GONE);
        if (couponPage != null) couponPage.setVisibility(View.GONE);
        if (page != null) page.setVisibility(View.VISIBLE);
    }

    /**
     * Docks the panel on the left. It sets direction 0, the left animation and gravity, reorders
     * the children and points the arrow to the right. It then saves the direction under the key
     * that the constructor reads.
     */
    private void slideToLeft() {
        direction = 0;
        window.setAnimStyle(MResource.getIdByName(context, "style", "LeftAnimStyle"));
        window.setGravity(Gravity.LEFT);
        // bringToFront moves a view to the last child slot of its parent. Calling it on switchBar
        // and then boxFrame leaves boxFrame last, and in a LinearLayout parent that changes the
        // visual order too.
        switchBar.bringToFront();
        boxFrame.bringToFront();
        arrowIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_window_right"));
        PrefUtils.putInt(context, "wancms_window_direction", direction);
        // A positive statusHeight becomes viewPanel's left margin, and rightMargin is zeroed so a
        // margin left over from a right dock does not remain. For example, 60 gives left 60 and
        // right 0. At 0 the margins stay as they were.
        if (SdkConfig.gameInfo.statusHeight > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPanel.getLayoutParams();
            lp.leftMargin = SdkConfig.gameInfo.statusHeight;
            lp.rightMargin = 0;
            viewPanel.setLayoutParams(lp);
        }
    }

    /**
     * Mirror of slideToLeft: direction 1, right animation and gravity, and the arrow points left.
     */
    private void slideToRight() {
        direction = 1;
        window.setAnimStyle(MResource.getIdByName(context, "style", "RightAnimStyle"));
        window.setGravity(Gravity.RIGHT);
        // Moves viewPanel and then leftPanel to the end, so leftPanel ends last; that is the
        // reverse of the left-dock order.
        viewPanel.bringToFront();
        leftPanel.bringToFront();
        arrowIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_window_left"));
        PrefUtils.putInt(context, "wancms_window_direction", direction);
        // A positive navigationHeight becomes the right margin and the left margin is zeroed. For
        // example, 96 gives right 96 and left 0.
        if (SdkConfig.gameInfo.navigationHeight > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPanel.getLayoutParams();
            lp.rightMargin = SdkConfig.gameInfo.navigationHeight;
            lp.leftMargin = 0;
            viewPanel.setLayoutParams(lp);
        }
    }

    private void onHidden() {
    }

    /**
     * Chooses the GM tab's label and icon selector from the GM test. In the GM case it first
     * builds the home page through switchTab(2). switchTab(5) runs in both cases, so the coupon
     * tab is always the starting selection.
     */
    private void resetTabs() {
        if (SdkConfig.gameInfo.is_gm == 1
                && SdkConfig.gameInfo.gmsdkpay != 2) {
            hintText.setText("GM权限");
            iconGm.setImageResource(MResource.getIdByName(context, "drawable", "selector_gm"));
            switchTab(2);
        } else {
            hintText.setText("福利");
            iconGm.setImageResource(MResource.getIdByName(context, "drawable", "selector_yhq"));
        }
        switchTab(5);
    }

    /**
     * Reads the inflater, the configuration and the orientation, then builds the mask window and
     * the panel window.
     */
    private void initWindow() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        config = context.getResources().getConfiguration();
        orientation = config.orientation;
        systemUiVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
        onShown();
        // Full-screen, non-focusable window that dims what lies behind it by 0.3; any click on it
        // dismisses the panel.
        maskWindow = PopupBuilder.create((Activity) context)
                .setContentView(new View(context))
                .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                .setFocusable(false).setDimValue(0.3F)
                .setOnWindowClick(new PopupBuilder.OnViewClickListener<View>() {
                    @Override
                    public void onClick(PopupBuilder<?> window, View view) {
                        dismiss();
                    }
                });
        // window is assigned only for landscape or portrait, and rootView is read from it at the
        // end, so bindViews depends on one of these branches having run.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape width is the screen height plus dp2px(112). For example, with a screen
            // height of 1080 and dp2px returning 336, the width is 1416. The window takes the full
            // height and is docked left.
            window = PopupBuilder.create((Activity) context)
                    .setLayout(MResource.getIdByName(context, "layout", "tabbar_l"))
                    .setPageType(PageType.WINDOW_HOME_PAGE_NEW.getPath())
                    .setAnimStyle(MResource.getIdByName(context, "style", "LeftAnimStyle"))
                    .setWidth(DensityUtil.getScreenHeight(context) + DensityUtil.dp2px(context, 112f))
                    .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                    .setGravity(Gravity.LEFT)
                    .setInputMode(32);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses the full width, with a height of the screen width plus dp2px(52),
            // anchored at the bottom. For example, 1080 + 156 = 1236 when dp2px returns 156.
            window = PopupBuilder.create((Activity) context)
                    .setLayout(MResource.getIdByName(context, "layout", "tabbar"))
                    .setPageType(PageType.WINDOW_HOME_PAGE_NEW.getPath())
                    .setAnimStyle(MResource.getIdByName(context, "style", "BottomAnimStyle"))
                    .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .setHeight(DensityUtil.getScreenWidth(context) + DensityUtil.dp2px(context, 52f))
                    .setGravity(Gravity.BOTTOM)
                    .setInputMode(32);
        }

        // The inflated layout's root must be a LinearLayout, otherwise this cast throws.
        rootView = (LinearLayout) window.getView();
    }

    /**
     * Ids are resolved by name at runtime through MResource, and findViewById returns null for an
     * id missing from the layout. A renamed id therefore surfaces only when that view is first
     * used.
     */
    private void bindViews() {
        tabHome = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_gg"));
        tabGm = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_yhq"));
        tabGift = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_lb"));
        tabCoupon = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_zy"));
        iconHome = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_gg"));
        iconGm = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_yhq"));
        iconGift = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_lb"));
        iconCoupon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_zy"));
        leftPanel = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_left"));
        contentFrame = (FrameLayout) rootView.findViewById(MResource.getIdByName(context, "id", "fl_right"));
        switchBar = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_switch"));
        viewPanel = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_view"));
        arrowIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_arrow"));
        boxFrame = (FrameLayout) rootView.findViewById(MResource.getIdByName(context, "id", "fl_box"));
        loadingView = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_load"));
        ImageView circleIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_circle"));
        hintText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_yhq"));

        // Attaches the rotating animation from SdkUtils to the loading circle.
        circleIcon.setAnimation(SdkUtils.createRotateAnimation());

        // The arrow toggles the dock side, and each toggle saves the new side for the next
        // construction.
        arrowIcon.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (direction == 0) {
                            slideToRight();
                        } else {
                            slideToLeft();
                        }
                    }
                }
        );
        // Each tab forwards its fixed id to switchTab: home 2, GM 3, gift 4, coupon 5.
        tabHome.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        switchTab(2);
                    }
                }
        );
        tabGm.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        switchTab(3);
                    }
                }
        );
        tabGift.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        switchTab(4);
                    }
                }
        );
        tabCoupon.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        switchTab(5);
                    }
                }
        );

        // In portrait the bottom-docked panel is lifted by navigationHeight through a bottom
        // margin on viewPanel.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && SdkConfig.gameInfo.navigationHeight > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPanel.getLayoutParams();
            lp.bottomMargin = SdkConfig.gameInfo.navigationHeight;
            viewPanel.setLayoutParams(lp);
        }
        // This runs last because switchTab needs contentFrame and the icons bound above.
        resetTabs();
    }

    private void onShown() {
    }

    public void onClick(View v) {

    }

    /**
     * Stores the listener that dismiss notifies with false; it returns this so calls can be
     * chained.
     */
    public HomePageWindow setMessage(HamePageMessage message) {
        this.message = message;
        return this;
    }

    /**
     * Hides the loading overlay that lies inside the panel; showLoading reverses it.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Acts only while the panel is showing, so repeated calls do nothing. It closes the mask too,
     * then tells message the panel is hidden.
     */
    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            if (maskWindow != null && maskWindow.isShowing()) maskWindow.dismiss();
            if (message != null) message.sendMessage(false);
            onHidden();
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the panel is hidden and shows the mask before the panel. On later showings
     * it hides HomeView's floats and refreshes the selected tab: loadAmount for the coupon tab, or
     * refreshUsedCoupons for the CouponPanel GM tab.
     */
    public void show() {
        if (window != null && !window.isShowing()) {
            onShown();
            if (maskWindow != null && !maskWindow.isShowing()) maskWindow.show();
            window.show();
            if (HomeView.instance != null && !firstShow) {
                HomeView.instance.hideFloats();
                // Clearing couponPlayed when another tab is selected lets a later tap on the
                // coupon tab trigger one load during this showing.
                if (iconCoupon.isSelected()) {
                    HomeView.instance.loadAmount();
                    couponPlayed = true;
                } else {
                    couponPlayed = false;
                }
            }
            if (gmController != null && !firstShow && iconGm.isSelected()) {
                gmController.refreshUsedCoupons();
            }
            firstShow = false;
        }
    }
}
