/*
 * Lets the user buy platform coins by picking a preset amount tile or typing an amount, then
 * paying through WeChat or Alipay. initViews wires up the layout, the six-tile grid and the input
 * box. selectAmount keeps selectedIndex and the tile highlight in step, and a pay tap reads
 * presetAmounts[selectedIndex]. onClick turns that value into a yuan amount and a payType, then
 * requestWechat or requestAlipay fetches payment data on a background thread. If SdkConfig.exiting
 * is set, the result goes to the host as JSON through sendPayRequest; otherwise it opens in the
 * embedded WebView for WeChat or in AlipayH5WebActivity for Alipay.
 */
package aiqu.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.Event;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.YunPayRequest;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.SimpleDialog;
import com.cloud.game.agent.sdk.GameSDK;
import com.google.gson.Gson;

import aiqu.config.SdkConfig;
import aiqu.encoding.ChannelEncoder;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台币充值页面
 */

public class ChargeView implements View.OnClickListener {
    /**
     * Inflated root of the page; callers attach it to their container, and onClick passes it to
     * HomeView.instance.removeOverlay when going back.
     */
    public LinearLayout rootView;
    private Context context;
    private LayoutInflater inf;

    /**初始化控件**/
    private EditText amountInput;
    private LinearLayout wxLayout;
    private LinearLayout zfbLayout;
    private WebView webView;
    private TextView balanceText;
    private GridLayout amountGrid;
    private ImageView questionIcon,zsQuestionIcon;
    /**栏目标题**/
    private List<TextView> amountViews = new ArrayList<>();
    /**各栏目对应的金额，索引 6 为输入框金额**/
    private int presetAmounts[] = new int[7];
    /**
     * Ranges over 0–6, but only 0–5 have a tile in amountViews, which is why selectAmount checks
     * for 6 before calling amountViews.get.
     */
    private int selectedIndex = 0;/** 选中的栏目标题view在list的索引，6 为输入框 **/
    /**
     * Set by onClick just before a request and read later inside doInBackground, so it should not
     * change while a request runs; the click lock narrows that window.
     */
    private double  amount ;/** 充值金额 **/
    private String payType;/** 充值渠道 wx：微信充值，zfb：支付宝充值 **/
    private boolean paying = false;
    private String channelToken ="";/**微信、支付宝充值，使用channelToken **/
    /**
     * Shared by both pay buttons, so a tap on either one blocks the other as well until the
     * delayed Runnable clears the lock.
     */
    private boolean clickLocked = false;/**充值按钮点击锁操作**/



////////////////////////////////////////////////////////////
    ChargeView(Context context) {
        this.context = context;
        inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inf.inflate(MResource.getIdByName(context, "layout", "view_charge_ptb"), null);
        SdkUtils.initBackTitle(this.context, rootView, "平台币充值", this);
        initViews();
    }

    public static ChargeView create(Context context) {
        return new ChargeView(context);
    }
////////////////////////////////////////////////////////////

    private String encodeChannel(String value){
        ChannelEncoder encoder = new ChannelEncoder();
        return encoder.encode(value);
    }

    /**
     * 充值支付宝请求
     */ private void requestAlipay() {
        // Posts the Alipay charge on a background thread using the amount and payType that onClick
        // set. The description is the coin count, so amount 50.0 sends "500.0平台币".
        channelToken =  encodeChannel("zfb");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(context).chargeAlipay(payType, amount, SdkConfig.wancmsUserInfo.username,
                        SdkConfig.sessionToken, channelToken, SdkConfig.appKey,
                        SdkUtils.getDeviceId(context), amount*10 + "平台币");
            }

            @Override
            protected void onPostExecute(ResultCode resu) {
                // A code of 1 is the only success value; any other code or a null result goes to
                // the toast branch, which uses the server's msg when there is one.
                if (resu != null && resu.code == 1) {
                    // When SdkConfig.exiting is set, the returned data is not opened here but
                    // handed to the host through sendPayRequest with channel "zfb".
                    if (SdkConfig.exiting) {
                        sendPayRequest(resu.data, "zfb");
                    } else {
                        // Passes the returned data as the "url" extra. The cast requires context
                        // to be an Activity, otherwise a ClassCastException is thrown.
                        Intent i =  new Intent(context, AlipayH5WebActivity.class);
                        i.putExtra("url",resu.data);
                        ((Activity)context).startActivity(i);
                    }
                } else {
                    String msg = resu == null ? null : resu.msg;
                    Toast.makeText(context, msg == null ? "支付宝本地服务器错误！" : msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    @Override
    public void onClick(View view) {

        // No return follows the back branch, but the wx and zfb checks below compare other view
        // ids, so only one branch runs per tap. Going back removes the overlay, then asks the home
        // view to reload its amount.
        if (view.getId() == MResource.getIdByName(context, "id", "back")) {
            /**返回：关闭充值页面**/
            HomeView.instance.removeOverlay(rootView);
            HomeView.instance.loadAmount();
        }

        if (wxLayout.getId() == view.getId()) {
            if (clickLocked) {
                Toast.makeText(context, "请勿频繁点击，请稍后再试！", Toast.LENGTH_SHORT).show();
                return;
            }
            // WeChat taps lock for 3000 ms and Alipay taps for 5000 ms. The no-argument Handler
            // posts to the looper of the thread running onClick, which is the UI thread.
            clickLocked = true;
            /**设置三秒不能点击机制**/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                    }
            },3000);
            // Converts the selected coin count to yuan: the 1000 tile gives 100.0, and a typed 25
            // (slot 6) gives 2.5.
            amount = presetAmounts[selectedIndex] / 10.0;
            payType = "wx";
            requestWechat();
        }
        if (zfbLayout.getId() == view.getId()) {
            if (clickLocked) {
                Toast.makeText(context, "请勿频繁点击！", Toast.LENGTH_SHORT).show();
                return;
            }
            clickLocked = true;
            /**设置指定时间,重复点击不能点击机制**/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 5000);
            amount = presetAmounts[selectedIndex] / 10.0;
            payType = "zfb";
            requestAlipay();
        }
    }



    /**
     * Builds the dialog that explains the 10-coins-per-yuan rule. The cancel button is hidden and
     * the confirm button cancels the dialog; the view argument is not used.
     */
    private void showTipDialog(View view) {
        SimpleDialog.create(context).setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                .setViewVisibility(MResource.getIdByName(context, "id", "tv_cancel"), View.GONE)
                .setViewText(MResource.getIdByName(context, "id", "tv_title"), "充值平台币说明")
                .setViewText(MResource.getIdByName(context, "id", "tv_content"), "1人民币=10平台币 不会过期,不支持退款,请确认后充值。\n游戏内选择'平台币'支付 10平台币=1元人民币（例：游戏订单为6元，需60平台币才可支付）")
                .setViewText(MResource.getIdByName(context, "id", "tv_confirm"), "好的").setViewClickListener(
                        MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                            @Override
                            public void onViewClick(SimpleDialog dialog, View v) {
                                dialog.cancel();
                            }
                        });
    }

    /**
     * Creates the six preset tiles in a 3×2 grid and adds each to amountViews in index order. Tile
     * 0 starts highlighted, matching the initial selectedIndex of 0.
     */
    private void buildAmountGrid() {
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 6; i++) {
            TextView amountView = new TextView(context);
            amountGrid.addView(amountView);
            GridLayout.LayoutParams props = (GridLayout.LayoutParams) amountView.getLayoutParams();

            // Tile i goes to column i % 3, and the i < 3 test puts it in row 0 or row 1: tile 4
            // (2000) lands in column 1, row 1.
            int column = i % 3;
            props.columnSpec = GridLayout.spec(column, 1, 1f);
            props.rowSpec = i < 3 ? GridLayout.spec(0, 1, 1f) : GridLayout.spec(1, 1, 1f);

            // Only the middle column gets 30 dp side margins. Sizes are dp multiplied by density,
            // so at density 2.0 the 36 dp height becomes 72 px.
            if (column == 1) {
                props.leftMargin = props.rightMargin = (int) (30f * density);
            }
            props.topMargin = props.bottomMargin = (int) (6f * density);
            props.height = (int) (36f * density);

            amountView.setText(presetAmounts[i] + "");
            amountView.setGravity(Gravity.CENTER);
            props.setGravity(Gravity.FILL);
            amountView.setLayoutParams(props);

            amountView.setTextColor(Color.parseColor("#999999"));
            amountView.setBackgroundResource(MResource.getIdByName(context, "drawable", "round_rad3_bg_white"));
            amountView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

            amountViews.add(amountView);

            // A copy of i for the listener, because anonymous classes can capture only effectively
            // final locals.
            final int index = i;
                    amountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectAmount(index);
                        }
                    });
        }
        amountViews.get(0).setTextColor(Color.parseColor("#ffffff"));
        amountViews.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00D9C3")));
    }


    /**
     * Order matters: views are looked up before listeners are attached to them, and presetAmounts
     * is filled before buildAmountGrid uses it for labels.
     */
    private void initViews() {
        questionIcon = rootView.findViewById(MResource.getIdByName(context, "id", "question"));
        zsQuestionIcon = rootView.findViewById(MResource.getIdByName(context, "id", "iv_zs_question"));

        balanceText = rootView.findViewById(MResource.getIdByName(context, "id", "tv_money_ky"));
        questionIcon.setOnClickListener(view -> showTipDialog(view));

        webView = rootView.findViewById(MResource.getIdByName(context, "id", "wv_content"));
        // This WebView is where requestWechat loads the payment URL; JavaScript, DOM storage and
        // mixed content are all enabled for it.
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //开启DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //设置可以支持缩放
        settings.setSupportZoom(true);
        //设置是否出现缩放工具
        settings.setBuiltInZoomControls(true);

        /****自适应屏幕****/
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //扩大比例的缩放:
        settings.setLoadWithOverviewMode(true);
        //允许加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21 (LOLLIPOP), hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A weixin: URL is handed to the system as an ACTION_VIEW intent, and returning
                // true stops the WebView from loading it itself. If no app can handle it,
                // ActivityNotFoundException is caught and a toast asks the user to check that the
                // client is installed.
                if (url.startsWith("weixin:")) {
                    try {
                        Intent wxIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        ((Activity)context).startActivity(wxIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // All other URLs get the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        amountInput = rootView.findViewById(MResource.getIdByName(context, "id", "edit_ptb"));
        wxLayout = rootView.findViewById(MResource.getIdByName(context, "id", "lin_wx"));
        zfbLayout = rootView.findViewById(MResource.getIdByName(context, "id", "lin_zfb"));
        amountGrid = rootView.findViewById(MResource.getIdByName(context, "id", "grid"));
        wxLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box falls back to tile 0 rather than the tile chosen before. Any
                // other text is stored in slot 6, and slot 6 is selected.
                if (amountInput.getText().toString().equals("")) {
                    selectAmount(0);
                } else {
                    presetAmounts[6] = Integer.parseInt(amountInput.getText().toString());
                    selectAmount(6);
                }
            }
        });

        presetAmounts[0] = 100;
        presetAmounts[1] = 200;
        presetAmounts[2] = 500;
        presetAmounts[3] = 1000;
        presetAmounts[4] = 2000;
        presetAmounts[5] = 5000;

        buildAmountGrid();
    }

    /**
     * 请求微信二维码
     */
    private void requestWechat() {
        // Shows the shared loading overlay before the request. onPostExecute hides it before
        // checking the result, so it clears on success and failure alike.
        HomePageWindow.getInstance(context).showLoading();
        channelToken = encodeChannel("wx");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Takes the same arguments as the Alipay request, so amount 10.0 sends the
                // description "100.0平台币".
                return ApiClient.getInstance(context).chargeWxPay(payType,
                        amount, SdkConfig.wancmsUserInfo.username,
                        SdkConfig.sessionToken, channelToken, SdkConfig.appKey,
                        SdkUtils.getDeviceId(context), amount*10 + "平台币");
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                HomePageWindow.getInstance(context).hideLoading();
                if (resultCode != null && resultCode.code == 1) {
                    // With SdkConfig.exiting set, the data goes to the host through sendPayRequest
                    // tagged "wx". Otherwise it loads into the embedded WebView, whose client
                    // forwards any weixin: link to the system.
                    if (SdkConfig.exiting) {
                        Logger.msg("yun");
                        sendPayRequest(resultCode.data, "wx");
                    } else {
                        Map<String, String> mapHead = new HashMap<>();
                        /**务必带上Referer**/
                        mapHead.put("Referer",SdkConfig.officialUrl);
                        webView.loadUrl(resultCode.data,mapHead);
                    }
                } else {
                    // A null result and a result with a null msg both show the generic
                    // server-error toast.
                    String msg =(resultCode == null || resultCode.msg == null) ?"服务器错误！":  resultCode.msg;
                    Toast.makeText(context, msg , Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * 选择充值金额
     */
    public void selectAmount(int whichOne) {

        // Choosing slot 6 only greys out the current tile and highlights nothing. The
        // selectedIndex != 6 guards stop amountViews.get from being called with 6, which the
        // six-element list would reject. Example: typing while tile 2 is selected greys tile 2;
        // clearing the box then calls selectAmount(0), which skips the reset and highlights tile
        // 0.
        if (whichOne == 6) {
            if (selectedIndex != 6) {
                amountViews.get(selectedIndex).setTextColor(Color.parseColor("#999999"));
                amountViews.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            selectedIndex = 6;
        } else {
            if (selectedIndex != 6) {
                amountViews.get(selectedIndex).setTextColor(Color.parseColor("#999999"));
                amountViews.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            selectedIndex = whichOne;
            amountViews.get(selectedIndex).setTextColor(Color.parseColor("#ffffff"));
            amountViews.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00D9C3")));
        }
    }

    /**
     * 通过云游戏SDK发送支付请求
     */
    public void sendPayRequest(String dataStr, String type) {
        // Wraps the data and channel in an Event named "aiqu_game_pay_request" and serializes it
        // with Gson. The JSON is logged, then the same JSON is sent to the host through
        // GameSDK.sendMessage.
        Event<YunPayRequest> event = new Event<>("aiqu_game_pay_request", new YunPayRequest(dataStr, type));
        Gson gson = new Gson();
        Logger.msg(gson.toJson(event));
        GameSDK.sendMessage(gson.toJson(event));
    }

    /**
     * 显示用户可用余额
     */
    public ChargeView setBalance(String remainMoney) {
        // TextUtils.isEmpty treats null and "" alike, so either one shows "0.00"; returning this
        // lets setBalance be chained after create.
        balanceText.setText(TextUtils.isEmpty(remainMoney) ? "0.00" : remainMoney);
        return this;
    }


}
