package com.selroza.sdk.ui;

import static com.selroza.example.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selroza.sdk.domain.CloseWindowJavaScriptInterface;
import com.selroza.sdk.floatwindow.FloatWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FloatWebActivity opened by an Intent with url and title; the page's ttw_w.backGame() closes it. */
@RunWith(RobolectricTestRunner.class)
public class FloatWebActivityTest {

    @Test
    public void showsPageAndBackGameCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatWebActivity.class)
                .putExtra("url", "https://oss.gamesdk.example/xieyi/sdk/yhxy.html").putExtra("title", "用户协议");
        FloatWebActivity activity = Robolectric.buildActivity(FloatWebActivity.class, intent).setup().get();
        assertEquals("用户协议", ((TextView) view(activity, "tv_charge_title")).getText().toString());
        WebView page = view(activity, "wv_content");
        assertEquals("https://oss.gamesdk.example/xieyi/sdk/yhxy.html", shadowOf(page).getLastLoadedUrl());

        ((CloseWindowJavaScriptInterface) shadowOf(page).getJavascriptInterface("ttw_w")).backGame();
        assertTrue(activity.isFinishing());
    }
}
