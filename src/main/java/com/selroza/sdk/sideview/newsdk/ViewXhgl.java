/*
 * Builds a panel that lists the signed-in user's sub-accounts, lets the user add one or rename
 * one, and keeps the list in step with the server. The constructor inflates the layout and calls
 * init, which binds the ListView to an adapter over the shared datas list and starts the first
 * fetch. getdata, addTrumpet and changeTrumpet each run a GetDataImpl request on an AsyncTask and
 * handle its result in onPostExecute on the main thread. A successful fetch or add replaces datas
 * in place and notifies the adapter, while a successful rename triggers a fresh fetch. Clicks on
 * the add button and on a row's rename icon open a CommonDialog whose confirm button checks the
 * entered nickname before calling the matching request.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.TrumpetResult;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewXhgl implements View.OnClickListener {
    /**
     * Root view of the panel; it is public so a host can place it, and the back handler in onClick
     * removes it from ViewHome.
     */
    public LinearLayout containerView;
    private LayoutInflater inflater;
    private Context mContext;
    private ListView trumpet_list;
    private TextView add_trumpet2;
    private ListAdapter adapter;

    /**
     * Backing list read directly by the adapter; it is created once in init and afterwards only
     * cleared and refilled, never reassigned, so the adapter always reads the same instance.
     */
    private List<TrumpetResult.DataBean> datas;

    /**
     * Order matters: containerView must exist before the title is set up and before init looks up
     * child views inside it. This object is passed to initTitleDark as the click listener, and
     * onClick handles the back id.
     */
    ViewXhgl(Context context) {
        this.mContext = context;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.mContext, "layout", "view_xhgl"), null);
        AppUtil.initTitleDark(this.mContext, containerView, "添加小号", this);

        init();
    }

    /**
     * Renames the sub-account identified by username to nickname; ChangeNick takes nickname first
     * and username second. The loader shown here is hidden in onPostExecute on every outcome. Only
     * getA() equal to "1" counts as success and refetches the list, while a null result or any
     * other code shows the failure toast.
     */
    private void changeTrumpet(final String username, final String nickname) {
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).ChangeNick(nickname, username);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);

                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                if (result != null) {
                    if (result.getA().equals("1")) {
                        // getdata() replaces the list once the new fetch succeeds.
                        getdata();
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Returns a new panel on each call rather than a shared one, so every call inflates its own
     * layout and issues its own fetch.
     */
    public static ViewXhgl getInstance(Context context) {

        return new ViewXhgl(context);
    }


    /**
     * Fetches the sub-account list and replaces datas with it. Only code "1" changes the list; any
     * other code leaves it untouched.
     */
    private void getdata() {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // The request body is a JSON object built from the session fields on
                // WancmsSDKAppService; a JSONException is only printed, and the request goes out
                // with whatever keys were put before it.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", WancmsSDKAppService.userinfo.username);
                    jsonObject.put("c", WancmsSDKAppService.gameid);
                    jsonObject.put("e", WancmsSDKAppService.agentid);
                    jsonObject.put("f", WancmsSDKAppService.appid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ResultCode resultCode = GetDataImpl.getInstance(mContext).gettrumpet(jsonObject.toString());
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // A null result leaves the list and the UI unchanged, and the user sees no
                // message; this fetch shows no loader either.
                if (result == null) {
                    return;
                }
                Logger.msg("mDatas---------" + result.datas.getCode());
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        datas.clear();
                        datas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        }.execute();
    }

    /**
     * datas is created before the adapter so getCount never reads null, and the adapter is set
     * before getdata so the fetch's notifyDataSetChanged has a list to refresh.
     */
    private void init() {
        this.datas = new ArrayList<TrumpetResult.DataBean>();
        trumpet_list = (ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_list"));
        adapter = new ListAdapter();
        trumpet_list.setAdapter(adapter);

        add_trumpet2 = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "add_trumpet2"));
        add_trumpet2.setOnClickListener(this);

        getdata();

    }


    /**
     * Creates a sub-account named nick for the current user. On code "1" the response's mdatas
     * replaces the list directly, so no extra fetch is needed. Any other non-null code shows the
     * server's message, and a null code does nothing beyond hiding the loader.
     */
    public void addTrumpet(final String nick) {
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", WancmsSDKAppService.userinfo.username);
                    jsonObject.put("c", WancmsSDKAppService.gameid);
                    jsonObject.put("e", WancmsSDKAppService.agentid);
                    jsonObject.put("f", WancmsSDKAppService.appid);
                    jsonObject.put("x", nick);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ResultCode resultCode = GetDataImpl.getInstance(mContext).addtrumpet(jsonObject.toString());
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                if (result == null) {
                    Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                        datas.clear();
                        datas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(mContext, result.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        }.execute();
    }

    /**
     * These are two independent checks rather than an else-if: the back id removes the panel from
     * ViewHome, and the add button opens the nickname dialog.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }

        if (add_trumpet2.getId() == v.getId()) {
            // This dialog is built from an Activity, so mContext must be an Activity when the add
            // button is clicked; otherwise the cast throws ClassCastException. ADJUST_PAN pans the
            // window so the input field stays above the keyboard.
            CommonDialog.with((Activity) mContext).setContentView(MResource.getIdByName(mContext, "layout",
                    "window_add_trumpet_dialog")).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"),
                    new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, View v) {
                            dialog.cancel();
                        }
                    }).setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"),
                    new CommonDialog.OnClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, View v) {
                            TextView etNick = (TextView) dialog.window.findViewById(MResource.getIdByName(mContext, "id", "et_nick"));
                            Log.i("trumpet", "etNick = " + etNick.getText());

                            // Empty input keeps the dialog open with a toast. Any non-empty text
                            // is sent as typed, including text made only of spaces.
                            if (etNick.getText().length() <= 0) {
                                Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            addTrumpet(etNick.getText().toString());
                            // The dialog closes as soon as the request starts, not when it
                            // finishes; the outcome is reported later by toast.
                            dialog.cancel();
                        }
                    });
        }
    }

    /**
     * Reads datas directly, so any change to that list must be followed by notifyDataSetChanged on
     * the main thread, as getdata and addTrumpet do. Item ids are simply positions.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when one is given. The child views are looked up again on
            // every call and the rename listener is replaced each time, so a recycled row never
            // keeps the previous row's handler.
            if (convertView == null) {
                convertView = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "trumpet_item"), null);
            }
            TextView trumpet_name = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_name"));
            TextView trumpet_now = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_now"));
            ImageView change_nickname = (ImageView) convertView.findViewById(MResource.getIdByName(mContext, "id", "change_nickname"));

            trumpet_name.setText(datas.get(position).getNickname());
            // The current-account marker is shown only on the row whose username equals the
            // session's subUsername; every other row hides it with GONE.
            trumpet_now.setVisibility(datas.get(position).getUsername().equals(WancmsSDKAppService.userinfo.subUsername) ? View.VISIBLE : View.GONE);

            change_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same dialog layout as the add flow, retitled for renaming; here
                    // mContext is passed as is, without the Activity cast.
                    CommonDialog.with(mContext).setContentView(MResource.getIdByName(mContext, "layout",
                            "window_add_trumpet_dialog")).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).setText(MResource.getIdByName(mContext, "id", "tv_title"), "修改小号昵称").setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"),
                            new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View v) {
                                    dialog.cancel();
                                }
                            }).setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"),
                            new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View v) {
                                    TextView etNick = (TextView) dialog.window.findViewById(MResource.getIdByName(mContext, "id", "et_nick"));
                                    String nick = etNick.getText().toString();

                                    if (nick.length() <= 0) {
                                        Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // datas.get(position) is read when confirm is clicked, not
                                    // when the row was drawn, so it names whichever account sits
                                    // at that position at click time.
                                    changeTrumpet(datas.get(position).getUsername(), nick);
                                    dialog.cancel();
                                }
                            });
                }
            });

            return convertView;
        }
    }


    /**
     * Single-method callback that carries one message string.
     */
    public interface sendMessage {
        void send(String message);
    }


}
