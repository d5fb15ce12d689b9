/*
 * Shows a picker of sub-accounts for the signed-in user and logs in with whichever row is tapped.
 * The constructor inflates the layout and fills the header from SdkConfig.wancmsUserInfo. It then
 * starts background loads for the sub-account list and the share info. The list field `trumpets`
 * is the same object the adapter reads, so the load and add tasks change it in place and then
 * notify the adapter. A tap copies the row's credentials into SdkConfig globals, may offer the
 * bind-phone dialog, and ends in TrumpetListener.onLogin.
 */
package aiqu.login3;

import aiqu.config.SdkConfig;
import aiqu.login.LoginDialog;
import aiqu.util.ApiClient;
import aiqu.util.PrefStore;
import aiqu.util.PrefUtils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.dialog.BindPhoneDialog;
import com.selroza.sdk.domain.GroupInfoResult;
import com.selroza.sdk.domain.IdentifyCallback;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.SimpleDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetView {
    public View rootView;
    private Activity activity;
    private TrumpetListener listener;
    private TextView finishView;
    private TextView usernameView;
    private TextView phoneView;
    private ImageView avatarView;
    private TextView addView;
    private ListView listView;
    private TextView introduceView;
    private TrumpetAdapter adapter;
    private List<TrumpetResult.DataBean> trumpets;
    private RelativeLayout containerLayout;
    /**
     * Each call to create overwrites this field, while calling the public constructor directly
     * leaves it unchanged.
     */
    private static TrumpetView instance;

    public static TrumpetView create(Activity context, TrumpetListener l) {
        instance = new TrumpetView(context, l);
        return instance;
    }

    /**
     * initViews must run before loadTrumpets, because the load's onPostExecute calls
     * adapter.notifyDataSetChanged and the adapter is only built in initViews.
     */
    public TrumpetView(Activity context, TrumpetListener l) {
        activity = context;
        listener = l;
        // The view is inflated without a parent, so the caller must attach rootView to a container
        // itself.
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(context, "layout", "view_login_trumpet"), null);
        // This list instance is handed to the adapter and later mutated in place, so it must never
        // be reassigned.
        trumpets = new ArrayList<>();
        initViews();
        loadTrumpets();
        loadGroupInfo();
    }

    /**
     * Reads the row at the given position and parses its login_time as a long; a non-numeric value
     * throws NumberFormatException before the listener is called.
     */
    private void loginTrumpet(int position) {
        String username = trumpets.get(position).getUsername();
        long logintime = Long.parseLong(trumpets.get(position).getLogin_time());
        String sign = trumpets.get(position).getSign();
        listener.onLogin(rootView, username, logintime, sign);
    }

    // Offers the bind-phone dialog at most once every 24 hours before logging in.
    private void checkBindPhone(final int position) {
        // The default of "0" makes the first check pass, since the current time minus 0 is far
        // above the threshold.
        String login_bind_phone_time = PrefUtils.getString(activity, "login_bind_phone_time", "0");
        long currentTime = System.currentTimeMillis();
        long lastTime = Long.parseLong(login_bind_phone_time);
        Log.e("ll", "currentTime = " + currentTime + ": lastTime = " + lastTime);
        // The window is 24*60*60*1000 = 86,400,000 ms. For example, with lastTime 1,000,000 and
        // currentTime 86,000,000 the difference is 85,000,000, so login proceeds without the
        // dialog.
        if ((currentTime - lastTime) >= 24 * 60 * 60 * 1000) {
            // The timestamp is saved before the dialog is shown, so a cancelled dialog also starts
            // a new 24-hour window.
            PrefUtils.put(activity, "login_bind_phone_time", String.valueOf(currentTime));
            new BindPhoneDialog(activity, new IdentifyCallback() {
                @Override
                public void onBindSuccess(boolean bound) {
                    // The user has bound a phone in the dialog, so the label is refreshed from
                    // SdkConfig before logging in.
                    if (!TextUtils.isEmpty(SdkConfig.wancmsUserInfo.phone)) {
                        phoneView.setText("手机：" + SdkConfig.wancmsUserInfo.phone);
                    }
                    loginTrumpet(position);
                }

                @Override
                public void doCancel() {
                    // Cancelling still logs in, so the dialog never blocks login.
                    loginTrumpet(position);
                }
            }).show();
        } else {
            loginTrumpet(position);
        }
    }

    /**
     * Looks up each view by a resource name resolved at runtime through MResource and wires the
     * click handlers; it needs rootView and activity already set.
     */
    private void initViews() {
        containerLayout = rootView.findViewById(MResource.getIdByName(activity, "id", "rl_container"));
        usernameView = rootView.findViewById(MResource.getIdByName(activity, "id", "trumpet_username"));
        usernameView.setText("账号：" + SdkConfig.wancmsUserInfo.username);
        phoneView = rootView.findViewById(MResource.getIdByName(activity, "id", "trumpet_phone"));
        String phone = SdkConfig.wancmsUserInfo.phone;
        if (TextUtils.isEmpty(phone)) {
            phoneView.setText("手机：" + "未绑定");
        } else {
            // Keeps the first three and last four characters, so "13812345678" is shown as
            // "138****5678".
            phoneView.setText("手机：" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
        }
        avatarView = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_avatar"));
        if (!TextUtils.isEmpty(SdkConfig.wancmsUserInfo.avatar)) {
            SdkUtils.loadImage(SdkConfig.wancmsUserInfo.avatar, avatarView, 1);
        } else {
            avatarView.setImageResource(MResource.getIdByName(activity, "drawable", "aiqu_user_icon"));
        }
        addView = rootView.findViewById(MResource.getIdByName(activity, "id", "trumpet_add"));
        finishView = rootView.findViewById(MResource.getIdByName(activity, "id", "trumpet_finish"));
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFinish(rootView);
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add dialog. Cancel only closes it; confirm validates the nickname
                // field and then hands it to addTrumpet.
                SimpleDialog.create(activity)
                        .setContentView(MResource.getIdByName(activity, "layout", "window_add_trumpet_dialog")).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).setGravity(Gravity.CENTER)
                        .setViewClickListener(MResource.getIdByName(activity, "id", "tv_cancel"),
                                (dialog, clickedView) -> {
                                    cancelDialog(dialog, clickedView);
                                })
                        .setViewClickListener(MResource.getIdByName(activity, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                            @Override
                            public void onViewClick(final SimpleDialog dialog, final View clickedView) {
                                TextView etNick = dialog.window.findViewById(MResource.getIdByName(activity, "id", "et_nick"));
                                Log.i("gmh", "etNick = " + etNick.getText());
                                // Only a zero-length entry is rejected, so a nickname made only of
                                // spaces passes this check.
                                if (etNick.getText().length() <= 0) {
                                    Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    addTrumpet(etNick.getText().toString());
                                    // The dialog closes at once; the outcome of the request is
                                    // reported later by a toast from addTrumpet.
                                    dialog.cancel();
                                }
                            }
                        });
            }
        });
        listView = (ListView) rootView.findViewById(MResource.getIdByName(activity, "id", "trumpet_listview"));
        adapter = new TrumpetAdapter(activity, trumpets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position indexes straight into trumpets, which works because the adapter
                // shows that list in its own order.
                onTrumpetSelected(position);
            }
        });
        introduceView = rootView.findViewById(MResource.getIdByName(activity, "id", "trumpet_introduce"));
        introduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an information dialog with the cancel button hidden, so confirm is the
                // only button that closes it.
                SimpleDialog.create(activity).setContentView(MResource.getIdByName(activity, "layout", "window_common_tip")).setViewText(MResource.getIdByName(activity, "id", "tv_title"), "小号说明")
                        .setViewText(MResource.getIdByName(activity, "id", "tv_content"),
                                "每个游戏最多可创建10个小号，不可删除；\n" +
                                        "每个小号相互独立，小号出售，小号回收不影响其他小号；\n" +
                                        "换区时建议创建新的小号。")
                        .setViewText(MResource.getIdByName(activity, "id", "tv_confirm"), "好的")
                        .setViewVisibility(MResource.getIdByName(activity, "id", "tv_cancel"), View.GONE)
                        .setViewClickListener(MResource.getIdByName(activity, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                            @Override
                            public void onViewClick(SimpleDialog dialog, View clickedView) {
                                dialog.cancel();
                            }
                        });
            }
        });
    }

    private void onTrumpetSelected(int position) {
        // The nickname is stored as the last-used key that the adapter compares against; if two
        // rows share a nickname, both get the flag.
        PrefStore.getInstance(activity).putString("last_login_small_account", trumpets.get(position).getNickname());
        SdkConfig.wancmsUserInfo.subUsername = trumpets.get(position).getUsername();
        SdkConfig.wancmsUserInfo.logintime = Long.parseLong(trumpets.get(position).getLogin_time());
        SdkConfig.wancmsUserInfo.sign = trumpets.get(position).getSign();
        SdkConfig.wancmsUserInfo.uid = trumpets.get(position).getUid();
        Log.i("ll", "uid==" +    trumpets.get(position).getUid());
        // These globals are set before the bind-phone dialog opens.
        SdkConfig.isSubAccountLogin = true;
        // The bind-phone dialog is offered only when "bind_no_tip" is unset and the user has no
        // phone. Every other path logs in straight away, with isFastClick debouncing repeated
        // taps. The checkBindPhone path has no such guard.
        if (TextUtils.isEmpty(PrefStore.getInstance(activity).getString("bind_no_tip"))) {
            if (TextUtils.isEmpty(SdkConfig.wancmsUserInfo.phone)) {
                checkBindPhone(position);
            } else {
                if (SdkUtils.isFastClick()) {
                    return;
                } else {
                    loginTrumpet(position);
                }
            }
        } else {
            if (SdkUtils.isFastClick()) {
                return;
            } else {
                loginTrumpet(position);
            }
        }
    }

    /**
     * Used by the cancel button of the add dialog; it only closes the dialog.
     */
    private static void cancelDialog(SimpleDialog dialog, View clickedView) {
        dialog.cancel();

    }






    /**
     * Fetches the share info in the background and writes it to SdkConfig.gameInfo on the main
     * thread.
     */
    public void loadGroupInfo() {
        AsyncTask<Void, Void, GroupInfoResult> task = new AsyncTask<Void, Void, GroupInfoResult>() {
            @Override
            protected GroupInfoResult doInBackground(Void... voids) {
                return ApiClient.getInstance(activity).getGroupInfo();
            }

            @Override
            protected void onPostExecute(GroupInfoResult result) {
                // A null result, a null code or any code other than "1" falls to the else branch,
                // which clears both fields to empty strings.
                if (result!=null&&result.getCode()!=null&&result.getCode().equals("1")) {
                    SdkConfig.gameInfo.shareGameUrl = result.getData().getGameurl();
                    SdkConfig.gameInfo.shareGameImage = result.getData().getQrcode();

                }else{
                    SdkConfig.gameInfo.shareGameUrl = "";
                    SdkConfig.gameInfo.shareGameImage = "";

                }
            }
        };
        task.execute();
    }
    /**
     * Shows the loading bar and posts a new nickname in the background. On success it replaces the
     * whole list with the list returned by the server.
     */
    public void addTrumpet(String nick) {
        LoginDialog.getInstance(this.activity).showLoadingBar();
        AsyncTask<Void, Void, ResultCode>  task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The body carries SdkConfig values under keys z, c, e and f, plus the nickname
                // under key x.
                JSONObject json = new JSONObject();
                try {
                    json.put("z", SdkConfig.wancmsUserInfo.username);
                    json.put("c",SdkConfig.appId);
                    json.put("e", SdkConfig.sessionToken);
                    json.put("f", SdkConfig.appKey);
                    json.put("x", nick);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(activity).addSubAccount(json.toString());
            }
            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // The loading bar is hidden before the code is checked, so it closes whatever the
                // code is.
                LoginDialog.getInstance(activity).hideLoadingBar();
                if (result.datas.getCode()!=null){
                    if (result.datas.getCode().equals("1")){
                        Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
                        // The list is cleared before addAll because the response holds the full
                        // list, and appending would duplicate the existing rows.
                        trumpets.clear();
                        trumpets.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }else{
                        // Any code other than "1" shows the server's message; a null code shows
                        // nothing.
                        Toast.makeText(activity, result.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };
        task.execute();
    }
    /**
     * Requests the current sub-accounts with the same four fields as addTrumpet, but without a
     * nickname.
     */
    public void loadTrumpets() {
        AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject json = new JSONObject();
                try {
                    json.put("z", SdkConfig.wancmsUserInfo.username);
                    json.put("c",SdkConfig.appId);
                    json.put("e", SdkConfig.sessionToken);
                    json.put("f", SdkConfig.appKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(activity).loginSubAccount(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // On success the rows are appended, unlike addTrumpet, which clears first. The
                // list is empty only at construction, so the append starts from empty only then.
                // On failure the list stays as it is and no message is shown.
                if (result.datas.getCode()!=null&&result.datas.getCode().equals("1")){
                    trumpets.addAll(result.mdatas);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }

    /**
     * onLogin receives the root view and the chosen sub-account's username, login time and sign;
     * onFinish fires from the finish button.
     */
    public interface TrumpetListener {
        void onLogin(View view, String username, long logintime, String sign);

        void onFinish(View view);
    }

    /**
     * Reads the outer list by reference and holds the activity weakly so that rows are inflated
     * only while it is alive.
     */
    class TrumpetAdapter extends BaseAdapter {
        public List<TrumpetResult.DataBean> trumpets;
        private WeakReference<Activity> activityRef;

        public TrumpetAdapter(Activity activity, List<TrumpetResult.DataBean> trumpets) {
            this.trumpets = trumpets;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public int getCount() {
            return trumpets.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the row object; callers read rows from
            // trumpets directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row and holder are built only when no recycled view is passed in; otherwise
            // the holder is taken from the view's tag.
            if (view == null && activityRef.get() != null) {
                view = LayoutInflater.from(activityRef.get()).inflate(MResource.getIdByName(activityRef.get(), "layout", "ttw_trumpet_list"), null);
                holder = new ViewHolder();
                holder.usernameView = view.findViewById(MResource.getIdByName(activityRef.get(), "id", "lv_trumpet_username"));
                holder.flagView = view.findViewById(MResource.getIdByName(activityRef.get(), "id", "tv_flag"));

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The flag text is set or cleared on every call, because a recycled row may still show
            // the flag from an earlier position.
            if (trumpets.get(i).getNickname().equals(PrefStore.getInstance(activityRef.get()).getString("last_login_small_account"))) {
                holder.usernameView.setText(trumpets.get(i).getNickname());
                holder.flagView.setText("[上次使用]");
            }else {
                holder.usernameView.setText(trumpets.get(i).getNickname());
                holder.flagView.setText("");
            }
            return view;
        }

        /**
         * Caches the two text views of a row so that getView can skip findViewById on recycled
         * rows.
         */
        class ViewHolder {
            TextView usernameView;
            TextView flagView;
        }
    }

}
