/*
 * When the deduction list's group expands, asks the activity to recompute the list view's height
 * for its expanded rows; the collapse listener later sets it back to 40dp.
 */
package com.selroza.sdk.ui;

import android.widget.ExpandableListView;

class DeductionGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    private final ChargeActivity activity;

    DeductionGroupExpandListener(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupExpand(int i) {
        ChargeActivity.adjustListHeight(activity, ChargeActivity.getDeductionListView(activity));
    }
}
