/*
 * Builds a change-password form from a layout looked up by name and validates its three password
 * fields on submit. It then sends the old and new password to ApiClient on an AsyncTask while
 * HomePageWindow shows a loading indicator. The form lives as an overlay on HomeView.instance. A
 * successful change or the back button removes its root view, and the forgot-password link stacks
 * another overlay on top. The submit button stays disabled from the start of a request until its
 * result arrives.
 */
package aiqu.account;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;

import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;

/**
 * Screen for changing the login password. Its root view is added to and removed from HomeView,
 * and this class is the back-title listener, so onClick only handles the back button.
 */
public class ChangePasswordView implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Root of the inflated layout. It is public so callers such as SettingsView can add it to
     * HomeView, and every removal in this class passes this same instance.
     */
    public LinearLayout view;

    private EditText oldPassword, newPassword, newPasswordConfirm;
    private TextView submitButton;
    private TextView forgetView;

    /**
     * Package-private, so code outside the package goes through create. Inflation must come before
     * initBackTitle and initViews, because both look up children of view.
     */
    ChangePasswordView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //载入修改密码的布局
        view = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_password"), null);
        //view加载完成后，初始化带返回键的标题
        SdkUtils.initBackTitle(context, view, "修改密码", this);
        //初始化内容
        initViews();
    }

    public static ChangePasswordView create(Context context) {
        return new ChangePasswordView(context);
    }

    /**
     * Each id is resolved by name at run time. The layout must contain all five, or the listener
     * setup below hits a null view.
     */
    private void initViews() {
        oldPassword = (EditText) view.findViewById(MResource.getIdByName(context, "id", "old_password"));
        newPassword = (EditText) view.findViewById(MResource.getIdByName(context, "id", "new_password"));
        newPasswordConfirm = (EditText) view.findViewById(MResource.getIdByName(context, "id", "new_password2"));
        submitButton = (TextView) view.findViewById(MResource.getIdByName(context, "id", "sumbit"));
        forgetView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "forget"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: old, new, confirm, then match. The first failing check
                // shows its toast and returns, so a tap gives at most one message and no request
                // is sent.
                if (oldPassword.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPassword.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPasswordConfirm.getText().toString().equals("")) {
                    Toast.makeText(context, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断两次输入的密码是否一致
                if (!newPassword.getText().toString().equals(newPasswordConfirm.getText().toString())) {
                    Toast.makeText(context, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                //防止重复点击按钮
                submitButton.setClickable(false);
                //修改密码的实现
                submitChange();

            }
        });
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password screen removes itself from HomeView through the finished
                // listener.
                HomeView.instance.addOverlay(
                        ForgetPasswordView.create(context)
                                .setCallback(new ForgetPasswordView.OnFinishedListener() {
                                    @Override
                                    public void onFinished(View view) {
                                        HomeView.instance.removeOverlay(view);
                                    }
                                })
                                .rootView);
            }
        });
    }

    /**
     * Shows the loading overlay, then runs the change call off the main thread. The field text is
     * read inside doInBackground, so it is whatever the fields hold when the task runs.
     */
    private void submitChange() {
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... voids) {
                ApiClient apiClient = ApiClient.getInstance(context);
                ABCResult result = apiClient.changePassword(oldPassword.getText().toString(), newPassword.getText().toString());
                return result;
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                // Loading is hidden and the button re-enabled for every outcome, including a null
                // result, which shows no message at all. Without re-enabling, the form could not
                // be submitted again after a failure.
                HomePageWindow.getInstance(context).hideLoading();
                submitButton.setClickable(true);
                if (abcResult != null) {
                    // Only the string "1" counts as success. A value such as "0" goes to the else
                    // branch, which shows the server's b text, or a fixed fallback when b is null.
                    if(abcResult.getA().equals("1")){//根据a值判断是否成功
                        //成功
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        HomeView.instance.removeOverlay(view);
                    }else {
                        //失败
                        Toast.makeText(context, abcResult.getB()!=null?abcResult.getB():"修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the back id is acted on; any other view routed here by the title is ignored.
        if (v.getId() == MResource.getIdByName(context, "id", "back")) {
            //当点击返回按钮时，回退到上一级视图
            HomeView.instance.removeOverlay(view);
        }
    }
}
