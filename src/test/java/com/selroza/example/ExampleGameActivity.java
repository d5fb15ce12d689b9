package com.selroza.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.OnLoginListener;

/**
 * A short example game: its manifest part (src/test/game-manifest.xml) gives the SDK its ids;
 * it starts the SDK and asks for the login, and shows the result.
 */
public class ExampleGameActivity extends Activity {

    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setText("示例游戏");
        setContentView(status);
        WancmsSDKManager.getInstance(this).showLogin(this, "", new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                status.setText("登录成功：" + logincallBack.username);
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                status.setText("登录失败：" + loginErrorMsg.msg);
            }
        });
    }
}
