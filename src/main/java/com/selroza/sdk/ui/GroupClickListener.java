/*
 * Group click listener for the deduction list that takes no action; returning false leaves
 * expanding and collapsing the group to the ExpandableListView's default handling.
 */
package com.selroza.sdk.ui;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private final ChargeActivity activity;

    GroupClickListener(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {

        return false;
    }
}
