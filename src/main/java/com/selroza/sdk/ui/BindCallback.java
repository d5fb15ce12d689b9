/*
 * Reacts to the end of the bind-phone flow for the row at position. A cancel, or a success
 * reported with true, starts TrumpetActivity.simulatorSwitch unless SdkUtils.isFastClick() returns
 * true; a success reported with false does nothing.
 */
package com.selroza.sdk.ui;

import com.selroza.sdk.domain.IdentifyCallback;
import com.selroza.sdk.util.SdkUtils;

class BindCallback implements IdentifyCallback {

    final TrumpetActivity activity;
    final int position;

    BindCallback(TrumpetActivity activity , int position){
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void doCancel() {
        if (!SdkUtils.isFastClick()) {
            activity.simulatorSwitch(position);
        }
    }

    @Override
    public void onBindSuccess(boolean b) {
        if (b && !SdkUtils.isFastClick()) {
            activity.simulatorSwitch(position);
        }
    }
}
