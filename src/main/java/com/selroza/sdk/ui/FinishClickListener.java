/*
 * Closes the sub-account page from its finish button, returning result code 1000 with no data and
 * playing the zoomin/zoomout animations looked up by name.
 */
package com.selroza.sdk.ui;

import android.view.View;

import com.selroza.sdk.util.MResource;

class FinishClickListener implements View.OnClickListener {

    final TrumpetActivity activity;

    FinishClickListener(TrumpetActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(1000);
        activity.finish();
        activity.overridePendingTransition(MResource.getIdByName(activity, "anim", "zoomin"), MResource.getIdByName(activity, "anim", "zoomout"));
    }
}
