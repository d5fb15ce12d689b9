/*
 * Loads home data for the current user in the background, then on the main thread copies the
 * returned balances and flags into the global user info and refreshes the activity's UI. When the
 * result's a field is "1", it supplies ptb (stored as ttb), djq, flb and ldydjq, the
 * escalation-package flag and an optional referer. Any other result sets all four balances to -1.
 * updateUi runs in both cases, after the balances have been set.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.selroza.sdk.domain.MainfragmentResult;

class UserInfoLoadTask extends AsyncTask<Void, Void, MainfragmentResult> {
    private final ChargeActivity activity;

    UserInfoLoadTask(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected MainfragmentResult doInBackground(Void... voids) {
        return ApiClient.getInstance(activity.mContext).getHomeData();
    }

    @Override
    protected void onPostExecute(MainfragmentResult mainfragmentResult) {
        super.onPostExecute(mainfragmentResult);
        if("1".equals(mainfragmentResult.getA())) {

            SdkConfig.wancmsUserInfo.ttb = mainfragmentResult.getC().getUinfo().getPtb();
            SdkConfig.wancmsUserInfo.djq = mainfragmentResult.getC().getUinfo().getDjq();
            SdkConfig.wancmsUserInfo.flb = mainfragmentResult.getC().getUinfo().getFlb();
            SdkConfig.wancmsUserInfo.ldydjq = mainfragmentResult.getC().getUinfo().getLdydjq();
            //是否是抖音升级包
            ChargeActivity.setDyEscalation(activity,mainfragmentResult.getC().getGinfo().isDyEscalation());

            // An empty referer leaves both the activity's referer and the global official URL
            // unchanged.
            if(!TextUtils.isEmpty(mainfragmentResult.getC().getReferer())){
                activity.referer = mainfragmentResult.getC().getReferer();
                SdkConfig.officialUrl = activity.referer;
            }


            Log.e("ll","onPostExecute  ---- referer="+activity.referer);
            // A positive flb, such as 12, is shown after the label text; zero or less hides the
            // whole flb layout.
            if ( SdkConfig.wancmsUserInfo.flb>0) {
                ChargeActivity.getFlbTextView(activity).setText("福利币： "+ SdkConfig.wancmsUserInfo.flb);
            }else {
                ChargeActivity.getFlbLayout(activity).setVisibility(View.GONE);
            }
        } else {
            // On failure all four balances are set to -1 before updateUi reads them, replacing any
            // earlier values.
            SdkConfig.wancmsUserInfo.ttb = -1;
            SdkConfig.wancmsUserInfo.djq = -1;
            SdkConfig.wancmsUserInfo.flb = -1;
            SdkConfig.wancmsUserInfo.ldydjq = -1;
        }

        ChargeActivity.updateUi(activity);
    }
}
