/*
 * When run, executes a new QueryOrderTask bound to the stored charge activity, because the inner
 * task class can only be created through an instance.
 */
package com.selroza.sdk.ui;

class RetryLoadRunnable3 implements Runnable {
    private final ChargeActivity activity;

    RetryLoadRunnable3(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.new QueryOrderTask().execute();
    }
}
