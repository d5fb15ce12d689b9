/*
 * Handles a tap on a coupon row in the deduction list and toggles that row as the single selected
 * coupon. Selecting caps the coupon's value at the order's original price, records its index and
 * cid, refreshes the adapter's category header, and sets the voucher state from the coupon's
 * is_djq flag and the switch tag. Deselecting clears the index and cid, resets the header amount
 * to zero and updates the coupon state with 0. Every tap collapses group 0 and is reported as
 * handled.
 */
package com.selroza.sdk.ui;

import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.selroza.sdk.domain.DeductionCategroyBean;

class DeductionChildClickListener implements ExpandableListView.OnChildClickListener {
    private final ChargeActivity activity;

    DeductionChildClickListener(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        // The group index is ignored and i1 alone indexes the deduction list. DeductionLoadTask
        // puts usable coupons first, so only indexes below the usable count can be toggled; other
        // taps just collapse the group.
        if(i1>=0 && i1<activity.canUseDatas.size()){
            if(!ChargeActivity.getDeductionList(activity).get(i1).isSelect()){

                ChargeActivity.getDeductionList(activity).get(i1).setSelect(true);
                ChargeActivity.setSelectedIndex(activity, i1);
                //只要优惠券中有一个选中 则其他优惠券都为false
                for(int n=0;n<ChargeActivity.getDeductionList(activity).size();n++){
                    if(i1!=n){
                        ChargeActivity.getDeductionList(activity).get(n).setSelect(false);
                    }
                }

                //点击的优惠券金额
                double clickViewMoney = ChargeActivity.getDeductionList(activity).get(i1).getCoupon_money();
                //点击查看金额小于或等于订单原金额
                if(clickViewMoney<= ChargeActivity.getOrderInfo(activity).originalPrice){
                    //则为点击查看的优惠卷金额
                    clickViewMoney = clickViewMoney;
                }else{
                    //点击查看的优惠券金额大于订单原金额 则为订单原金额
                    clickViewMoney = ChargeActivity.getOrderInfo(activity).originalPrice;
                }



                // The order tasks send this cid as the selected coupon.
                ChargeActivity.setSelectedCid(activity, ChargeActivity.getDeductionList(activity).get(i1).getCid());
                //更新适配器
                ChargeActivity.getDeductionAdapter(activity).setCategoryBean(new DeductionCategroyBean(activity.canUseDatas.size(), clickViewMoney));
                ChargeActivity.getDeductionAdapter(activity).setOriginalPrice(ChargeActivity.getOrderInfo(activity).originalPrice);
                ChargeActivity.getDeductionAdapter(activity).notifyDataSetChanged();

                // A coupon without is_djq turns vouchers off with 0. Otherwise the voucher
                // switch's tag "1" decides whether vouchers are on, and the capped coupon amount
                // is passed along.
                if(!ChargeActivity.getDeductionList(activity).get(i1).isIs_djq()){
                    //当前优惠券不能与代金卷同时使用
                    ChargeActivity.applyDjqState(activity, false, 0);
                }else{
                    //是否使用代金卷由开关状态决定
                    ChargeActivity.applyDjqState(activity, ChargeActivity.getDjqSwitchView(activity).getTag().equals("1")?true:false, clickViewMoney);
                }
                Log.e("ll", "deductionLv.setOnChildClickListener -----选择优惠券 couponMoney=" + clickViewMoney);
                // Coupon state is updated after the voucher state, using the same capped amount.
                ChargeActivity.setCouponState(activity, false, clickViewMoney);

            }else if(ChargeActivity.getDeductionList(activity).get(i1).isSelect()){
                //不选中
                ChargeActivity.getDeductionList(activity).get(i1).setSelect(false);
                ChargeActivity.setSelectedIndex(activity, -1);
                //只要优惠券中有一个选中 则其他优惠券都为false
                for(int n=0;n<ChargeActivity.getDeductionList(activity).size();n++){
                    if(i1!=n){
                        ChargeActivity.getDeductionList(activity).get(n).setSelect(false);
                    }
                }

                // With no coupon chosen, the order tasks send this empty cid.
                ChargeActivity.setSelectedCid(activity, "");
                ChargeActivity.getDeductionAdapter(activity).setCategoryBean(new DeductionCategroyBean(activity.canUseDatas.size(), 0));
                ChargeActivity.getDeductionAdapter(activity).setOriginalPrice(ChargeActivity.getOrderInfo(activity).originalPrice);
                ChargeActivity.getDeductionAdapter(activity).notifyDataSetChanged();

                // After deselection the voucher state depends only on the switch tag, with no
                // coupon amount.
                ChargeActivity.applyDjqState(activity, ChargeActivity.getDjqSwitchView(activity).getTag().equals("1")?true:false, 0);
                Log.e("ll", "deductionLv.setOnChildClickListener 未选择优惠券");
                ChargeActivity.setCouponState(activity, true, 0);
            }
        }
        // Collapsing runs on every tap, whether or not the index was in the usable range.
        ChargeActivity.getDeductionListView(activity).collapseGroup(0);

        // Returning true marks the click as handled by this listener.
        return true;
    }
}
