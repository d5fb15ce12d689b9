/*
 * Builds a login panel whose one button hands login off to an external box app. The constructor
 * inflates the "login_authorized" layout by resource name and wires "jump_box" to boxLogin, and
 * the caller places the panel through getView. boxLogin launches the box app's quick-login screen
 * when that package is installed, or otherwise opens a web page carrying SdkConfig.sessionToken.
 */
package com.selroza.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import aiqu.config.SdkConfig;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;

public class LoginAuthorized {
    private Activity activity;
    private View ContainerView;
    private TextView jump_box;
    public LoginAuthorized(final Activity activity) {
        this.activity = activity;
        ContainerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,
                "layout", "login_authorized"), null);
        jump_box=(TextView) ContainerView.findViewById(MResource.getIdByName(activity,
                "id", "jump_box"));
        jump_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxLogin();
            }
        });
    }

    public  void  boxLogin(){
        // When the package is installed, the screen is started for a result, so the outcome comes
        // back to the host activity's result callback under the request code given here. An
        // ActivityNotFoundException is logged and shown as a toast asking the user to get the
        // newest box version.
        if (SdkUtils.isAppInstalled(activity, "com.box.aiqu5536")) {
            try {
                Intent box_Intent = new Intent();
                box_Intent.setClassName("com.box.aiqu5536", "com.box.aiqu5536" + "com.selroza.my.ui.login.QuickLoginActivity");
                activity.startActivityForResult(box_Intent, 0x259D);
            } catch (ActivityNotFoundException e) {
                Logger.msg(e.getLocalizedMessage());
                Toast.makeText(activity, "请下载最新版本的盒子使用此功能", Toast.LENGTH_SHORT).show();
            }
        } else {//游戏盒子
            // When the package is not installed, an ACTION_VIEW intent lets the system open the
            // web page, with the session token sent as the tgid query value.
            Intent box_Intent = new Intent();
            box_Intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("https://m.gamebox.example/box?tgid="+SdkConfig.sessionToken);
            box_Intent.setData(content_url);
            activity.startActivity(box_Intent);
        }
    }

    public View getView() {
        return ContainerView;
    }
}
