/*
 * Stand-in for the platform backend, for tests and the example game. A loopback HTTP server (the
 * JDK's com.sun.net.httpserver) that the SDK reaches through the JVM's http.proxyHost and
 * http.proxyPort, so the SDK's own URLs (http://sdk.example/... and http://sdk.gamebox.example/...)
 * stay as they are. It reads the SDK's request formats and answers from what it holds: accounts,
 * the SMS codes it issued, real-name data, sub-accounts, claimed gifts and coupons, messages and pay
 * orders. A wallet order (platform coins, vouchers, welfare coins) is paid at once from the
 * account's balances, which only a test's own call (setBalance, or markPaid on a top-up) fills;
 * every other pay order stays unpaid until a test calls markPaid.
 */
package com.selroza.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class PlatformBackend {

    private static final String PREFIX = "/sdkapicoupon/";
    private static final String TOOLBOX_CONFIG = "/api/toolbox/config";
    private static final String BASE = "http://sdk.gamebox.example/sdkapicoupon/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Gifts of the game: id, type (1 normal, 2 top-up, 3 level), name, contents. */
    private static final String[][] GIFTS = {
            {"101", "1", "新手礼包", "金币x1000，体力x50"},
            {"102", "1", "每日礼包", "金币x200"},
            {"201", "2", "充值礼包", "钻石x100"},
            {"301", "3", "等级礼包", "强化石x20"},
    };
    /** Coupons of the game: id, name, value in yuan, least order amount in yuan. */
    private static final String[][] COUPONS = {
            {"11", "新人抵扣券", "2", "10"},
            {"12", "满减抵扣券", "6", "30"},
    };
    /** The game's one news post: title, text. */
    private static final String[] NEWS = {"开服活动", "新服开启，登录即送好礼"};
    /** Messages every account gets: title, text. */
    private static final String[][] MESSAGES = {
            {"欢迎来到游戏", "祝您游戏愉快"},
            {"实名认证提醒", "未实名的账号不能充值"},
    };

    private static HttpServer server;
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, Integer> giftsLeft = new HashMap<>();
    private static final Random random = new Random();
    private static int lastUid;
    private static String lastOrderId;
    /** The notice shown after login: id, page address; none when null. */
    private static String[] notice;
    private static boolean toolboxEnabled;
    private static int toolboxMaxSpeed;
    /** The game's settings: GM page, account cancellation; pay discount, discount before welfare coins, welfare coins. */
    private static boolean gm;
    private static boolean cancellation;
    private static double discount;
    private static boolean ldyzhe;
    private static boolean openFlb;
    /** Gifts per page of the gift list. */
    private static int giftPageSize;

    private PlatformBackend() {
    }

    static final class Account {
        String username;
        String password;
        String phone = "";
        String token;
        String uid;
        String realName = "";
        int age = -1;
        double ptb;
        double djq;
        double flb;
        double ldydjq;
        final List<String[]> subs = new ArrayList<>();
        final Map<String, String> giftCodes = new LinkedHashMap<>();
        final List<String> coupons = new ArrayList<>();
        final List<String> usedCoupons = new ArrayList<>();
        final List<String> readMessages = new ArrayList<>();
        /** Set when the account's sub-account is being reclaimed or traded: the home data's notice. */
        String recoveryMessage;
        /** What the game last reported of its role through user/setRole. */
        JsonObject role;

        boolean isRz() {
            return !realName.isEmpty();
        }
    }

    static final class Order {
        String username;
        String payType;
        double amount;
        boolean topUp;
        boolean paid;
        /** The welfare-coin deduction and the coupon, used up when the order is paid. */
        double flb;
        String cid;
    }

    /**
     * Starts the stand-in with empty state on a free loopback port and points the JVM's HTTP proxy
     * at it. A running stand-in is stopped first.
     */
    public static int start() throws IOException {
        stop();
        return open();
    }

    private static synchronized int open() throws IOException {
        accounts.clear();
        smsCodes.clear();
        orders.clear();
        giftsLeft.clear();
        lastUid = 10000;
        lastOrderId = null;
        notice = null;
        toolboxEnabled = true;
        toolboxMaxSpeed = 10;
        gm = false;
        cancellation = false;
        discount = 1.0;
        ldyzhe = false;
        openFlb = true;
        giftPageSize = GIFTS.length;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", PlatformBackend::exchange);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return port();
    }

    /** Stops outside the lock: stopping waits for the request being answered, and answering takes the lock. */
    public static void stop() {
        HttpServer running;
        synchronized (PlatformBackend.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The last SMS code issued to the phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The id of the last pay or top-up order, or null. */
    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** Marks an order paid (see settle). */
    public static synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null && !order.paid) {
            settle(order);
        }
    }

    /**
     * Marks an order paid and takes its welfare-coin deduction and coupon off its account; a
     * platform-coin top-up credits the account, 10 coins a yuan.
     */
    private static void settle(Order order) {
        order.paid = true;
        Account account = accounts.get(order.username);
        if (account != null) {
            account.flb -= order.flb;
            if (account.coupons.remove(order.cid)) {
                account.usedCoupons.add(order.cid);
            }
            if (order.topUp) {
                account.ptb += order.amount * 10;
            }
        }
    }

    public static synchronized void addAccount(String username, String password) {
        newAccount(username, password);
    }

    /** Records a real-name check for the account with the given age. */
    public static synchronized void setRealName(String username, String name, int age) {
        Account account = accounts.get(username);
        account.realName = name;
        account.age = age;
    }

    /** Binds the phone to the account, as a finished phone binding does. */
    public static synchronized void setPhone(String username, String phone) {
        accounts.get(username).phone = phone;
    }

    /** The toolbox config and the game's speed setting: speed on or off, and the max speed. */
    public static synchronized void setToolbox(boolean enabled, int maxSpeed) {
        toolboxEnabled = enabled;
        toolboxMaxSpeed = maxSpeed;
    }

    public static synchronized void setNotice(String id, String url) {
        notice = new String[] {id, url};
    }

    /** Marks the account's sub-account as reclaimed: the home data then asks the SDK to log out. */
    public static synchronized void setRecovery(String username, String message) {
        accounts.get(username).recoveryMessage = message;
    }

    /** The game's settings: the GM page and account cancellation. */
    public static synchronized void setGameSettings(boolean gmGame, boolean cancellationShown) {
        gm = gmGame;
        cancellation = cancellationShown;
    }

    /** The game's pay control: discount, discount taken before welfare coins, welfare coins open. */
    public static synchronized void setPayControl(double payDiscount, boolean discountFirst, boolean welfareCoins) {
        discount = payDiscount;
        ldyzhe = discountFirst;
        openFlb = welfareCoins;
    }

    public static synchronized void setGiftPageSize(int size) {
        giftPageSize = size;
    }

    /** The role the account's game last reported (user/setRole's request), or null. */
    public static synchronized JsonObject role(String username) {
        return accounts.get(username).role;
    }

    public static synchronized void setBalance(String username, double ptb, double djq, double flb, double ldydjq) {
        Account account = accounts.get(username);
        account.ptb = ptb;
        account.djq = djq;
        account.flb = flb;
        account.ldydjq = ldydjq;
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        // The toolbox asks for its config in plain JSON (the setting AIQU_TOOLBOX_BACKEND_URL points it here).
        boolean toolbox = TOOLBOX_CONFIG.equals(path);
        boolean plain = toolbox || "GET".equals(exchange.getRequestMethod())
                || type != null && type.startsWith("application/x-www-form-urlencoded");
        byte[] reply;
        int status = 200;
        try {
            JsonObject request = toolbox ? null : plain ? form(body.length > 0 ? new String(body, StandardCharsets.US_ASCII)
                    : exchange.getRequestURI().getRawQuery()) : decode(body);
            Object answer = null;
            if (toolbox) {
                synchronized (PlatformBackend.class) {
                    answer = m("code", 0, "data", m("enabled", toolboxEnabled, "maxSpeed", toolboxMaxSpeed));
                }
            } else if (path.startsWith(PREFIX)) {
                synchronized (PlatformBackend.class) {
                    answer = answer(path.substring(PREFIX.length()), request);
                }
            }
            if (answer == null) {
                status = 404;
                reply = new byte[0];
            } else if (answer instanceof String) {
                // A page: UTF-8 text, as the Content-Type says.
                reply = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                String json = GSON.toJson(answer);
                reply = plain ? ascii(json).getBytes(StandardCharsets.US_ASCII) : encode(json);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** "P" request: gzip of the Base64 text of the UTF-8 JSON. */
    private static JsonObject decode(byte[] body) throws IOException {
        if (body.length == 0) {
            return new JsonObject();
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            String text = new String(Base64.getDecoder().decode(new String(in.readAllBytes(), StandardCharsets.US_ASCII)),
                    StandardCharsets.UTF_8);
            JsonElement json = JsonParser.parseString(text);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    /** "P" reply: gzip of the Base64 text of the UTF-8 JSON, with no Content-Encoding header. */
    private static byte[] encode(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
        }
        return bytes.toByteArray();
    }

    private static JsonObject form(String text) {
        JsonObject json = new JsonObject();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                json.addProperty(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return json;
    }

    /** The SDK reads plain replies in 4096-byte chunks, so non-ASCII goes out as \\uXXXX. */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static String s(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static double d(JsonObject json, String key) {
        try {
            return Double.parseDouble(s(json, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> m(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> result(int code, String msg) {
        return m("code", code, "msg", msg);
    }

    /** Gson beans with getA()/getB()/getC(): a is the code, b the message, c the data. */
    private static Map<String, Object> abc(int code, String msg, Object data) {
        Map<String, Object> map = m("a", code, "b", msg);
        if (data != null) {
            map.put("c", data);
        }
        return map;
    }

    /** Every list fits on one page. */
    private static boolean firstPage(String page) {
        return page.isEmpty() || page.equals("0") || page.equals("1");
    }

    private static String digits(int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            out.append(random.nextInt(10));
        }
        return out.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Account newAccount(String username, String password) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.uid = String.valueOf(++lastUid);
        account.token = Long.toHexString(random.nextLong());
        accounts.put(username, account);
        return account;
    }

    private static Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** Checks and uses up the last code issued to the phone. */
    private static boolean codeOk(String phone, String code) {
        if (!code.isEmpty() && code.equals(smsCodes.get(phone))) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    private static Map<String, Object> login(Account account, String password) {
        Map<String, Object> map = result(1, "登录成功");
        map.put("username", account.username);
        map.put("password", password);
        map.put("phone", account.phone);
        map.put("token", account.token);
        map.put("avatar", "");
        map.put("isRz", account.isRz());
        return map;
    }

    private static Object answer(String path, JsonObject q) {
        Account user = accounts.get(s(q, "username"));
        switch (path) {
            case "login/oneRegister": {
                String name;
                do {
                    name = "sy" + digits(6);
                } while (accounts.containsKey(name));
                return m("code", 1, "msg", "", "username", name);
            }
            case "login/register": {
                String name = s(q, "z");
                if (accounts.containsKey(name)) {
                    return result(0, "该用户名已被注册");
                }
                if (name.isEmpty() || s(q, "b").isEmpty()) {
                    return result(0, "用户名和密码不能为空");
                }
                newAccount(name, s(q, "b"));
                return m("code", 1, "msg", "注册成功", "username", name, "password", s(q, "b"));
            }
            case "login/yzm":
                return sendCode(s(q, "b"), s(q, "c"));
            case "Sdkhome/yzm": {
                Map<String, Object> sent = sendCode(s(q, "sj"), s(q, "type"));
                return abc((Integer) sent.get("code"), (String) sent.get("msg"), null);
            }
            case "login/dologin":
                if (q.has("i")) {
                    return phoneLogin(s(q, "z"), s(q, "i"));
                }
                return passwordLogin(s(q, "z"), s(q, "b"));
            case "login/phoneRegister":
                return phoneLogin(s(q, "z"), s(q, "i"));
            case "home/tokenGetInfo":
                for (Account account : accounts.values()) {
                    if (account.token.equals(s(q, "token"))) {
                        return abc(1, "", m("username", account.username, "phone", account.phone, "isRz", account.isRz()));
                    }
                }
                return abc(0, "登录已失效，请重新登录", null);
            case "Login/idcheck":
                return idCheck(accounts.get(s(q, "i")), s(q, "r"), s(q, "id"));
            case "Sdkhome/changePwd":
                if (user == null || !user.password.equals(s(q, "oldPass"))) {
                    return abc(0, "原密码错误", null);
                }
                if (s(q, "newPass").isEmpty()) {
                    return abc(0, "新密码不能为空", null);
                }
                user.password = s(q, "newPass");
                return abc(1, "密码修改成功", null);
            case "Sdkhome/forgetpassword":
                if (user == null || !user.phone.equals(s(q, "phone"))) {
                    return abc(0, "手机号与账号不符", null);
                }
                if (!codeOk(s(q, "phone"), s(q, "yzm"))) {
                    return abc(0, "验证码错误", null);
                }
                user.password = s(q, "password");
                return abc(1, "密码修改成功", null);
            case "user/forgetPassword": {
                Account account = byPhone(s(q, "phone"));
                if (account == null) {
                    return result(0, "该手机号未绑定账号");
                }
                if (s(q, "password").isEmpty() || !s(q, "password").equals(s(q, "repassword"))) {
                    return result(0, "两次输入的密码不一致");
                }
                if (!codeOk(s(q, "phone"), s(q, "yzm"))) {
                    return result(0, "验证码错误");
                }
                account.password = s(q, "password");
                return result(1, "密码重置成功");
            }
            case "Sdkhome/phoneBinding": {
                String error = bindPhone(user, s(q, "phone"), s(q, "yzm"));
                return error == null ? abc(1, "绑定成功", null) : abc(0, error, null);
            }
            case "visitors/bdvisitors": {
                String error = bindPhone(user, s(q, "phone"), s(q, "yzm"));
                if (error != null) {
                    return result(0, error);
                }
                user.password = s(q, "password");
                return result(1, "绑定成功");
            }
            case "user/jieBinding":
                for (Account account : accounts.values()) {
                    if (account.uid.equals(s(q, "uid")) && !account.phone.isEmpty()) {
                        if (!codeOk(account.phone, s(q, "yzm"))) {
                            return result(0, "验证码错误");
                        }
                        account.phone = "";
                        return result(1, "解绑成功");
                    }
                }
                return result(0, "该账号未绑定手机");
            case "login/xiaohao":
            case "login/addxiaohao":
                return subAccounts(accounts.get(s(q, "z")), path.equals("login/addxiaohao") ? s(q, "x") : null);
            case "sdkhome/editxiaohao":
                if (user != null && !s(q, "nickname").isEmpty()) {
                    for (String[] sub : user.subs) {
                        if (sub[0].equals(s(q, "xiaohao"))) {
                            sub[1] = s(q, "nickname");
                            return abc(1, "修改成功", null);
                        }
                    }
                }
                return abc(0, "修改失败", null);
            case "home/simulatorSwitchtwo":
                if (user != null) {
                    for (String[] sub : user.subs) {
                        if (sub[0].equals(s(q, "xiaohao"))) {
                            sub[2] = String.valueOf(now());
                            return result(1, "");
                        }
                    }
                }
                return result(0, "小号不存在");
            case "home/index":
                return homeData(user);
            case "home/getamount":
                return m("data", user == null ? null : m("uinfo", m("ptb", String.valueOf(user.ptb),
                        "flb", String.valueOf(user.flb))));
            case "home/groupinfo":
                return m("code", "1", "msg", "", "data", m("haveGroup", false, "groupId", "",
                        "gameurl", BASE + "game/share?gid=" + s(q, "gid"), "haveSdkGroup", false,
                        "qrcode", BASE + "game/qrcode?gid=" + s(q, "gid"), "isJoinGroup", false));
            case "Sdkmsg/getmsg":
                return notice == null ? m("code", 1, "msg", "", "data", m("content", "null", "url", "", "status", 0, "id", ""))
                        : m("code", 1, "msg", "", "data", m("content", "公告", "url", notice[1], "status", 1, "id", notice[0]));
            case "Servicesdk/sdksetting":
                return m("code", 1, "data", m("sdkXfcIcon", "", "haveCoupon", true, "haveGift", true, "is_gm", gm ? 1 : 0,
                        "gmsdkpay", 0, "onkeylogin", "1", "cancellation_show", cancellation, "gaimijiasu", 1,
                        "shareGameUrl", BASE + "game/share?gid=" + s(q, "gameid"), "shareGameImage", ""));
            case "Servicesdk/speedsetting":
                return m("code", 1, "data", m("speed", 0, "isSpeed", false, "maxSpeed", toolboxMaxSpeed, "isShowFloat", false));
            case "user/setRole": {
                Account player = accounts.get(s(q, "z"));
                if (player == null) {
                    return result(0, "账号不存在");
                }
                player.role = q;
                return result(1, "");
            }
            case "news/noticelists":
                return messages(user, s(q, "pagecode"));
            case "news/detail": {
                // The message page the panel opens; opening it marks the message read.
                String text = MESSAGES[Integer.parseInt(s(q, "id"))][1];
                if (user != null && !user.readMessages.contains(s(q, "id"))) {
                    user.readMessages.add(s(q, "id"));
                }
                return "<html><body>" + text + "</body></html>";
            }
            case "news/show":
                return "<html><body>" + NEWS[1] + "</body></html>";
            case "news/lists": {
                List<Object> lists = new ArrayList<>();
                if (firstPage(s(q, "pagecode"))) {
                    lists.add(m("post_title", NEWS[0], "post_content", NEWS[1], "tag", "活动公告", "time", "2024-01-01",
                            "url", BASE + "news/show"));
                }
                return m("lists", lists, "now_page", 1, "total_page", 1);
            }
            case "Card/giftlists":
                return giftList(user, s(q, "type"), s(q, "pagecode"));
            case "card/getCode":
                return claimGift(user, s(q, "cid"));
            case "card/getAllCode": {
                int claimed = user == null ? 0 : user.giftCodes.size();
                for (String[] gift : GIFTS) {
                    claimGift(user, gift[0]);
                }
                return user != null && user.giftCodes.size() > claimed ? result(1, "领取成功") : result(0, "暂无可领取的礼包");
            }
            case "Card/myGiftlists": {
                List<Object> gifts = new ArrayList<>();
                if (user != null) {
                    for (String[] gift : GIFTS) {
                        if (user.giftCodes.containsKey(gift[0])) {
                            gifts.add(m("name", gift[2], "card_info", user.giftCodes.get(gift[0])));
                        }
                    }
                }
                return m("code", "1", "msg", "", "data", gifts);
            }
            case "Coupon/gameCoupon": {
                List<Object> list = new ArrayList<>();
                for (String[] coupon : COUPONS) {
                    if (user == null || !user.coupons.contains(coupon[0]) && !user.usedCoupons.contains(coupon[0])) {
                        list.add(coupon(coupon, "0"));
                    }
                }
                return m("code", 1, "data", list);
            }
            case "Coupon/getcoupon":
                if (user == null) {
                    return result(0, "账号不存在");
                }
                for (String[] coupon : COUPONS) {
                    if (coupon[0].equals(s(q, "cid"))) {
                        if (user.coupons.contains(coupon[0]) || user.usedCoupons.contains(coupon[0])) {
                            return result(0, "您已领取过该抵扣券");
                        }
                        user.coupons.add(coupon[0]);
                        return result(1, "领取成功");
                    }
                }
                return result(0, "抵扣券不存在");
            case "coupon/mycoupons": {
                List<Object> list = new ArrayList<>();
                for (String[] coupon : COUPONS) {
                    if (user != null && user.coupons.contains(coupon[0]) && firstPage(s(q, "pagecode"))) {
                        list.add(coupon(coupon, "1"));
                    }
                }
                return m("code", 1, "data", m("lists", list, "now_page", 1, "total_page", 1));
            }
            case "coupon/gameCouponLists":
                return payCoupons(accounts.get(s(q, "z")), d(q, "mm"));
            case "Pay/getPayWay":
                return m("data", List.of(m("z", 5, "b", "微信支付", "c", "", "d", ""),
                        m("z", 7, "b", "支付宝支付", "c", "", "d", ""), m("z", 8, "b", "扫码支付", "c", "", "d", ""),
                        m("z", 1, "b", "平台币支付", "c", "", "d", ""), m("z", 4, "b", "代金券支付", "c", "", "d", ""),
                        m("z", 9, "b", "折扣代金券支付", "c", "", "d", "")));
            case "Wxpayzq/h5pay":
            case "AlipayH5/h5payNew":
            case "ScanCodePay/code":
            case "ZeroPay/payNew":
            case "Ptbpay/ptbpayNew":
            case "Ldydjqpay/ldydjqpay":
            case "Djqpay/djqpayNew":
                return payOrder(accounts.get(s(q, "c")), s(q, "x"), s(q, "z"), d(q, "b"), d(q, "flb"), s(q, "cid"));
            case "pay/controllPay":
                return m("code", 1, "discount", discount, "is_ldyzhe", ldyzhe, "is_open_flb", openFlb, "is_bybt_ratio", "1");
            case "pay/getPaySuccess": {
                Order order = orders.get(s(q, "orderId"));
                if (order == null) {
                    return result(0, "订单不存在");
                }
                return order.paid ? result(1, "支付成功") : result(0, "订单未支付");
            }
            case "ChargePtb/alipay":
            case "ChargePtb/wxpayzq": {
                Account account = accounts.get(s(q, "c"));
                if (account == null) {
                    return result(0, "账号不存在");
                }
                if (d(q, "b") <= 0) {
                    return result(0, "请选择充值金额");
                }
                if (s(q, "x").isEmpty() || orders.containsKey(s(q, "x"))) {
                    return result(0, "订单号无效");
                }
                Order order = new Order();
                order.username = account.username;
                order.payType = s(q, "z");
                order.amount = d(q, "b");
                order.topUp = true;
                lastOrderId = s(q, "x");
                orders.put(lastOrderId, order);
                return m("code", 1, "msg", "", "data", BASE + "pay/h5?orderId=" + lastOrderId);
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> sendCode(String phone, String type) {
        if (!phone.matches("1\\d{10}")) {
            return result(0, "请输入正确的手机号");
        }
        if (("5".equals(type) || "7".equals(type)) && byPhone(phone) == null) {
            return result(0, "该手机号未绑定账号");
        }
        smsCodes.put(phone, digits(6));
        return result(1, "验证码已发送");
    }

    /** Binds the phone to the account with the code issued to it; null when done, else the error. */
    private static String bindPhone(Account account, String phone, String code) {
        if (account == null) {
            return "账号不存在";
        }
        if (byPhone(phone) != null) {
            return "该手机号已绑定其他账号";
        }
        if (!codeOk(phone, code)) {
            return "验证码错误";
        }
        account.phone = phone;
        return null;
    }

    private static Map<String, Object> passwordLogin(String name, String password) {
        Account account = accounts.get(name);
        if (account == null) {
            account = byPhone(name);
        }
        if (account == null) {
            return result(0, "账号不存在");
        }
        if (password.isEmpty() || !password.equals(account.password) && !password.equals(account.token)) {
            return result(0, "密码错误");
        }
        return login(account, account.password);
    }

    /** Phone login and phone register: a known phone logs in, a new one gets an account. */
    private static Map<String, Object> phoneLogin(String phone, String code) {
        if (!codeOk(phone, code)) {
            return result(0, "验证码错误");
        }
        Account account = byPhone(phone);
        if (account != null) {
            return login(account, account.password);
        }
        account = newAccount(accounts.containsKey(phone) ? phone + digits(2) : phone, digits(8));
        account.phone = phone;
        return login(account, account.password);
    }

    private static Map<String, Object> idCheck(Account account, String name, String id) {
        if (account == null) {
            return m("code", 0, "msg", "账号不存在", "data", "账号不存在", "isRz", false, "age", -1);
        }
        LocalDate birth = null;
        if (id.matches("\\d{17}[\\dXx]")) {
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                birth = null;
            }
        }
        if (name.trim().isEmpty() || birth == null || birth.isAfter(LocalDate.now())) {
            return m("code", 0, "msg", "姓名或身份证号码有误", "data", "姓名或身份证号码有误", "isRz", false, "age", -1);
        }
        account.realName = name.trim();
        account.age = Period.between(birth, LocalDate.now()).getYears();
        return m("code", 1, "msg", "实名认证成功", "data", "实名认证成功", "isRz", true, "age", account.age);
    }

    /** An account's sub-accounts; the first listing opens one. nickname non-null adds one. */
    private static Map<String, Object> subAccounts(Account account, String nickname) {
        if (account == null) {
            return result(0, "账号不存在");
        }
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                return m("code", "0", "msg", "小号昵称不能为空");
            }
            for (String[] sub : account.subs) {
                if (sub[1].equals(nickname)) {
                    return m("code", "0", "msg", "该昵称已存在");
                }
            }
        }
        if (account.subs.isEmpty() || nickname != null) {
            String number = String.valueOf(account.subs.size() + 1);
            account.subs.add(new String[]{account.username + "_" + number, nickname == null ? "小号" + number : nickname,
                    String.valueOf(now()), Long.toHexString(random.nextLong()), String.valueOf(++lastUid)});
        }
        List<Object> list = new ArrayList<>();
        for (String[] sub : account.subs) {
            list.add(m("username", sub[0], "nickname", sub[1], "login_time", sub[2], "sign", sub[3], "uid", sub[4]));
        }
        return m("code", "1", "msg", nickname == null ? "" : "添加成功", "data", list);
    }

    private static Object homeData(Account account) {
        if (account == null) {
            return abc(0, "账号不存在", null);
        }
        int unread = 0;
        for (int i = 0; i < MESSAGES.length; i++) {
            if (!account.readMessages.contains(String.valueOf(i))) {
                unread++;
            }
        }
        return abc(1, "", m(
                "ginfo", m("gid", "", "gamename", "示例游戏", "vip", "", "fanli", "", "qun", "", "fanlimode", "0",
                        "is_flb", account.flb > 0, "dyEscalation", false, "haveGift", true, "box_content", "",
                        "haveCoupon", true),
                "uinfo", m("phone", account.phone, "djq", account.djq, "flb", account.flb, "avatar", "",
                        "nicename", account.username, "uid", account.uid, "weidu", unread, "ldydjq", account.ldydjq,
                        "mobile", account.phone.isEmpty() ? "0" : "1", "id_card", account.isRz() ? "1" : "0",
                        "ptb", account.ptb),
                "post", m("t_desc", "", "t_title", "", "url", ""),
                "referer", BASE, "anxinwanRecovery", account.recoveryMessage != null,
                "anxinwanMessage", account.recoveryMessage == null ? "" : account.recoveryMessage));
    }

    private static Object messages(Account account, String page) {
        List<Object> lists = new ArrayList<>();
        if (account != null && firstPage(page)) {
            for (int i = 0; i < MESSAGES.length; i++) {
                lists.add(m("url", BASE + "news/detail?id=" + i + "&username=" + account.username,
                        "status", account.readMessages.contains(String.valueOf(i)) ? 1 : 0, "time", "2024-01-01",
                        "title", MESSAGES[i][0], "message", MESSAGES[i][1]));
            }
        }
        return m("code", "1", "msg", "", "data", m("lists", lists, "now_page", 1, "total_page", 1));
    }

    private static Object giftList(Account account, String type, String pagecode) {
        int page = firstPage(pagecode) ? 1 : Integer.parseInt(pagecode);
        List<Object> lists = new ArrayList<>();
        int index = 0;
        for (String[] gift : GIFTS) {
            if (gift[1].equals(type) && index++ / giftPageSize + 1 == page) {
                String code = account == null ? null : account.giftCodes.get(gift[0]);
                lists.add(m("giftid", gift[0], "name", gift[2], "card_context", gift[3], "use_explain", "在游戏内兑换",
                        "is_cps", 0, "status", code == null ? "0" : "1", "gid", 0, "is_vip", 0,
                        "end_time", "2099-12-31", "excerpt", gift[3], "paymoney", "0", "code", code == null ? "" : code,
                        "remain_num", giftsLeft.getOrDefault(gift[0], 100), "card_num", 100, "is_tx", 0));
            }
        }
        return abc(1, "", m("now_page", page, "total_page", Math.max(1, (index + giftPageSize - 1) / giftPageSize), "lists", lists));
    }

    private static Object claimGift(Account account, String giftId) {
        for (String[] gift : GIFTS) {
            if (account != null && gift[0].equals(giftId)) {
                if (account.giftCodes.containsKey(giftId)) {
                    return abc(0, "您已领取过该礼包", null);
                }
                int left = giftsLeft.getOrDefault(giftId, 100);
                if (left <= 0) {
                    return abc(0, "礼包已领完", null);
                }
                giftsLeft.put(giftId, left - 1);
                String code = "GIFT" + giftId + digits(8);
                account.giftCodes.put(giftId, code);
                return abc(1, "领取成功", m("code", code, "card_context", gift[3], "end_time", "2099-12-31",
                        "excerpt", gift[3]));
            }
        }
        return abc(0, "礼包不存在", null);
    }

    private static Map<String, Object> coupon(String[] coupon, String got) {
        return m("id", coupon[0], "is_get", got, "end_time", String.valueOf(now() + 30 * 86400), "is_split", 0,
                "pay_money", coupon[3], "is_vip", false, "is_tx", 0, "type", "通用", "is_djq", "0",
                "coupon_money", coupon[2], "name", coupon[1], "unlimited", false);
    }

    /** The account's coupons for an order of the given amount; av "1" usable, "2" amount too low. */
    private static Object payCoupons(Account account, double amount) {
        List<Object> list = new ArrayList<>();
        for (String[] coupon : COUPONS) {
            if (account != null && account.coupons.contains(coupon[0])) {
                list.add(m("status", "1", "agent", "", "coupon_name", coupon[1], "cid", coupon[0], "gid", "",
                        "start_time", String.valueOf(now()), "end_time", now() + 30 * 86400, "pay_money", coupon[3],
                        "coupon_money", Double.parseDouble(coupon[2]), "gamename", "示例游戏", "av_time", "",
                        "av", amount >= Double.parseDouble(coupon[3]) ? "1" : "2", "edition", "", "type", "通用",
                        "is_djq", false, "is_split", 0));
            }
        }
        return m("c", list);
    }

    /**
     * Creates an order that keeps its welfare-coin deduction and coupon. -21 without a real-name
     * check, -22 under 18. WeChat, Alipay and QR orders stay unpaid until markPaid. A wallet order
     * takes its amount (coins for ptb, yuan else) off the matching balance and is paid at once.
     */
    private static Object payOrder(Account account, String orderId, String payType, double amount, double flb, String cid) {
        if (account == null) {
            return result(0, "账号不存在");
        }
        if (!account.isRz()) {
            return result(-21, "请先完成实名认证");
        }
        if (account.age < 18) {
            return result(-22, "未满18周岁不能充值");
        }
        if (orderId.isEmpty() || orders.containsKey(orderId)) {
            return result(0, "订单号无效");
        }
        boolean online = "wx".equals(payType) || "zfb".equals(payType) || "qr_code".equals(payType);
        double balance = "ptb".equals(payType) ? account.ptb : "djq".equals(payType) ? account.djq
                : "ldydjq".equals(payType) ? account.ldydjq : 0;
        if (!online && (amount > balance || flb > account.flb)) {
            return result(0, "余额不足");
        }
        Order order = new Order();
        order.username = account.username;
        order.payType = payType;
        order.amount = amount;
        order.flb = flb;
        order.cid = cid;
        orders.put(orderId, order);
        lastOrderId = orderId;
        if ("wx".equals(payType) || "zfb".equals(payType)) {
            return m("code", 1, "msg", "", "data", BASE + "pay/h5?orderId=" + orderId);
        }
        if ("qr_code".equals(payType)) {
            return m("code", 1, "msg", "", "data", BASE + "pay/qrcode?orderId=" + orderId);
        }
        if ("ptb".equals(payType)) {
            account.ptb -= amount;
        } else if ("djq".equals(payType)) {
            account.djq -= amount;
        } else if ("ldydjq".equals(payType)) {
            account.ldydjq -= amount;
        }
        settle(order);
        return result(1, "支付成功");
    }
}
