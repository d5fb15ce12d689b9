package com.selroza.sdk.ui;

import static com.selroza.example.Screens.view;
import static com.selroza.example.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selroza.example.Screens;
import com.selroza.stub.backend.PlatformBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import aiqu.config.SdkConfig;

/** PhoneBindingActivity opened by an Intent: binds a phone and a password to the visitor account. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindingActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        PlatformBackend.addAccount("visitor1", "");
        SdkConfig.wancmsUserInfo.username = "visitor1";
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    @Test
    public void bindsPhoneWithSmsCode() throws Exception {
        PhoneBindingActivity activity = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        ((TextView) view(activity, "et_username")).setText("13800000004");
        view(activity, "btn_get_identifycode").performClick();
        waitFor(() -> PlatformBackend.lastSmsCode("13800000004") != null);
        ((TextView) view(activity, "et_yzm")).setText(PlatformBackend.lastSmsCode("13800000004"));
        ((TextView) view(activity, "et_pwd")).setText("newpass1");
        view(activity, "btn_game_in").performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("手机绑定成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
