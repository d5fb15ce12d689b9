package com.selroza.sdk.ui;

import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.example.Screens;
import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.dialog.IdentifyDialog;
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.OnLoginListener;
import com.selroza.sdk.util.DownloadService;
import com.selroza.sdk.view.RegisterDialog;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import aiqu.config.SdkConfig;
import aiqu.util.PrefUtils;

/** LoginActivity opened by an Intent: its tabs log in through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screens.start();
        PlatformBackend.addAccount("tester", "pw123456");
        PlatformBackend.setRealName("tester", "张三", 30);
        // The game asks for the login; the older login screen, opened by an Intent, reports to the same listener.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "aiqu_isagree", true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WancmsSDKManager.getInstance(game).showLogin(game, "", new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                results.add(logincallBack);
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                results.add(loginErrorMsg);
            }
        });
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    /** Account tab: ticks the agreement, types the account and taps login. */
    private LoginActivity accountLogin(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(activity, "rad2").performClick();
        ((TextView) view(activity, "et_username")).setText(username);
        ((TextView) view(activity, "et_password")).setText(password);
        view(activity, "iv_agree").performClick();
        view(activity, "sumbit").performClick();
        return activity;
    }

    @Test
    public void accountLoginPicksSubAccountAndReachesListener() throws Exception {
        LoginActivity activity = accountLogin("tester", "pw123456");
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult trumpet = shadow.getNextStartedActivityForResult();
        assertEquals(TrumpetActivity.class.getName(), trumpet.intent.getComponent().getClassName());
        assertEquals(800, trumpet.requestCode);

        // the sub-account page, opened with that Intent, picks the account's first sub-account
        TrumpetActivity page = Robolectric.buildActivity(TrumpetActivity.class, trumpet.intent).setup().get();
        ListView list = view(page, "trumpet_listview");
        waitFor(() -> list.getCount() > 0);
        Thread.sleep(1100);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the account has no phone: the bind prompt comes first, "no more prompts" goes on
        view(ShadowDialog.getLatestDialog(), "tv_no_tip").performClick();
        waitFor(page::isFinishing);

        shadow.receiveResult(trumpet.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        LogincallBack back = (LogincallBack) results.get(0);
        assertEquals("tester_1", back.username);
        assertEquals(SdkConfig.wancmsUserInfo.logintime, back.logintime);
        assertEquals(SdkConfig.wancmsUserInfo.sign, back.sign);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeShowsOnceAfterLoginThenTheSubAccountPageOpens() throws Exception {
        PlatformBackend.setNotice("7", "http://sdk.example/notice/7.html");
        LoginActivity activity = accountLogin("tester", "pw123456");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(NoticeDialogFragment.class.getName()) != null);
        View notice = ((NoticeDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(NoticeDialogFragment.class.getName())).getView();
        assertEquals("http://sdk.example/notice/7.html", shadowOf((WebView) view(notice, "webview")).getLastLoadedUrl());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        view(notice, "iv_close").performClick();
        assertEquals(TrumpetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the same notice is not shown again: the next login goes straight on
        LoginActivity again = accountLogin("tester", "pw123456");
        waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        assertNull(again.getFragmentManager().findFragmentByTag(NoticeDialogFragment.class.getName()));
    }

    @Test
    public void wrongPasswordReportsServerError() throws Exception {
        LoginActivity activity = accountLogin("tester", "wrong");
        waitFor(() -> !results.isEmpty());
        LoginErrorMsg error = (LoginErrorMsg) results.get(0);
        assertEquals(0, error.code);
        assertEquals("密码错误", error.msg);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void accountWithoutRealNameIsAskedForItFirst() throws Exception {
        PlatformBackend.addAccount("nobody", "pw123456");
        LoginActivity activity = accountLogin("nobody", "pw123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void savedAccountLogsInAfterCountdownAndNoChoiceReturnsToTabs() throws Exception {
        SdkConfig.sdkEnabled = true;
        UserLoginInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveUserLoginInfo("tester", "pw123456");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(activity, "ll_quick").getVisibility());
        assertEquals("tester欢迎登录", ((TextView) view(activity, "tv_quick_login")).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1000, null);
        assertEquals(View.VISIBLE, view(activity, "ll_normal").getVisibility());
        assertEquals(View.GONE, view(activity, "ll_quick").getVisibility());
        assertTrue(results.isEmpty());
    }

    @Test
    public void phoneTabRegistersNewPhoneAndShowsTheAccount() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) view(activity, "et_phone")).setText("13800000001");
        view(activity, "btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13800000001") != null);
        ((TextView) view(activity, "et_yzm")).setText(PlatformBackend.lastSmsCode("13800000001"));
        view(activity, "iv_agree").performClick();
        view(activity, "sumbit").performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterDialog);
        Dialog registered = ShadowDialog.getLatestDialog();
        assertEquals("13800000001", ((TextView) view(registered, "tv_account")).getText().toString());
        view(registered, "answer_detail_send").performClick();
        // a new account has no real name yet
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
    }

    @Test
    public void quickRegisterSuggestsNameThenRegistersAndLogsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(activity, "rad3").performClick();
        view(activity, "tv_generate").performClick();
        TextView username = view(activity, "et_username");
        waitFor(() -> username.getText().length() > 0);
        String name = username.getText().toString();
        view(activity, "iv_agree").performClick();
        view(activity, "sumbit").performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterDialog);
        Dialog registered = ShadowDialog.getLatestDialog();
        assertEquals(name, ((TextView) view(registered, "tv_account")).getText().toString());
        view(registered, "answer_detail_send").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        assertEquals(name, SdkConfig.wancmsUserInfo.username);
    }

    @Test
    public void failedUpdateDownloadIsReported() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onBind(new Intent().putExtra("download_url", "http://sdk.example/update.apk"));
        service.setOnProgressListener(new DownloadService.OnProgressListener() {
            @Override
            public void onProgress(float currentProgress, Uri uri) {
                results.add(currentProgress);
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        });
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("failed"), results);
    }
}
