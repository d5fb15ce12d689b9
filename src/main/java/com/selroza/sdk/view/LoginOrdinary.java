/*
 * Builds the account-and-password login panel and hands valid input to
 * LoginActivity.LoginLinener.SumbitLogin. The constructor inflates "login_ordinary" by resource
 * name and wires the submit button, the agreement checkbox, the forgot-password view and the two
 * agreement links. A dropdown of saved accounts is reloaded from UserLoginInfoDao each time it
 * opens; picking an entry fills both fields, and each entry can be deleted. isAgree,
 * userLoginInfos, pw_adapter and pw_select_user are shared by the click handlers, the popup and
 * the inner PwAdapter, which reads the same list that userselect loads.
 */
package com.selroza.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.floatwindow.FloatWebActivity;
import com.selroza.sdk.ui.LoginActivity;
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.MResource;

import java.util.List;

/**
 * 用户登录UI实现
 */
public class LoginOrdinary {
    private Activity activity;
    private View ContainerView;
    private EditText et_password;
    private EditText et_username;
    private TextView iv_pwdishow;
    private boolean is_pwdshow = false;
    private boolean isPortrait;
    private ImageView iv_userselect;
    private PopupWindow pw_select_user;
    private PwAdapter pw_adapter;
    /**
     * Holds the saved accounts shown in the dropdown. userselect replaces it on every open, and
     * PwAdapter's delete buttons shrink it in place, so it is the adapter's only data source.
     */
    private List<WancmsUserInfo> userLoginInfos;
    private WancmsUserInfo userinfo_select;
    private TextView sumbit;
    private ImageView iv_agree;
    /**
     * Starts false, so submit is refused until the user ticks the agreement box.
     */
    private boolean isAgree = false;
    private TextView tv_user_aggrement, tv_privacy;

    /**
     * loginLinener receives the entered username and password once submit passes its checks.
     */
    public LoginOrdinary(final Activity activity, final LoginActivity.LoginLinener loginLinener) {
        this.activity = activity;
        ContainerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,
                "layout", "login_ordinary"), null);
        iv_pwdishow = (TextView) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "iv_pwdishow"));

        // The view named iv_pwdishow acts as the forgot-password link, opening the reset page
        // through web().
        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web("忘记密码", "http://sdk.gamesdk.example/appview/User/forgetpwd");
            }
        });

        et_password = (EditText) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "et_password"));
        et_username = (EditText) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "et_username"));

        isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        iv_userselect = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "iv_userselect"));
        iv_userselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userselect(v);
            }
        });

        sumbit = (TextView) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: agreement first, then password, then username. With
                // both fields empty the user sees only the password prompt. Values are compared
                // and passed untrimmed, so a username made only of spaces passes the empty check.
                if (!isAgree) {
                    Toast.makeText(activity,"请先同意用户隐私协议",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_password.getText().toString().equals("")) {
                    Toast.makeText(activity,"请输入密码",Toast.LENGTH_SHORT).show();
                } else if (et_username.getText().toString().equals("")) {
                    Toast.makeText(activity,"请输入用户名",Toast.LENGTH_SHORT).show();
                } else {
                    loginLinener.SumbitLogin(et_username.getText().toString(), et_password.getText().toString());
                }
            }
        });

        iv_agree = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "iv_agree"));
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles agreement and swaps the icon to match: wancms_crossout when agreed,
                // wancms_corner_square when not.
                if (isAgree) {
                    isAgree = false;
                    iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_corner_square"));
                } else {
                    isAgree = true;
                    iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_crossout"));
                }
            }
        });

        tv_user_aggrement = (TextView) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "tv_user_aggrement"));
        tv_user_aggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in FloatWebActivity with the same "title" and "url"
                // extras that web() sets, but without extra flags.
                Intent webIntent = new Intent(activity, FloatWebActivity.class);
                webIntent.putExtra("title", "用户协议");
                webIntent.putExtra("url", "https://oss.gamesdk.example/xieyi/sdk/yhxy.html");
                activity.startActivity(webIntent);
            }
        });

        tv_privacy = (TextView) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "tv_privacy"));
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(activity, FloatWebActivity.class);
                webIntent.putExtra("title", "隐私政策");
                webIntent.putExtra("url", "https://oss.gamesdk.example/xieyi/sdk/ysxy.html");
                activity.startActivity(webIntent);
            }
        });

    }

    /**
     * Toggles the saved-account dropdown anchored at v, so a tap while it is showing just closes
     * it. Otherwise it reloads the list and stops when the DAO returns null or no rows. The
     * adapter and popup are built on first use and reused afterwards.
     */
    private void userselect(View v) {

        if (pw_select_user != null && pw_select_user.isShowing()) {
            pw_select_user.dismiss();
            return;
        }
        if (userLoginInfos != null) {
            // Empties the previous list before the DAO result replaces it.
            userLoginInfos.clear();
        }
        //拿账户
        userLoginInfos = UserLoginInfoDao.getInstance(activity).getUserLoginInfo();
        if (userLoginInfos == null) return;
        if (userLoginInfos.size() == 0) return;
        //判断适配器，没有就new
        if (pw_adapter == null) {
            pw_adapter = new PwAdapter();
        }
        // The popup is 70 px wider than the password field, so a 600 px field gives 670. The popup
        // keeps the width from when it was first created, while the offset below uses this call's
        // value.
        int pw_width = this.et_password.getWidth() + 70;

        if (pw_select_user == null) {
            View pw_view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "wancms_pw_list"), null);
            ListView lv_pw = (ListView) pw_view.findViewById(MResource.getIdByName(activity, "id", "lv_pw"));
            lv_pw.setCacheColorHint(0);
            lv_pw.setAdapter(pw_adapter);
            // Picking a row closes the popup and copies that account's stored username and
            // password into the fields.
            lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pw_select_user.dismiss();
                    userinfo_select = userLoginInfos.get(position);
                    et_username.setText(userinfo_select.username);
                    et_password.setText(userinfo_select.password);
                    et_username.setEnabled(true);
                }
            });
            // Created focusable. The non-null but fully transparent background lets a touch
            // outside the popup dismiss it.
            pw_select_user = new PopupWindow(pw_view, pw_width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw_select_user.setBackgroundDrawable(new ColorDrawable(0));
            pw_select_user.setContentView(pw_view);
        }
        pw_adapter.notifyDataSetChanged();
        // showAsDropDown puts the popup's left edge at the anchor's left plus this offset, so its
        // right edge lands 42 dp right of the anchor's left. For example, a width of 670 px and 42
        // dp = 126 px at 3x density give an offset of -544.
        pw_select_user.showAsDropDown(v, -pw_width + DensityUtil.dip2px(activity, 42), 0);
    }


    public View getView() {
        return ContainerView;
    }

    //填入账号和密码
    public void setUsername(String username, String pwd) {
        this.et_username.setText(username);
        this.et_password.setText(pwd);
    }

    /**
     * Adapter over the outer userLoginInfos, so its row count and contents follow whatever
     * userselect loaded and the delete buttons removed. Each row shows a username and a delete
     * button.
     */
    private class PwAdapter extends BaseAdapter{

        /**
         * Overwritten by every getView call; each delete listener works from its captured
         * position, not this field.
         */
        private ImageView iv_delete;

        @Override
        public int getCount() {
            return userLoginInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userLoginInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View pw_item;
            // Reuses the recycled row when one is given; the child lookups still run on every
            // call.
            if (convertView == null) {
                pw_item = ViewGroup.inflate(activity, MResource.getIdByName(activity, "layout", "wancms_pw_list_item"), null);
            } else {
                pw_item = convertView;
            }
            TextView tv_username = (TextView) pw_item.findViewById(MResource.getIdByName(activity, "id", "tv_username"));
            iv_delete = (ImageView) pw_item.findViewById(MResource.getIdByName(activity, "id", "ib_delete"));
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the trimmed username field matches the row being deleted, both fields are
                    // cleared so the removed account's credentials don't stay filled in.
                    if (et_username.getText().toString().trim().equals(userLoginInfos.get(position).username)) {
                        et_username.setText("");
                        et_password.setText("");
                    }
                    //点击删除，从数据库也删除
                    UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(userLoginInfos.get(position).username);
                    userLoginInfos.remove(position);
                    // Once the last entry is removed, the popup closes instead of showing an empty
                    // list.
                    if (userLoginInfos.size() == 0) {
                        pw_select_user.dismiss();
                    }

                    if (pw_adapter != null) {
                        pw_adapter.notifyDataSetChanged();
                    }
                }
            });

            tv_username.setText(userLoginInfos.get(position).username);
            return pw_item;
        }
    }

    /**
     * Opens FloatWebActivity with the given url and title, adding FLAG_ACTIVITY_NEW_TASK.
     */
    public void web(String title, String Url) {
        Intent intent = new Intent(activity,FloatWebActivity.class);
        intent.putExtra("url", Url);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
