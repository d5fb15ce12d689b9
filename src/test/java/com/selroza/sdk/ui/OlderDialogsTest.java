package com.selroza.sdk.ui;

import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selroza.example.Screens;
import com.selroza.sdk.dialog.ChangePasswordDialog;
import com.selroza.sdk.dialog.ChangeTrumpetName;
import com.selroza.sdk.dialog.TipsDialog;
import com.selroza.sdk.dialog.UpVersionDialog;
import com.selroza.sdk.dialog.XHHSDialog;
import com.selroza.sdk.domain.DeviceMsg;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.stub.backend.PlatformBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import aiqu.config.SdkConfig;

/** The older dialogs that no built screen opens: each works once shown over a game screen. */
@RunWith(RobolectricTestRunner.class)
public class OlderDialogsTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        PlatformBackend.addAccount("tester", "pw123456");
        SdkConfig.wancmsUserInfo.username = "tester";
        SdkConfig.deviceMsg = new DeviceMsg();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    @Test
    public void changePasswordDialogResetsWithTheBoundPhonesCode() throws Exception {
        GetDataImpl api = GetDataImpl.getInstance(game);
        api.getIdentifyCode(new JSONObject().put("b", "13800000005").put("c", "4").toString());
        api.BindPhone("13800000005", PlatformBackend.lastSmsCode("13800000005"));

        ChangePasswordDialog dialog = new ChangePasswordDialog(game);
        dialog.show();
        ((TextView) view(dialog, "et_phone")).setText("13800000005");
        view(dialog, "btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13800000005") != null);
        ((TextView) view(dialog, "et_yzm")).setText(PlatformBackend.lastSmsCode("13800000005"));
        ((TextView) view(dialog, "et_password")).setText("newpass1");
        view(dialog, "btn_in").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        SdkConfig.wancmsUserInfo.password = "newpass1";
        ResultCode login = api.login(SdkConfig.wancmsUserInfo.buildJson(game).toString());
        assertEquals(1, login.code);
    }

    @Test
    public void changeTrumpetNameRenamesTheSubAccount() throws Exception {
        GetDataImpl api = GetDataImpl.getInstance(game);
        String listing = new JSONObject().put("z", "tester").toString();
        api.gettrumpet(listing);
        List<String> sent = new ArrayList<>();
        ChangeTrumpetName dialog = new ChangeTrumpetName(game, sent::add, "tester_1");
        dialog.show();
        ((TextView) view(dialog, "et_nick")).setText("主力号");
        view(dialog, "btn_in").performClick();
        waitFor(() -> !sent.isEmpty());
        assertEquals("主力号", sent.get(0));
        assertEquals("主力号", api.gettrumpet(listing).mdatas.get(0).getNickname());
    }

    @Test
    public void tipsDialogOpensTheMonthCardOnlyWhereTheGameHasIt() {
        List<String> opened = new ArrayList<>();
        TipsDialog none = new TipsDialog(game, false, () -> opened.add("card"));
        none.show();
        assertEquals("当前游戏不支持省钱卡！", ((TextView) view(none, "tv_tip")).getText().toString());
        view(none, "sure").performClick();
        assertTrue(opened.isEmpty());

        TipsDialog card = new TipsDialog(game, true, () -> opened.add("card"));
        card.show();
        view(card, "sure").performClick();
        assertEquals(1, opened.size());
        assertFalse(card.isShowing());
    }

    @Test
    public void recoveryNoticeCanOnlyBeConfirmed() {
        List<String> loggedOut = new ArrayList<>();
        XHHSDialog dialog = new XHHSDialog(game, () -> loggedOut.add("logout"), "");
        dialog.show();
        assertEquals(View.GONE, view(dialog, "cancle").getVisibility());
        assertEquals("您的小号正在回收/交易，请重新登录！", ((TextView) view(dialog, "tv_tip")).getText().toString());
        view(dialog, "sure").performClick();
        assertEquals(1, loggedOut.size());
    }

    @Test
    public void upVersionDialogOpensTheDownloadPage() {
        UpVersionDialog dialog = new UpVersionDialog(game, "https://dl.gamesdk.example/game.apk");
        dialog.show();
        view(dialog, "sure").performClick();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://dl.gamesdk.example/game.apk", view.getDataString());
    }
}
