package aiqu.account;

import static com.selroza.example.Screens.id;
import static com.selroza.example.Screens.shown;
import static com.selroza.example.Screens.text;
import static com.selroza.example.Screens.waitFor;
import static com.selroza.example.Screens.windows;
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.selroza.example.ExampleGameActivity;
import com.selroza.example.Screens;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

/**
 * The home panel's tabs and the pages they open, from the float ball, on the backend stand-in:
 * the example game starts the SDK, the player logs in, and taps the ball.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTabsTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        PlatformBackend.addAccount("player1", "pass123");
        game = Screens.startGame("player1");
    }

    @After
    public void tearDown() {
        Screens.stop();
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

        shown("navigation").findViewById(id("back")).performClick();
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
    public void pullingGiftsDownShowsACodeClaimedElsewhere() {
        shown("iv_float").performClick();
        shown("ll_lb").performClick();
        ListView list = (ListView) waitShown("gift_list", 2);
        String code = ApiClient.getInstance(game).getGiftCode("102", "").getC().getCode();

        pull(10, 200);
        waitFor(() -> code.equals(text(list.getChildAt(1), "code")));
        assertEquals("领取", text(list.getChildAt(0), "item_gift_fuzhi"));
    }

    @Test
    public void pullingGiftsUpAddsTheNextPage() {
        PlatformBackend.setGiftPageSize(1);
        shown("iv_float").performClick();
        shown("ll_lb").performClick();
        ListView list = (ListView) waitShown("gift_list", 1);

        pull(200, 10);
        waitShown("gift_list", 2);
        assertEquals("新手礼包", text(list.getChildAt(0), "item_gift_name"));
        assertEquals("每日礼包", text(list.getChildAt(1), "item_gift_name"));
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
    public void gmGameShowsTheGmPageInTheCouponTab() throws Exception {
        Screens.stop();
        Screens.start();
        PlatformBackend.addAccount("player1", "pass123");
        PlatformBackend.setGameSettings(true, false);
        game = Screens.startGame("player1");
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

    /** Lets the pager's scroll to the chosen page end, as the screen's next frames would. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private static void pull(int fromY, int toY) {
        View layout = shown("smart_refresh_layout");
        long time = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, fromY}, {MotionEvent.ACTION_MOVE, (fromY + toY) / 2},
                {MotionEvent.ACTION_MOVE, toY}, {MotionEvent.ACTION_UP, toY}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], 50, step[1], 0));
        }
    }

    /** The list with that id once it shows rows rows. */
    private View waitShown(String name, int rows) {
        waitFor(() -> shown(name) != null && ((ListView) shown(name)).getChildCount() == rows);
        return shown(name);
    }
}
