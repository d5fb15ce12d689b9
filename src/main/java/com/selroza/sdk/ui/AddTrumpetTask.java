/*
 * Sends a request to add a sub-account without blocking the main thread, then applies the reply to
 * TrumpetActivity's list. The background step builds a JSON body from shared SdkConfig fields plus
 * the entered name and posts it through ApiClient.addSubAccount. It does the same work as
 * TrumpetActivity.addTrumpet, but through ApiClient.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.os.AsyncTask;
import android.widget.Toast;

import com.selroza.sdk.domain.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

class AddTrumpetTask extends AsyncTask<Void, Void, ResultCode> {

    final TrumpetActivity activity;
    final String input;

    AddTrumpetTask(TrumpetActivity activity, String input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
            jsonObject.put("c", SdkConfig.appId);
            jsonObject.put("e", SdkConfig.sessionToken);
            jsonObject.put("f", SdkConfig.appKey);
            jsonObject.put("x", input);
        } catch (JSONException e) {
            // A JSONException is only logged, so the request still goes out with whatever fields
            // were put before the failure.
            e.printStackTrace();
        }
        return ApiClient.getInstance(activity).addSubAccount(jsonObject.toString());
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        if (result.datas.getCode() != null) {
            if (result.datas.getCode().equals("1")) {
                Toast.makeText(activity.getApplication(), "添加成功", Toast.LENGTH_SHORT).show();
                // On code "1" the list is cleared before the reply's mdatas are added, so the
                // returned rows replace the old ones instead of being appended; the adapter reads
                // this same list object.
                activity.mDatas.clear();
                activity.mDatas.addAll(result.mdatas);
                activity.adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity.getApplication(), result.datas.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
