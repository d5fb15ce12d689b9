/*
 * Shows the title, account and password passed to the constructor in a dialog whose layout and
 * view ids are looked up by name through MResource. The constructor only stores the values, and
 * onCreate inflates the layout and fills the text views. The confirm button dismisses the dialog
 * and then hands the ll_view container to the listener registered with setClicklistener, which
 * must be set before the button is pressed.
 */
package com.selroza.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.util.MResource;

public class RegisterDialog extends AlertDialog {
    private Context context;

    private LinearLayout dialog_rl_binding;
    private String count;
    private String pwd;
    private String title;

    public RegisterDialog(Context context,String mTitle, String count,String pwd) {
        super(context);
        this.context = context;
        this.count = count;
        this.pwd = pwd;
        this.title = mTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog = inflater.inflate(MResource.getIdByName(context, "layout", "wancms_register_dialog"), null);
        setContentView(dialog);
        dialog_rl_binding = (LinearLayout) dialog.findViewById(MResource.getIdByName(context, "id", "ll_view"));
        TextView tv_account = (TextView) dialog.findViewById(MResource.getIdByName(context,"id","tv_account"));
        TextView tv_pwd = (TextView) dialog.findViewById(MResource.getIdByName(context,"id","tv_pwd"));
        TextView tv_title = (TextView) dialog.findViewById(MResource.getIdByName(context,"id","tv_title"));
        Button btn_finish = (Button) dialog.findViewById(MResource.getIdByName(context, "id", "answer_detail_send"));
        dialog_rl_binding.setVisibility(View.VISIBLE);
        tv_account.setText(count);
        tv_pwd.setText(pwd);
        tv_title.setText(title);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the callback receives dialog_rl_binding; if
                // no listener was set, the call throws after the dialog has already closed.
                dismiss();
                clickListenerInterface.doConfirm(dialog_rl_binding);
            }
        });
        // Below API level 29 the button label is replaced with text asking the user to take a
        // screenshot by hand.
        if (Build.VERSION.SDK_INT < 29) {
        	btn_finish.setText("请手动截图保存");
		}
    }
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm(View view);
    }
}
