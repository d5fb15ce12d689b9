package com.selroza.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Alipay H5 pay page: loads the order's pay URL (extra "url") and hands alipays: links to the
 * Alipay app. Result 500: the player came back from the Alipay app; result 600: the player left
 * the page. Either way the caller checks the order with the server.
 */
public class AlipayH5WebActivity extends BaseActivity {

    private WebView wv;
    private boolean toAlipay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wv = new WebView(this);
        setContentView(wv);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                // alipays:// and other app links go to the system
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    toAlipay = true;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AlipayH5WebActivity.this, "请检查是否安装支付宝客户端", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        wv.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (toAlipay) {
            setResult(500);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(600);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        wv.destroy();
        super.onDestroy();
    }
}
