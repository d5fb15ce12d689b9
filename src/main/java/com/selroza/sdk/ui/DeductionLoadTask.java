/*
 * Loads the user's coupons for the current order in the background. On the main thread it sorts
 * them by their av value into the activity's three lists, preselects the first usable coupon and
 * rebuilds the deduction list and its category header. The deduction list is ordered usable
 * coupons first, then av 2, then av 3 or 4. DeductionChildClickListener relies on that order when
 * it treats indexes below the usable count as selectable.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.os.AsyncTask;
import android.util.Log;

import com.selroza.sdk.domain.DeductionCategroyBean;
import com.selroza.sdk.domain.DeductionInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

    class DeductionLoadTask extends AsyncTask<Void, Void, List<DeductionInfo>> {
        private final ChargeActivity activity;

        DeductionLoadTask(ChargeActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<DeductionInfo> doInBackground(Void... voids) {
            // The request body is a JSON object holding the user name, app id, session token, app
            // key, the order's original price and the sub user name.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
                jsonObject.put("e", SdkConfig.appId);
                jsonObject.put("f", SdkConfig.sessionToken);
                jsonObject.put("b", SdkConfig.appKey);
                jsonObject.put("mm", ChargeActivity.getOrderInfo(activity).originalPrice);
                jsonObject.put("xiaohao",SdkConfig.wancmsUserInfo.subUsername);
            } catch (JSONException e) {
                // A JSONException is only printed, and whatever fields were already set are still
                // sent.
                e.printStackTrace();
            }
            return ApiClient.getInstance(activity).getGameCoupons(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(List<DeductionInfo> list) {
            super.onPostExecute(list);
            // The list is cleared before the null check, so a failed load leaves it empty and
            // skips the coupon state and header updates.
            ChargeActivity.getDeductionList(activity).clear();
            if (list == null) {
                return;
            }

            for(DeductionInfo info: list) {
                //可用
                if("1".equals(info.getAv())) {
                    activity.canUseDatas.add(info);
                }else if("2".equals(info.getAv())){
                    activity.typeTwoDatas.add(info);
                }else if("3".equals(info.getAv()) || "4".equals(info.getAv())){
                    activity.typeThreeDatas.add(info);
                }
            }
            Log.e("ll","getDeductionData  onPostExecute canUserDatas.size()="+activity.canUseDatas.size());
            // The first usable coupon is selected and its value capped at the original price, so a
            // 50 coupon on a 30 order gives 30. With no usable coupon, the coupon state is set to
            // true with 0.
            if (activity.canUseDatas.size() > 0) {
                //选中第一个
                activity.canUseDatas.get(0).setSelect(true);
                ChargeActivity.setSelectedIndex(activity, 0);
                ChargeActivity.setSelectedCid(activity, activity.canUseDatas.get(0).getCid());

                double money = activity.canUseDatas.get(0).getCoupon_money();
                if (money > ChargeActivity.getOrderInfo(activity).originalPrice)
                    money = ChargeActivity.getOrderInfo(activity).originalPrice;

                Log.e("ll", "getDeductionData 11 couponMoney=" + money);
                ChargeActivity.setCouponState(activity, false, money);

            } else {
                ChargeActivity.setCouponState(activity, true, 0);
            }
            // Because usable coupons are appended first, index 0 of the deduction list is the
            // preselected coupon whenever one is usable.
            ChargeActivity.getDeductionList(activity).addAll(activity.canUseDatas);
            ChargeActivity.getDeductionList(activity).addAll(activity.typeTwoDatas);
            ChargeActivity.getDeductionList(activity).addAll(activity.typeThreeDatas);

            // The header amount is capped the same way; with no usable coupons, the header gets a
            // count and amount of 0.
            double money = 0;
            if (activity.canUseDatas.size() > 0) {
                money = activity.canUseDatas.get(0).getCoupon_money();
                if (money > ChargeActivity.getOrderInfo(activity).originalPrice)
                    money = ChargeActivity.getOrderInfo(activity).originalPrice;
                Log.e("ll", "getDeductionData 22 couponMoney=" + money);
                ChargeActivity.updateDeductionCategory(activity, ChargeActivity.getDeductionList(activity),
                        new DeductionCategroyBean(activity.canUseDatas.size(), money));
            }else {
                ChargeActivity.updateDeductionCategory(activity, ChargeActivity.getDeductionList(activity),
                        new DeductionCategroyBean(0, 0));
            }
        }

    }
