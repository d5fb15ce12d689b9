/*
 * Lists the main account's sub-accounts and returns the chosen one to the screen that started this
 * page. onCreate picks a layout by orientation, builds the shared mDatas list and its adapter,
 * then fetches rows in the background. Tapping a row records it in PrefStore and SdkConfig, may
 * first offer a bind-phone dialog, and then asks the server to switch. On success the page
 * finishes with result 900 and the row's extras; the finish button returns 1000.
 */
package com.selroza.sdk.ui;

import aiqu.util.PrefStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import aiqu.config.SdkConfig;
import com.selroza.sdk.dialog.BindPhoneDialog;
import com.selroza.sdk.domain.IdentifyCallback;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.util.SdkUtils;
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 小号页面
 **/

public class TrumpetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tvUsername;
    private Button btnAdd;
    private TextView trumpet_finish;
    private ListView lvTrumpet;
    /**
     * The adapter holds this same object, and helper tasks in this package can fill it. The code
     * that changes the list calls adapter.notifyDataSetChanged() afterwards so the ListView
     * redraws.
     */
    List<TrumpetResult.DataBean> mDatas;
    TrumpetAdapter adapter;

    /**
     * Started for result with request code 800. The caller gets 900 with sub-account extras from
     * backToLoginActivity, or 1000 with no data from the finish button.
     */
    public static void startSelf(Activity activity){
        Intent intent = new Intent(activity , TrumpetActivity.class);
        activity.startActivityForResult(intent,800);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen once per creation: landscape uses the variant ending in _l, and any
        // other orientation uses the default.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_activity_trumpet_l"));
        } else {
            setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_activity_trumpet"));
        }
        // The list must exist before initView, because the adapter keeps this exact reference;
        // assigning a new list to mDatas later would leave the adapter showing the old one.
        mDatas = new ArrayList<>();
        initView();
        getTrumpet();
    }

    private void initView() {
        tvUsername = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_username"));
        tvUsername.setText("欢迎你，" + SdkConfig.wancmsUserInfo.username);
        btnAdd = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_add"));
        btnAdd.setOnClickListener(new AddClickListener(this));
        trumpet_finish = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_finish"));
        trumpet_finish.setOnClickListener(new FinishClickListener(this));
        lvTrumpet = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_listview"));
        adapter = new TrumpetAdapter(TrumpetActivity.this , mDatas);
        lvTrumpet.setAdapter(adapter);
        lvTrumpet.setOnItemClickListener(this);
    }

    /*
        退出小号页面，并传递小号数据
     */
    void backToLoginActivity(int position) {
        Intent intent = new Intent();
        intent.putExtra("username", mDatas.get(position).getUsername());
        intent.putExtra("logintime", Long.parseLong(mDatas.get(position).getLogin_time()));
        intent.putExtra("sign", mDatas.get(position).getSign());
        setResult(900, intent);
        finish();

    }

    /*
        绑定手机号对话框
     */
    private void showBindDialog(final int position) {
        // Both callbacks lead to the same switch, so it goes ahead after a confirmed binding (flag
        // true) or after a cancel; flag false leaves the page open.
        AlertDialog bindPhoneDialog = new BindPhoneDialog(this, new IdentifyCallback() {
            @Override
            public void onBindSuccess(boolean flag) {
                if (flag && !SdkUtils.isFastClick()) {
                    simulatorSwitch(position);
                }
            }

            @Override
            public void doCancel() {
                if (!SdkUtils.isFastClick()) {
                    simulatorSwitch(position);
                }
            }
        });
        // show() comes first so the window settings below apply to the shown dialog; back presses
        // and outside taps do not dismiss it.
        bindPhoneDialog.show();
        bindPhoneDialog.setCanceledOnTouchOutside(false);
        bindPhoneDialog.setCancelable(false);
        bindPhoneDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Window win = bindPhoneDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        float w;
        // The width depends on orientation: 400 in landscape and 300 otherwise, passed through
        // DensityUtil.dip2px before being set, with the dialog centred.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = 400;
        } else {
            w = 300;
        }
        params.width = DensityUtil.dip2px(this, w);
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /*
        切换小号
     */
    void simulatorSwitch(final int position) {
        // The server call uses the main account's username, not the row's. The chosen row matters
        // only on success, when backToLoginActivity reads mDatas at position.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode resultCode = GetDataImpl.getInstance(TrumpetActivity.this).simulatorSwitch(SdkConfig.wancmsUserInfo.username);
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Code 1 leads to finishing with the row; any other code shows the server's msg
                // and keeps the page open.
                if (result.code == 1) {
                    backToLoginActivity(position);
                } else {
                    Toast.makeText(TrumpetActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Called from AddClickListener with a name already checked to be non-empty and under eight
     * characters. The body carries SdkConfig's username, app id, session token and app key, plus
     * the new name under "x".
     */
    public void addTrumpet(String username) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
                    jsonObject.put("c", SdkConfig.appId);
                    jsonObject.put("e", SdkConfig.sessionToken);
                    jsonObject.put("f", SdkConfig.appKey);
                    jsonObject.put("x", username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(TrumpetActivity.this).addtrumpet(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // A null code ends here with no message. On "1" the old rows are cleared and
                // replaced by the reply's mdatas, so the new entry appears without a separate
                // fetch.
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        Toast.makeText(getApplication(),"添加成功",Toast.LENGTH_SHORT).show();
                        mDatas.clear();
                        mDatas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplication(), result.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    public void getTrumpet() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
                    jsonObject.put("c", SdkConfig.appId);
                    jsonObject.put("e", SdkConfig.sessionToken);
                    jsonObject.put("f", SdkConfig.appKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(TrumpetActivity.this).gettrumpet(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        // Rows are appended without clearing, which fits the single call from
                        // onCreate onto an empty list. A null or non-"1" code leaves the list as
                        // it was, with no message.
                        mDatas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection state is written before any server call and is not undone if the switch fails.
        // The nickname goes to PrefStore as last_login_small_account, which the adapters compare
        // against, and SdkConfig receives the row's username, login time and sign.
        PrefStore.getInstance(this).save("last_login_small_account",mDatas.get(position).getNickname());
        SdkConfig.wancmsUserInfo.subUsername = mDatas.get(position).getUsername();
        SdkConfig.wancmsUserInfo.logintime = Long.parseLong(mDatas.get(position).getLogin_time());
        SdkConfig.wancmsUserInfo.sign = mDatas.get(position).getSign();
        SdkConfig.isSubAccountLogin = true;
        // If bind_no_tip is unset and the user has no phone, the bind dialog opens first.
        // Otherwise (a phone is present, or bind_no_tip is set) the switch starts at once unless
        // SdkUtils.isFastClick() returns true.
        if (TextUtils.isEmpty(PrefStore.getInstance(this).get("bind_no_tip"))) {
            if (TextUtils.isEmpty(SdkConfig.wancmsUserInfo.phone)) {
                showBindDialog(position);
            } else {
                if (!SdkUtils.isFastClick()){
                    simulatorSwitch(position);
                }
            }
        } else {
            if (!SdkUtils.isFastClick()){
                simulatorSwitch(position);
            }
        }
    }

    /**
     * Renders each row's nickname, plus a label only on the row whose nickname matches the stored
     * last_login_small_account value. It holds the activity weakly and shares its mDatas list.
     */
    static class TrumpetAdapter extends BaseAdapter{

        public List<TrumpetResult.DataBean> mdatas;
        /**
         * Weak, so the adapter does not keep the activity alive; getView uses the activity as the
         * context for inflation and for PrefStore.
         */
        private WeakReference<TrumpetActivity> weakReference;

        public TrumpetAdapter(TrumpetActivity activity, List<TrumpetResult.DataBean> list){
            this.mdatas = list;
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public int getCount() {
            return mdatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row; onItemClick reads rows from mDatas
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrumpetAdapter.ViewHolder holder=null;
            // A row view is inflated and its two TextViews are cached in a ViewHolder tag only
            // when nothing is recycled and the activity is still reachable. Otherwise the holder
            // comes from the recycled view's tag.
            if (convertView == null && weakReference.get() != null) {
                convertView = LayoutInflater.from(weakReference.get()).inflate(MResource.getIdByName(weakReference.get(), "layout", "ttw_trumpet_list"), null);
                holder=new TrumpetAdapter.ViewHolder();
                holder.nickName = convertView.findViewById(MResource.getIdByName(weakReference.get(), "id", "lv_trumpet_username"));
                holder.tv_flag = convertView.findViewById(MResource.getIdByName(weakReference.get(),"id","tv_flag"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label is written in both branches because recycled views keep the text of
            // earlier rows. Without the empty string, a non-matching row could still show the
            // last-used mark.
            if (mdatas.get(position).getNickname().equals(PrefStore.getInstance(weakReference.get()).get("last_login_small_account"))){
                holder.nickName.setText(mdatas.get(position).getNickname());
                holder.tv_flag.setText("[上次使用]");
            }else {
                holder.nickName.setText(mdatas.get(position).getNickname());
                holder.tv_flag.setText("");
            }
            return convertView;
        }

        /**
         * 功能描述：缓存
         */
        class ViewHolder {
            TextView nickName;
            TextView tv_flag;
        }
    }

    /**
     * 小号列表适配器，上次使用的小号从 PrefStore 读取
     */
    static class SubAccountAdapter extends BaseAdapter {

        public List<TrumpetResult.DataBean> datas;
        private WeakReference<TrumpetActivity> activityRef;

        public SubAccountAdapter(TrumpetActivity activity, List<TrumpetResult.DataBean> datas) {
            this.datas = datas;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null && activityRef.get() != null) {
                convertView = LayoutInflater.from(activityRef.get()).inflate(MResource.getIdByName(activityRef.get(), "layout", "ttw_trumpet_list"), null);
                holder = new Holder();
                holder.nickName = (TextView) convertView.findViewById(MResource.getIdByName(activityRef.get(), "id", "lv_trumpet_username"));
                holder.flag = (TextView) convertView.findViewById(MResource.getIdByName(activityRef.get(), "id", "tv_flag"));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Both branches use the same flag view and differ only in text: a matching nickname
            // gets the last-used label, and any other row gets an empty string so recycled rows
            // are reset.
            TextView flagView;
            String flagText;
            if (datas.get(position).getNickname().equals(PrefStore.getInstance(activityRef.get()).get("last_login_small_account"))) {
                holder.nickName.setText(datas.get(position).getNickname());
                flagView = holder.flag;
                flagText = "[上次使用]";
            } else {
                holder.nickName.setText(datas.get(position).getNickname());
                flagView = holder.flag;
                flagText = "";
            }
            flagView.setText(flagText);
            return convertView;
        }

        class Holder {
            TextView nickName;
            TextView flag;
        }
    }
}
