/*
 * Whenever the deduction list's group collapses, sets the list view back to a fixed height of
 * 40dp, converted to pixels for the activity's context.
 */
package com.selroza.sdk.ui;

import aiqu.util.DensityUtil;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

class DeductionGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    private final ChargeActivity activity;

    DeductionGroupCollapseListener(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupCollapse(int i) {
        ViewGroup.LayoutParams layoutParams = ChargeActivity.getDeductionListView(activity).getLayoutParams();
        // The height is set to a fixed value rather than measured, so it is 40dp however many
        // coupons were listed.
        layoutParams.height = DensityUtil.dp2px(activity.mContext, 40);
        ChargeActivity.getDeductionListView(activity).setLayoutParams(layoutParams);

        Log.e("ll","deductionLv.setOnGroupCollapseListener onGroupCollapse 收起");
    }
}
