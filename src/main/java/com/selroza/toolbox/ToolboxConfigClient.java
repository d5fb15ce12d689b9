package com.selroza.toolbox;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a config request from the local config plus probes of the installed package and the
 * current screen, posts it to the backend, and merges the reply over the local config. If the
 * backend rejects the request or sends no data, the local config is returned unchanged. Network
 * and JSON errors are thrown out of fetch.
 */
final class ToolboxConfigClient {

    private final Application application;
    private final SpeedConfig localConfig;

    ToolboxConfigClient(Application application, SpeedConfig localConfig) {
        this.application = application;
        this.localConfig = localConfig;
    }

    /**
     * The base URL comes from the local config first and the manifest second. If both are blank,
     * no request is made and the local config is returned as is.
     */
    SpeedConfig fetch() throws Exception {
        String backendBaseUrl = trim(localConfig.getBackendBaseUrl());
        if (backendBaseUrl.isEmpty()) {
            backendBaseUrl = ToolboxAppInfo.manifestBackendBaseUrl(application);
        }
        if (backendBaseUrl.isEmpty()) {
            AiquSpeedDebug.e("ToolboxConfigClient.fetch skip: backendBaseUrl empty");
            return localConfig;
        }

        String url = configUrl(backendBaseUrl);
        JSONObject body = new JSONObject();
        body.put("packageName", first(localConfig.getPackageName(), ToolboxAppInfo.packageName(application)));
        body.put("gameName", first(localConfig.getGameName(), ToolboxAppInfo.appName(application)));
        body.put("gameId", localConfig.getGameId());
        body.put("channelId", localConfig.getChannelId());
        String engine = first(localConfig.getEngine(), ToolboxAppInfo.engine(application));
        body.put("engine", engine);
        // The features are collected before the candidates because the candidate rules read only
        // this feature map and the engine name.
        JSONObject features = runtimeFeatures(engine);
        JSONArray candidates = recommendedCandidates(engine, features);
        String recommendedMode = firstCandidateMode(candidates);
        // The engine-based fallback runs only when the candidate list is empty or its first entry
        // has no mode. addCandidate swallows errors, so the list can end up empty.
        if (recommendedMode.isEmpty()) {
            recommendedMode = recommendedSpeedMode(engine);
        }
        body.put("recommendedSpeedMode", recommendedMode);
        body.put("runtimeFeatures", features);
        body.put("recommendedCandidates", candidates);

        AiquSpeedDebug.e("ToolboxConfigClient.fetch request url=" + url + " body=" + body);
        JSONObject response = postJson(url, body);
        AiquSpeedDebug.e("ToolboxConfigClient.fetch response=" + response);
        // A missing "code" key reads as -1, so a reply without a code is treated as a failure,
        // just like a nonzero code.
        if (response.optInt("code", -1) != 0) {
            AiquSpeedDebug.e("ToolboxConfigClient.fetch backend code not ok code=" + response.optInt("code", -1) + ", use local config");
            return localConfig;
        }

        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            AiquSpeedDebug.e("ToolboxConfigClient.fetch response data empty, use local config");
            return localConfig;
        }

        // maxSpeed is clamped to [1, 10] first, and defaultSpeed is then capped by it. With
        // maxSpeed 3 and defaultSpeed 5 the result is 3. A defaultSpeed of 0.5 becomes 1.
        float maxSpeed = clampSpeed((float) data.optDouble("maxSpeed", localConfig.getMaxSpeed()));
        float defaultSpeed = clampSpeed((float) data.optDouble("defaultSpeed", localConfig.getDefaultSpeed()), maxSpeed);
        List<Float> speedOptions = parseSpeedOptions(
                data.optJSONArray("speedOptions"),
                localConfig.getSpeedOptions(),
                maxSpeed
        );
        // Keeps the default selectable. The match uses Float.equals, so it must be exact. The
        // default is appended at the end, so the options list is not guaranteed to be sorted.
        if (!speedOptions.contains(defaultSpeed)) {
            speedOptions = new ArrayList<>(speedOptions);
            speedOptions.add(defaultSpeed);
        }

        // Each field keeps its local value when the backend omits the key.
        SpeedConfig.Builder builder = localConfig.newBuilder()
                .gameId(data.optString("gameId", localConfig.getGameId()))
                .gameName(data.optString("gameName", localConfig.getGameName()))
                .packageName(data.optString("packageName", localConfig.getPackageName()))
                .channelId(data.optString("channelId", localConfig.getChannelId()))
                .engine(data.optString("engine", localConfig.getEngine()))
                .speedOptions(speedOptions)
                .defaultSpeed(defaultSpeed)
                .maxSpeed(maxSpeed)
                .showFloatingPanel(data.optJSONObject("features") == null
                        ? localConfig.shouldShowFloatingPanel()
                        : data.optJSONObject("features").optBoolean("floatingWindow", localConfig.shouldShowFloatingPanel()))
                .autoEnableSpeed(data.optBoolean("autoEnableSpeed", localConfig.shouldAutoEnableSpeed()))
                .speedMode(parseMode(data.optString("speedMode", localConfig.getSpeedMode().name())))
                .nativeHookScope(data.optString("nativeHookScope", localConfig.getNativeHookScope()))
                .nativeHookFunctions(parseStringArray(data.optJSONArray("nativeHookFunctions"), localConfig.getNativeHookFunctions()));
        // A missing "enabled" key means enabled. This runs after the builder is filled, so
        // enabled=false overrides any speedMode or autoEnableSpeed the backend sent.
        boolean enabled = data.optBoolean("enabled", true);
        if (!enabled) {
            builder.speedMode(SpeedMode.DISABLED).autoEnableSpeed(false);
            AiquSpeedDebug.e("ToolboxConfigClient.fetch backend enabled=false, force DISABLED");
        }
        SpeedConfig config = builder.build();
        AiquSpeedDebug.e("ToolboxConfigClient.fetch parsed " + AndroidToolbox.configSummary(config) + " speedOptions=" + config.getSpeedOptions());
        return config;
    }

    /**
     * Connect and read each time out after 3000 ms. A non-2xx body is still parsed as JSON, so an
     * error payload that carries a "code" goes through the same code check in fetch. A body that
     * is not JSON throws.
     */
    private static JSONObject postJson(String urlText, JSONObject body) throws Exception {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(urlText).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
        OutputStream outputStream = connection.getOutputStream();
        // On a write failure the stream is closed quietly and the original error is rethrown.
        try {
            outputStream.write(data);
        } catch (Throwable t) {
            try {
                outputStream.close();
            } catch (Throwable ignored) {
            }
            throw t;
        }
        outputStream.close();

        int code = connection.getResponseCode();
        AiquSpeedDebug.e("ToolboxConfigClient.postJson httpCode=" + code + " url=" + urlText);
        InputStream inputStream = code >= 200 && code < 300
                ? connection.getInputStream()
                : connection.getErrorStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuilder text = new StringBuilder();
        String line;
        // Lines are joined without separators. JSON does not need the line breaks between its
        // tokens.
        while ((line = reader.readLine()) != null) {
            text.append(line);
        }
        reader.close();
        connection.disconnect();
        return new JSONObject(text.toString());
    }

    /**
     * Backend values are clamped into [1, maxSpeed] rather than dropped, and repeats are removed
     * while the first order is kept. For example, with maxSpeed 3, [0.5, 2, 5, 2] becomes [1.0,
     * 2.0, 3.0]. Non-numeric entries read as 0 and therefore become 1.0. A missing or empty array
     * falls back to the filtered local options.
     */
    private static List<Float> parseSpeedOptions(JSONArray array, List<Float> fallback, float maxSpeed) {
        if (array == null || array.length() == 0) {
            return filterSpeedOptions(fallback, maxSpeed);
        }
        List<Float> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            float value = clampSpeed((float) array.optDouble(i, 0), maxSpeed);
            if (value >= 1.0f && value <= maxSpeed && !result.contains(value)) {
                result.add(value);
            }
        }
        return result.isEmpty() ? filterSpeedOptions(fallback, maxSpeed) : result;
    }

    /**
     * Keeps every speed in the range [1, 10].
     */
    private static float clampSpeed(float value) {
        if (value < 1.0f) {
            return 1.0f;
        }
        if (value > 10.0f) {
            return 10.0f;
        }
        return value;
    }

    /**
     * Clamps both arguments, so an out-of-range maxSpeed still gives a result in [1, 10].
     */
    private static float clampSpeed(float value, float maxSpeed) {
        return Math.min(clampSpeed(value), clampSpeed(maxSpeed));
    }

    /**
     * Unlike the backend list, local values outside [1, maxSpeed] are dropped, not clamped, and
     * null entries are skipped. The result is never empty: if nothing survives it is [1.0].
     */
    private static List<Float> filterSpeedOptions(List<Float> options, float maxSpeed) {
        List<Float> result = new ArrayList<>();
        if (options != null) {
            for (Float value : options) {
                if (value != null && value >= 1.0f && value <= maxSpeed && !result.contains(value)) {
                    result.add(value);
                }
            }
        }
        if (result.isEmpty()) {
            result.add(1.0f);
        }
        return result;
    }

    /**
     * valueOf is case-sensitive, so an unknown, blank or differently cased name gives DEFAULT.
     */
    private static SpeedMode parseMode(String value) {
        try {
            return SpeedMode.valueOf(trim(value));
        } catch (Throwable ignored) {
            return SpeedMode.DEFAULT;
        }
    }

    /**
     * A missing or empty array returns the fallback list itself, or a new empty list if the
     * fallback is null. Entries are trimmed, blank ones are dropped and repeats are removed. If
     * every entry is blank, the fallback is returned when there is one.
     */
    private static List<String> parseStringArray(JSONArray array, List<String> fallback) {
        if (array == null || array.length() == 0) {
            return fallback == null ? new ArrayList<String>() : fallback;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String value = trim(array.optString(i, ""));
            if (!value.isEmpty() && !result.contains(value)) {
                result.add(value);
            }
        }
        return result.isEmpty() && fallback != null ? fallback : result;
    }

    /**
     * A specific mode set locally wins. DEFAULT, SDK_AUTO, DISABLED and REPACK_BLOCKED do not
     * count as specific and fall through to the engine mapping. H5 and unknown engines both map to
     * H5_FULLTIME_ON_ENABLE.
     */
    private String recommendedSpeedMode(String engine) {
        SpeedMode configured = localConfig.getSpeedMode();
        if (configured != null
                && configured != SpeedMode.DEFAULT
                && configured != SpeedMode.SDK_AUTO
                && configured != SpeedMode.DISABLED
                && configured != SpeedMode.REPACK_BLOCKED) {
            return configured.name();
        }
        String normalizedEngine = trim(engine).toUpperCase();
        if ("UNITY".equals(normalizedEngine)) {
            return SpeedMode.UNITY_TIMESCALE_ONLY.name();
        }
        if ("COCOS".equals(normalizedEngine)) {
            return SpeedMode.COCOS_DT_SAFE.name();
        }
        if ("LAYA".equals(normalizedEngine)) {
            return SpeedMode.LAYA_NATIVE_TIME_GROUP.name();
        }
        if ("NATIVE".equals(normalizedEngine)) {
            return SpeedMode.NATIVE_TIME_HOOK.name();
        }
        if ("H5".equals(normalizedEngine)) {
            return SpeedMode.H5_FULLTIME_ON_ENABLE.name();
        }
        return SpeedMode.H5_FULLTIME_ON_ENABLE.name();
    }

    /**
     * Probes the package and the current screen for engine markers. If any probe throws, the map
     * keeps the keys already put and gains "source" and "error", so the request is still sent.
     */
    private JSONObject runtimeFeatures(String engine) {
        JSONObject json = new JSONObject();
        try {
            String packageName = first(localConfig.getPackageName(), ToolboxAppInfo.packageName(application));
            String gameName = first(localConfig.getGameName(), ToolboxAppInfo.appName(application));
            Set<String> nativeLibs = nativeLibraries();
            Set<String> assetHints = assetHints();
            JSONObject symbolHints = symbolHints(nativeLibs);
            List<View> webViews = currentWebViews();

            json.put("source", "android_sdk_config_request");
            json.put("packageName", packageName);
            json.put("gameName", gameName);
            // The engine is reported in upper case, or as "UNKNOWN" when it is blank.
            json.put("engine", trim(engine).isEmpty() ? "UNKNOWN" : trim(engine).toUpperCase());
            json.put("manifestEngine", ToolboxAppInfo.engine(application));
            // Class.forName(String) initializes any class it finds, so the static initializers of
            // the probed classes run here.
            json.put("hasUnityClass", hasClass("com.unity3d.player.UnityPlayer"));
            json.put("hasLayaClass", hasClass("layaair.game.browser.ConchJNI")
                    || hasClass("layaair.game.browser.LayaVideoPlayer"));
            json.put("hasCocosClass", hasClass("org.cocos2dx.lib.Cocos2dxActivity")
                    || hasClass("org.cocos2dx.javascript.AppActivity")
                    || hasClass("com.cocos.game.AppActivity")
                    || hasClass("com.cocos.game.MyApplication")
                    || hasClass("com.cocos.lib.CocosActivity")
                    || hasClass("com.cocos.lib.CocosEditBoxActivity"));
            json.put("nativeLibraries", new JSONArray(nativeLibs));
            json.put("assetHints", new JSONArray(assetHints));
            json.put("symbolHints", symbolHints);
            json.put("hasLibxf", nativeLibs.contains("libxf.so"));
            json.put("hasLibcocos", containsAny(nativeLibs, "libcocos.so", "libcocos2dlua.so", "libcocos2djs.so"));
            json.put("hasLibgame", nativeLibs.contains("libgame.so"));
            json.put("hasLayaNative", nativeLibs.contains("liblayaair.so"));
            json.put("hasUnityIl2cpp", nativeLibs.contains("libil2cpp.so") || nativeLibs.contains("libunity.so"));
            json.put("hasLibxenv", nativeLibs.contains("libxenv.so"));
            // These keys must match the exact strings collectZipEntries stores. All settings*.json
            // variants arrive as "assets/src/settings.json".
            json.put("hasCocosLuaAsset", assetHints.contains("assets/scripts/main.lua"));
            json.put("hasCocosCreatorAsset", assetHints.contains("assets/jsb-adapter/engine-adapter.js")
                    || assetHints.contains("assets/src/cocos-js/")
                    || assetHints.contains("assets/src/settings.json"));
            json.put("hasQkJsShellAsset", assetHints.contains("assets/qk_js_shell_config"));
            json.put("hasQkH5BridgeAsset", assetHints.contains("assets/libquicksdkh5_to_client.js")
                    || assetHints.contains("assets/libsdk_to_client.js"));
            json.put("webViewCount", webViews.size());
            json.put("currentUrl", firstWebViewUrl(webViews));
            Activity activity = AndroidToolbox.currentActivityForDiagnostics();
            json.put("currentActivityClass", activity == null ? "" : activity.getClass().getName());
            json.put("iframeCount", 0);
            json.put("blockedIframeCount", 0);
            json.put("observedAt", System.currentTimeMillis());
        } catch (Throwable t) {
            try {
                json.put("source", "android_sdk_config_request");
                json.put("error", t.getClass().getSimpleName() + ":" + t.getMessage());
            } catch (Throwable ignored) {
            }
        }
        return json;
    }

    /**
     * Returns exactly one candidate. The first matching branch wins, in the order Unity, Cocos,
     * Laya, Native, H5, and otherwise DISABLED. The engine name or the detected features can
     * select a branch, except Native, which needs the engine name.
     */
    private JSONArray recommendedCandidates(String engine, JSONObject f) {
        JSONArray candidates = new JSONArray();
        String normalizedEngine = trim(engine).toUpperCase();
        boolean hasUnity = f.optBoolean("hasUnityIl2cpp");
        boolean hasCocos = f.optBoolean("hasCocosClass") || f.optBoolean("hasLibcocos")
                || (f.optBoolean("hasLibxf") && f.optBoolean("hasCocosLuaAsset"))
                || f.optBoolean("hasCocosCreatorAsset");
        // symbolHints holds only keys that were found, so an absent key reads as false.
        boolean hasCocosScheduler = f.optJSONObject("symbolHints") != null && f.optJSONObject("symbolHints").optBoolean("cocos_scheduler_update");
        boolean hasChrono = f.optJSONObject("symbolHints") != null && (f.optJSONObject("symbolHints").optBoolean("chrono_steady_clock_now")
                || f.optJSONObject("symbolHints").optBoolean("chrono_system_clock_now"));
        boolean hasClockGettime = f.optJSONObject("symbolHints") != null && f.optJSONObject("symbolHints").optBoolean("clock_gettime");
        boolean hasLayaTmGetCurms = f.optJSONObject("symbolHints") != null && f.optJSONObject("symbolHints").optBoolean("laya_tm_get_curms");
        boolean hasLaya = f.optBoolean("hasLayaClass") || f.optBoolean("hasLayaNative");

        if ("UNITY".equals(normalizedEngine) || hasUnity) {
            addCandidate(candidates, SpeedMode.UNITY_TIMESCALE_ONLY.name(), 90,
                    "检测到 Unity/IL2CPP 特征，推荐 Unity TimeScale 单独加速。");
            return candidates;
        }
        if ("COCOS".equals(normalizedEngine) || hasCocos) {
            // Within Cocos the order is: scheduler symbol or standard Cocos markers, then chrono,
            // then clock_gettime or the libxf/libgame libraries. If none of these match, DT_SAFE
            // is used with the lower score 60.
            if (hasCocosScheduler || f.optBoolean("hasLibcocos") || f.optBoolean("hasCocosClass") || f.optBoolean("hasCocosCreatorAsset")) {
                addCandidate(candidates, SpeedMode.COCOS_DT_SAFE.name(), 90,
                        "检测到 Cocos scheduler/标准 Cocos 特征，推荐 Scheduler dt 安全模式。");
                return candidates;
            }
            if (hasChrono) {
                addCandidate(candidates, SpeedMode.COCOS_CHRONO_ONLY.name(), 80,
                        "检测到 Cocos/chrono 时间源特征，推荐 chrono 单点方案。");
                return candidates;
            }
            if (hasClockGettime || f.optBoolean("hasLibxf") || f.optBoolean("hasLibgame")) {
                addCandidate(candidates, SpeedMode.COCOS_CLOCK_ONLY.name(), 70,
                        "检测到 Cocos 壳库或 clock_gettime 候选，推荐 clock_gettime 单点方案。");
                return candidates;
            }
            addCandidate(candidates, SpeedMode.COCOS_DT_SAFE.name(), 60,
                    "识别为 Cocos，引擎默认推荐 Scheduler dt 安全模式。");
            return candidates;
        }
        if ("LAYA".equals(normalizedEngine) || hasLaya) {
            if (hasLayaTmGetCurms) {
                addCandidate(candidates, SpeedMode.LAYA_TM_GETCURMS.name(), 85,
                        "检测到 laya_tm_get_curms 符号，推荐 LayaAir 单点诊断方案。");
                return candidates;
            }
            addCandidate(candidates, SpeedMode.LAYA_NATIVE_TIME_GROUP.name(), 80,
                    "检测到 LayaAir 特征，推荐 Native 时间组方案。");
            return candidates;
        }
        if ("NATIVE".equals(normalizedEngine)) {
            if (hasClockGettime) {
                addCandidate(candidates, SpeedMode.SINGLE_NATIVE_CLOCK_ONLY.name(), 70,
                        "检测到 clock_gettime 候选，推荐 Native 单核心 clock_gettime。");
                return candidates;
            }
            addCandidate(candidates, SpeedMode.NATIVE_TIME_HOOK.name(), 60,
                    "识别为 Native，推荐 Native 时间 Hook。");
            return candidates;
        }
        // H5 is chosen for the H5 engine name, any WebView on screen, a non-blank current URL, or
        // any risk signal.
        if ("H5".equals(normalizedEngine) || f.optInt("webViewCount", 0) > 0 || !trim(f.optString("currentUrl", "")).isEmpty()
                || hasH5IframeWorkerRisk(f)) {
            if (hasH5IframeWorkerRisk(f)) {
                addCandidate(candidates, SpeedMode.H5_IFRAME_WORKER_PREINJECT.name(), 88,
                        "检测到 QK H5 壳/跨域 iframe/Worker/WASM 风险，推荐 iframe + worker 预注入测试方案。");
                return candidates;
            }
            addCandidate(candidates, SpeedMode.H5_FULLTIME_ON_ENABLE.name(), 70,
                    "识别为 H5/WebView，推荐手动全时间加速。");
            return candidates;
        }
        addCandidate(candidates, SpeedMode.DISABLED.name(), 10,
                "未检测到明确特征，默认禁用。");
        return candidates;
    }

    /**
     * The activity and URL checks are case-insensitive substring matches. A null map is treated as
     * no risk.
     */
    private static boolean hasH5IframeWorkerRisk(JSONObject f) {
        if (f == null) {
            return false;
        }
        String activity = trim(f.optString("currentActivityClass", "")).toLowerCase();
        String url = trim(f.optString("currentUrl", "")).toLowerCase();
        return f.optBoolean("hasQkJsShellAsset")
                || f.optBoolean("hasQkH5BridgeAsset")
                || f.optBoolean("hasLibxenv")
                || activity.contains("qk.plugin.js.shell")
                || url.contains("h5sdk-")
                || url.contains("xileyougame")
                || (f.optInt("blockedIframeCount", 0) > 0
                && (f.optBoolean("hasWorker") || f.optBoolean("hasWebAssembly")));
    }

    private static void addCandidate(JSONArray array, String mode, int score, String reason) {
        try {
            JSONObject item = new JSONObject();
            item.put("speedMode", mode);
            item.put("score", score);
            item.put("reason", reason);
            array.put(item);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the trimmed mode of the first candidate, or "" when there is no candidate or it has
     * no mode.
     */
    private static String firstCandidateMode(JSONArray candidates) {
        if (candidates == null || candidates.length() == 0) {
            return "";
        }
        return trim(candidates.optJSONObject(0) == null ? "" : candidates.optJSONObject(0).optString("speedMode", ""));
    }

    private Set<String> nativeLibraries() {
        Set<String> result = new HashSet<>();
        try {
            ApplicationInfo info = application == null ? null : application.getApplicationInfo();
            File dir = info == null
                    ? null
                    : new File(trim(info.nativeLibraryDir));
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.getName().endsWith(".so")) {
                        result.add(file.getName());
                    }
                }
            }
            collectZipEntries(result, false);
        } catch (Throwable ignored) {
        }
        return result;
    }

    private Set<String> assetHints() {
        Set<String> result = new HashSet<>();
        collectZipEntries(result, true);
        return result;
    }

    /**
     * Only the APK at sourceDir is read. An error ends the scan silently and keeps what was added
     * so far. The zip is closed on every path.
     */
    private void collectZipEntries(Set<String> out, boolean assetsOnly) {
        ZipFile zipFile = null;
        try {
            ApplicationInfo info = application == null ? null : application.getApplicationInfo();
            String sourcePath = info == null
                    ? ""
                    : trim(info.sourceDir);
            if (sourcePath.isEmpty()) {
                return;
            }
            zipFile = new ZipFile(sourcePath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                String lower = name.toLowerCase();
                // The ABI folder is stripped, so "lib/arm64-v8a/libgame.so" is stored as
                // "libgame.so".
                if (!assetsOnly && lower.startsWith("lib/") && lower.endsWith(".so")) {
                    int index = lower.lastIndexOf('/');
                    if (index >= 0) {
                        out.add(lower.substring(index + 1));
                    }
                } else if (assetsOnly && ("assets/scripts/main.lua".equals(lower)
                        || "assets/jsb-adapter/engine-adapter.js".equals(lower)
                        || lower.startsWith("assets/src/cocos-js/")
                        || lower.matches("assets/src/settings[^/]*\\.json")
                        || "assets/qk_js_shell_config".equals(lower)
                        || "assets/libquicksdkh5_to_client.js".equals(lower)
                        || "assets/libsdk_to_client.js".equals(lower))) {
                    // Hashed variants such as "assets/src/settings.1a2b.json" are stored under one
                    // fixed key. The regex keeps the match inside assets/src itself.
                    out.add(lower.startsWith("assets/src/settings") ? "assets/src/settings.json" : lower);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Scans only libraries that are in the APK, in nativeLibs, and on the allowlist. Each ABI copy
     * is scanned. A token found in any scanned library sets its key to true.
     */
    private JSONObject symbolHints(Set<String> nativeLibs) {
        JSONObject hints = new JSONObject();
        ZipFile zipFile = null;
        try {
            ApplicationInfo info = application == null ? null : application.getApplicationInfo();
            String sourcePath = info == null
                    ? ""
                    : trim(info.sourceDir);
            if (sourcePath.isEmpty()) {
                return hints;
            }
            zipFile = new ZipFile(sourcePath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName().toLowerCase();
                if (!name.startsWith("lib/") || !name.endsWith(".so")) {
                    continue;
                }
                int index = name.lastIndexOf('/');
                String soName = index >= 0 ? name.substring(index + 1) : name;
                if (!nativeLibs.contains(soName)) {
                    continue;
                }
                // Limits the byte scan to the libraries whose symbols the candidate rules use.
                if (!isInterestingNativeLib(soName)) {
                    continue;
                }
                // Scan only the first 4 MiB of the library for symbol names
                byte[] bytes = readPrefix(zipFile.getInputStream(entry), 4 * 1024 * 1024);
                // ISO-8859-1 maps every byte to exactly one char, so no byte is rejected and ASCII
                // symbol names keep their bytes for contains().
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                putIfContains(hints, text, "cocos_scheduler_update");
                putIfContains(hints, text, "clock_gettime");
                putIfContains(hints, text, "chrono_steady_clock_now");
                putIfContains(hints, text, "chrono_system_clock_now");
                putIfContains(hints, text, "laya_tm_get_curms");
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return hints;
    }

    private static boolean isInterestingNativeLib(String soName) {
        return "libxf.so".equals(soName)
                || "libcocos.so".equals(soName)
                || "libcocos2dlua.so".equals(soName)
                || "libcocos2djs.so".equals(soName)
                || "libgame.so".equals(soName)
                || "liblayaair.so".equals(soName)
                || "libil2cpp.so".equals(soName);
    }

    /**
     * The buffer starts at available(), with at least 1 byte, and doubles up to maxBytes. With
     * available() = 0 it grows 1, 2, 4, and so on. A stream shorter than maxBytes is read to its
     * end. The stream is closed only on a normal return. The result is trimmed to the bytes
     * actually read.
     */
    private static byte[] readPrefix(InputStream inputStream, int maxBytes) throws Exception {
        byte[] buffer = new byte[Math.min(maxBytes, Math.max(1, inputStream.available()))];
        int offset = 0;
        while (offset < maxBytes) {
            int read = inputStream.read(buffer, offset, Math.min(buffer.length - offset, maxBytes - offset));
            if (read <= 0) {
                break;
            }
            offset += read;
            // Grows only when the buffer is full and the cap is not reached.
            if (offset == buffer.length && offset < maxBytes) {
                byte[] next = new byte[Math.min(maxBytes, buffer.length * 2)];
                System.arraycopy(buffer, 0, next, 0, offset);
                buffer = next;
            }
        }
        inputStream.close();
        byte[] result = new byte[offset];
        System.arraycopy(buffer, 0, result, 0, offset);
        return result;
    }

    private static void putIfContains(JSONObject object, String text, String token) {
        try {
            if (text != null && text.contains(token)) {
                object.put(token, true);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean containsAny(Set<String> values, String... needles) {
        if (values == null) {
            return false;
        }
        for (String needle : needles) {
            if (values.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks the decor view of the current activity. With no activity or no window, the list is
     * empty.
     */
    private static List<View> currentWebViews() {
        List<View> result = new ArrayList<>();
        try {
            Activity activity = AndroidToolbox.currentActivityForDiagnostics();
            View root = activity == null || activity.getWindow() == null
                    ? null
                    : activity.getWindow().getDecorView();
            collectWebViews(root, result);
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static void collectWebViews(View view, List<View> result) {
        if (view == null) {
            return;
        }
        // The Tencent WebView is matched by exact class name, so there is no compile-time
        // dependency on it. Subclasses of that class do not match. Matched views are still
        // descended into.
        if (view instanceof WebView || "com.tencent.smtt.sdk.WebView".equals(view.getClass().getName())) {
            result.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWebViews(group.getChildAt(i), result);
            }
        }
    }

    /**
     * Uses the first WebView found in depth-first order. The non-platform view is read through a
     * reflective getUrl(). Any failure gives "".
     */
    private static String firstWebViewUrl(List<View> webViews) {
        if (webViews == null || webViews.isEmpty()) {
            return "";
        }
        View webView = webViews.get(0);
        try {
            if (webView instanceof WebView) {
                return trim(((WebView) webView).getUrl());
            }
            Object url = webView.getClass().getMethod("getUrl").invoke(webView);
            return url == null ? "" : trim(String.valueOf(url));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * A base that already ends with the endpoint path is kept unchanged. Otherwise trailing
     * slashes are removed before the path is added, so "base//" becomes "base/api/toolbox/config".
     */
    private static String configUrl(String baseUrl) {
        String value = trim(baseUrl);
        if (value.endsWith("/api/toolbox/config")) {
            return value;
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value + "/api/toolbox/config";
    }

    /**
     * Returns the trimmed primary value, or the trimmed fallback when the primary is blank. Never
     * returns null.
     */
    private static String first(String primary, String fallback) {
        String trimmed = trim(primary);
        return trimmed.isEmpty() ? trim(fallback) : trimmed;
    }

    /**
     * Null becomes "", so callers can call isEmpty() without a null check.
     */
    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
