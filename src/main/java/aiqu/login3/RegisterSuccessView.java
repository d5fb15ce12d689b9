/*
 * Shows the account and password of a newly registered user, with one button that screenshots the
 * credential panel into the photo album and another that just closes. Both close paths hand the
 * root view to the OnCloseListener, which lets the caller detach the overlay. The tip text changes
 * with the registration type, and it is set only when setRegisterType is called after
 * construction.
 */
package aiqu.login3;

import aiqu.login.LoginDialog;
import aiqu.util.ScreenshotUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.util.MResource;

public class RegisterSuccessView {
    public View view;
    private static RegisterSuccessView instance;
    private OnCloseListener closeListener;
    private String account;
    private String password;
    private LinearLayout layout;
    private Context context;
    private TextView tipText;
    private TextView saveButton;


    /**
     * The context is cast to Activity for its layout inflater, so passing any other Context fails
     * here with a ClassCastException.
     */
    public RegisterSuccessView(Context context, OnCloseListener closeListener, String account, String password) {
        this.context = context;
        this.closeListener = closeListener;
        this.account = account;
        this.password = password;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        view = inflater.inflate(MResource.getIdByName(context, "layout", "view_login_quick_register_success"), null);
        layout = view.findViewById(MResource.getIdByName(context, "id", "ll_view"));
        // Forces the credential panel visible, since that panel is what the save button captures.
        layout.setVisibility(View.VISIBLE);
        TextView accountView = view.findViewById(MResource.getIdByName(context, "id", "tv_account"));
        TextView passwordView = view.findViewById(MResource.getIdByName(context, "id", "tv_pwd"));
        tipText = view.findViewById(MResource.getIdByName(context, "id", "tv_tip"));
        saveButton = view.findViewById(MResource.getIdByName(context, "id", "answer_detail_send"));
        accountView.setText(this.account);
        passwordView.setText(this.password);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LoginDialog.getInstance(context).showLoadingBar();
                    // Captures only the ll_view panel, not the whole overlay, so the saved image
                    // holds just the account and password area.
                    Bitmap bitmap = ScreenshotUtil.captureView(layout);
                    ScreenshotUtil.saveBitmap(context, bitmap);
                    Toast.makeText(context, "截图已保存到相册", Toast.LENGTH_SHORT).show();
                    LoginDialog.getInstance(context).hideLoadingBar();
                    // Closes only after a successful save; a failure keeps the overlay open so the
                    // user can take a screenshot manually.
                    closeListener.onClose(view);
                }catch (Exception e){
                    // Hides the loading bar on failure as well, so it never stays on screen after
                    // an exception.
                    LoginDialog.getInstance(context).hideLoadingBar();
                    Toast.makeText(context, "保存失败，请手动截图", Toast.LENGTH_SHORT).show();

                }
            }
        });

        TextView btnClose = view.findViewById(MResource.getIdByName(context, "id", "answer_detail_send2"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything.
                closeListener.onClose(view);
            }
        });
    }

    /**
     * Each call builds a new view and keeps the latest one in the static field.
     */
    public static RegisterSuccessView create(Context context, OnCloseListener closeListener, String account, String password) {
        instance = new RegisterSuccessView(context, closeListener, account, password);
        return instance;
    }

    public enum RegisterType {
        REGISTER_NORMAL,
        REGISTER_PHONE
    }
    /**
     * Any type other than REGISTER_PHONE gets the bind-your-phone tip; returns this so the call
     * can be chained before reading view.
     */
    public RegisterSuccessView setRegisterType(RegisterType type) {
        if (type == RegisterType.REGISTER_PHONE) {
            tipText.setText("可以使用手机号码+密码进行登录，请妥善保存截图！");
        }else {
            tipText.setText("绑定手机号后也可使用手机号码+密码进行登录，请妥善保存截图！");
        }
        return this;
    }
    /**
     * Receives the root view so the caller can remove exactly the overlay it added.
     */
    public interface OnCloseListener {
        void onClose(View view);
    }
}
