package com.selroza.toolbox;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class H5PreinitManager {
    private static final long LOG_THROTTLE_INTERVAL_MS = 30_000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<WebView> wrappedWebViews = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());
    private String iframeUserAgent = "Mozilla/5.0 AppleWebKit/537.36 Chrome Mobile Safari/537.36";
    private Application application;
    private boolean registered;

    synchronized void preinit(Application app) {
        if (app == null) {
            AiquSpeedDebug.d("H5PreinitManager.preinit skipped: application=null");
            return;
        }
        if (registered) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(callbacks);
        registered = true;
        AiquSpeedDebug.d("H5PreinitManager.preinit registered package=" + app.getPackageName());
    }

    static void onInstrumentationActivityCreated(Activity activity) {
        AndroidToolbox.h5PreinitScanFromInstrumentation(activity);
    }

    synchronized void scanFromInstrumentation(Activity activity) {
        if (!registered) {
            return;
        }
        scheduleScan(activity, "instrumentation");
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            scheduleScan(activity, "created");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            scheduleScan(activity, "started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            scheduleScan(activity, "resumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private void scheduleScan(final Activity activity, final String reason) {
        if (activity == null) {
            return;
        }
        long[] delays = new long[] {0L, 50L, 150L, 300L, 600L, 1200L, 2000L};
        for (final long delay : delays) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scan(activity, reason, delay);
                }
            }, delay);
        }
    }

    private void scan(Activity activity, String reason, long delayMs) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            scheduleScan(activity, reason);
            return;
        }
        if (!isUsable(activity)) {
            return;
        }
        View root;
        try {
            root = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        } catch (Throwable e) {
            AiquSpeedDebug.dThrottled("h5_preinit_decor_failed", "H5PreinitManager.scan decor failed activity=" + activity.getClass().getName()
                + " error=" + e.getClass().getSimpleName(), LOG_THROTTLE_INTERVAL_MS);
            return;
        }
        if (root == null) {
            return;
        }
        ArrayList<WebView> webViews = new ArrayList<WebView>();
        collectSystemWebViews(root, webViews);
        for (WebView webView : webViews) {
            installIframeClient(webView, reason, delayMs);
        }
    }

    private boolean isUsable(Activity activity) {
        return activity != null
            && !activity.isFinishing()
            && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    private void collectSystemWebViews(View view, ArrayList<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectSystemWebViews(group.getChildAt(i), out);
            }
        }
    }

    private void installIframeClient(WebView webView, String reason, long delayMs) {
        if (webView == null || wrappedWebViews.contains(webView)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AiquSpeedDebug.dThrottled("h5_preinit_api", "H5PreinitManager.installIframeClient skip api=" + Build.VERSION.SDK_INT,
                LOG_THROTTLE_INTERVAL_MS);
            return;
        }
        try {
            final WebViewClient original = webView.getWebViewClient();
            if (original instanceof PreinitIframeWebViewClient) {
                wrappedWebViews.add(webView);
                return;
            }
            try {
                if (webView.getSettings() != null && webView.getSettings().getUserAgentString() != null
                    && !webView.getSettings().getUserAgentString().isEmpty()) {
                    iframeUserAgent = webView.getSettings().getUserAgentString();
                }
            } catch (Throwable ignored) {
            }
            webView.setWebViewClient(new PreinitIframeWebViewClient(original));
            wrappedWebViews.add(webView);
            AiquSpeedDebug.dThrottled("h5_preinit_wrap", "H5PreinitManager.installIframeClient wrapped original="
                + (original == null ? "null" : original.getClass().getName()) + " reason=" + reason + " delayMs=" + delayMs,
                LOG_THROTTLE_INTERVAL_MS);
        } catch (Throwable e) {
            AiquSpeedDebug.e("H5PreinitManager.installIframeClient failed class=" + webView.getClass().getName(), e);
        }
    }

    // Fetches a sub-frame HTML document itself and returns it with the speed bootstrap script injected.
    private WebResourceResponse interceptHtml(String urlValue, Map<String, String> headers) {
        String url = trim(urlValue);
        if (!shouldInjectIframeUrl(url)) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml");
            connection.setRequestProperty("User-Agent", iframeUserAgent);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key == null || value == null || "accept-encoding".equalsIgnoreCase(key)) {
                        continue;
                    }
                    connection.setRequestProperty(key, value);
                }
            }

            int code = connection.getResponseCode();
            String contentType = trim(connection.getContentType()).toLowerCase();
            if (code < 200 || code >= 300 || !isHtmlContent(url, contentType)) {
                return null;
            }
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(field.getKey()) && field.getValue() != null) {
                    for (String setCookie : field.getValue()) {
                        CookieManager.getInstance().setCookie(url, setCookie);
                    }
                }
            }

            byte[] htmlBytes = readLimited(connection.getInputStream(), 2 * 1024 * 1024);
            if (htmlBytes.length == 0) {
                return null;
            }

            String charset = charsetFromContentType(contentType);
            boolean declaredCharset = trim(contentType).toLowerCase().contains("charset=");
            Charset decodeCharset = declaredCharset ? Charset.forName(charset) : StandardCharsets.ISO_8859_1;
            String html = new String(htmlBytes, decodeCharset);
            String injectedHtml = injectIframeBootstrap(html);
            if (html.equals(injectedHtml)) {
                return null;
            }

            AiquSpeedDebug.dThrottled("h5_preinit_inject", "H5PreinitManager.iframePreinject injected url=" + url
                + " bytes=" + htmlBytes.length + " contentType=" + contentType, LOG_THROTTLE_INTERVAL_MS);

            byte[] injectedBytes = injectedHtml.getBytes(decodeCharset);
            return new WebResourceResponse("text/html", declaredCharset ? charset : null, new ByteArrayInputStream(injectedBytes));
        } catch (Throwable e) {
            AiquSpeedDebug.dThrottled("h5_preinit_inject_failed", "H5PreinitManager.iframePreinject failed url=" + url
                + " error=" + e.getClass().getSimpleName() + ":" + e.getMessage(), LOG_THROTTLE_INTERVAL_MS);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean shouldInjectIframeUrl(String url) {
        String lower = trim(url).toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return false;
        }

        String clean = lower;
        int query = clean.indexOf('?');
        if (query >= 0) {
            clean = clean.substring(0, query);
        }
        if (clean.matches(".*\\.(js|css|png|jpg|jpeg|webp|gif|svg|ico|json|wasm|mp3|mp4|m4a|ogg|wav|ttf|otf|woff|woff2|bin|dat)$")) {
            return false;
        }
        return !lower.contains("pay")
            && !lower.contains("login")
            && !lower.contains("oauth")
            && !lower.contains("/api/focus/")
            && !lower.contains("/api/")
            && !lower.contains("/callback/")
            && !lower.contains("alipay")
            && !lower.contains("wechat")
            && !lower.contains("wx.tenpay")
            && !lower.contains("google")
            && !lower.contains("facebook");
    }

    private boolean isHtmlContent(String url, String contentType) {
        if (contentType.contains("text/html") || contentType.contains("application/xhtml")) {
            return true;
        }
        String clean = trim(url).toLowerCase();
        return contentType.isEmpty() && (clean.endsWith(".html")
            || clean.endsWith(".htm")
            || !clean.matches(".*\\.[a-z0-9]{2,5}(\\?.*)?$"));
    }

    private byte[] readLimited(InputStream input, int maxBytes) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            if (total > maxBytes) {
                throw new IOException("html too large");
            }
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    private String charsetFromContentType(String contentType) {
        String lower = trim(contentType).toLowerCase();
        int index = lower.indexOf("charset=");
        if (index >= 0) {
            String charset = lower.substring(index + "charset=".length()).trim();
            int semicolon = charset.indexOf(';');
            if (semicolon >= 0) {
                charset = charset.substring(0, semicolon).trim();
            }
            charset = charset.replace("\"", "").replace("'", "");
            try {
                if (!charset.isEmpty() && Charset.isSupported(charset)) {
                    return charset;
                }
            } catch (Throwable ignored) {
            }
        }
        return "utf-8";
    }

    private String injectIframeBootstrap(String html) {
        String script = "<script>" + buildIframeBootstrapJs() + "</script>";
        String lower = html.toLowerCase();
        int head = lower.indexOf("<head");
        if (head >= 0) {
            int end = lower.indexOf('>', head);
            if (end >= 0) {
                return html.substring(0, end + 1) + script + html.substring(end + 1);
            }
        }
        int html5 = lower.indexOf("<html");
        if (html5 >= 0) {
            int end = lower.indexOf('>', html5);
            if (end >= 0) {
                return html.substring(0, end + 1) + script + html.substring(end + 1);
            }
        }
        return script + html;
    }

    static String buildIframeBootstrapJs() {
        return "(function(){if(window.__aiquIframeSpeedInstalled)return;window.__aiquIframeSpeedInstalled=true;"
            + "function install(){try{"
            + "if(!window.__tbRealDateNow){"
            + "window.__tbRealDateNow=Date.now.bind(Date);"
            + "window.__tbPerf=window.performance&&performance.now?performance.now.bind(performance):null;"
            + "window.__tbBaseReal=window.__tbRealDateNow();"
            + "window.__tbBaseVirtual=window.__tbBaseReal;"
            + "window.__tbSpeed=1;"
            + "window.__tbVirtualNow=function(){return window.__tbBaseVirtual+(window.__tbRealDateNow()-window.__tbBaseReal)*window.__tbSpeed};"
            + "var NativeDate=Date;function SpeedDate(){if(this instanceof SpeedDate){if(arguments.length===0){return new NativeDate(window.__tbVirtualNow());}return new (Function.prototype.bind.apply(NativeDate,[null].concat(Array.prototype.slice.call(arguments))))();}return NativeDate.apply(this,arguments);}"
            + "SpeedDate.prototype=NativeDate.prototype;Object.getOwnPropertyNames(NativeDate).forEach(function(k){try{SpeedDate[k]=NativeDate[k];}catch(e){}});SpeedDate.now=function(){return window.__tbVirtualNow();};window.Date=SpeedDate;"
            + "if(window.performance&&window.__tbPerf){try{performance.now=function(){return window.__tbVirtualNow()-window.__tbBaseReal;};}catch(e){}}"
            + "var raf=window.requestAnimationFrame,caf=window.cancelAnimationFrame;if(raf){window.requestAnimationFrame=function(cb){return raf(function(t){cb(window.__tbVirtualNow());});};window.cancelAnimationFrame=caf;}"
            + "var st=window.setTimeout,si=window.setInterval,ct=window.clearTimeout,ci=window.clearInterval;"
            + "if(st){window.setTimeout=function(fn,d){var a=Array.prototype.slice.call(arguments,2);d=Math.max(1,(Number(d)||0)/Math.max(1,window.__tbSpeed||1));return st.apply(window,[fn,d].concat(a));};window.clearTimeout=ct;}"
            + "if(si){window.setInterval=function(fn,d){var a=Array.prototype.slice.call(arguments,2);d=Math.max(1,(Number(d)||0)/Math.max(1,window.__tbSpeed||1));return si.apply(window,[fn,d].concat(a));};window.clearInterval=ci;}"
            + workerPatchJs()
            + "}"
            + "}catch(e){}}"
            + "function engine(s){try{if(window.Laya&&Laya.timer){Laya.timer.scale=s;}"
            + "if(window.cc&&cc.director){if(cc.director.getScheduler){cc.director.getScheduler().setTimeScale(s);}else if(cc.director._scheduler){cc.director._scheduler.setTimeScale(s);}}"
            + "if(window.egret){try{egret.ticker&&egret.ticker.$setTimeScale&&egret.ticker.$setTimeScale(s);}catch(e){}try{egret.sys&&egret.sys.$ticker&&(egret.sys.$ticker.$timeScale=s);}catch(e){}}"
            + "if(window.PIXI&&PIXI.Ticker&&PIXI.Ticker.shared){PIXI.Ticker.shared.speed=s;}"
            + "if(typeof window.__sg_setSpeed==='function'){window.__sg_setSpeed(s);}"
            + "if(typeof window.__sg_setEnable==='function'){window.__sg_setEnable(s>1);}"
            + "}catch(e){}}"
            + "function forwardToChildFrames(s,en){try{var msg={__aiquToolboxSpeed:true,speed:s,enabled:en};for(var fi=0;fi<(window.frames?window.frames.length:0);fi++){try{window.frames[fi].postMessage(msg,'*');}catch(e){}}}catch(e){}}"
            + "function apply(s,en){install();window.__tbBaseVirtual=window.__tbVirtualNow();window.__tbBaseReal=window.__tbRealDateNow();window.__tbSpeed=(en?s:1);"
            + "window.__tbWorkerSpeed=s;window.__tbWorkerEnabled=!!en;"
            + "try{if(window.__tbWorkers){for(var wi=0;wi<window.__tbWorkers.length;wi++){try{window.__tbWorkers[wi].postMessage({__aiquToolboxSpeed:true,speed:s,enabled:en});}catch(e){}}}}catch(e){}"
            + "forwardToChildFrames(s,en);engine(en?s:1);"
            + "try{console.log('[AiquToolboxIframeSpeed] '+s+' enabled='+en);}catch(e){}}"
            + "window.addEventListener('message',function(ev){var d=ev&&ev.data;if(!d||!d.__aiquToolboxSpeed)return;apply(Number(d.speed)||1,!!d.enabled);},false);"
            + "apply(1,false);})()";
    }

    private static String workerPatchJs() {
        return "try{if(!window.__tbWorkerPatched&&window.Worker&&window.Blob&&window.URL){window.__tbWorkers=[];window.__tbWorkerSpeed=window.__tbSpeed||1;window.__tbWorkerEnabled=(typeof enabled==='undefined'?false:!!enabled);var NativeWorker=window.Worker;"
            + "var workerBootstrap=(function(){"
            + "function __install(){try{if(self.__tbWorkerSpeedInstalled)return;self.__tbWorkerSpeedInstalled=true;self.__tbRealDateNow=Date.now.bind(Date);self.__tbPerf=self.performance&&performance.now?performance.now.bind(performance):null;self.__tbBaseReal=self.__tbRealDateNow();self.__tbBaseVirtual=self.__tbBaseReal;self.__tbSpeed=1;self.__tbVirtualNow=function(){return self.__tbBaseVirtual+(self.__tbRealDateNow()-self.__tbBaseReal)*self.__tbSpeed};var NativeDate=Date;function SpeedDate(){if(this instanceof SpeedDate){if(arguments.length===0){return new NativeDate(self.__tbVirtualNow());}return new (Function.prototype.bind.apply(NativeDate,[null].concat(Array.prototype.slice.call(arguments))))();}return NativeDate.apply(this,arguments);}SpeedDate.prototype=NativeDate.prototype;Object.getOwnPropertyNames(NativeDate).forEach(function(k){try{SpeedDate[k]=NativeDate[k];}catch(e){}});SpeedDate.now=function(){return self.__tbVirtualNow();};self.Date=SpeedDate;if(self.performance&&self.__tbPerf){try{performance.now=function(){return self.__tbVirtualNow()-self.__tbBaseReal;};}catch(e){}}var raf=self.requestAnimationFrame,caf=self.cancelAnimationFrame;if(raf){self.requestAnimationFrame=function(cb){return raf(function(t){cb(self.__tbVirtualNow());});};self.cancelAnimationFrame=caf;}var st=self.setTimeout,si=self.setInterval,ct=self.clearTimeout,ci=self.clearInterval;if(st){self.setTimeout=function(fn,d){var a=Array.prototype.slice.call(arguments,2);d=Math.max(1,(Number(d)||0)/Math.max(1,self.__tbSpeed||1));return st.apply(self,[fn,d].concat(a));};self.clearTimeout=ct;}if(si){self.setInterval=function(fn,d){var a=Array.prototype.slice.call(arguments,2);d=Math.max(1,(Number(d)||0)/Math.max(1,self.__tbSpeed||1));return si.apply(self,[fn,d].concat(a));};self.clearInterval=ci;}}catch(e){}}"
            + "function __apply(s,en){try{__install();self.__tbBaseVirtual=self.__tbVirtualNow();self.__tbBaseReal=self.__tbRealDateNow();self.__tbSpeed=(en?s:1);}catch(e){}}"
            + "self.addEventListener('message',function(ev){var d=ev&&ev.data;if(d&&d.__aiquToolboxSpeed)__apply(Number(d.speed)||1,!!d.enabled);},false);"
            + "__install();"
            + "}).toString();"
            + "window.Worker=function(u,o){try{var abs=new URL(String(u),location.href).href;"
            + "var code='('+workerBootstrap+')();importScripts('+JSON.stringify(abs)+');';"
            + "var blob=new Blob([code],{type:'application/javascript'});"
            + "var bu=URL.createObjectURL(blob);"
            + "var w=new NativeWorker(bu,o);"
            + "window.__tbWorkers.push(w);try{w.postMessage({__aiquToolboxSpeed:true,speed:window.__tbWorkerSpeed||window.__tbSpeed||1,enabled:!!window.__tbWorkerEnabled});}catch(e){}"
            + "return w;"
            + "}catch(e){return new NativeWorker(u,o);}};"
            + "window.Worker.prototype=NativeWorker.prototype;window.__tbWorkerPatched=true;}}catch(e){}";
    }

    private String trim(String value) {
        return value == null ? "" : value.trim();
    }

    private final class PreinitIframeWebViewClient extends WebViewClient {
        private final WebViewClient original;

        PreinitIframeWebViewClient(WebViewClient original) {
            this.original = original;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return original != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && original.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return original != null && original.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse originalResponse = null;
            if (original != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                originalResponse = original.shouldInterceptRequest(view, request);
            }
            if (originalResponse != null || request == null || request.getUrl() == null) {
                return originalResponse;
            }
            if (request.isForMainFrame()) {
                return null;
            }
            String method = request.getMethod();
            if (method != null && !"GET".equalsIgnoreCase(method)) {
                return null;
            }
            return interceptHtml(request.getUrl().toString(), request.getRequestHeaders());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return original == null ? null : original.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (original != null) {
                original.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (original != null) {
                original.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (original != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                original.onPageCommitVisible(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (original != null) {
                original.onLoadResource(view, url);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (original != null) {
                original.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (original != null) {
                original.onFormResubmission(view, dontResend, resend);
            } else {
                dontResend.sendToTarget();
            }
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (original != null) {
                original.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                cancelMsg.sendToTarget();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (original != null) {
                original.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (original != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                original.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (original != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                original.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (original != null) {
                original.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if (original != null) {
                original.onReceivedClientCertRequest(view, request);
            } else {
                request.cancel();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (original != null) {
                original.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return original != null && original.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (original != null) {
                original.onUnhandledKeyEvent(view, event);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (original != null) {
                original.onScaleChanged(view, oldScale, newScale);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return original != null && Build.VERSION.SDK_INT >= 26
                && original.onRenderProcessGone(view, detail);
        }
    }
}
