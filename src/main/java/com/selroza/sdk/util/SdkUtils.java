/*
 * Static helpers for the SDK: they gather device and channel data, build and persist a fallback
 * device id, load manifest meta-data into the shared SdkConfig, replay saved credentials into
 * login callbacks and game-launch intents, download and mask images on a worker thread, and wire
 * up small UI pieces. Most methods read or write SdkConfig fields, so results depend on what
 * earlier calls stored there. getChannel caches its result in the static channel field and sets
 * channelType to DouYin when HumeSDK supplies the channel. initDouYin therefore only initialises
 * the converter after getChannel has run, for example through loadMetaData or saveLoginInfo.
 */
package com.selroza.sdk.util;

import aiqu.config.SdkConfig;
import aiqu.floatwindow.FloatBallManager;
import aiqu.ui.HomePageWindow;
import aiqu.util.DeviceUtils;
import aiqu.util.Navigator;
import aiqu.util.NetUtils;
import aiqu.util.PrefStore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.DeviceMsg;
import com.selroza.sdk.domain.EmulatorCheckCallback;
import com.selroza.sdk.domain.LogoutcallBack;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.selrelor.tools.channel.ChannelManager;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 工具类 全局通用方法
 */

public class SdkUtils {
    //上次点击时间
    private static long clickTime;
    //点击间隔时间
    private static long clickIntervalTime = 1000;

    /**
     * Cached channel name; empty means not resolved yet, so getChannel repeats its whole lookup on
     * every call until some source returns a non-empty value.
     */
    private static String channel = "";

    /**
     * Receives the account and password that autoLogin picks from the saved user info and the
     * typed phone.
     */
    public interface LoginCallback {
        void onLogin(String user, String pass);
    }
    /**
     * Returns the nearest sync frame at time zero, or null if any exception is thrown. The
     * retriever is released in the finally block on both paths, and errors from release are
     * ignored.
     */
    public static Bitmap getVideoFrame(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever(); try {
//根据文件路径获取缩略图
            retriever.setDataSource(uri);
            return retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取设备参数
     *
     * @param mContext
     * @param constant
     * @return DeviceMsg
     * 设备信息
     * deviceinfo  系统版本
     * net_type     网络类型
     * isSimulator  是否是模拟器
     * dpi  分辨率
     */
    public static DeviceMsg getDeviceMsg(Context mContext, int constant) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceMsg msg = new DeviceMsg();
        // For example, Build.VERSION.RELEASE "13" gives "android13".
        msg.deviceinfo = "android" + Build.VERSION.RELEASE;
        msg.devicename = Build.MODEL;
        msg.net_type = NetUtils.getNetworkType(mContext.getApplicationContext());
        // The callback ignores the description; only the boolean result is kept, stored as "1" for
        // an emulator and "0" otherwise.
        msg.isSimulator = checkEmulator(mContext, new EmulatorCheckCallback() {
            @Override
            public void findEmulator(String desc) {

            }
        }) ? "1" : "0";

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        // Vertical density comes first, so ydpi 440.0 and xdpi 441.0 give "440.0*441.0".
        msg.dpi = metric.ydpi + "*" + metric.xdpi;
        // getDeviceId uses this id as its second fallback when it is read back from
        // SdkConfig.deviceMsg.
        msg.UMDeviceID = UMConfigure.getUmengZID(mContext);
        return msg;
    }

    /**
     * 生成唯一标识（在设备无 imei号、mac号时，生成一个唯一标识将其保存在本地）
     *
     * @return 唯一标识
     */
    public static String generateUniqueId() {
        String ts = Long.toString(System.currentTimeMillis());
        Random r = new Random();
        //生成四位数随机数
        int num = r.nextInt(9999) % (9000) + 1000;
        // The result is "empty" followed by the millisecond timestamp and the four digits.
        // Timestamp 1234 with a draw of 9500 gives "empty12341500".
        String uniqueId = "empty" + ts + num;
        return uniqueId;
    }

    /**
     * 展示下载弹窗
     *
     * @param mActivity
     */
    public static void showDownloadTip(Activity mActivity) {
        // Layout and view ids are looked up by resource name through MResource. Cancel only closes
        // the dialog; confirm closes it and then opens a web page with an ACTION_VIEW intent.
        SimpleDialog.create(mActivity).setContentView(MResource.getIdByName(mActivity, "layout", "window_common_tip_center2"))
                .setCancelable(true)
                .setViewText(MResource.getIdByName(mActivity, "id", "tv_title"), "温馨提示")
                .setViewText(MResource.getIdByName(mActivity, "id", "tv_content"), "当前操作需前往乐玩盒子App进行，是否前往下载？")
                .setViewText(MResource.getIdByName(mActivity, "id", "tv_confirm"), "去下载")
                .setViewClickListener(MResource.getIdByName(mActivity, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(SimpleDialog dialog, View view) {
                        dialog.cancel();
                    }
                })
                .setViewClickListener(MResource.getIdByName(mActivity, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(SimpleDialog dialog, View view) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://m.box-portal.example/box?tgid=");
                        intent.setData(content_url);
                        mActivity.startActivity(intent);
                    }
                });
    }

    /**
     * 安装APK
     *
     * @param mContext
     * @param apkUri
     */
    public static void installApk(Context mContext, Uri apkUri) {
        // A null Uri returns silently without starting anything.
        if (apkUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 the Uri must be a content Uri, because exposing file Uris throws there. The
        // read-grant flag lets the installer open it, and NEW_TASK allows a non-Activity context
        // to start the installer.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * @param activity
     * @param rootView
     * @param title
     * @param listener close back 的点击事件
     */
    public static void initTitleBar(Context activity, View rootView, String title, View.OnClickListener listener) {
        // The same listener handles both close and back, so it has to tell them apart by view id.
        // All three views are found by resource name, and a missing id leaves a null view that
        // throws when used.
        TextView close = rootView.findViewById(MResource.getIdByName(activity, "id", "close"));
        close.setOnClickListener(listener);
        ImageView back = rootView.findViewById(MResource.getIdByName(activity, "id", "back"));
        back.setOnClickListener(listener);
        TextView titleview = rootView.findViewById(MResource.getIdByName(activity, "id", "title"));
        titleview.setText(title);
    }

    /**
     * @param context
     * @param view      需要赋值的view
     * @param img_res   图片资源
     * @param text_info 文字描述
     */
    public static void showNoData(Context context, View view, String img_res, String text_info) {
        // img_res is a drawable name resolved at runtime, not a resource id.
        ImageView img = view.findViewById(MResource.getIdByName(context, "id", "iv_no_data"));
        TextView tv_info = view.findViewById(MResource.getIdByName(context, "id", "tv_no_data"));
        img.setImageResource(MResource.getIdByName(context, "drawable", img_res));
        tv_info.setText(text_info);
    }

    /**
     * 自动登录
     *
     * @param phone
     * @param loginCallback
     */
    public static void autoLogin(Context context, String phone, LoginCallback loginCallback) {
        // The password is logged as "***" when present and as an empty string when absent.
        Logger.msg("username = " + SdkConfig.wancmsUserInfo.username + " password = " + (TextUtils.isEmpty(SdkConfig.wancmsUserInfo.password) ? "" : "***") + " phone = " + SdkConfig.wancmsUserInfo.phone + " userinput = " + phone);
        // Without a saved password the callback is never invoked, so nothing gets filled in or
        // saved.
        if (TextUtils.isEmpty(SdkConfig.wancmsUserInfo.password)) { //如果密码是空
            return;
        }
        // With no saved phone the account counts as a guest: the saved username is used, and the
        // method returns without a callback when that is empty too.
        if (TextUtils.isEmpty(SdkConfig.wancmsUserInfo.phone)) { //如果手机号是空 是游客的情况
            if (TextUtils.isEmpty(SdkConfig.wancmsUserInfo.username)) { //如果账号是空
                return;
            }
            loginCallback.onLogin(SdkConfig.wancmsUserInfo.username, SdkConfig.wancmsUserInfo.password);
             saveLoginInfo(context,SdkConfig.wancmsUserInfo.username, SdkConfig.wancmsUserInfo.password);
            return;
        }
        // If the typed phone differs from the saved one, the typed value is paired with the saved
        // password. For example, saved A and typed B give onLogin(B, savedPassword). A null typed
        // phone also takes this branch.
        if (!SdkConfig.wancmsUserInfo.phone.equals(phone)) {  //输入与保存的手机号不一致时，使用输入内容
            loginCallback.onLogin(phone, SdkConfig.wancmsUserInfo.password);
             saveLoginInfo(context,phone, SdkConfig.wancmsUserInfo.password);
            return;
        }
        // In every branch that calls back, saveLoginInfo runs after onLogin and stores the same
        // pair.
        loginCallback.onLogin(SdkConfig.wancmsUserInfo.phone, SdkConfig.wancmsUserInfo.password);  //输入完手机号，自动填密码
         saveLoginInfo(context,SdkConfig.wancmsUserInfo.phone, SdkConfig.wancmsUserInfo.password);
    }

    /**
     * 启动游戏
     * gameUsername 账号
     * gamePackagename 包名
     * gamePassword 密码
     * @param context
     * @param packName  需要启动的包名
     * @param activity  需要启动的页面
     */
    public static void startGame(Context context, String packName, String activity) {
        // Explicit component launch. The username extra prefers the saved phone and falls back to
        // the username, and gamePackagename carries this app's own package name so the target can
        // identify the caller.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packName, activity));
        intent.putExtra("gameUsername", TextUtils.isEmpty(SdkConfig.wancmsUserInfo.phone) ? SdkConfig.wancmsUserInfo.username : SdkConfig.wancmsUserInfo.phone);
        intent.putExtra("gamePackagename", context.getApplicationContext().getPackageName());
        intent.putExtra("gamePassword", SdkConfig.wancmsUserInfo.password);
        context.startActivity(intent);
    }

    /**
     * 启动游戏携带路由
     * gameUsername 账号
     * gamePackagename 包名
     * gamePassword 密码
     * gameSkipType 跳转类型
     * gameSkipId 跳转具体介质id
     *
     * @param packName     需要启动的包名
     * @param activityName 需要启动的页面
     * @Param type 跳转类型'gift','hashtag','kefu','topicDetail','gameDetail'
     */
    public static void startGameWithSkip(Context context, String packName, String activityName, String type) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packName, activityName));
        // Same credential extras as startGame, plus the skip type; gameSkipId is added only when
        // SdkConfig.appId is non-empty.
        intent.putExtra("gameUsername", TextUtils.isEmpty(SdkConfig.wancmsUserInfo.phone) ? SdkConfig.wancmsUserInfo.username : SdkConfig.wancmsUserInfo.phone);
        intent.putExtra("gamePackagename", context.getApplicationContext().getPackageName());
        intent.putExtra("gamePassword", SdkConfig.wancmsUserInfo.password);
        intent.putExtra("gameSkipType", type);
        if (!TextUtils.isEmpty(SdkConfig.appId)) {
            intent.putExtra("gameSkipId", SdkConfig.appId);
        }
        // type must be non-null or equals throws. For "kefu", the role data is serialised with
        // Gson and URL-encoded as UTF-8; any failure is swallowed and the intent is sent without
        // gameRoleInfo.
        if (type.equals("kefu")) { //如果是客服功能
            try {
                if (SdkConfig.roleData!=null){
                    String json = new Gson().toJson(SdkConfig.roleData);
                    intent.putExtra("gameRoleInfo", URLEncoder.encode(json, StandardCharsets.UTF_8.toString()));
                }
            } catch (Exception e) {
            }
        }
        context.startActivity(intent);
    }

    /**
     * 加载图片
     *
     * @param imgurl
     * @param iv
     * @param CircleOrRound 为 1 圆形  为2 圆角 0为 原图
     */
    //异步下载并加载图片方法，CircleOrRound为1时为圆形，为2时为圆角，为0时为原图显示
    public static void loadImage(final String imgurl, final ImageView iv, final int CircleOrRound) {
        // Each call starts a new thread with no caching. A non-200 response or an undecodable
        // stream leaves the ImageView unchanged, and a CircleOrRound value other than 0, 1 or 2
        // downloads and decodes but never displays anything.
        new Thread() {
            //线程
            public void run() {
                HttpURLConnection con = null;//声明一个HttpURLConnection对象，用来管理下载连接
                InputStream is = null;//输入流
                try {
                    con = (HttpURLConnection) new URL(imgurl).openConnection();//得到URL对象，打开网络连接
                    con.setRequestMethod("GET");//从服务器获取数据
                    int code = con.getResponseCode();
                    if (code == con.HTTP_OK) {//请求成功
                        is = con.getInputStream();// 以流的形式返回
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);// 将流转成图片
                        if (bitmap == null) {
                            return;
                        }

                        switch (CircleOrRound) {//判断CircleOrRound的值
                            case 1:
                                // Both masking helpers post their result to the view themselves,
                                // so calling them from this worker thread is allowed.
                                setCircleImage(bitmap, iv);//调用设置圆形图片的方法
                                break;
                            case 2:
                                setRoundImage(bitmap, iv);//调用设置圆角图片的方法
                                break;
                            case 0:
                                // Views may only be touched on the main thread, so the bitmap is
                                // set through iv.post.
                                iv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bitmap);
                                    }
                                });
                                break;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is disconnected before the stream is closed; each is
                    // null-checked because the failure may happen before it is assigned.
                    if (con != null) {//如果不为空，关闭下载连接
                        con.disconnect();
                    }
                    if (is != null) {//is不为空，关闭输入流，释放资源
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();//开启线程
    }

    //设置圆角图片
    public static void setRoundImage(Bitmap bitmap, final ImageView iv) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Fixed corner radius of 30 pixels regardless of bitmap size, so small images look rounder
        // than large ones.
        int radius = 30;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        Rect rectF = new Rect(0, 0, w, h);// 圆角矩形
        RectF rectf = new RectF(rectF);// 圆角矩形
        paint.setAntiAlias(true);// 抗锯齿
        // Clears the new bitmap to fully transparent, so everything outside the mask stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);//设置绘制颜色，因为该颜色与背景色要一样，所以你们在自己设置时，这里要改成imageview的背景色的颜色值，不要想着直接去掉该行代码
        // The opaque rounded rectangle is drawn first, as the mask.
        canvas.drawRoundRect(rectf, radius, radius, paint);//画矩形

        // With SRC_IN, the bitmap drawn next keeps its pixels only where the mask is opaque, which
        // leaves the corners transparent. Setting the mode before drawing the mask would lose the
        // clipping.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置图形重叠时的处理方式
        canvas.drawBitmap(bitmap, rect, rectF, paint);//绘制图像
        final Bitmap finalOutput = output;
        iv.post(new Runnable() {
            @Override
            public void run() {
                iv.setImageBitmap(finalOutput);
            }
        });
    }

    //圆形图片工具类
    public static void setCircleImage(Bitmap mBitmap, final ImageView iv) {
        // The output is a square whose side is the shorter edge. Portrait images keep their top
        // square, while landscape and square images are cropped around the horizontal centre.
        int x_width = mBitmap.getWidth();
        int y_height = mBitmap.getHeight();
        int realImgSize = 0;
        float radiu = 0;
        float left = 0;
        float right = 0;
        Bitmap output;
        //根据短边定圆的直径
        if (x_width < y_height) {
            // Integer division happens before the float assignment, so an odd width of 201 gives a
            // radius of 100 and a 200-pixel circle on a 201-pixel canvas.
            radiu = x_width / 2;
            realImgSize = x_width;
            left = 0;
            right = realImgSize;
            output = Bitmap.createBitmap(x_width, x_width, Bitmap.Config.ARGB_8888);
        } else {
            radiu = y_height / 2;
            realImgSize = y_height;
            // For a 300x200 bitmap: left = 50 and right = 250, so src is (50,0,250,200) and the
            // output is 200x200 with radius 100.
            left = (x_width - y_height) / 2;
            right = x_width - left;
            output = Bitmap.createBitmap(y_height, y_height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect((int) left, 0, (int) right, realImgSize);// 取图片的矩形范围
        Rect dst = new Rect(0, 0, realImgSize, realImgSize);// dst是画的目的坐标
        RectF rectf = new RectF(dst);// 整个画布的矩形
        paint.setAntiAlias(true);// 抗锯齿
        canvas.drawARGB(0, 0, 0, 0);//给该画布设置颜色
        paint.setColor(0xff424242);//设置绘制颜色，因为该颜色与背景色要一样，所以你们在自己设置时，这里要改成imageview的背景色的颜色值，不要想着直接去掉该行代码
        // The circle is the mask; the SRC_IN mode set next keeps only the bitmap pixels that fall
        // inside it.
        canvas.drawCircle(radiu, radiu, radiu, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置图形重叠时的处理方式
        canvas.drawBitmap(mBitmap, src, dst, paint);//绘制图像
        final Bitmap finalOutput = output;
        iv.post(new Runnable() {
            @Override
            public void run() {
                iv.setImageBitmap(finalOutput);
            }
        });
    }

    /**
     * Clears the paying flag, hides the float ball and the home window, and sets sdkEnabled to the
     * passed flag. If a logout listener is registered, it receives the current username.
     */
    public static void logoutUser(Boolean isSuccess){
        SdkConfig.paying = false;
        FloatBallManager.getInstance(WancmsSDKManager.acontext).hide();
        HomePageWindow.destroy();
        SdkConfig.sdkEnabled = isSuccess;
        SdkConfig.floatButtonVisible = false;
        if(SdkConfig.logoutListener!=null){
            // 通知游戏对象已经注销
            LogoutcallBack logout = new LogoutcallBack();
            logout.username = SdkConfig.wancmsUserInfo.username;
            SdkConfig.logoutListener.logoutSuccess(logout);
        }
    }
    /**
     * Logs out with sdkEnabled set to false.
     */
    public static void logout(){
        logoutUser(false);
    }

    //判断是否安装支付宝
    public static boolean isAlipayInstalled(Context context) {
        // Returns true when some installed activity resolves this URI scheme; the intent is only
        // resolved, never started.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static boolean checkEmulator(Context context, EmulatorCheckCallback callback) {
        // Delegates entirely to Navigator; the callback receives whatever description it reports.
        return Navigator.getInstance().isEmulator(context, callback);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // NameNotFoundException is the only "not installed" signal; both outcomes are logged.
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Logger.msg(packageName + "已安装");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg(packageName + "未安装");
            return false;
        }
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns the label of this app's own package, cast to String.
        return (String) pm.getApplicationLabel(applicationInfo);
    }

     /**
     * @param activity
     * @param rootView
     * @param title
     * @param listener
     * back 的点击事件
     */
    public static void initBackTitle(Context activity, View rootView, String title, View.OnClickListener listener) {
        // Same as initTitleBar but without a close button.
        ImageView back = rootView.findViewById(MResource.getIdByName(activity, "id", "back"));
        back.setOnClickListener(listener);
        TextView titleview = rootView.findViewById(MResource.getIdByName(activity, "id", "title"));
        titleview.setText(title);
    }

    private static void saveLoginInfo(Context context, String userName, String password) {
        // Any existing record for the name is deleted first, so each username keeps a single row
        // holding the latest password.
        if (UserLoginInfoDao.getInstance(context).findUserLoginInfoByName(userName)) {
            UserLoginInfoDao.getInstance(context).deleteUserLoginByName(userName);
        }
        // Calling getChannel here can resolve and cache the channel, and also set channelType, as
        // a side effect of saving.
        Log.e("ll","渠道号 channelName="+getChannel(context));
        UserLoginInfoDao.getInstance(context).saveUserLoginInfo(userName, password);
    }

    /**
     * Deletes only the regular files directly inside the directory whose names end in ".apk"
     * (case-sensitive). Subdirectories are not entered. A missing path, a non-directory path or a
     * null listing does nothing, and failed deletes are ignored.
     */
    public static void deleteApks(String path) {
        File f = new File(path);
        if (!f.exists() || !f.isDirectory()) {
            return;
        }
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }
        for (File temp : files) {
            if (temp.isDirectory() || !temp.getName().endsWith(".apk")) {
                continue;
            }
            if (temp.exists() && temp.isFile()) {
                temp.delete();
            }
        }
    }

    /**
     * 是否快速点击setOnClickListener事件
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long spaceTime = time - clickTime;
        // clickTime is updated even on fast clicks, so clicks every 900 ms keep returning true.
        // The first call measures from 0 and returns false. The timestamp is shared by every
        // caller, not kept per view.
        clickTime = time;
        return spaceTime <= clickIntervalTime;
    }

    private static String getChannelFromApk(Context mContext) {
        String channel = "";
        String sourcedir = mContext.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourcedir);
            Enumeration<?> entries = zipfile.entries();
            // Scans the installed APK as a zip and stops at the first entry whose name starts with
            // META-INF/gamechannel.
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/gamechannel")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The channel is the text between the first and second underscore.
        // "META-INF/gamechannel_abc" gives "abc", "META-INF/gamechannel_a_b" gives "a", and no
        // entry or no underscore gives "".
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            return split[1];
        }
        return "";
    }

    public static Animation createRotateAnimation() {
        //旋转动画效果
        RotateAnimation anim = new RotateAnimation(
                0f, 355f, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f
        );
        //线性动画
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        anim.setDuration(888);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setStartOffset(0);
        anim.setRepeatMode(Animation.RESTART);
        return anim;
    }

    public static String getChannel(Context mContext) {

        String channelName = channel;
        // Lookup order: the cached value, then HumeSDK, then ChannelManager, then the APK entry.
        // Each source is queried twice, once to test it and once to read it.
        if (TextUtils.isEmpty(channel)) {
            if (!TextUtils.isEmpty(HumeSDK.getChannel(mContext))) {
                channelName = HumeSDK.getChannel(mContext);
                // Only this source changes channelType; a cached hit returns without touching it,
                // so the type set on the first successful resolve stays.
                channelType = ChannelType.DouYin;
            } else if (!TextUtils.isEmpty(getChannelFromManager(mContext.getApplicationContext()))) {
                channelName = getChannelFromManager(mContext.getApplicationContext());
            } else {
                channelName = getChannelFromApk(mContext.getApplicationContext());
            }
        }
        // The result is cached even when empty, which keeps the "not resolved" state and leads to
        // another lookup next time.
        channel = channelName;
        return channelName;
    }

    public static String getChannelFromManager(Context mContext) {
        String channelName = "";
        // Passes an empty default and returns ChannelManager's result unchanged; getChannel's
        // isEmpty check covers both null and "".
        String channel = ChannelManager.getInfo(mContext, "");
        channelName = channel;
        return channelName;
    }

    public static void loadMetaData(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The channel is resolved before the meta-data is read, because it replaces
            // sessionToken further down.
            String channel = getChannel(context);
            Log.e("ll","sdk getGameAndAppId 渠道号 channel="+channel);
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Bundle.getInt returns 0 for a missing or non-integer key, so an absent
                // WANCMS_APPID becomes "0" rather than null.
                SdkConfig.appKey = metaData.getInt("WANCMS_APPID") + "";
                SdkConfig.appId = metaData.getInt("WANCMS_GAMEID") + "";
                SdkConfig.sessionToken = metaData.getString("WANCMS_AGENT");
                SdkConfig.gameInfo.Hum_Id = metaData.getInt("Hum_Id") + "";
                // Debug is on only for the value 1; a missing key or any other value turns it off.
                int debug = metaData.getInt("WANCMS_DEBUG", 0);
                if (debug == 1) {
                    UConstants.isdebug = true;
                } else {
                    UConstants.isdebug = false;
                }

                // A non-empty channel overrides the WANCMS_AGENT value. When metaData is null,
                // none of these fields change.
                if (channel != null && !"".equals(channel)) {
                    SdkConfig.sessionToken = channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when this app's own package cannot be found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前的包名
     */
    public static String getPackageName2(Context context) {
        // Throws instead of returning null for a null context.
        if (context != null) {
            return context.getPackageName();
        }
        throw new IllegalArgumentException("Should not be null");
    }

    /**
     * Fallback chain: the Android ID, then the analytics id stored in SdkConfig.deviceMsg (which
     * must be set before this point), then an id generated once, persisted under "uniqueId" and
     * reused on later calls.
     */
    public static String getDeviceId(Context context) {
        String androidId = DeviceUtils.getAndroidId(context);
        Logger.msg("androidId = " + androidId);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        if (!TextUtils.isEmpty(SdkConfig.deviceMsg.UMDeviceID)) {
            return SdkConfig.deviceMsg.UMDeviceID;
        }
        if (TextUtils.isEmpty(PrefStore.getInstance(context).getString("uniqueId"))) {
            PrefStore.getInstance(context).putString("uniqueId", SdkUtils.generateUniqueId());
        }
        return PrefStore.getInstance(context).getString("uniqueId");
    }

    public static int getVersionCode(Context context) {
        // Looks up the package info twice; returns -1 when it is null.
        if (getPackageInfo(context) != null) {
            return getPackageInfo(context).versionCode;
        }
        return -1;
    }

    /**
     * Channel source kinds; in the shown code only DouYin is assigned, by getChannel.
     */
    public enum ChannelType {
        KuaiShou,
        DouYin,
        TengXun,
        Normol
    }

    /**
     * Stays Normol until getChannel resolves the channel through HumeSDK.
     */
    public static ChannelType channelType = ChannelType.Normol;

    public static void initDouYin(Context activity) {
        // Initialises the conversion SDK only when channelType is DouYin, so getChannel must have
        // run first. Launch-event auto-reporting, logging, play sessions and OAID passing are all
        // enabled.
        if (SdkUtils.channelType == ChannelType.DouYin) {
            Logger.msg("init douyin");
            BDConvertConfig config = new BDConvertConfig();
            config.setAutoSendLaunchEvent(true);// init时自动上报激活事件
            config.setEnableLog(true);// 开启 log
            config.setPlaySessionEnable(true);// 开启PlaySession事件
            config.setEnableOAID(true);//开启OAID传递

            // Passes both the given context and the activity held by WancmsSDKManager to the
            // converter.
            BDConvert.INSTANCE.init(activity, config, WancmsSDKManager.getActivity());
            Logger.msg("init douyin success");
        } else {
            Logger.msg("no douyin");
        }
    }
}
