/*
 * Builds the account-and-password login panel from the login_ordinary layout and passes the typed
 * credentials to a LoginActivity.LoginSubmitListener once its checks pass. The constructor wires
 * the click handlers, and the submit handler reads the agreed flag that only the checkbox handler
 * changes. The user-select button opens a popup of accounts read from UserLoginInfoDao. Picking a
 * row copies that account's name and password into the inputs, and a row's delete button removes
 * the account from both the database and the shared userList that the adapter reads. Callers embed
 * the panel through getRootView and may prefill it with fillCredentials.
 */
package aiqu.login2;

import aiqu.util.DensityUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.selroza.sdk.util.MResource;

import java.util.List;

/**
 * 类描述：普通登录
 */

public class OrdinaryLoginView {

    /**
     * Host activity, used to inflate layouts, reach UserLoginInfoDao and start the web page
     * activity.
     */
    private Activity activity;
    private ImageView agreeCheckbox;
    private TextView userAgreementView;
    private TextView privacyView;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView userSelectButton;
    /**
     * Read once in the constructor, so a later rotation does not update it.
     */
    private boolean isPortrait;//是否竖屏
    /**
     * Starts false, so submit refuses to proceed until the checkbox is tapped once; only the
     * checkbox handler changes it.
     */
    private boolean agreed = false;

    private boolean loginPending = false;

    private View rootView;

    private TextView submitButton;
    private TextView forgetPasswordView;

    /**
     * Created the first time the dropdown opens with at least one account, then reused, so its
     * width stays the one computed on that first opening.
     */
    private PopupWindow popupWindow;
    /**
     * Shared by showUserDropdown, the row click handler and AccountListAdapter; each opening of
     * the dropdown replaces it with a fresh database read.
     */
    private List<WancmsUserInfo> userList;
    private AccountListAdapter accountAdapter;
    private WancmsUserInfo selectedUser;

    public OrdinaryLoginView(Activity context, LoginActivity.LoginSubmitListener listener) {
        activity = context;
        // Inflated without a parent, so nothing is shown until the caller attaches the view
        // returned by getRootView.
        rootView = context.getLayoutInflater().inflate(MResource.getIdByName(context, "layout", "login_ordinary"), null);

        forgetPasswordView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_pwdishow"));
        // Opens the password-recovery page through openWebPage, which adds FLAG_ACTIVITY_NEW_TASK.
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("忘记密码", "http://sdk.portal.example/appview/User/forgetpwd");
            }
        });
        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "et_password"));
        usernameInput = (EditText) rootView.findViewById(MResource.getIdByName(context, "id", "et_username"));
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        userSelectButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_userselect"));
        userSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserDropdown(v);
            }
        });

        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: agreement first, then password, then username,
                // so with both fields empty the password message appears. Only exact emptiness is
                // tested and the text is passed untrimmed, so a value of spaces reaches
                // listener.submit.
                if (!agreed) {
                    Toast.makeText(context, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.submit(usernameInput.getText().toString(), passwordInput.getText().toString());
            }
        });

        agreeCheckbox = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_agree"));
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the drawable in the same branch, so the image always
                // matches agreed.
                if (agreed) {
                    agreed = false;
                    agreeCheckbox.setImageResource(MResource.getIdByName(context, "drawable", "wancms_corner_square"));
                } else {
                    agreed = true;
                    agreeCheckbox.setImageResource(MResource.getIdByName(context, "drawable", "wancms_crossout"));
                }
            }
        });

        userAgreementView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_user_aggrement"));
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FloatWebActivity with the title and url extras that openWebPage also uses.
                Intent intent = new Intent(context, FloatWebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://oss.portal.example/xieyi/sdk/yhxy.html");
                context.startActivity(intent);
            }
        });
        privacyView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_privacy"));
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FloatWebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://oss.portal.example/xieyi/sdk/ysxy.html");
                context.startActivity(intent);
            }
        });
    }

    /**
     * 弹出用户下拉列表
     */
    private void showUserDropdown(View v) {
        // A tap while the popup is open only closes it, so the button acts as a toggle and does
        // not reload the list.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        // Empties the previous list before the reference is replaced by a new read.
        if (userList != null) {
            userList.clear();
        }

        // 从数据库获取用户列表
        userList = UserLoginInfoDao.getInstance(activity).getUserLoginInfo();
        // With no saved accounts nothing is shown; the popup, if it exists, stays closed.
        if (userList == null || userList.size() == 0) {
            return;
        }

        if (accountAdapter == null) {
            accountAdapter = new AccountListAdapter();
        }

        // 计算弹窗宽度
        int width = passwordInput.getWidth() + 70;

        // The row click handler is created once but reads userList at click time, so it sees the
        // list loaded by the latest opening.
        if (popupWindow == null) {
            View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "wancms_pw_list"), null);
            ListView listView = (ListView) view.findViewById(MResource.getIdByName(activity, "id", "lv_pw"));
            // 缓存颜色提示设为透明
            listView.setCacheColorHint(0);
            listView.setAdapter(accountAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    selectedUser = userList.get(position);
                    usernameInput.setText(selectedUser.username);
                    passwordInput.setText(selectedUser.password);
                    // Leaves the username field editable after a pick.
                    usernameInput.setEnabled(true);
                }
            });
            // Focusable popup, sized to the password field's width plus 70 pixels; setting a
            // background drawable lets a touch outside the popup dismiss it.
            popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setContentView(view);
        }

        // The adapter reads userList directly, so it must be refreshed after every reload.
        accountAdapter.notifyDataSetChanged();
        // The x offset shifts the popup left so its right edge sits 42 dp past the anchor's left
        // edge. Example: a 500 px password field gives width 570; at density 2, 42 dp is 84 px, so
        // the offset is -486 and the popup spans from 486 px left of the anchor to 84 px right of
        // it.
        popupWindow.showAsDropDown(v, -width + DensityUtil.dip2px(activity, 42.0F), 0);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 填充用户凭据
     */
    public void fillCredentials(String username, String password) {
        // Overwrites both inputs without any check on the values.
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    /**
     * 打开网页
     */
    public void openWebPage(String title, String url) {
        Intent intent = new Intent(activity, FloatWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // FLAG_ACTIVITY_NEW_TASK is set here, unlike the agreement and privacy handlers, which
        // start the same activity without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    // 用户列表适配器（内部类）
    private class AccountListAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call, so it holds only the most recently bound row's button;
         * each listener is attached to its own row's button.
         */
        private ImageView deleteButton;

        @Override
        public int getCount() {
            // The adapter is only created after a non-empty load, so userList is set by the time
            // it is asked for a count.
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, but their children are looked up again on each bind.
            if (convertView == null) {
                convertView = ViewGroup.inflate(activity, MResource.getIdByName(activity, "layout", "wancms_pw_list_item"), null);
            }
            TextView usernameText = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "tv_username"));
            deleteButton = (ImageView) convertView.findViewById(MResource.getIdByName(activity, "id", "ib_delete"));
            // A new listener is set on each bind and captures this row's position, so a recycled
            // row deletes the account now shown in it.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果删除的是当前选中的账号，清空编辑框
                    if (usernameInput.getText().toString().trim().equals(userList.get(position).username)) {
                        usernameInput.setText("");
                        passwordInput.setText("");
                    }
                    // The database row is deleted by name before the list entry is removed, while
                    // position still points at the right account.
                    UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(userList.get(position).username);
                    userList.remove(position);
                    // Removing the last account closes the popup, since an empty list would leave
                    // nothing to show.
                    if (userList.size() == 0) {
                        popupWindow.dismiss();
                    }
                    if (accountAdapter != null) {
                        accountAdapter.notifyDataSetChanged();
                    }
                }
            });
            usernameText.setText(userList.get(position).username);
            return convertView;
        }
    }
}
