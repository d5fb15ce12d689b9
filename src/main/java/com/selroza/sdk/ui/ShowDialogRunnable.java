/*
 * When run, calls the activity's static showDialog with Boolean.TRUE, so a dialog can be shown
 * from code passed around as a Runnable.
 */
package com.selroza.sdk.ui;

class ShowDialogRunnable implements Runnable {
    private final ChargeActivity activity;

    ShowDialogRunnable(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ChargeActivity.showDialog(activity, Boolean.TRUE);
    }
}
