/*
 * Asks the server through ApiClient for a switch on the main account's username, in the
 * background. On code 1 it hands the chosen position to TrumpetActivity.backToLoginActivity, which
 * finishes with that row's data. Any other code shows the server's msg as a toast.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.os.AsyncTask;
import android.widget.Toast;

import com.selroza.sdk.domain.ResultCode;

class SimulatorSwitchTask extends AsyncTask<Void , Void , ResultCode> {

    final TrumpetActivity activity;
    final int position;

    SimulatorSwitchTask(TrumpetActivity activity , int position){
        this.activity = activity;
        this.position = position;
    }

    @Override
    protected ResultCode doInBackground(Void... voids) {
        return ApiClient.getInstance(activity).getSimulatorSwitch(SdkConfig.wancmsUserInfo.username);
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        if (resultCode.code == 1) {
            activity.backToLoginActivity(position);
        } else {
            Toast.makeText(activity, resultCode.msg, Toast.LENGTH_SHORT).show();
        }
    }
}
