/*
 * Shows a web page inside an inflated layout that has a back title bar, a spinning loading
 * indicator, and chainable setters for immersion, theme, cache mode and a back callback. The
 * constructor inflates rootView and wires the title bar, then setupWebView configures the WebView,
 * installs the chrome client, the page client and the JsBridge, and issues the first load
 * according to loadMode. Because that load is already under way, setters called afterwards only
 * affect later requests or the next page-finished event. Custom URL schemes are handled in
 * shouldOverrideUrlLoading. Pages report back through JsBridge, whose accountDeleted flag is
 * shared with goBack and backGame to decide between logging out and normal back navigation.
 */
package aiqu.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import aiqu.config.SdkConfig;
import aiqu.ui.DialogHelper;

public class WebPageView implements View.OnClickListener {
    private Context context;
    /**
     * goBack destroys this WebView and sets the field to null when it hands control to the
     * BackListener.
     */
    private WebView webView;
    private ImageView loadingView;
    /**
     * This is the view callers attach, and it is the view passed to BackListener.onBack.
     */
    public LinearLayout rootView;
    private RelativeLayout container;
    private LayoutInflater inflater;

    private String tag;
    private String url;
    /**
     * A value of 1 loads url with a Referer header, 2 treats url as HTML markup, and any other
     * value loads it as a plain URL; create always passes 0.
     */
    private int loadMode;
    /**
     * Holds the callback from the most recent file-chooser request that matched at least one of
     * the recognised type groups.
     */
    private ValueCallback<Uri[]> fileCallback;
    private BackListener backListener;
    /**
     * Set only from page script through onAccountDeleteResult; while true, back actions log out
     * instead of navigating.
     */
    private boolean accountDeleted = false;
    /**
     * Written by setTheme and read in onPageFinished to decide whether dark styling is injected.
     */
    private boolean darkMode = false;

    /**
     * Loads the given string as an ordinary URL, with no Referer header and no HTML mode.
     */
    public static WebPageView create(Context context, String tag, String url) {
        return new WebPageView(context, tag, url, 0);
    }

    /**
     * The order matters: setupWebView looks up its views inside rootView, so inflation must come
     * first.
     */
    WebPageView(Context ctx, String tag, String url, int loadMode) {
        this.context = ctx;
        this.tag = tag;
        this.url = url;
        this.loadMode = loadMode;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns a detached tree, so the caller must add rootView to
        // a container itself.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(ctx, "layout", "view_web"), null);
        // Passes this as the click listener, so title-bar clicks arrive in onClick.
        SdkUtils.initBackTitle(context, rootView, tag, this);
        setupWebView();
    }

    public static String decodeUrl(String url) {
        String resultStr = "";
        try {
            resultStr = new String(url.getBytes(), "UTF-8");
            resultStr = URLDecoder.decode(resultStr, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {

        }
        return resultStr;
    }

    private void close() {
        SdkUtils.logout();
    }

    private void onBackClick(View view) {
        goBack();
    }

    /**
     * Checks in priority order: a deleted account logs out, WebView history steps back, otherwise
     * the WebView is torn down and the listener is notified. With no history and no listener,
     * nothing happens.
     */
    private void goBack() {
        if(accountDeleted) {
            close();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else if (backListener != null) {
            if (webView != null) {
                // Loading a blank page first stops the current page's scripts and media before the
                // WebView is stopped, cleared and destroyed.
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            backListener.onBack(rootView);
        }
    }

    private void setupWebView() {
        webView = rootView.findViewById(MResource.getIdByName(context, "id", "wv_content"));
        // Context.getColor(int) exists only from API 23, so older devices keep the layout's
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setBackgroundColor(context.getColor(MResource.getIdByName(context, "color", "common_primary_bg_dark")));
        }
        container = rootView.findViewById(MResource.getIdByName(context, "id", "rl_container"));
        // Returning true consumes every touch that reaches the container itself, so those touches
        // do not reach anything behind it.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingView = rootView.findViewById(MResource.getIdByName(context, "id", "iv_circle"));
        // The spinner runs until the chrome client reports progress 100.
        loadingView.startAnimation(createRotateAnimation());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.JsBridge, and only its @JavascriptInterface
        // methods are callable from there.
        webView.addJavascriptInterface(new JsBridge(), "JsBridge");
        settings.setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner is removed only at exactly 100, so a page that stalls below that
                // keeps it spinning.
                if (newProgress == 100) {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                Log.i("gmh",fileChooserParams.getAcceptTypes().toString());
                String[] fileTypes = fileChooserParams.getAcceptTypes();
                boolean image = false, video = false, document = false;
                for (String type : fileTypes) {
                    if (type.startsWith("image/")) {
                        image = true;
                    } else if (type.startsWith("video/")) {
                        video = true;
                    } else if (type.equals("application/pdf") || type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        document = true;
                    }
                }
                Log.i("gmh","images=="+image+"video=="+video+"doucument=="+document);
                if (image && video && document) {
                    fileCallback = filePathCallback;
                    openFilePicker();
                } else if (image) {
                    fileCallback = filePathCallback;
                    openImagePicker();
                } else if (video) {
                    fileCallback = filePathCallback;
                    openVideoPicker();
                } else if (document) {
                    fileCallback = filePathCallback;
                    openDocumentPicker();
                } else {
                    return false;
                }


                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The injected script repaints the body, headings, paragraphs, divs and spans in
                // the same dark colour setTheme uses. It runs after every finished page, including
                // in-page navigations.
                if (darkMode) {
                    view.loadUrl("javascript:(function() { document.body.style.backgroundColor = '#161B1F'; var style = document.createElement('style');style.type = 'text/css';style.innerHTML = 'p,h1,h2,h3,h4,h5,h6 { color: white !important;background: #161B1F !important; } div,span { background: #161B1F !important; }';document.head.appendChild(style);})()");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                if (url.startsWith("alipays://") || url.startsWith("alipay://")) {
                    // If the app that handles this scheme is absent, the URL is silently swallowed
                    // by the final return true.
                    if (SdkUtils.isAlipayInstalled(context)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }
                }
                if (url.startsWith("weixin://")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (url.startsWith("tel:")) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is added because context may not be an Activity
                        // here. The catch covers devices with no dialer.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (url.startsWith("wancopy://?")) {
                    String decodeUrl = decodeUrl(url);
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd = ClipData.newPlainText("simple text", decodeUrl.substring(11, decodeUrl.length()));
                    Toast.makeText(context,decodeUrl.substring(11, decodeUrl.length()) + "", Toast.LENGTH_SHORT).show();
                    cmb.setPrimaryClip(cd);
                    return true;
                }
                if (url.startsWith("mqq:")) {
                    boolean isQQInstalled = isQqInstalled(context);
                    if (isQQInstalled) {
                        String qqCurl = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6, url.length());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqCurl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // Shows a short toast when the package checked by isQqInstalled is absent.
                        Toast.makeText(context, "未安装手机qq", Toast.LENGTH_SHORT).show();
                    }
                }
                // Unlike goBack, this path ignores accountDeleted and does not destroy the WebView
                // before notifying the listener.
                if (url.startsWith("goback")) {
                    if(webView.canGoBack()) {
                        webView.goBack();
                    } else if(backListener != null) {
                        backListener.onBack(rootView);
                    }
                }
                if (url.startsWith("gogm://")) {
                    final String packageName = "com.box.aiqu5536";
                    if (!SdkUtils.isAppInstalled(context, packageName)) {
                        SdkUtils.showDownloadTip((Activity) context);
                    } else {
                        // The fourth argument, "gameGm", is passed through to
                        // SdkUtils.startGameWithSkip unchanged.
                        SdkUtils.startGameWithSkip(context, "com.box.aiqu5536", "com.zhekou.sy.LaunchActivity", "gameGm");
                    }
                }
                return true;
            }
        });
        if (loadMode == 1) {
            Map<String, String> extraHeaders = new HashMap<>();
            // The Referer value comes from SdkConfig.officialUrl, which is read once at load time.
            extraHeaders.put("Referer", SdkConfig.officialUrl); // 设置自定义的 Referrer
            webView.loadUrl(url, extraHeaders);
        } else if (loadMode == 2) {
            // With a null base URL, relative links in the markup have no origin to resolve
            // against.
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }

    }

    private void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf|application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    }

    /**
     * Covers the widest case, any MIME type through GET_CONTENT, chosen when images, videos and
     * documents are all accepted.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
    }

    /**
     * Targets images in the device's external media store.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
    }

    /**
     * Targets videos in the device's external media store.
     */
    private void openVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
    }

    /**
     * Takes a WebSettings LOAD_* constant and replaces the LOAD_DEFAULT set during setup; the
     * first load was already issued by the constructor.
     */
    public WebPageView setCacheMode2(int mode) {
        webView.getSettings().setCacheMode(mode);
        return this;
    }

    /**
     * Without a listener, a back action with no history left does nothing, and the goback scheme
     * likewise only steps back.
     */
    public WebPageView setBackListener(BackListener listener) {
        backListener = listener;
        return this;
    }

    /**
     * NO_IMMERSION_AND_BACK keeps the title bar and leaves the bar's back icon as it is.
     * NO_IMMERSION_NO_BACK also hides that icon. IMMERSION_NO_BACK hides everything.
     * IMMERSION_AND_BACK hides the bar and shows the floating iv_back, wired to goBack. No branch
     * makes ivBack visible again, so once hidden it stays hidden across calls.
     */
    public WebPageView setImmersion(ImmersionMode mode) {
        FrameLayout flNavigation = rootView.findViewById(MResource.getIdByName(context, "id", "navigation"));
        ImageView ivBack = rootView.findViewById(MResource.getIdByName(context, "id", "back"));
        ImageView ivBack2 = rootView.findViewById(MResource.getIdByName(context, "id", "iv_back"));
        if (mode == ImmersionMode.IMMERSION_NO_BACK) {
            flNavigation.setVisibility(View.GONE);
            ivBack2.setVisibility(View.GONE);
        } else if (mode == ImmersionMode.IMMERSION_AND_BACK) {
            flNavigation.setVisibility(View.GONE);
            ivBack2.setVisibility(View.VISIBLE);
            ivBack2.setOnClickListener(this::onBackClick);
        } else {
            flNavigation.setVisibility(View.VISIBLE);
            ivBack2.setVisibility(View.GONE);
            if (mode == ImmersionMode.NO_IMMERSION_NO_BACK) {
                ivBack.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public WebPageView setTheme(ThemeStyle style) {
        FrameLayout flNavigation = rootView.findViewById(MResource.getIdByName(context, "id", "navigation"));
        TextView tvTitle = rootView.findViewById(MResource.getIdByName(context, "id", "title"));
        int titleColor;
        // Any style other than LIGHT counts as dark. The native colours change at once, but the
        // page styling waits for the next onPageFinished, so a page that finished earlier stays
        // unstyled until it navigates again.
        darkMode = style != ThemeStyle.LIGHT;
        if (style == ThemeStyle.LIGHT) {
            flNavigation.setBackgroundColor(Color.parseColor("#ffffff"));
            webView.setBackgroundColor(Color.parseColor("#ffffff"));
            titleColor = Color.parseColor("#333333");
        } else {
            flNavigation.setBackgroundColor(Color.parseColor("#161B1F"));
            webView.setBackgroundColor(Color.parseColor("#161B1F"));
            titleColor =Color.parseColor("#ffffff");
        }
        tvTitle.setTextColor(titleColor);
        return this;
    }

    public enum ImmersionMode {
        NO_IMMERSION_AND_BACK, IMMERSION_NO_BACK, IMMERSION_AND_BACK, NO_IMMERSION_NO_BACK
    }

    public enum ThemeStyle {
        LIGHT, DARK
    }

    /**
     * onBack receives rootView, either after goBack has destroyed the WebView or, from the goback
     * scheme, with the WebView still alive.
     */
    public interface BackListener {
        /**
         * 点击“返回”按钮的回调方法
         * @param view 当前界面View
         */
        void onBack(View view);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not visible to this app, and
     * that is mapped to false.
     */
    public boolean isQqInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The "back" id is looked up on every click; clicks on any other view are ignored.
        int id = v.getId();
        if (id == MResource.getIdByName(context, "id", "back")) {
            goBack();
        }
    }

    protected Animation createRotateAnimation() {
        // Rotates from 0 to 355 degrees around the view's centre over 888 ms. A repeat count of -1
        // is Animation.INFINITE, and RESTART jumps back to 0 each cycle.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 355.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(888L);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setStartOffset(0L);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        return rotateAnimation;
    }

    public class JsBridge {
        @JavascriptInterface
        public void backGame() {
            // When the page has reported a deletion, this logs out; otherwise it calls
            // DialogHelper.reset().
            if (accountDeleted) {
                close();
            } else {
                DialogHelper.reset();
            }
        }

        @JavascriptInterface
        public void onAccountDeleteResult(String flag) {
            // Only the exact string "1" sets the flag; "0" or any other value clears it, and a
            // null flag throws.
            accountDeleted = flag.equals("1");
        }

        @JavascriptInterface
        public void onPayGmWithWx(String params) {
            Log.e("params = ", params);
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(params, JsonObject.class);
            String username = json.get("username").getAsString();
            String role_name = json.get("role_name").getAsString();
            String role_id = json.get("role_id").getAsString();
            String game_id = json.get("game_id").getAsString();
            String tier_id = json.get("tier_id").getAsString();
            String order_price = json.get("order_price").getAsString();
            String actual_price = json.get("actual_price").getAsString();
            String orderid = json.get("orderid").getAsString();
            String server = json.get("server").getAsString();
            String xiaohao = json.get("xiaohao").getAsString();
            String cporderid = "";
            if (json.has("cporderid")) {
                cporderid = json.get("cporderid").getAsString();
            }
            String tier_name = "";
            if (json.has("tier_name")) {
                tier_name = json.get("tier_name").getAsString();
            }
            Log.e("params2 = ", "username = " + username);
            Log.e("params2 = ", "role_name = " + role_name);
            Log.e("params2 = ", "role_id = " + role_id);
            Log.e("params2 = ", "game_id = " + game_id);
            Log.e("params2 = ", "tier_id = " + tier_id);
            Log.e("params2 = ", "order_price = " + order_price);
            Log.e("params2 = ", "actual_price = " + actual_price);
            Log.e("params2 = ", "orderid = " + orderid);
            Log.e("params2 = ", "server = " + server);
            Log.e("params2 = ", "xiaohao = " + xiaohao);
            Log.e("params2 = ", "cporderid = " + cporderid);
            Log.e("params2 = ", "tier_name = " + tier_name);
        }

        @JavascriptInterface
        public void onPayGmWithZfb(String params) {
            Log.e("params = ", params);
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(params, JsonObject.class);
            String username = json.get("username").getAsString();
            String role_name = json.get("role_name").getAsString();
            String role_id = json.get("role_id").getAsString();
            String game_id = json.get("game_id").getAsString();
            String tier_id = json.get("tier_id").getAsString();
            String order_price = json.get("order_price").getAsString();
            String actual_price = json.get("actual_price").getAsString();
            String orderid = json.get("orderid").getAsString();
            String server = json.get("server").getAsString();
            String xiaohao = json.get("xiaohao").getAsString();
            String cporderid = "";
            if (json.has("cporderid")) {
                cporderid = json.get("cporderid").getAsString();
            }
            String tier_name = "";
            if (json.has("tier_name")) {
                tier_name = json.get("tier_name").getAsString();
            }
            Log.e("params2 = ", "username = " + username);
            Log.e("params2 = ", "role_name = " + role_name);
            Log.e("params2 = ", "role_id = " + role_id);
            Log.e("params2 = ", "game_id = " + game_id);
            Log.e("params2 = ", "tier_id = " + tier_id);
            Log.e("params2 = ", "order_price = " + order_price);
            Log.e("params2 = ", "actual_price = " + actual_price);
            Log.e("params2 = ", "orderid = " + orderid);
            Log.e("params2 = ", "server = " + server);
            Log.e("params2 = ", "xiaohao = " + xiaohao);
            Log.e("params2 = ", "cporderid = " + cporderid);
            Log.e("params2 = ", "tier_name = " + tier_name);
        }

        @JavascriptInterface
        public void onPayWx(String url) {
            Log.e("url = ", url);
            ((Activity) context).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://www.gameportal.example"); // 设置自定义的 Referrer
                    webView.loadUrl(url,extraHeaders);
                }
            });

        }

        @JavascriptInterface
        public void onPayZfb(String params) {
            Log.e("url = ", params);
            ((Activity) context).runOnUiThread(() -> webView.loadDataWithBaseURL(null,params,"text/html","UTF-8",null));
        }
    }

}
