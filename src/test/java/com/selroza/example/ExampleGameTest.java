package com.selroza.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import aiqu.config.SdkConfig;

/** Starts the example game on the backend stand-in and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
    }

    @After
    public void tearDown() {
        Screens.stop();
    }

    @Test
    public void initShowsConsentThenLoadsSettingsAndOpensLogin() throws Exception {
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        print("consent", consent.getWindow().getDecorView());
        assertEquals("2002", SdkConfig.appId);

        Screens.view(consent, "tv_confirm").performClick();
        Screens.waitFor(() -> SdkConfig.gameInfo.shareGameUrl != null);
        assertTrue(SdkConfig.gameInfo.shareGameUrl.endsWith("gid=2002"));
        assertEquals(10, SdkConfig.gmInfo.maxSpeed);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login != consent && login.isShowing());
        print("login", login.getWindow().getDecorView());
    }

    /** Prints the texts of the visible views, as the player sees them. */
    static void print(String screen, View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        System.out.println("== " + screen + ":" + out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
