/*
 * Loads the sub-account list in the background. It builds a JSON body from the shared SdkConfig
 * user and app fields and posts it through ApiClient.loginSubAccount. On reply code "1" it appends
 * the returned rows to the activity's mDatas and refreshes its adapter.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.os.AsyncTask;

import com.selroza.sdk.domain.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

class TrumpetFetchTask extends AsyncTask<Void , Void , ResultCode> {

    final TrumpetActivity activity;

    TrumpetFetchTask(TrumpetActivity activity){
        this.activity = activity;
    }

    @Override
    protected ResultCode doInBackground(Void... voids) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("c", SdkConfig.appId);
            jsonObject.put("e", SdkConfig.sessionToken);
            jsonObject.put("f", SdkConfig.appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiClient.getInstance(activity).loginSubAccount(jsonObject.toString());
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        if (result.datas.getCode() != null) {
            if (result.datas.getCode().equals("1")) {
                // Rows are appended without clearing, so each successful run adds the reply's rows
                // to those already listed. A null or non-"1" code changes nothing.
                activity.mDatas.addAll(result.mdatas);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
