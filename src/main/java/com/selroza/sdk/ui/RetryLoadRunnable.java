/*
 * When run, starts a new QueryOrderTask on the given activity to query the order again; an
 * activity instance is needed because QueryOrderTask is an inner class.
 */
package com.selroza.sdk.ui;

class RetryLoadRunnable implements Runnable {
    private final ChargeActivity activity;

    RetryLoadRunnable(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.new QueryOrderTask().execute();
    }
}
