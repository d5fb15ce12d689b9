package aiqu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import java.time.Duration;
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
import aiqu.util.ApiClient;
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

        shown("tab").findViewById(id("tab_ll_2")).performClick();
        settle();
        ListView list = (ListView) waitShown("gift_list", 1);
        assertEquals("充值礼包", text(list.getChildAt(0), "item_gift_name"));
        assertNull(shown("tv_yjlq"));
    }

    @Test
    public void couponClaimsOnceAndASecondClaimIsRefused() {
        shown("iv_float").performClick();
        shown("ll_yhq").performClick();
        ListView list = (ListView) waitShown("coupon_list", 2);

        list.getChildAt(0).findViewById(id("deduction_get")).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("领取成功，请在我的抵扣券中查看", ShadowToast.getTextOfLatestToast());
        shown("tab").findViewById(id("tab_ll_2")).performClick();
        settle();
        ListView mine = (ListView) waitShown("coupon_list", 1);
        assertEquals("新人抵扣券", text(mine.getChildAt(0), "deduction_conditions"));

        // The list on screen was loaded before the same player claimed its other coupon elsewhere.
        assertEquals(1, ApiClient.getInstance(game).receiveCoupon("player1", "12", "").code);
        shown("tab").findViewById(id("tab_ll_1")).performClick();
        settle();
        list.getChildAt(0).findViewById(id("deduction_get")).performClick();
        waitFor(() -> "您已领取过该抵扣券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getCount());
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
            View view = root.isAttachedToWindow() ? shown(root, id(name)) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown() && onScreen(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view is not on a pager's page beside the one the pager shows. */
    private static boolean onScreen(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            if (parent instanceof ViewPager && v.getLeft() != parent.getScrollX()) {
                return false;
            }
        }
        return true;
    }

    /** Lets the pager's scroll to the chosen page end, as the screen's next frames would. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View root : windows.getViews()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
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
