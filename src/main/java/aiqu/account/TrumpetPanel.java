/*
 * Lists the current user's sub-accounts and lets the user add one or rename one through a dialog.
 * The constructor inflates rootView and wires the back title, then initViews creates the list,
 * attaches the adapter and starts the first load. Each server call runs in an AsyncTask. Its
 * result reaches the shared datas list only in onPostExecute, on the UI thread, followed by
 * notifyDataSetChanged. A rename clears datas and reloads the whole list, while an add replaces
 * datas with the list the server returns.
 */
package aiqu.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.SimpleDialog;

import aiqu.config.SdkConfig;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel listing the user's sub-accounts. rootView is what is added to and removed from
 * HomeView's overlays, and this class listens for both the back control and the add button.
 */
public class TrumpetPanel implements View.OnClickListener{

    private LayoutInflater inflater;
    private Context context;
    public LinearLayout rootView;//根视图
    private ListView listView;
    /**
     * Backing list for TrumpetAdapter. It is created in initViews and changed only in
     * onPostExecute callbacks, each time followed by notifyDataSetChanged.
     */
    private List<TrumpetResult.DataBean> datas;

    private TrumpetAdapter adapter;
    private TextView addButton;

    TrumpetPanel(Context context){
        this.context=context;
        inflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        rootView= (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,"layout","view_xhgl"),null);
        SdkUtils.initBackTitle(this.context,rootView,"添加小号",this);
        // Must run after initBackTitle and before any load, because loadTrumpets appends into
        // datas and would fail if datas had not been created yet.
        initViews();

    }

    public static TrumpetPanel create(Context context) {
        return new TrumpetPanel(context);
    }
    /**
     * Sends the username, appId, session token and appKey as JSON to loginSubAccount. A code of
     * "1" appends the returned rows; a null or other code leaves the list as it was. Because the
     * method appends, callers clear datas first to avoid duplicate rows.
     */
    private void loadTrumpets(){
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("z", SdkConfig.wancmsUserInfo.username);
                    jo.put("c", SdkConfig.appId);
                    jo.put("e",SdkConfig.sessionToken);
                    jo.put("f", SdkConfig.appKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).loginSubAccount(jo.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                Logger.msg("mDatas---------"+result.datas.getCode());
                // The code is a string, so the check is against "1" and not the number 1.
                if (result.datas.getCode()!=null&&result.datas.getCode().equals("1")){
                    datas.addAll(result.mdatas);
                    adapter.notifyDataSetChanged();
                }

            }
        }.execute();

    }
    /**
     * Passes nickname first and subname second to editNickname, the reverse of this method's own
     * parameter order.
     */
    private void updateNickname(final String subname,final String nickname){
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                return ApiClient.getInstance(context).editNickname(nickname,subname);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // The loading indicator is hidden before the result is checked, so it closes on
                // failure as well as on success.
                HomePageWindow.getInstance(context).hideLoading();
                if (result!=null&&result.getA().equals("1")){
                    //修改成功刷新数据
                    datas.clear();
                    loadTrumpets();
                    Toast.makeText(context,"修改成功",Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(context,"修改失败",Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    private void initViews(){
        // Created before the adapter is attached, because getCount reads datas.size() as soon as
        // the ListView asks for it.
        datas=new ArrayList<>();
        listView= (ListView) rootView.findViewById(MResource.getIdByName(context,"id","trumpet_list"));
        adapter=new TrumpetAdapter();
        listView.setAdapter(adapter);
        addButton= (TextView) rootView.findViewById(MResource.getIdByName(context,"id","add_trumpet2"));
        addButton.setOnClickListener(this);
        loadTrumpets();

    }
    /**
     * Each position is an index into datas, and getItemId returns that same index.
     */
    class TrumpetAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused and only a missing one is inflated, so every child view
            // must be set again below for the current position.
            if (view==null){
                view= View.inflate(context,MResource.getIdByName(context,"layout","trumpet_item"),null);
            }
            TextView tvNano=view.findViewById(MResource.getIdByName(context,"id","trumpet_name"));
            TextView tvnow=view.findViewById(MResource.getIdByName(context,"id","trumpet_now"));
            ImageView nbutton=view.findViewById(MResource.getIdByName(context,"id","change_nickname"));

            tvNano.setText(datas.get(i).getNickname());
            // Only the row whose username equals SdkConfig.wancmsUserInfo.subUsername shows the
            // "now" marker. For example, with three rows where the second matches, only that row's
            // marker is visible.
            tvnow.setVisibility(datas.get(i).getUsername().equals(SdkConfig.wancmsUserInfo.subUsername)?View.VISIBLE:View.GONE);

            // A new listener is set on every bind so that a recycled row captures its current
            // position i and not the one it had before.
            nbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SimpleDialog.create(context).setContentView(MResource.getIdByName(context, "layout", "window_add_trumpet_dialog"))
                            .setSoftInputMode(32)
                            .setViewText(MResource.getIdByName(context, "id", "tv_title"), "修改小号昵称").setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                        @Override
                        public void onViewClick(SimpleDialog dialog, View view) {
                            dialog.cancel();
                        }
                    }).setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                        @Override
                        public void onViewClick(SimpleDialog dialog, View view) {
                            TextView etNick = dialog.window.findViewById(MResource.getIdByName(context, "id", "et_nick"));
                            // Only an empty field is rejected. Whitespace counts toward the
                            // length, so " " is accepted and sent.
                            if (etNick.getText().toString().length() <= 0) {
                                Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                // datas.get(i) is read when Confirm is tapped, not when the row
                                // was bound.
                                updateNickname(datas.get(i).getUsername(), etNick.getText().toString());
                                dialog.cancel();
                            }

                        }
                    });
                }
            });
            return view;
        }
    }

    /**
     * Sends the same four session fields as loadTrumpets, plus the nickname under "x", to
     * addSubAccount. On code "1" the whole list is replaced with the rows the server returns. Any
     * other code shows the server's message, and a null code only hides the loading indicator.
     */
    public void addTrumpet(final String nickname){
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("z",SdkConfig.wancmsUserInfo.username);
                    jo.put("c",SdkConfig.appId);
                    jo.put("e",SdkConfig.sessionToken);
                    jo.put("f",SdkConfig.appKey);
                    jo.put("x",nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).addSubAccount(jo.toString());

            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                HomePageWindow.getInstance(context).hideLoading();
                // When the code is null, no toast is shown and the list is left unchanged.
                if (result.datas.getCode()!=null){
                    if (result.datas.getCode().equals("1")){
                        Toast.makeText(context,"添加成功",Toast.LENGTH_SHORT).show();
                        datas.clear();
                        datas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        Toast.makeText(context,result.datas.getMsg(),Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }.execute();

    }

    /**
     * The two checks are independent ifs, so each click is tested against both the back id and the
     * add button's id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==MResource.getIdByName(context,"id","back")){
            HomeView.instance.removeOverlay(rootView);
        }
        if (addButton.getId()==view.getId()){
            // Reuses the rename dialog's layout without setting its title, and casts the context
            // to Activity here, unlike the rename dialog.
            SimpleDialog.create((Activity) context).setContentView(MResource.getIdByName(context,"layout","window_add_trumpet_dialog"))
                    .setSoftInputMode(32)
                    .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                @Override
                public void onViewClick(SimpleDialog dialog, View view) {
                    dialog.cancel();
                }
            })
            .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                @Override
                public void onViewClick(SimpleDialog dialog, View view) {
                    TextView etNick=dialog.window.findViewById(MResource.getIdByName(context, "id", "et_nick"));
                    Log.i("gmh", "etNick = " + etNick.getText());
                    // Applies the same rule as the rename dialog: only an empty nickname is
                    // refused, and the dialog stays open so the user can retry.
                    if (etNick.getText().length()<=0){
                        Toast.makeText(context,"昵称不能为空",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        addTrumpet(etNick.getText().toString());
                        dialog.cancel();
                    }

                }
            });
        }
    }

    /**
     * Hands the nickname entered in a sub-account dialog back to the page that opened it.
     */
    public interface sendMessage {
        void send(String message);
    }
}
