package com.selroza.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;

import com.selroza.sdk.util.SdkUtils;

/**
 * Base of the SDK's own screens: mContext is the screen itself, and one loading dialog at a time.
 */
public class BaseActivity extends Activity {

    protected Context mContext;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void showDialog(String msg) {
        dismissDialog();
        loadingDialog = ProgressDialog.show(this, null, msg);
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public Animation rotaAnimation() {
        return SdkUtils.createRotateAnimation();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
