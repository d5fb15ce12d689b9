/*
 * Fetches the payment channels for the configured app key in the background. On the main thread it
 * then dismisses the loading dialog, stores the list on the activity, and binds a new
 * ChannelPayAdapter to the channel list view.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.coupon.ChannelPayAdapter;
import aiqu.util.ApiClient;

import android.os.AsyncTask;

import com.selroza.sdk.domain.ChannelMessage;

import java.util.List;

class ChannelLoadTask extends AsyncTask<Void, Void, List<ChannelMessage>> {
    private final ChargeActivity activity;

    ChannelLoadTask(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<ChannelMessage> doInBackground(Void... voids) {
        return ApiClient.getInstance(activity).getPayChannels(SdkConfig.appKey);
    }

    @Override
    protected void onPostExecute(List<ChannelMessage> list) {
        super.onPostExecute(list);
        try {
            // A failure while dismissing is only printed, so the list is still stored and bound
            // afterwards.
            activity.dismissDialog();
        }catch (Exception e){e.printStackTrace();}
        ChargeActivity.setChannels(activity, list);
        // The adapter is built from what getChannels returns after setChannels, so it uses
        // whatever list the activity now holds.
        ChargeActivity.setChannelAdapter(activity, new ChannelPayAdapter(activity, ChargeActivity.getChannels(activity)));
        ChargeActivity.getChannelListView(activity).setAdapter(ChargeActivity.getChannelAdapter(activity));
    }
}
