/*
 * Builds the username-and-password login page from a layout looked up by name through MResource,
 * and exposes it as rootView for LoginDialog to show. The constructor wires every control. The
 * submit button checks a stored privacy-consent flag, then submit() checks both fields and hands
 * them to the CredentialsListener. The dropdown button opens a popup listing saved accounts from
 * UserLoginInfoDao. The popup, its adapter and each row's delete button share the list in
 * userItems, so all three see the same removals. Other buttons only ask LoginDialog to switch to
 * the phone, quick-register or forgot-password views.
 */
package aiqu.login3;

import aiqu.login.LoginDialog;
import aiqu.util.DensityUtil;
import aiqu.util.PrefUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.domain.WancmsUserItem;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;

import java.util.List;

public class OrdinaryLoginView {

    /**
     * The inflated page that the caller puts on screen; every listener below is attached to views
     * found inside it.
     */
    public View rootView;

    private Activity activity;
    private RelativeLayout usernameContainer;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView clearUsernameButton;
    private ImageView passwordToggleButton;
    private TextView quickRegisterButton;
    private TextView phoneLoginButton;
    private TextView submitButton;
    private TextView forgotPasswordView;
    private boolean portrait;

    /**
     * userPopup and userAdapter are built on the first dropdown open and then reused, userItems is
     * reloaded on each open, and selectedUser holds the last picked row.
     */
    private PopupWindow userPopup;
    private UserListAdapter userAdapter;
    private List<WancmsUserItem> userItems;
    private WancmsUserItem selectedUser;
    private ImageView userSelectButton;

    private LoginDialog.CredentialsListener loginListener;
    /**
     * Holds the most recent view made by create; each call to create replaces it.
     */
    private static OrdinaryLoginView instance;

    public static OrdinaryLoginView create(Activity activity, LoginDialog.CredentialsListener listener){
        instance = new OrdinaryLoginView(activity,listener);
        return instance;
    };

    public OrdinaryLoginView(Activity activity, LoginDialog.CredentialsListener listener){
        this.activity = activity;
        this.loginListener = listener;

        // Layout and view ids are resolved by name at run time through MResource, so these names
        // must match resources packaged with the app.
        this.rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,"layout","view_login_ordinary"),null);

        // Its measured width sizes the saved-account popup and sets the popup's horizontal offset
        // in showUserPopup.
        usernameContainer = this.rootView.findViewById(MResource.getIdByName(activity,"id","rl_username"));

        forgotPasswordView = rootView.findViewById(MResource.getIdByName(activity,"id","iv_pwdishow"));
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.getInstance(activity).showOverlay(LoginDialog.LoginOverlay.VIEW_LOGIN_FORGET_PASSWORD);
            }
        });

        passwordInput = this.rootView.findViewById(MResource.getIdByName(activity,"id","et_password"));
        usernameInput = this.rootView.findViewById(MResource.getIdByName(activity,"id","et_username"));
        int orientation = activity.getResources().getConfiguration().orientation;
        portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        userSelectButton = rootView.findViewById(MResource.getIdByName(activity,"id","iv_userselect"));
        userSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserPopup(v);
            }
        });

        clearUsernameButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","iv_clear"));
        clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameInput.setText("");
                clearUsernameButton.setVisibility(View.GONE);
            }
        });
        submitButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","sumbit"));
        // Consent is read from PrefUtils under isAgreePrivacy on every tap; once it is stored as
        // true, later taps go straight to submit without the agreement dialog.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第一次点击登录 ,弹出隐私政策
                boolean isAgreePrivacy = PrefUtils.getBoolean(activity, "isAgreePrivacy", false);
                if (!isAgreePrivacy){
                    DialogUtil.popLoginAgreementView(activity, new DialogUtil.ConfirmCancelCallback() {
                        @Override
                        public void onConfirm() {
                            // Through onConfirm the dialog only shows a toast asking for agreement
                            // to the privacy policy; nothing is stored and no login is sent.
                            Toast.makeText(activity, "请同意隐私政策后再进行登录", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel2() {
                            // Through onCancel2 the agreement is saved before submit runs, so
                            // later taps skip the dialog.
                            PrefUtils.putBoolean(activity, "isAgreePrivacy", true);
                            submit();
                        }
                    });
                }else{
                    submit();
                }
            }
        });

        // Prefills both fields from the last saved login, if there is one. This runs before the
        // text watcher below is added, so the prefill does not change the clear button's
        // visibility.
        WancmsUserInfo userInfo = UserLoginInfoDao.getInstance(activity).getUserInfoLast();
        if (userInfo!=null) {
            Logger.msg("username "+userInfo.username);
            fillCredentials(userInfo.username, userInfo.password);
        }
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next key on the username field moves focus to the password field; other
                // actions return false so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // Shows the clear button only while the username field has text; this covers typing,
        // clearing and popup picks made after this point.
        usernameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String textContent = s.toString();
                if(TextUtils.isEmpty(textContent)) {
                    clearUsernameButton.setVisibility(View.GONE);
                } else {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password field only closes the keyboard; it does not submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(passwordInput);
                    return true;
                }
                return false;
            }
        });

        phoneLoginButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","tv_login_phone"));
        quickRegisterButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","tv_login_quick_register"));

        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.getInstance(activity).showPage(LoginDialog.LoginPage.VIEW_LOGIN_PHONE);
            }
        });
        quickRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.getInstance(activity).showPage(LoginDialog.LoginPage.VIEW_LOGIN_QUICK_REGISTER);
            }
        });

        passwordToggleButton = this.rootView.findViewById(MResource.getIdByName(activity,"id","iv_eyes"));
        passwordToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换imageview的图片
                if (passwordVisible) {
                    //当前是显示，切换到不显示
                    passwordVisible = false;
                    // The hidden state uses the password variation and the closed-eye drawable;
                    // the branch below uses the visible-password variation and the open-eye
                    // drawable.
                    passwordInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggleButton.setImageResource(MResource.getIdByName(activity,"drawable","wancms_login_eyes_close"));

                } else {
                    //当前隐藏，切换到显示
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggleButton.setImageResource(MResource.getIdByName(activity,"drawable","wancms_login_eyes_open"));
                }
                // Changing the input type can move the cursor, so the selection is set back to
                // text.length(); for an 8-character password the cursor lands at 8.
                Editable text = passwordInput.getText();
                Selection.setSelection(text, text.length());
            }
        });

        // Focuses the username field with the cursor after any prefilled text.
        focusUsername();
    }

    /**
     * This initializer runs before the constructor body despite where it sits, so the toggle
     * always starts in the hidden state.
     */
    private boolean passwordVisible = false;//  密码是否显示
    /**
     * Asks the input method manager to hide the soft keyboard for this field's window; if no
     * manager is returned, nothing happens.
     */
    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 收起键盘
        }
    }

    private void submit() {//点击按钮登录
        // The password is checked before the username, so with both fields empty only the password
        // prompt appears. Text is passed on untrimmed, so a lone space counts as filled.
        if(passwordInput.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(usernameInput.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        loginListener.onCredentials(usernameInput.getText().toString(), passwordInput.getText().toString());
    }

    /**
     * Acts as a toggle: a tap while the popup is showing only dismisses it. Otherwise the saved
     * accounts are reloaded, and if there are none, no popup is shown.
     */
    private void showUserPopup(View anchor) {
        if (userPopup != null && userPopup.isShowing()) {
            userPopup.dismiss();
            return;
        }
        // Empties the old list before the field is pointed at the new list from getUserLoginInfo2.
        if(userItems!=null){
            userItems.clear();
        }
        userItems = UserLoginInfoDao.getInstance(activity).getUserLoginInfo2();
        if(userItems == null || userItems.size() == 0) {
            return;
        }
        if(userAdapter==null){
            userAdapter = new UserListAdapter();
        }
        // The width is read on each open, but the popup is sized only when it is first created. A
        // later change in container width therefore keeps the first size while the offset uses the
        // new width.
        int width = usernameContainer.getWidth();
        if (userPopup == null) {
            View v = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,"layout","wancms_pw_list"), null);
            ListView userList = v.findViewById(MResource.getIdByName(activity,"id","lv_pw"));
            userList.setAdapter(userAdapter);
            userList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses first, then copies the picked row's phone and password into the
                    // inputs, so the phone becomes the login name.
                    userPopup.dismiss();
                    selectedUser = userItems.get(position);
                    fillCredentials(selectedUser.phone, selectedUser.password);
                    usernameInput.setEnabled(true);
                }
            });

            userPopup = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            userPopup.setContentView(v);
        }
        // Refreshes the rows because userItems was just replaced.
        userAdapter.notifyDataSetChanged();

        // Moves the popup left by the container width minus 38 dp and down by 8 px. For a 600 px
        // container at density 2, 38 dp is 76 px, so x is -524 px from the anchor.
        userPopup.showAsDropDown(anchor, -width + DensityUtil.dpToPx(activity, 38.0F),8);
    }

    /**
     * Used for the last-login prefill, for popup picks and, with empty strings, to clear both
     * fields. It logs the username under the ggmmhh tag.
     */
    public void fillCredentials(String username, String password) {
        Log.e("ggmmhh",username);
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    /**
     * Puts the cursor after the existing text, so typing continues at the end instead of the
     * start.
     */
    public void focusUsername() {
        usernameInput.requestFocus();
        usernameInput.setSelection(usernameInput.getText().length());
    }

    /**
     * Turns userItems into popup rows that show each saved account's phone. It reads the outer
     * field directly, so after notifyDataSetChanged it shows whatever list that field holds.
     */
    private class UserListAdapter extends BaseAdapter {
        private ImageView deleteButton;
        @Override
        public int getCount() {
            return userItems.size();
        }

        @Override
        public Object getItem(int position) {
            return userItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row passed in as convertView is reused, and only a missing one is inflated; the
            // text and delete listener are set again for every position.
            if(convertView == null) {
                convertView = View.inflate(activity, MResource.getIdByName(activity, "layout","wancms_pw_list_item"), null);
            }

            TextView textView = convertView.findViewById(MResource.getIdByName(activity,"id","tv_username"));
            deleteButton = convertView.findViewById(MResource.getIdByName(activity,"id","ib_delete"));
            // The position is captured when the row is bound; the notifyDataSetChanged after each
            // removal rebinds the rows with updated positions.
            deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    //删除本地保存的账号
                    if(usernameInput.getText().toString().trim().equals(userItems.get(position).phone)){
                        // If the trimmed username text equals the account being deleted, both
                        // inputs are cleared as well.
                        fillCredentials("","");
                    }
                    // Deletes the account from storage by phone, then from the in-memory list; the
                    // popup closes once the last entry is gone.
                    UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(userItems.get(position).phone);
                    userItems.remove(position);
                    if(userItems.size() == 0) {
                        userPopup.dismiss();
                    }
                    if(userAdapter!=null){
                        userAdapter.notifyDataSetChanged();
                    }
                }
            });
            textView.setText(userItems.get(position).phone);
            return convertView;
        }
    }
}
