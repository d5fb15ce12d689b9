package com.selroza.sdk.ui;

import static com.selroza.example.Screens.text;
import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selroza.example.Screens;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.dialog.IdentifyDialog;
import com.selroza.sdk.dialog.QrCodePayDialog;
import com.selroza.sdk.domain.OnPaymentListener;
import com.selroza.sdk.domain.OrderInfo;
import com.selroza.sdk.domain.PaymentCallbackInfo;
import com.selroza.sdk.domain.PaymentErrorMsg;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;
import aiqu.util.PrefUtils;

/** Pays a game order on ChargeActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ChargeActivityTest {

    private PaymentCallbackInfo paid;
    private PaymentErrorMsg failed;
    private final OnPaymentListener listener = new OnPaymentListener() {
        @Override
        public void paymentSuccess(PaymentCallbackInfo info) {
            paid = info;
        }

        @Override
        public void paymentError(PaymentErrorMsg msg) {
            failed = msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        Screens.start();
        PlatformBackend.addAccount("player1", "pw123456");
        PlatformBackend.setRealName("player1", "张三", 30);
        SdkConfig.appId = "2002";
        SdkConfig.appKey = "1001";
        SdkConfig.sessionToken = "default";
        SdkConfig.wancmsUserInfo.username = "player1";
        SdkConfig.deviceMsg = SdkUtils.getDeviceMsg(RuntimeEnvironment.getApplication(), 1);
        ChargeActivity.paymentListener = listener;
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    @Test
    public void qrCodeOrderFromTheStartEndsUnpaid() {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "aiqu_isagree", true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WancmsSDKManager.getInstance(game).showPay(game, "r1", 30, "s1", "钻石", "60钻石", "cp1", "", "sign", listener);
        Intent started = waitForStart(game);
        assertEquals(ChargeActivity.class.getName(), started.getComponent().getClassName());

        ChargeActivity charge = open(started);
        pay(charge, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QrCodePayDialog);
        Dialog qr = ShadowDialog.getLatestDialog();
        view(qr, "btn_cancel").performClick();
        waitFor(() -> failed != null);
        assertEquals(-1, failed.code);
        assertTrue(paid == null && charge.isFinishing());
    }

    @Test
    public void alipayOrderMarkedPaidEndsPaidAndUsesUpTheCoupon() {
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).receiveCoupon("player1", "11", "");
        ChargeActivity charge = open(order(30, 1.0, false));
        waitFor(() -> "￥28.0".equals(text(charge, "tv_realPrice")));
        pay(charge, 1);
        Intent h5 = waitForStart(charge);
        assertEquals(AlipayH5WebActivity.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("url").endsWith(PlatformBackend.lastOrderId()));
        String orderId = PlatformBackend.lastOrderId();
        ChargeActivity unpaid = open(order(30, 1.0, false));
        waitFor(() -> "￥28.0".equals(text(unpaid, "tv_realPrice")));

        PlatformBackend.markPaid(orderId);
        AlipayH5WebActivity page = Robolectric.buildActivity(AlipayH5WebActivity.class, h5).setup().get();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(600, shadowOf(page).getResultCode());
        shadowOf(charge).receiveResult(h5, shadowOf(page).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> paid != null);
        assertEquals(28.0, paid.money, 0.001);
        assertTrue(failed == null && charge.isFinishing());

        ChargeActivity next = open(order(30, 1.0, false));
        assertEquals("￥30.0", text(next, "tv_realPrice"));
    }

    @Test
    public void platformCoinOrderIsConfirmedThenPaidFromTheBalanceAndUsesUpTheCoupon() {
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).receiveCoupon("player1", "11", "");
        PlatformBackend.setBalance("player1", 500, 0, 0, 0);
        ChargeActivity charge = open(order(30, 1.0, false));
        waitFor(() -> "￥28.0".equals(text(charge, "tv_realPrice")));
        pay(charge, 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("280.0平台币", text(confirm, "tv_real_momey"));
        view(confirm, "btn_confirm").performClick();
        waitFor(() -> paid != null && SdkConfig.wancmsUserInfo.ttb == 220);
        assertEquals(28.0, paid.money, 0.001);
        assertTrue(failed == null && charge.isFinishing());

        ChargeActivity next = open(order(30, 1.0, false));
        assertEquals("￥30.0", text(next, "tv_realPrice"));
    }

    @Test
    public void tooFewPlatformCoinsAreRefused() {
        PlatformBackend.setBalance("player1", 100, 0, 0, 0);
        ChargeActivity charge = open(order(30, 1.0, false));
        pay(charge, 3);
        assertEquals("平台币不足！10平台币 = 1元", ShadowToast.getTextOfLatestToast());
        assertTrue(paid == null && !charge.isFinishing());
    }

    @Test
    public void noRealNameOpensTheRealNameDialog() {
        PlatformBackend.addAccount("player2", "pw123456");
        SdkConfig.wancmsUserInfo.username = "player2";
        ChargeActivity charge = open(order(30, 1.0, false));
        pay(charge, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        assertEquals(-1, failed.code);
        assertFalse(charge.isFinishing());
    }

    @Test
    public void underEighteenIsRefused() {
        PlatformBackend.setRealName("player1", "李四", 15);
        ChargeActivity charge = open(order(30, 1.0, false));
        pay(charge, 2);
        waitFor(() -> failed != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("为响应国家规定,未满18周岁不能充值", text(notice, "tv_content"));
        view(notice, "tv_confirm").performClick();
        assertTrue(charge.isFinishing());
    }

    @Test
    public void backCancelsWithMinusFive() {
        ChargeActivity charge = open(order(30, 1.0, false));
        view(charge, "iv_back").performClick();
        assertEquals(-5, failed.code);
        assertTrue(charge.isFinishing());
    }

    @Test
    public void firstUsableCouponIsChosenAndCanBeSwitchedOrDropped() {
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).receiveCoupon("player1", "11", "");
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).receiveCoupon("player1", "12", "");
        ChargeActivity charge = open(order(50, 0.8, false));
        waitFor(() -> "￥38.4".equals(text(charge, "tv_realPrice")));
        ExpandableListView coupons = view(charge, "deduction_elv");
        coupons.expandGroup(0);
        Screens.idle();

        coupons.performItemClick(null, 2, 0);
        assertEquals("￥35.2", text(charge, "tv_realPrice"));
        coupons.expandGroup(0);
        Screens.idle();
        coupons.performItemClick(null, 2, 0);
        assertEquals("￥40.0", text(charge, "tv_realPrice"));
    }

    @Test
    public void welfareCoinComesOffBeforeOrAfterTheDiscount() {
        PlatformBackend.setBalance("player1", 0, 0, 10, 0);
        ChargeActivity charge = open(order(100, 0.8, false));
        view(charge, "rl_flb").performClick();
        assertEquals("￥72.0", text(charge, "tv_realPrice"));

        ChargeActivity zhe = open(order(100, 0.8, true));
        view(zhe, "rl_flb").performClick();
        assertEquals("￥70.0", text(zhe, "tv_realPrice"));
        assertEquals("- ¥ 20.0", text(zhe, "tv_discount_money"));
    }

    @Test
    public void welfareCoinCoveringThePriceGoesThroughZeroPay() {
        PlatformBackend.setBalance("player1", 0, 0, 50, 0);
        ChargeActivity charge = open(order(30, 1.0, false));
        view(charge, "rl_flb").performClick();
        assertEquals("￥0.0", text(charge, "tv_realPrice"));
        view(charge, "btn_pay").performClick();
        waitFor(() -> paid != null);
        assertTrue(failed == null && charge.isFinishing());

        ChargeActivity next = open(order(30, 1.0, false));
        assertEquals("福利币： 20.0", text(next, "tv_fulibi"));
    }

    private Intent order(double price, double discount, boolean ldyzhe) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.productName = "钻石";
        orderInfo.roleId = "r1";
        orderInfo.serverId = "s1";
        orderInfo.cpOderId = "cp1";
        orderInfo.originalPrice = price;
        orderInfo.realPrice = price;
        orderInfo.discount = discount;
        Intent intent = new Intent();
        intent.putExtra("order_info", orderInfo);
        intent.putExtra("is_ldyzhe", ldyzhe);
        intent.putExtra("is_bybt_ratio", "1");
        return intent;
    }

    /** Opens the pay screen and waits until its balances, coupons and pay ways have loaded. */
    private ChargeActivity open(Intent intent) {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        ListView ways = view(charge, "lv_pay");
        waitFor(() -> ways.getAdapter() != null && ways.getChildCount() > 0 && !text(charge, "tv_realPrice").isEmpty());
        return charge;
    }

    /** Picks the pay way at position and taps the pay button. */
    private void pay(ChargeActivity charge, int position) {
        ListView ways = view(charge, "lv_pay");
        ways.performItemClick(ways.getChildAt(position), position, position);
        view(charge, "btn_pay").performClick();
        Screens.idle();
    }

    private Intent waitForStart(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
