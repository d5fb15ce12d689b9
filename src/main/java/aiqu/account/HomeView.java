/*
 * Builds the home page of the account panel: it inflates a layout, finds its views by resource
 * name, wires clicks, and starts two background loads (home data and coin balance) whose results
 * fill the labels on the UI thread. Sub-pages open as overlays added to a FrameLayout inside the
 * page through addOverlay, which skips views that already have a parent. The shortcut row is built
 * once at startup from SdkConfig.gameInfo.gaimijiasu. create stores the newest page in a static
 * field, and the phone-bind callback refreshes that stored page rather than the one that was
 * clicked.
 */
package aiqu.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.GetAmountResult;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.SimpleDialog;
import com.selroza.toolbox.AndroidToolbox;

import aiqu.config.SdkConfig;
import com.selroza.sdk.dialog.XHHSDialog;
import aiqu.floatwindow.ShareGamePanel;
import aiqu.login.LoginDialog;
import aiqu.ui.DialogHelper;
import aiqu.util.ApiClient;
import aiqu.util.ClipboardHelper;
import aiqu.util.DensityUtil;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomeView implements View.OnClickListener {
    /**
     * Used for every resource lookup by name and for inflation; the download-tip branches in
     * onClick cast it to Activity, so those clicks need an Activity here.
     */
    private Context context;
    private LayoutInflater inflater;

    private LinearLayout goChargeLayout;
    private LinearLayout consumeLayout;
    private LinearLayout monthCardLayout;
    private LinearLayout serviceLayout;
    private LinearLayout openAppLayout;
    private LinearLayout shareLayout;
    /**
     * Host for every overlay page; addOverlay and removeOverlay only touch this view.
     */
    private FrameLayout container;
    /**
     * Public so callers can attach the whole page; everything else is found inside it.
     */
    public LinearLayout rootView;

    private FrameLayout noticeLayout;
    private FrameLayout switchLayout;
    private ImageView settingIcon;
    private ImageView userIcon;

    private LinearLayout idLayout;

    /**
     * Each call builds a new page and overwrites the static instance; earlier pages are left as
     * they are.
     */
    public static HomeView create(Context context){
        instance = new HomeView(context);
        return instance;
    }

    /**
     * Holds the most recently created page; the bind-phone listener refreshes this one.
     */
    public static HomeView instance;

    private Handler handler = new Handler();
    private LinearLayout shortcutContainer;
    private TextView boostText;
    private TextView phoneText;
    private TextView accountText;
    private TextView userNameText;
    private TextView bindPhoneText;
    private TextView balanceText;
    private TextView flbText;
    /**
     * Created on the first click of its shortcut and reused after that, so the same root view is
     * re-added instead of a new panel.
     */
    private ClickerPanel boostHolder;
    /**
     * Stays null until a home-data response with status "1" arrives; the settings and bind-phone
     * clicks do nothing while it is null.
     */
    private MainfragmentResult mainData;
    /**
     * Kept as a field so the anonymous action in showMainData can dismiss the dialog it belongs
     * to.
     */
    XHHSDialog dialog;
    private LinearLayout flbLayout;

    private View redDot;
    /**
     * Created lazily like boostHolder; later clicks reload its videos instead of rebuilding it.
     */
    private ScreenRecordPanel lupingHolder;
    /**
     * Replaced by the server's referer in showMainData, which also copies it into
     * SdkConfig.officialUrl.
     */
    String refererUrl = "http://www.sdk-home.example";

    /**
     * rootView must be inflated before initViews, because every lookup there goes through it.
     */
    HomeView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "view_home"), null);
        initViews();
    }

    /**
     * A view that already has a parent is ignored, since addView would throw for it; repeated
     * clicks on an open panel are therefore no-ops.
     */
    public void addOverlay(View view) {
        if(view!=null && view.getParent()==null) container.addView(view);
    }


    /**
     * Only views that are currently attached are removed.
     */
    public void removeOverlay(View view) {
        if(view!=null && view.getParent()!=null) container.removeView(view);
    }

    /**
     * boostText is looked up before buildShortcutList, which may hide it. Both loads start last,
     * after the listeners are set, and fill the views later.
     */
    private void initViews() {
        container = rootView.findViewById(MResource.getIdByName(context, "id", "fl_container"));
        goChargeLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_gocharge"));
        consumeLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_home_xiaohaogl"));
        monthCardLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_home_yuekahy"));
        serviceLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_home_lianxikf"));
        openAppLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_home_openapp"));
        shareLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_home_sharegame"));
        flbLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_flb"));
        userIcon = rootView.findViewById(MResource.getIdByName(this.context, "id", "user_icon"));
        noticeLayout = rootView.findViewById(MResource.getIdByName(context, "id", "fl_notice"));
        switchLayout = rootView.findViewById(MResource.getIdByName(context, "id", "fl_switch"));
        settingIcon = rootView.findViewById(MResource.getIdByName(context, "id", "iv_home_setting"));
        shortcutContainer = rootView.findViewById(MResource.getIdByName(context, "id", "gl_container"));
        boostText = rootView.findViewById(MResource.getIdByName(this.context, "id", "tv_gjx"));
        buildShortcutList();
        userNameText = rootView.findViewById(MResource.getIdByName(this.context, "id", "main_user"));
        accountText = rootView.findViewById(MResource.getIdByName(this.context, "id", "main_id"));
        phoneText = rootView.findViewById(MResource.getIdByName(this.context, "id", "main_phone"));
        bindPhoneText = rootView.findViewById(MResource.getIdByName(this.context, "id", "main_phone_djbd"));
        idLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_id"));
        balanceText = rootView.findViewById(MResource.getIdByName(this.context, "id", "tv_yue"));
        flbText = rootView.findViewById(MResource.getIdByName(this.context, "id", "tv_flb"));
        redDot = rootView.findViewById(MResource.getIdByName(this.context, "id", "v_red"));

        goChargeLayout.setOnClickListener(this);
        consumeLayout.setOnClickListener(this);
        monthCardLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        openAppLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        bindPhoneText.setOnClickListener(this);
        // TextUtils.isEmpty treats null and "" alike, so the share entry shows only when a share
        // URL is set.
        shareLayout.setVisibility(TextUtils.isEmpty(SdkConfig.gameInfo.shareGameUrl)?View.GONE:View.VISIBLE);
        loadMainData();
        loadAmount();
    }

    /**
     * The row always gets four cells. Missing entries become blank placeholders with the same
     * weight, so the cells stay the same width. For example, a list of two names gives two
     * clickable icons and two blanks, each a quarter of the row.
     */
    private void setupShortcuts(ArrayList<String> list) {
        int orientation = context.getResources().getConfiguration().orientation;

        ImageView iv;
        LinearLayout.LayoutParams lp;
        // Clearing first means a second call replaces the row instead of adding to it.
        shortcutContainer.removeAllViews();

        for(int i=0;i<4;i++){

            if (list.size()>i){
                // Each name is also the drawable name used on the next lines, and it is final so
                // the click listener can capture it.
                final String imageName = list.get(i);
                iv = (ImageView) inflater.inflate(MResource.getIdByName(context, "layout", "wancms_home_image_item"), null);
                iv.setImageResource(MResource.getIdByName(context, "drawable", imageName));
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Zero width plus weight 1 splits the row width evenly among the cells.
                lp.width = 0;
                lp.weight = 1;
                lp.rightMargin = DensityUtil.dip2px(context, 6);
                lp.bottomMargin = DensityUtil.dip2px(context, 6);
                iv.setLayoutParams(lp);
                shortcutContainer.addView(iv);
                // A name matching none of the four branches still gets an icon, but no click
                // listener.
                if (imageName.equals("wsk_home_jiasuqi")){
                    //加速器快捷入口
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("gmh"," iv.setOnClickListener = "+imageName);
                            // The accelerator page is a shared instance that is refreshed on each
                            // click before it is shown.
                            addOverlay((AcceleratorView.getInstance(context).refresh()).rootView);
                        }
                    });
                }else if (imageName.equals("wsk_home_liandianqi")){
                    //连点器快捷入口
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("gmh"," iv.setOnClickListener = "+imageName);
                            // On the first click the panel is created; on later clicks its plans
                            // are reloaded so the existing view shows current data.
                            if(boostHolder==null){
                                boostHolder = ClickerPanel.create(context);
                            }else{
                                boostHolder.loadPlans();
                            }
                            addOverlay(boostHolder.rootView);
                        }
                    });
                }else if (imageName.equals("wsk_home_xiaochuang")){
                    //小窗快捷入口
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("gmh"," iv.setOnClickListener = "+imageName);
                            // A new small-window panel is created on every click.
                            addOverlay((SmallWindowPanel.create(context)).rootView);
                        }
                    });
                }else if (imageName.equals("wsk_home_luping")){
                    //录屏快捷入口
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("gmh"," iv.setOnClickListener = "+imageName);
                            // Same lazy pattern as the clicker: create once, then reload videos on
                            // later clicks.
                            if(lupingHolder==null){
                                lupingHolder = ScreenRecordPanel.create(context);
                            }else{
                                lupingHolder.reloadVideos();
                            }
                            addOverlay(lupingHolder.rootView);
                        }
                    });
                }
            }else {
                // A blank placeholder that only keeps the four-cell spacing; it has no image and
                // no listener.
                iv = (ImageView) inflater.inflate(MResource.getIdByName(context, "layout", "wancms_home_image_item"), null);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = 0;
                lp.weight = 1;
                lp.rightMargin = DensityUtil.dip2px(context, 6);
                lp.bottomMargin = DensityUtil.dip2px(context, 6);
                iv.setLayoutParams(lp);
                shortcutContainer.addView(iv);
            }

        }
    }

    /**
     * Mode 0 hides the label and returns without touching the row. When the toolbox is not
     * initialized, an empty list gives four blanks. Modes 1 to 7 pick subsets; for example, 5
     * yields the small-window and record icons plus two blanks. Any other value falls through the
     * switch with an empty list, which also gives four blanks.
     */
    private void buildShortcutList() {
        ArrayList<String> shortcutsList = new ArrayList();
        if (SdkConfig.gameInfo.gaimijiasu == 0) {
            boostText.setVisibility(View.GONE);
            return;
        }
        if (!AndroidToolbox.isInitialized()){
            // 工具箱不可用时只显示空白占位
            setupShortcuts(shortcutsList);
            return;
        }
        switch (SdkConfig.gameInfo.gaimijiasu){
            case 1://全部
                shortcutsList.add("wsk_home_jiasuqi");
                shortcutsList.add("wsk_home_liandianqi");
                shortcutsList.add("wsk_home_xiaochuang");
                shortcutsList.add("wsk_home_luping");
                break;
            case 2://连点器+小窗+录屏
                shortcutsList.add("wsk_home_liandianqi");
                shortcutsList.add("wsk_home_xiaochuang");
                shortcutsList.add("wsk_home_luping");
                break;
            case 3://加速器+小窗+录屏
                shortcutsList.add("wsk_home_jiasuqi");
                shortcutsList.add("wsk_home_xiaochuang");
                shortcutsList.add("wsk_home_luping");
                break;
            case 4://加速器+连点器+录屏
                shortcutsList.add("wsk_home_jiasuqi");
                shortcutsList.add("wsk_home_liandianqi");
                shortcutsList.add("wsk_home_luping");
                break;
            case 5://小窗+录屏
                shortcutsList.add("wsk_home_xiaochuang");
                shortcutsList.add("wsk_home_luping");
                break;
            case 6://连点器+录屏
                shortcutsList.add("wsk_home_liandianqi");
                shortcutsList.add("wsk_home_luping");
                break;
            case 7://加速器+录屏
                shortcutsList.add("wsk_home_jiasuqi");
                shortcutsList.add("wsk_home_luping");
                break;
        }

        setupShortcuts(shortcutsList);
    }

    /**
     * Fetches the balance off the UI thread and updates the labels in onPostExecute. A null result
     * or null data leaves the labels and amountData as they were.
     */
    public void loadAmount() {

        new AsyncTask<Void, Void, GetAmountResult>() {
            @Override
            protected GetAmountResult doInBackground(Void... params) {
                return (ApiClient.getInstance(context)).getAmount();
            }

            @Override
            protected void onPostExecute(GetAmountResult data) {
                if (data != null && data.getData() != null) {
                    // Stored so that a later charge click can pass the platform-coin balance.
                    amountData = data.getData();
                    balanceText.setText("平台币: " + data.getData().getUinfo().getPtb());
                    flbText.setText("福利币："+data.getData().getUinfo().getFlb());
                }
            }
        }.execute();
    }

    /**
     * Starts as an empty bean and is replaced only when a balance response carries data.
     */
    private GetAmountResult.DataBean amountData = new GetAmountResult.DataBean();

    /**
     * Called at startup and again after a phone is bound. A thrown exception is printed and
     * becomes null, which showMainData simply ignores.
     */
    public void loadMainData() {
        Log.e("ll","getMainData api st");
        new AsyncTask<Void, Void, MainfragmentResult>() {

            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                try {
                    return (ApiClient.getInstance(context)).getHomeData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                showMainData(result);
            }
        }.execute();
    }

    /**
     * The referer is applied before the null-context check and before the status check, so a
     * response with a non-"1" status can still change the official URL.
     */
    private void showMainData(MainfragmentResult datas) {
        if (datas != null&&datas.getC()!=null&&!TextUtils.isEmpty(datas.getC().getReferer())){
            refererUrl = datas.getC().getReferer();
            SdkConfig.officialUrl = refererUrl;
        }
        if (context == null || datas == null) return;
        // Any status other than "1" leaves the page and mainData unchanged.
        if (datas.getA().equals("1")) {
            this.mainData = datas;
            // Copies a game flag from the response into the global upload info.
            SdkConfig.upInfo.dyEscalation = datas.getC().getGinfo().isDyEscalation();
            userNameText.setText("昵称: " + mainData.getC().getUinfo().getNicename());
            // The account name comes from the global user info, not from this response.
            accountText.setText("账号: " + SdkConfig.wancmsUserInfo.getUsername());
            if (mainData.getC().getGinfo().getIs_flb()) {
                flbLayout.setVisibility(View.VISIBLE);
            } else {
                flbLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(mainData.getC().getUinfo().getPhone())) {
                bindPhoneText.setVisibility(View.VISIBLE);
                phoneText.setText("手机: ");
            } else {
                bindPhoneText.setVisibility(View.GONE);
                String phone = mainData.getC().getUinfo().getPhone();
                // Keeps the first three and last four digits; for example, 12345678901 becomes
                // 123****8901.
                phoneText.setText("手机: "+phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            }
            // Writes the uid from the response into the global user info so other code sees it.
            SdkConfig.wancmsUserInfo.uid = mainData.getC().getUinfo().getUid();
            if (!TextUtils.isEmpty(mainData.getC().getUinfo().getAvatar())) {
                SdkUtils.loadImage(mainData.getC().getUinfo().getAvatar(), userIcon, 1);
            } else {
                userIcon.setImageResource(MResource.getIdByName(context, "drawable", "aiqu_user_icon"));
            }
            // Shows the red dot only when the unread count is above zero.
            if(mainData.getC().getUinfo().getWeidu()>0){
                redDot.setVisibility(View.VISIBLE);
            }else{
                redDot.setVisibility(View.GONE);
            }


            Log.e("ll","sdk getMainData datas.getC().getAnxinwanMessage()= "+datas.getC().getAnxinwanMessage());
            // When the recovery flag is set, the dialog's action logs out and restarts login with
            // an empty argument.
            if(datas.getC().isAnxinwanRecovery()){

                dialog = new XHHSDialog(context, new DialogHelper.Action() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        SdkUtils.logout();
                        LoginDialog.getInstance(context).startLogin("");
                    }
                },datas.getC().getAnxinwanMessage());
                dialog.show();
                // Together with the next line, this stops the back key and outside taps from
                // closing the dialog, so only its action ends it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }
    /**
     * Detaches nothing: for each lazily created panel whose root view is currently attached, it
     * reloads that panel's plans or videos.
     */
    public void hideFloats() {
        if (boostHolder != null && boostHolder.rootView.getParent() != null)
            boostHolder.loadPlans();
        if (lupingHolder != null && lupingHolder.rootView.getParent() != null)
            lupingHolder.reloadVideos();
    }

    /**
     * Each branch compares the clicked view's id with one field's id; the branches are separate
     * ifs, not else-ifs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == noticeLayout.getId()) {
            addOverlay((MessagePanel.create(context)).rootView);

        }
        // Builds a confirm dialog from a shared tip layout: cancel only closes it, confirm closes
        // it and logs out.
        if (v.getId() == switchLayout.getId()) {
            SimpleDialog.create(context).setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                    .setDimAmount(0.3F).setViewText(MResource.getIdByName(context, "id", "tv_title"), "切换账号")
                    .setViewText(MResource.getIdByName(context, "id", "tv_content"), "确定切换账号？")
                    .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), (tDialog, view) -> dismissSwitchDialog(tDialog, view))
                    .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), (sDialog, view) -> confirmSwitch(sDialog, view));
        }
        // Opens settings with the user info from the last successful home-data load.
        if (v.getId() == settingIcon.getId() && mainData != null) {
            //设置
            SettingsView settingsView = SettingsView.create(context, mainData.getC().getUinfo());
            addOverlay(settingsView.view);

        }

        if (v.getId() == bindPhoneText.getId() && mainData != null) {
            //绑定手机号
            PhoneBindView bindView = PhoneBindView.create(context, mainData.getC().getUinfo());
            // Registers a listener that reloads home data on the static instance once a phone is
            // bound, which refreshes the phone label and hides the bind link.
            instance.addOverlay(bindView.setBindListener(new PhoneBindView.BindListener() {
                @Override
                public void onPhoneBound(String phone) {
                    //绑定手机号成功后
                    instance.loadMainData();
                }
            }).rootView);
        }
        if (v.getId() == goChargeLayout.getId()) {
            //充值
            addOverlay(ChargeView.create(context).setBalance(amountData.getUinfo().getPtb()).rootView);

        }
        if (v.getId() == consumeLayout.getId()) {
            //小号管理
            addOverlay((TrumpetPanel.create(context)).rootView);

        }
        if (v.getId() == monthCardLayout.getId()) {
            // This entry and the two after it need a companion app: if it is missing, a download
            // tip is shown; otherwise its launch activity is started with a skip tag.
            if (!SdkUtils.isAppInstalled(context, "com.box.aiqu5536")) {
                SdkUtils.showDownloadTip((Activity) context);
            }else {
                SdkUtils.startGameWithSkip(context, "com.box.aiqu5536", "com.zhekou.sy.LaunchActivity", "mouthcard");
            }
        }
        if (v.getId() == serviceLayout.getId()) {
            if (!SdkUtils.isAppInstalled(context, "com.box.aiqu5536")) {
                SdkUtils.showDownloadTip((Activity) context);
            }else {
                // Copies the role data text to the clipboard before opening the service page, so
                // it can be pasted there.
                if (SdkConfig.roleData!=null&&!TextUtils.isEmpty(SdkConfig.roleData.toString())){
                    ClipboardHelper.copyText(context, SdkConfig.roleData.toString());
                    Toast.makeText(context, "角色信息已复制", Toast.LENGTH_LONG).show();
                }
                SdkUtils.startGameWithSkip(context, "com.box.aiqu5536", "com.zhekou.sy.LaunchActivity", "kefu");

            }
        }
        if (v.getId() == openAppLayout.getId()) {
            if (!SdkUtils.isAppInstalled(context, "com.box.aiqu5536")) {
                SdkUtils.showDownloadTip((Activity) context);
            }else {
                SdkUtils.startGame(context, "com.box.aiqu5536", "com.zhekou.sy.LaunchActivity");
            }
        }
        if (v.getId() == shareLayout.getId()) {
            // Opens the shared share panel; this entry is only visible when a share URL is set.
            ShareGamePanel.getInstance(context).show();
        }
    }

    /**
     * Closes the dialog and logs out; unlike the recovery dialog, it does not start login again.
     */
    private static void confirmSwitch(SimpleDialog sDialog, View v) {
        sDialog.cancel();
        SdkUtils.logout();
    }

    /**
     * Only closes the dialog; nothing else changes.
     */
    private static void dismissSwitchDialog(SimpleDialog tDialog, View view) {
        tDialog.cancel();
    }
}
