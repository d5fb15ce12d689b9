package com.selroza.sdk.ui;

import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.example.Screens;
import com.selroza.sdk.dialog.BindPhoneDialog;
import com.selroza.sdk.dialog.TrumpetAddDialog;
import com.selroza.sdk.domain.DeviceMsg;
import com.selroza.sdk.util.MResource;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import aiqu.config.SdkConfig;

/**
 * TrumpetActivity opened for result after a login: lists and adds sub-accounts, asks to bind a phone
 * first, or returns no choice. (LoginActivityTest picks a sub-account through it.)
 */
@RunWith(RobolectricTestRunner.class)
public class TrumpetActivityTest {

    private TrumpetActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        PlatformBackend.addAccount("tester", "pw123456");
        SdkConfig.wancmsUserInfo.username = "tester";
        SdkConfig.wancmsUserInfo.phone = "13800000002";
        SdkConfig.deviceMsg = new DeviceMsg();
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    /** Opens the page and waits for its list; the first listing of an account opens one sub-account. */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(TrumpetActivity.class).setup().get();
        list = view(activity, "trumpet_listview");
        waitFor(() -> list.getCount() > 0);
    }

    /** Taps a row; a second tap within a second counts as a repeat, so it waits that out first. */
    private void pick(int position) throws Exception {
        Thread.sleep(1100);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void addedSubAccountJoinsTheList() throws Exception {
        open();
        view(activity, "trumpet_add").performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof TrumpetAddDialog);
        ((TextView) view(add, "et_nick")).setText("副号");
        view(add, "btn_in").performClick();
        waitFor(() -> list.getCount() == 2);
        TextView row = (TextView) list.getAdapter().getView(1, null, list)
                .findViewById(MResource.getIdByName(activity, "id", "lv_trumpet_username"));
        assertEquals("副号", row.getText().toString());
    }

    @Test
    public void withoutPhoneTheBindPromptComesFirst() throws Exception {
        SdkConfig.wancmsUserInfo.phone = "";
        open();
        pick(0);
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindPhoneDialog);
        ((TextView) view(bind, "phone_et")).setText("13800000003");
        view(bind, "btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13800000003") != null);
        ((TextView) view(bind, "yzm_et")).setText(PlatformBackend.lastSmsCode("13800000003"));
        view(bind, "sumbit").performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("13800000003", SdkConfig.wancmsUserInfo.phone);
        assertEquals(900, shadowOf(activity).getResultCode());
    }

    @Test
    public void closingWithoutChoiceReturns1000() throws Exception {
        open();
        view(activity, "trumpet_finish").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1000, shadowOf(activity).getResultCode());
    }
}
