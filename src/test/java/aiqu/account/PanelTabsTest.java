package aiqu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.example.ExampleGameActivity;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.util.MResource;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.floatwindow.GiftPanel;
import aiqu.login.LoginDialog;
import aiqu.ui.DialogHelper;
import aiqu.ui.HomePageWindow;
import aiqu.util.PrefUtils;

/**
 * The home panel's tabs and the pages they open, from the float ball, on the backend stand-in:
 * the example game starts the SDK, the player logs in, and taps the ball.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTabsTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        PlatformBackend.start();
        PlatformBackend.addAccount("player1", "pass123");
        SdkConfig.gameInfo.shareGameUrl = null;
        PrefUtils.put(RuntimeEnvironment.getApplication(), "aiqu_isagree", true);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor(() -> SdkConfig.gameInfo.shareGameUrl != null && LoginDialog.instance != null);
        // What the login dialog does when the player picks an account.
        SdkConfig.wancmsUserInfo.username = "player1";
        WancmsSDKManager.loginlistener.loginSuccess(new LogincallBack("player1", 0, ""));
        LoginDialog.instance.dismiss();
    }

    @After
    public void tearDown() throws Exception {
        // Requests still running (AsyncTask's serial executor) end before the stand-in stops.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        PlatformBackend.stop();
        resetSdk();
    }

    @Test
    public void activityRowOpensItsPageAndBackRemovesIt() {
        shown("iv_float").performClick();
        shown("ll_gg").performClick();

        ListView list = (ListView) waitShown("activity_list", 1);
        assertEquals("开服活动", text(list.getChildAt(0), "title"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("开服活动", text(shown("navigation"), "title"));
        WebView page = (WebView) shown("wv_content");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news/show"));

        shown("back").performClick();
        assertNull(shown("wv_content"));
        assertNotNull(shown("activity_list"));
    }

    @Test
    public void claimedGiftShowsItsCodeToCopy() {
        shown("iv_float").performClick();
        shown("ll_lb").performClick();

        ListView list = (ListView) waitShown("gift_list", 2);
        assertEquals("新手礼包", text(list.getChildAt(0), "item_gift_name"));
        list.getChildAt(0).findViewById(id("item_gift_fuzhi")).performClick();
        waitFor(() -> "复制".equals(text(list.getChildAt(0), "item_gift_fuzhi")));
        String code = text(list.getChildAt(0), "code");
        assertTrue(code.startsWith("GIFT101"));
        assertEquals("领取", text(list.getChildAt(1), "item_gift_fuzhi"));

        list.getChildAt(0).findViewById(id("item_gift_fuzhi")).performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void claimAllOnNormalGiftsThenQuickCopyListsTheCodes() {
        shown("iv_float").performClick();
        shown("ll_lb").performClick();
        waitShown("gift_list", 2);
        shown("tv_quick_copy").performClick();
        assertEquals("暂无已领取的礼包码", ShadowToast.getTextOfLatestToast());

        shown("tv_yjlq").performClick();
        // The first claim-all closes the panel and shows the claimed codes over the game.
        waitFor(() -> shown("iv_close") != null);
        assertEquals("一键领取成功", ShadowToast.getTextOfLatestToast());
        assertNull(shown("iv_gg"));
        ListView codes = (ListView) shown("iv_close").getRootView().findViewById(id("gift_list"));
        assertEquals(4, codes.getCount());
        assertTrue(text(codes.getChildAt(0), "code").startsWith("GIFT101"));
    }

    @Test
    public void claimAllIsOnlyOnNormalGifts() {
        shown("iv_float").performClick();
        shown("ll_lb").performClick();
        waitShown("gift_list", 2);
        assertNotNull(shown("tv_yjlq"));

        ((View) shown("tab").findViewById(id("tab_ll_2"))).performClick();
        for (int i = 0; i < 20; i++) { View v = shown("gift_list"); System.out.println("DBG " + v + " " + (v == null ? "" : ((ListView) v).getChildCount() + " " + ((ListView) v).getCount()+" "+v.getHeight())); try { Thread.sleep(100);} catch (Exception e) {} }
        ListView list = (ListView) waitShown("gift_list", 1);
        assertEquals("充值礼包", text(list.getChildAt(0), "item_gift_name"));
        assertNull(shown("tv_yjlq"));
    }

    @Test
    public void couponClaimsOnceAndASecondClaimIsRefused() {
        shown("iv_float").performClick();
        shown("ll_yhq").performClick();
        ListView list = (ListView) waitShown("coupon_list", 2);
        // The same coupon list open on a second panel, before the claim.
        CouponPanel second = CouponPanel.create(game);

        list.getChildAt(0).findViewById(id("deduction_get")).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("领取成功，请在我的抵扣券中查看", ShadowToast.getTextOfLatestToast());
        ((View) shown("tab").findViewById(id("tab_ll_2"))).performClick();
        ListView mine = (ListView) waitShown("coupon_list", 1);
        assertEquals("新人抵扣券", text(mine.getChildAt(0), "deduction_conditions"));

        ListView stale = second.rootView.findViewById(id("viewpager")).findViewById(id("coupon_list"));
        waitFor(() -> stale.getCount() == 2);
        View row = stale.getAdapter().getView(0, null, stale);
        row.findViewById(id("deduction_get")).performClick();
        waitFor(() -> "您已领取过该抵扣券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, stale.getCount());
    }

    @Test
    public void gmGameShowsTheGmPageInTheCouponTab() {
        SdkConfig.gameInfo.is_gm = 1;
        shown("iv_float").performClick();
        shown("ll_yhq").performClick();

        WebView page = (WebView) shown("wv_content");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("newGmPermissionApply?gid=" + SdkConfig.appId));
        assertNull(shown("navigation"));
        assertNull(shown("coupon_list"));
    }

    @Test
    public void openedMessageIsMarkedReadAndItsPageOpens() {
        shown("iv_float").performClick();
        shown("fl_notice").performClick();

        ListView list = (ListView) waitShown("message_list", 2);
        assertTrue(list.getChildAt(0).findViewById(id("v_red")).isShown());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("消息详情", text(shown("navigation"), "title"));
        WebView page = (WebView) shown("wv_content");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/news/detail?id=0&username=player1"));

        shown("navigation").findViewById(id("back")).performClick();
        assertNull(shown("wv_content"));
        assertFalse(list.getChildAt(0).findViewById(id("v_red")).isShown());
        assertTrue(list.getChildAt(1).findViewById(id("v_red")).isShown());
        shown("back").performClick();
        assertNull(shown("message_list"));
    }

    private int id(String name) {
        return MResource.getIdByName(game, "id", name);
    }

    /** The view with that id in a window now shown over the game, or null. */
    private View shown(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View root : windows.getViews()) {
            View view = root.isAttachedToWindow() ? root.findViewById(id(name)) : null;
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The list with that id once it shows rows rows. */
    private View waitShown(String name, int rows) {
        waitFor(() -> shown(name) != null && ((ListView) shown(name)).getChildCount() == rows);
        return shown(name);
    }

    private String text(View parent, String name) {
        return ((TextView) parent.findViewById(id(name))).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The SDK keeps its screens in statics; each test starts from none. */
    private static void resetSdk() throws Exception {
        clear(WancmsSDKManager.class, "instance");
        clear(WancmsSDKManager.class, "consented");
        clear(FloatBallManager.class, "instance");
        clear(GiftPanel.class, "instance");
        clear(aiqu.popup.PopupBuilder.class, "popups");
        clear(DialogHelper.class, "windows");
        HomePageWindow.instance = null;
        HomeView.instance = null;
        LoginDialog.instance = null;
        SdkConfig.loggedIn = false;
        SdkConfig.gameInfo.is_gm = 0;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof List) {
            ((List<?>) value).clear();
        } else {
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }
}
