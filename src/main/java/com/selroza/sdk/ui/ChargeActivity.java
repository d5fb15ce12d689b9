/*
 * Runs the in-game checkout screen. It reads an OrderInfo and flags from the launching intent,
 * then fetches the user's balances, the payment channels and the coupon list on background
 * AsyncTasks. It keeps orderInfo.realPrice in step as the user picks a coupon or toggles the flb
 * deduction. onCreate calls initView, then getUserInfo (whose completion calls getChannel), then
 * getDeductionData. setFlb has to run before setRealPrice, because setRealPrice re-reads the flb
 * amount from the label that setFlb writes. The pay button goes to pay0 for a zero price or to
 * doPay by channel id, and web, separate-activity and QR payments are later confirmed by
 * CheckOrderTask.
 */
package com.selroza.sdk.ui;

import aiqu.config.SdkConfig;
import aiqu.util.ApiClient;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import aiqu.coupon.DeductionExpandableAdapter;
import aiqu.coupon.ChannelPayAdapter;
import com.selroza.sdk.dialog.IdentifyDialog;
import com.selroza.sdk.dialog.QrCodePayDialog;
import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.domain.DeductionCategroyBean;
import com.selroza.sdk.domain.DeductionInfo;
import com.selroza.sdk.domain.IdentifyCallback;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.OnPaymentListener;
import com.selroza.sdk.domain.OrderInfo;
import com.selroza.sdk.domain.PaymentCallbackInfo;
import com.selroza.sdk.domain.PaymentErrorMsg;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.ui.caculate.AfterDiscountCalculateStrategy;
import com.selroza.sdk.ui.caculate.Calculate;
import com.selroza.sdk.ui.caculate.CalculateContext;
import com.selroza.sdk.ui.caculate.PreDiscountCalculateStrategy;
import com.selroza.sdk.util.BigDecimalUtil;
import com.selroza.sdk.util.DialogUtil;
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back, the flb row, the pay button and the help icon all go through the single onClick below. The
 * pay list and the coupon list use their own listeners.
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must be set before this activity starts, because the success, error and cancel paths below
     * all call it directly.
     */
    public static OnPaymentListener paymentListener;
    private OrderInfo orderInfo;
    private TextView btn_pay;
    //折扣
    private TextView mTvDiscount;
    private TextView mTvRealMomey;
    private TextView tv_fulibi;
    private TextView tv_discount_money, tv_discounted;//优惠金额，已优惠
    private RelativeLayout rl_discount, rl_pay_way;
    private ListView lv_pay;
    private TextView tv_originalPrice;
    private ImageView mIvback;
    /**
     * Coupons split by their getAv() value in getDeductionData: "1" goes here, "2" goes to
     * notGetDatas, and "3" or "4" goes to canNotUserDatas. Any other value is dropped.
     */
    List<DeductionInfo> canUserDatas = new ArrayList<>();
    List<DeductionInfo> canNotUserDatas = new ArrayList<>();
    List<DeductionInfo> notGetDatas = new ArrayList<>();
    private DeductionExpandableAdapter deductionAdapter;
    private ChannelPayAdapter payAdapter;


    /**
     * Display order for the coupon list: usable coupons first, then notGetDatas, then
     * canNotUserDatas. Because usable coupons lead, an index below canUserDatas.size() names the
     * same coupon here and in canUserDatas, which doPay relies on.
     */
    private List<DeductionInfo> mDeductionInfoList = new ArrayList<>();
    /**
     * -1 means no coupon is chosen. Otherwise it is an index that is valid in both
     * mDeductionInfoList and canUserDatas, and it is set to 0 when the first usable coupon is
     * preselected.
     */
    private int selectedDeductionPosition = -1;//选中的抵扣券位置
    /**
     * Index into charge_channels. It starts at 0, so the first channel is used if the user never
     * taps the list.
     */
    private int selectedPayPosition = 0;//选中的支付方式
    /**
     * Filled by getUserInfo. Together with the SDK channel type, it decides whether purchases are
     * reported through ConvertReportHelper.
     */
    private boolean dyEscalation = false;
    /**
     * Read from the "is_ldyzhe" extra. It picks which formula setFlb and setRealPrice use and
     * which help dialog is shown.
     */
    private boolean isZhe1 = false;
    /**
     * Sent with every payment request, and empty when no coupon is selected.
     */
    private String cid = "";// 抵扣券id

    /**
     * The discount actually sent to the server. doPay copies orderInfo.discount into it on each
     * call, and channel 4 may replace it with 1.0.
     */
    private double discount = 1.0;//折扣
    private RelativeLayout rl_flb;
    private TextView tv_flb_deduction;
    private ImageView iv_switch_flb, iv_help_d;

    private TextView tv_username, tv_productName;

    private WebView wv;
    /**
     * Sent as the Referer header when the channel-5 payment page is loaded. getUserInfo replaces
     * it when the server returns a non-empty value.
     */
    String referer = "http://www.payhost.example";

    /**
     * Cleared on a pay tap and set again 500 ms later, so taps inside that window are ignored.
     */
    private Boolean canClickPay = true;
    /**
     * Posts the delayed order queries on the main thread after the user returns from an external
     * payment.
     */
    private Handler mHandler = new Handler();

    /**
     * Fetches the coupons for this order off the main thread, sorts them into the three lists,
     * preselects the first usable one, and refreshes both the price and the coupon list. It runs
     * once from onCreate, and the category lists are appended to rather than cleared.
     */
    private void getDeductionData() {
        new AsyncTask<Void, Void, List<DeductionInfo>>() {
            @Override
            protected List<DeductionInfo> doInBackground(Void... voids) {
                // Request body built from the cached SdkConfig session values and the order's
                // price. A JSONException is only printed, and the keys already added are still
                // sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", SdkConfig.wancmsUserInfo.username);
                    jsonObject.put("e", SdkConfig.appId);
                    jsonObject.put("f", SdkConfig.sessionToken);
                    jsonObject.put("b", SdkConfig.appKey);
                    jsonObject.put("mm", orderInfo.originalPrice);//原价
                    jsonObject.put("xiaohao", SdkConfig.wancmsUserInfo.subUsername);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the background thread; a null result is handled in onPostExecute.
                List<DeductionInfo> data = GetDataImpl.getInstance(ChargeActivity.this).checkDeduction(jsonObject.toString());
                return data;
            }

            @Override
            protected void onPostExecute(List<DeductionInfo> list) {
                super.onPostExecute(list);
                // The display list is emptied before refilling. A null reply leaves the screen
                // with no coupon list and skips the price update below.
                mDeductionInfoList.clear();
                if (list != null) {
                    //分类优惠券
                    for (DeductionInfo deductionInfo : list) {
                        if ("1".equals(deductionInfo.getAv())) {//可以使用的优惠券
                            canUserDatas.add(deductionInfo);
                        } else if ("2".equals(deductionInfo.getAv())) {//不可领取的优惠券
                            notGetDatas.add(deductionInfo);
                        } else if ("3".equals(deductionInfo.getAv()) || "4".equals(deductionInfo.getAv())) {//不可使用的优惠券
                            canNotUserDatas.add(deductionInfo);
                        }
                    }
                    //默认选择第一张优惠券 不选择优惠券为-1
                    Log.e("ll", "getDeductionData  onPostExecute canUserDatas.size()=" + canUserDatas.size());
                    // The first usable coupon is chosen by default, with its amount capped at the
                    // original price: a 30 coupon on a 20 order counts as 20. With no usable
                    // coupon, setRealPrice runs with showDeduction true and an amount of 0.
                    if (canUserDatas.size() > 0) {
                        canUserDatas.get(0).setSelect(true);
                        selectedDeductionPosition = 0;
                        cid = canUserDatas.get(0).getCid();
                        double couponMoney = canUserDatas.get(0).getCoupon_money();
                        if (couponMoney > orderInfo.originalPrice) couponMoney = orderInfo.originalPrice;

                        Log.e("ll", "getDeductionData 11 couponMoney=" + couponMoney);
                        setRealPrice(false, couponMoney);
                    } else {
                        setRealPrice(true, 0.0);
                    }

                    //设置抵扣券数据
                    mDeductionInfoList.addAll(canUserDatas);
                    // Usable coupons were appended first, so child positions 0 to
                    // canUserDatas.size()-1 are exactly the usable ones.
                    mDeductionInfoList.addAll(notGetDatas);
                    mDeductionInfoList.addAll(canNotUserDatas);

                    if (canUserDatas.size() > 0) {
                        double couponMoney = canUserDatas.get(0).getCoupon_money();
                        if (couponMoney > orderInfo.originalPrice) couponMoney = orderInfo.originalPrice;
                        Log.e("ll", "getDeductionData 22 couponMoney=" + couponMoney);
                        // The category bean carries the usable count and the capped amount of the
                        // preselected coupon, or 0 and 0.0 when none is usable.
                        renderDeductionListView(mDeductionInfoList, new DeductionCategroyBean(canUserDatas.size(), couponMoney));
                    } else {
                        renderDeductionListView(mDeductionInfoList, new DeductionCategroyBean(0, 0.0));
                    }

                }

            }
        }.execute();
    }


    //查询支付结果
    private class CheckOrderTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            // Asks the server for the state of orderInfo.orderId, the id set by the last payment
            // attempt.
            final ResultCode resultCode =
                    GetDataImpl.getInstance(ChargeActivity.this.mContext).checkOrder(orderInfo.orderId);
            return resultCode;
        }

        @Override
        protected void onPostExecute(ResultCode rc) {
            super.onPostExecute(rc);
            try {
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Code 1 reports success with the order's realPrice, and any other code reports error
            // -1. Both outcomes end by finishing the activity.
            if (rc.code == 1) {
                PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                paymentCallbackInfo.money = orderInfo.realPrice;
                paymentCallbackInfo.msg = "充值成功";
                paymentCallbackInfo.subUserName = SdkConfig.wancmsUserInfo.subUsername;
                paymentListener.paymentSuccess(paymentCallbackInfo);
                if (dyEscalation && SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                    Logger.msg(orderInfo.toString());
                    // Reported only when the server enabled dyEscalation and the SDK channel type
                    // is DouYin. The amount is cast to int, so 6.99 is reported as 6.
                    ConvertReportHelper.onEventPurchase(
                            "prop",
                            orderInfo.productName,
                            orderInfo.orderId,
                            1,
                            orderInfo.payType,
                            "¥",
                            true,
                            (int) orderInfo.realPrice
                    );
                }
            } else {
                paymentListener.paymentError(new PaymentErrorMsg(-1, "充值失败", orderInfo.realPrice));
                if (dyEscalation && SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                    ConvertReportHelper.onEventPurchase(
                            "prop",
                            orderInfo.productName,
                            orderInfo.orderId,
                            1,
                            orderInfo.payType,
                            "¥",
                            false,
                            (int) orderInfo.realPrice
                    );
                }
            }
            finish();
        }
    }


    /**
     * Binds the coupon list to a new adapter and wires the listeners that keep
     * selectedDeductionPosition, cid, the flb switch and the price in step with taps. deductionLv
     * and deductionAdapter are assigned here, so this must run before restoreCoupon can use them.
     */
    private void renderDeductionListView(List<DeductionInfo> list, final DeductionCategroyBean deductionCategroyBean) {
        deductionLv = findViewById(MResource.getIdByName(this, "id", "deduction_elv"));
        deductionAdapter = new DeductionExpandableAdapter(deductionCategroyBean, list);
        deductionAdapter.setOriginalPrice(orderInfo.originalPrice);
        deductionLv.setAdapter(deductionAdapter);

        deductionLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves expanding and collapsing to the list's default handling.
                return false;
            }
        });

        deductionLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only taps on usable coupons change the selection. Taps on any other row just
                // collapse the group.
                if (childPosition >= 0 && childPosition < canUserDatas.size()) {
                    // Tapping an unselected coupon selects it and clears all the others. Tapping
                    // the selected one clears the selection.
                    if (!mDeductionInfoList.get(childPosition).isSelect()) {
                        mDeductionInfoList.get(childPosition).setSelect(true);
                        selectedDeductionPosition = childPosition;
                        for (int pos = 0; pos < mDeductionInfoList.size(); pos++) {
                            if (childPosition != pos) {
                                mDeductionInfoList.get(pos).setSelect(false);
                            }
                        }
                        // Caps the coupon at the original price, the same way getDeductionData
                        // does.
                        double couponMoney = mDeductionInfoList.get(childPosition).getCoupon_money();
                        if (couponMoney > orderInfo.originalPrice) couponMoney = orderInfo.originalPrice;
                        cid = mDeductionInfoList.get(childPosition).getCid();
                        deductionAdapter.setDeductionCategory(new DeductionCategroyBean(canUserDatas.size(), couponMoney));
                        deductionAdapter.setOriginalPrice(orderInfo.originalPrice);
                        deductionAdapter.notifyDataSetChanged();
                        // A coupon whose isIs_djq() is false turns the flb deduction off.
                        // Otherwise the switch keeps its tag and the flb cap is recalculated
                        // against the new coupon amount. setFlb runs before setRealPrice so the
                        // new flb label is the one read.
                        if (!mDeductionInfoList.get(childPosition).isIs_djq()) {
                            setFlb(false, 0.0);
                        } else {
                            setFlb(iv_switch_flb.getTag().equals("1"), couponMoney);
                        }

                        Log.e("ll", "deductionLv.setOnChildClickListener -----选择优惠券 couponMoney=" + couponMoney);
                        setRealPrice(false, couponMoney);
                    } else {
                        // Deselecting sets the position to -1 and cid to empty, then recomputes
                        // flb and the price as if no coupon were chosen.
                        mDeductionInfoList.get(childPosition).setSelect(false);
                        selectedDeductionPosition = -1;
                        for (int pos = 0; pos < mDeductionInfoList.size(); pos++) {
                            if (childPosition != pos) {
                                mDeductionInfoList.get(pos).setSelect(false);
                            }
                        }
                        cid = "";
                        deductionAdapter.setDeductionCategory(new DeductionCategroyBean(canUserDatas.size(), 0.0));
                        deductionAdapter.setOriginalPrice(orderInfo.originalPrice);
                        deductionAdapter.notifyDataSetChanged();
                        setFlb(iv_switch_flb.getTag().equals("1"), 0.0);
                        Log.e("ll", "deductionLv.setOnChildClickListener 未选择优惠券");
                        setRealPrice(true, 0.0);
                    }
                }
                // The group collapses after any child tap, which shrinks the list back to 40 dp
                // through the collapse listener.
                deductionLv.collapseGroup(0);
                return true;
            }
        });

        deductionLv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ViewGroup.LayoutParams layoutParams = deductionLv.getLayoutParams();
                // Collapsed height is fixed at 40 dp, converted to pixels for the current screen
                // density.
                layoutParams.height = DensityUtil.dip2px(mContext, 40);
                deductionLv.setLayoutParams(layoutParams);
                Log.e("ll", "deductionLv.setOnGroupCollapseListener onGroupCollapse 收起");
            }
        });
        deductionLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanded height is set to fit all rows, as measured by
                // setListViewHeightBasedOnChildren.
                setListViewHeightBasedOnChildren(deductionLv);
            }
        });
        // An empty coupon list hides the view entirely.
        if (list.size() <= 0) deductionLv.setVisibility(View.GONE);
    }

    /**
     * Reapplies the selection from the given position. It marks that coupon selected and all
     * others not, then sets cid and the adapter's category amount to match. A position below 0
     * clears every flag and cid instead. The position indexes mDeductionInfoList, so it must be -1
     * or a usable-coupon index.
     */
    private void restoreCoupon(int selectedDeductionPosition) {
        if (selectedDeductionPosition >= 0) {
            mDeductionInfoList.get(selectedDeductionPosition).setSelect(true);
            for (int pos = 0; pos < mDeductionInfoList.size(); pos++) {
                if (selectedDeductionPosition != pos) {
                    mDeductionInfoList.get(pos).setSelect(false);
                }
            }
            cid = mDeductionInfoList.get(selectedDeductionPosition).getCid();
            double couponMoney = mDeductionInfoList.get(selectedDeductionPosition).getCoupon_money();
            if (couponMoney > orderInfo.originalPrice) couponMoney = orderInfo.originalPrice;
            Log.e("ll", "restoreCoupon couponMoney=" + couponMoney);
            deductionAdapter.setDeductionCategory(new DeductionCategroyBean(canUserDatas.size(), couponMoney));
        } else {
            for (int pos = 0; pos < mDeductionInfoList.size(); pos++) {
                mDeductionInfoList.get(pos).setSelect(false);
            }
            cid = "";
            deductionAdapter.setDeductionCategory(new DeductionCategroyBean(canUserDatas.size(), 0.0));
        }
        deductionAdapter.setOriginalPrice(orderInfo.originalPrice);
        deductionAdapter.notifyDataSetChanged();
    }

    // 自动调整ListView的高度
    private void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        try {
            // 获取listView对应的Adapter
            DeductionExpandableAdapter listAdapter = (DeductionExpandableAdapter) listView.getExpandableListAdapter();
            if (listAdapter == null) {
                return;
            }

            // Sums the measured heights of every group row and of each child of group 0. Only
            // group 0's children are counted.
            int totalHeight = 0;
            int dividerTotalHeight = 0;
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, false, null, listView);
                // measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural
                // height.
                groupItem.measure(0, 0);

                totalHeight += groupItem.getMeasuredHeight();
                // Dividers are counted once per group after the first and once per child.
                if (i > 0) dividerTotalHeight++;
            }

            for (int j = 0; j < listAdapter.getChildrenCount(0); j++) {
                View listItem = listAdapter.getChildView(0, j, false, null, listView);
                listItem.measure(0, 0);

                totalHeight += listItem.getMeasuredHeight();
                dividerTotalHeight++;
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Final height is the rows, plus the divider count times the divider height, plus 10
            // dp. For one 40 px group, three 60 px children and a 2 px divider, that is 220 + 3×2
            // = 226 px, plus 10 dp.
            params.height =
                    totalHeight + (listView.getDividerHeight() * dividerTotalHeight) + DensityUtil.dip2px(mContext, 10);
            listView.setLayoutParams(params);
        } catch (Exception e) {
            // Any failure is only printed, and the list keeps its previous height.
            e.printStackTrace();
        }

    }

    /**
     * Places an order whose payable price is 0 or less. It uses payType "zero_pay", a fresh order
     * id and the same parameters the paid routes send. The loading dialog shown here is dismissed
     * in onPostExecute.
     */
    private void pay0() {
        showDialog("加载中...");
        orderInfo.payType = "zero_pay";
        orderInfo.orderId = getOutTradeNo(orderInfo.payType);
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return GetDataImpl.getInstance(ChargeActivity.this).zeroPay(
                        orderInfo.payType,
                        orderInfo.realPrice,
                        SdkConfig.wancmsUserInfo.username,
                        SdkConfig.wancmsUserInfo.subUsername,
                        orderInfo.roleId,
                        orderInfo.serverId,
                        orderInfo.discount,
                        orderInfo.originalPrice,
                        SdkConfig.appId,
                        orderInfo.orderId,
                        SdkUtils.getDeviceId(ChargeActivity.this.mContext),
                        SdkConfig.appKey,
                        SdkConfig.sessionToken,
                        orderInfo.productName,
                        orderInfo.productDesc,
                        orderInfo.cpOderId,
                        orderInfo.attach,
                        cid,
                        orderInfo.deductionFlb,
                        false,
                        orderInfo.sign
                );
            }

            @Override
            protected void onPostExecute(ResultCode rc) {
                super.onPostExecute(rc);
                try {
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success, the server's message is used over the default text, reported through
                // paySuccess, and the screen finishes.
                if (rc.code == 1) {
                    String msg = "支付成功";
                    if (!TextUtils.isEmpty(rc.msg)) {
                        msg = rc.msg;
                    }
                    Toast.makeText(ChargeActivity.this, msg, Toast.LENGTH_SHORT).show();
                    paySuccess(msg);
                    finish();
                } else {
                    // On failure, the server's message is also preferred. Error -1 goes to the
                    // listener, and dealRealName chooses between the identity dialog, the age
                    // notice, or a toast and finish.
                    String msg = "服务端异常请稍后重试！";
                    if (!TextUtils.isEmpty(rc.msg)) {
                        msg = rc.msg;
                    }
                    paymentListener.paymentError(new PaymentErrorMsg(-1, msg, orderInfo.realPrice));
                    dealRealName(rc.code, msg);
                }

            }
        }.execute();
    }

    /**
     * Dispatches by view id, with each id resolved at runtime through MResource.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(this, "id", "iv_back")) {
            // Back from the header releases the orientation to the sensor, reports cancel code -5
            // and closes the screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            paymentListener.paymentError(new PaymentErrorMsg(-5, "用户取消支付！", orderInfo.realPrice));
            finish();
        } else if (v.getId() == MResource.getIdByName(this, "id", "rl_flb")) {
            // Reapplies the stored coupon selection before toggling, so the switch acts on the
            // coupon currently chosen.
            restoreCoupon(selectedDeductionPosition);
            if (selectedDeductionPosition == -1) {//没有优惠券
                // With no coupon, flb can be toggled only while the original price is above 0.
                if (orderInfo.originalPrice <= 0) {
                    Toast.makeText(mContext, "需花费金额已经为0，不需要再抵扣了", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The switch state lives in the view tag: "0" is off and "1" is on, starting at
                // "0" from initView.
                iv_switch_flb.setTag(iv_switch_flb.getTag().equals("0") ? "1" : "0");

                double couponMoney = 0.0;
                Log.e("ll", "iv_switch_flb 未选择优惠券 couponMoney=" + couponMoney);
                // With no coupon, the flb amount is capped against the full original price and the
                // pre-discount strategy is used.
                setFlb(iv_switch_flb.getTag().equals("1"), couponMoney);
                setRealPrice(false, couponMoney);
            } else {
                // With a coupon, flb is allowed only when the coupon's isIs_djq() is true. It is
                // refused when the capped coupon covers the whole price, for example a 50 coupon
                // on a 50 order.
                if (mDeductionInfoList.get(selectedDeductionPosition).isIs_djq()) {
                    double couponMoney = Double.valueOf(mDeductionInfoList.get(selectedDeductionPosition).getCoupon_money());
                    if (couponMoney > orderInfo.originalPrice) couponMoney = orderInfo.originalPrice;
                    if (orderInfo.originalPrice <= couponMoney) {
                        Toast.makeText(mContext, "需花费金额已经为0，不需要再抵扣了", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    iv_switch_flb.setTag(iv_switch_flb.getTag().equals("0") ? "1" : "0");
                    Log.e("ll", "iv_switch_flb 选择优惠券");
                    setFlb(iv_switch_flb.getTag().equals("1"), couponMoney);
                    // Here the price is computed with showDeduction true, which selects
                    // AfterDiscountCalculateStrategy.
                    setRealPrice(true, couponMoney);
                } else {
                    Toast.makeText(mContext, "此抵用券不支持福利币", Toast.LENGTH_SHORT).show();
                }

            }
            //支付按钮
        } else if (v.getId() == MResource.getIdByName(this, "id", "btn_pay")) {
            if (!canClickPay) return;
            canClickPay = false;
            // A new Handler on the main looper re-enables the button after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClickPay = true;
                }
            }, 500);
            // A payable price of 0 or less skips the channel choice and goes through pay0.
            if (orderInfo.realPrice <= 0) {
                pay0();
                return;
            }
            // charge_channels is null until getChannel finishes. A null list, an empty list or an
            // index past its end shows a toast instead of paying.
            if (charge_channels == null || selectedPayPosition >= charge_channels.size()) {
                Toast.makeText(mContext, "暂无可用的支付方式", Toast.LENGTH_SHORT).show();
                return;
            }
            doPay(charge_channels.get(selectedPayPosition).channelId);
        } else if (v.getId() == MResource.getIdByName(this, "id", "iv_help_d")) {
            // isZhe1 picks between the two help dialogs.
            if (isZhe1) {
                DialogUtil.payZheHouTipDialog(mContext);
            } else {
                DialogUtil.payTipDialog(mContext);
            }
        }
    }

    /**
     * Shows how much flb will be deducted and stores that amount in orderInfo.deductionFlb. When
     * the switch is on, the amount is the smaller of the user's flb and what remains after the
     * coupon (and, for isZhe1, after the discount). When it is off, the amount is 0.
     */
    private void setFlb(boolean tag, double couponMoney) {
        // getUserInfo stores -1 when its reply fails, and this catches that case. It returns
        // before touching the label or orderInfo.
        if (SdkConfig.wancmsUserInfo.flb < 0) {
            Toast.makeText(mContext, "您没有福利币，不能抵扣", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tag) {
            iv_switch_flb.setImageResource(MResource.getIdByName(ChargeActivity.this, "drawable", "aiqu_selected"));
            if (isZhe1) {
                // For isZhe1, the remainder is (original - coupon) × discount. With original 50,
                // coupon 10 and discount 0.8, the remainder is 32: an flb of 100 shows 32, while
                // an flb of 20 shows the whole 20.
                if (SdkConfig.wancmsUserInfo.flb > (orderInfo.originalPrice - couponMoney) * orderInfo.discount) {
                    tv_flb_deduction.setText("-￥" + BigDecimalUtil.multiply3(BigDecimalUtil.subtract(orderInfo.originalPrice, couponMoney), orderInfo.discount));
                } else {
                    tv_flb_deduction.setText("-￥" + SdkConfig.wancmsUserInfo.flb);
                }
            } else {
                // Otherwise the cap is original - coupon before any discount: flb 100, original 50
                // and coupon 10 show 40.
                if (SdkConfig.wancmsUserInfo.flb > orderInfo.originalPrice - couponMoney) {
                    tv_flb_deduction.setText("-￥" + BigDecimalUtil.subtract3(orderInfo.originalPrice, couponMoney));
                } else {
                    tv_flb_deduction.setText("-￥" + SdkConfig.wancmsUserInfo.flb);
                }
            }
        } else {
            iv_switch_flb.setImageResource(MResource.getIdByName(ChargeActivity.this, "drawable", "aiqu_unselected"));
            tv_flb_deduction.setText("-￥0.0");
        }
        // Parses the amount back by dropping the label's two-character "-￥" prefix, so the label
        // is where deductionFlb comes from. Changing that prefix breaks this parse and the
        // matching one in setRealPrice.
        orderInfo.deductionFlb = Double.valueOf(tv_flb_deduction.getText().toString().trim().substring(2));
        Log.e("ll", " setFlb orderInfo.deductionFlb=" + orderInfo.deductionFlb);
    }

    /**
     * Recomputes orderInfo.realPrice from the original price, coupon amount, flb deduction and
     * discount, clamps it at 0, and refreshes the price, discount and saved-amount labels.
     * showDeduction true selects AfterDiscountCalculateStrategy and false selects
     * PreDiscountCalculateStrategy. The chosen strategy runs on orderInfo before the price is
     * recomputed here.
     */
    private void setRealPrice(boolean showDeduction, double couponMoney) {
        Log.e("ll", " setRealPrice st isZhe1=" + isZhe1);
        Calculate calculate = new AfterDiscountCalculateStrategy();
        if (!showDeduction) calculate = new PreDiscountCalculateStrategy();
        new CalculateContext(calculate).calculateRealPrice(orderInfo, couponMoney);
        // Reads the flb amount from the label written by setFlb, so callers must run setFlb first
        // whenever the flb amount changes.
        orderInfo.deductionFlb = Double.valueOf(tv_flb_deduction.getText().toString().trim().substring(2));
        Log.e("ll", " setRealPrice orderInfo.deductionFlb=" + orderInfo.deductionFlb);
        orderInfo.realPrice = BigDecimalUtil.multiply(BigDecimalUtil.subtract(BigDecimalUtil.subtract(orderInfo.originalPrice, couponMoney), orderInfo.deductionFlb), orderInfo.discount);
        // isZhe1 subtracts flb after the discount; otherwise flb is subtracted before it. With
        // original 100, coupon 10, flb 5 and discount 0.8, isZhe1 gives 90 × 0.8 - 5 = 67, and the
        // other branch gives (100 - 10 - 5) × 0.8 = 68.
        orderInfo.realPrice = isZhe1 ? BigDecimalUtil.subtract(BigDecimalUtil.multiply(BigDecimalUtil.subtract(orderInfo.originalPrice, couponMoney),orderInfo.discount),orderInfo.deductionFlb) :
                BigDecimalUtil.multiply(BigDecimalUtil.subtract(BigDecimalUtil.subtract(orderInfo.originalPrice, couponMoney), orderInfo.deductionFlb), orderInfo.discount);
        // A negative result becomes 0, for example when flb exceeds what remains, and a 0 price
        // makes the pay button go through pay0.
        orderInfo.realPrice = orderInfo.realPrice < 0 ? 0.0 : orderInfo.realPrice;
        // Rounding half-up to three places is for display only; orderInfo.realPrice keeps the
        // unrounded value.
        double m = new BigDecimal(orderInfo.realPrice).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        mTvRealMomey.setText("￥" + m);

        // The payment channel row is hidden when nothing is left to pay.
        if (orderInfo.realPrice <= 0) {
            rl_pay_way.setVisibility(ViewGroup.GONE);
        } else {
            rl_pay_way.setVisibility(ViewGroup.VISIBLE);
        }
        // discountMoney is read from orderInfo as the strategy call left it, and a rounded 0 hides
        // the discount row.
        m = new BigDecimal(orderInfo.discountMoney).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_discount_money.setText("- ¥ " + m);
        if (m == 0) {
            rl_discount.setVisibility(ViewGroup.GONE);
        } else {
            rl_discount.setVisibility(ViewGroup.VISIBLE);
        }
        // The saved amount is original minus realPrice: with original 100 and realPrice 68, it
        // shows 32.
        double discountedD = new BigDecimal(BigDecimalUtil.subtract(orderInfo.originalPrice, orderInfo.realPrice)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_discounted.setText("已优惠¥" + discountedD);
        // Outside isZhe1, the discount row instead shows original - realPrice - flb - coupon. With
        // original 100, realPrice 68, flb 5 and coupon 10, that is 17.
        if (!isZhe1) {
            double flbDeductionMoney = orderInfo.deductionFlb;
            double zhekouMoney = BigDecimalUtil.subtract3(BigDecimalUtil.subtract(BigDecimalUtil.subtract(orderInfo.originalPrice, orderInfo.realPrice), flbDeductionMoney), couponMoney);
            Log.e("ll", " setRealPrice 2 zhekouMoney=" + zhekouMoney);
            tv_discount_money.setText("- ¥ " + zhekouMoney);
            if (zhekouMoney == 0) {
                rl_discount.setVisibility(ViewGroup.GONE);
            } else {
                rl_discount.setVisibility(ViewGroup.VISIBLE);
            }
        }
        Log.e("ll", " setRealPrice isZhe1=" + isZhe1);
    }

    /**
     * Looks up and fills the views, wires the click listeners and configures the payment WebView.
     * It needs orderInfo already set by onCreate. It parses the "is_bybt_ratio" extra as a number,
     * so that extra must be present and numeric. The "is_open_flb" extra, default true, can hide
     * the flb row.
     */
    private void initView() {
        tv_fulibi = findViewById(MResource.getIdByName(this, "id", "tv_fulibi"));
        tv_productName = findViewById(MResource.getIdByName(this, "id", "tv_productName"));
        tv_productName.setText("购买道具：" + orderInfo.productName);
        tv_originalPrice = findViewById(MResource.getIdByName(this, "id", "tv_originalPrice"));
        tv_originalPrice.setText("￥" + orderInfo.originalPrice);

        rl_discount = findViewById(MResource.getIdByName(this, "id", "rl_discount"));
        tv_discount_money = findViewById(MResource.getIdByName(this, "id", "tv_discount_money"));
        mTvRealMomey = findViewById(MResource.getIdByName(this, "id", "tv_realPrice"));
        tv_discounted = findViewById(MResource.getIdByName(this, "id", "tv_discounted"));
        iv_help_d = findViewById(MResource.getIdByName(this, "id", "iv_help_d"));
        iv_help_d.setOnClickListener(this);
        mTvDiscount = findViewById(MResource.getIdByName(this, "id", "tv_discount"));
        iv_switch_flb = findViewById(MResource.getIdByName(this, "id", "iv_switch_flb"));
        iv_switch_flb.setTag("0");
        tv_username = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_username"));
        tv_username.setText("账号: " + SdkConfig.wancmsUserInfo.username);
        tv_flb_deduction = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_flb_deduction"));
        rl_flb = findViewById(MResource.getIdByName(this, "id", "rl_flb"));
        rl_flb.setOnClickListener(this);
        btn_pay = findViewById(MResource.getIdByName(this, "id", "btn_pay"));
        btn_pay.setOnClickListener(this);
        rl_pay_way = findViewById(MResource.getIdByName(this, "id", "rl_pay_way"));
        if (!getIntent().getBooleanExtra("is_open_flb", true)) {
            rl_flb.setVisibility(View.GONE);
        }
        // The discount is shown multiplied by ten, followed by 折. A discount of 1.0 or more leaves
        // the label empty.
        if (BigDecimalUtil.multiply(orderInfo.discount, 10) >= 10) {
            mTvDiscount.setText("");
        } else {

            mTvDiscount.setText(BigDecimalUtil.multiply(orderInfo.discount, 10) + "折");
        }

        //将充值比率赋值
        orderInfo.byDiscount = Double.valueOf(getIntent().getStringExtra("is_bybt_ratio"));

        mIvback = findViewById(MResource.getIdByName(this, "id", "iv_back"));
        mIvback.setOnClickListener(this);
        lv_pay = findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous row gets its icon reset only if it is still on screen. The tapped
                // row gets the selected icon, and its position becomes selectedPayPosition.
                View previous = parent.getChildAt(selectedPayPosition - parent.getFirstVisiblePosition());
                if (previous != null) {
                    ((ImageView) previous.findViewById(MResource.getIdByName(parent.getContext(),
                            "id", "select"))).setImageResource(MResource.getIdByName(parent.getContext(),
                            "drawable", "recharge_unchecked"));
                }
                ((ImageView) view.findViewById(MResource.getIdByName(parent.getContext(),
                        "id", "select"))).setImageResource(MResource.getIdByName(parent.getContext(),
                        "drawable", "recharge_selection"));
                selectedPayPosition = position;
            }
        });
        // Holds the channel-5 payment page that doPay loads.
        wv = findViewById(MResource.getIdByName(this.getApplication(), "id", "wv_content"));
        WebSettings webSettings = wv.getSettings();
        //设置WebView属性，能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // weixin: links are handed to the system as ACTION_VIEW, and a toast is shown if
                // no app handles them. Returning true keeps the WebView from loading the link
                // itself; other URLs fall through to the default handling.
                if (url.startsWith("weixin:")) { //如果是weixin://
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ChargeActivity.this, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {


                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Starts payment on the given channel id with the price computed so far. Channels 5, 7 and 8
     * call the server at once. Channels 1, 9 and 4 first check a balance, then ask for
     * confirmation in a dialog, and create the order only on OK. Any other id only shows the
     * loading dialog.
     */
    private synchronized void doPay(final int channelId) {
        // Resets the sent discount from orderInfo on each call, which undoes a 1.0 left by an
        // earlier channel-4 attempt.
        discount = orderInfo.discount;
        showDialog("正在努力的加载...");
        switch (channelId) {
            //wx h5
            case 5:
                // Each route sets payType before calling getOutTradeNo, because the order id's
                // prefix depends on it.
                orderInfo.payType = "wx";
                orderInfo.orderId = getOutTradeNo(orderInfo.payType);
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... voids) {
                        return GetDataImpl.getInstance(ChargeActivity.this).WxH5Pay(
                                orderInfo.payType,
                                orderInfo.realPrice,
                                SdkConfig.wancmsUserInfo.username,
                                SdkConfig.wancmsUserInfo.subUsername,
                                orderInfo.roleId,
                                orderInfo.serverId,
                                discount,
                                orderInfo.originalPrice,
                                SdkConfig.appId,
                                orderInfo.orderId,
                                SdkUtils.getDeviceId(ChargeActivity.this.mContext),
                                SdkConfig.appKey,
                                SdkConfig.sessionToken,
                                orderInfo.productName,
                                orderInfo.productDesc,
                                orderInfo.cpOderId,
                                orderInfo.attach,
                                cid,
                                orderInfo.deductionFlb,
                                false,
                                orderInfo.sign);
                    }

                    @Override
                    protected void onPostExecute(ResultCode rc) {
                        super.onPostExecute(rc);
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (rc.code == 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("Referer", referer);

                            // On success, rc.data is loaded as a URL with the Referer header.
                            // onResume then queries the order once the user comes back.
                            wv.loadUrl(rc.data, map);
                        } else {
                            paymentListener.paymentError(new PaymentErrorMsg(-1, rc.msg, orderInfo.realPrice));
                            dealRealName(rc.code, rc.msg);
                        }

                    }
                }.execute();
                break;
            //支付宝 h5
            case 7:
                orderInfo.payType = "zfb";
                orderInfo.orderId = getOutTradeNo(orderInfo.payType);
                Logger.msg("productName2 = " + orderInfo.productName);
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... voids) {
                        return GetDataImpl.getInstance(ChargeActivity.this).alipayH5Pay(
                                orderInfo.payType,
                                orderInfo.realPrice,
                                SdkConfig.wancmsUserInfo.username,
                                SdkConfig.wancmsUserInfo.subUsername,
                                orderInfo.roleId,
                                orderInfo.serverId,
                                discount,
                                orderInfo.originalPrice,
                                SdkConfig.appId,
                                orderInfo.orderId,
                                SdkUtils.getDeviceId(ChargeActivity.this.mContext),
                                SdkConfig.appKey,
                                SdkConfig.sessionToken,
                                orderInfo.productName,
                                orderInfo.productDesc,
                                orderInfo.cpOderId,
                                orderInfo.attach,
                                cid,
                                orderInfo.deductionFlb,
                                false,
                                orderInfo.sign);
                    }

                    @Override
                    protected void onPostExecute(ResultCode rc) {
                        super.onPostExecute(rc);
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On success, the URL goes to AlipayH5WebActivity with request code 400.
                        // onActivityResult starts the order query for result codes 500 and 600.
                        if (rc != null && rc.code == 1) {
                            Logger.msg("开始跳转AlipayH5WebActivity url = " + rc.data);
                            Intent intent = new Intent(ChargeActivity.this, AlipayH5WebActivity.class);
                            intent.putExtra("url", rc.data);
                            startActivityForResult(intent, 400);
                        } else {
                            String msg = "服务端异常请稍后重试！";
                            if (rc != null && !TextUtils.isEmpty(rc.msg)) {
                                msg = rc.msg;
                            }
                            paymentListener.paymentError(new PaymentErrorMsg(-1, msg, orderInfo.realPrice));
                            dealRealName(rc != null ? rc.code : -1, msg);
                        }
                    }
                }.execute();
                break;
            //二维码支付
            case 8:
                orderInfo.payType = "qr_code";
                orderInfo.orderId = getOutTradeNo(orderInfo.payType);
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... voids) {
                        return GetDataImpl.getInstance(ChargeActivity.this).qrCodePay(
                                orderInfo.payType,
                                orderInfo.realPrice,
                                SdkConfig.wancmsUserInfo.username,
                                SdkConfig.wancmsUserInfo.subUsername,
                                orderInfo.roleId,
                                orderInfo.serverId,
                                discount,
                                orderInfo.originalPrice,
                                SdkConfig.appId,
                                orderInfo.orderId,
                                SdkUtils.getDeviceId(ChargeActivity.this.mContext),
                                SdkConfig.appKey,
                                SdkConfig.sessionToken,
                                orderInfo.productName,
                                orderInfo.productDesc,
                                orderInfo.cpOderId,
                                orderInfo.attach,
                                cid,
                                orderInfo.deductionFlb,
                                false,
                                orderInfo.sign);
                    }

                    @Override
                    protected void onPostExecute(ResultCode rc) {
                        super.onPostExecute(rc);
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (rc != null && rc.code == 1) {
                            // rc.data is passed to QrCodePayDialog, and closing that dialog starts
                            // CheckOrderTask. Back and outside touches can't cancel it, so its own
                            // close path is the way out.
                            final QrCodePayDialog qrCodePayDialog = new QrCodePayDialog(ChargeActivity.this.mContext, rc.data, new QrCodePayDialog.OnCloseListener() {
                                @Override
                                public void onDismiss() {
                                    new CheckOrderTask().execute();
                                }
                            });
                            qrCodePayDialog.show();
                            qrCodePayDialog.setCancelable(false);
                            qrCodePayDialog.setCanceledOnTouchOutside(false);
                        } else {
                            String msg = "服务端异常请稍后重试！";
                            if (rc != null && !TextUtils.isEmpty(rc.msg)) {
                                msg = rc.msg;
                            }
                            paymentListener.paymentError(new PaymentErrorMsg(-1, msg, orderInfo.realPrice));
                            dealRealName(rc != null ? rc.code : -1, msg);
                        }
                    }
                }.execute();
                break;
            case 1:
                double fb = 0.0;
                // realPrice times 10 must not exceed ttb. A realPrice of 6.5 needs 65, so a ttb of
                // 60 stops here with a toast.
                if (BigDecimalUtil.multiply(orderInfo.realPrice, 10.0) > SdkConfig.wancmsUserInfo.ttb) {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, "平台币不足！10平台币 = 1元", Toast.LENGTH_SHORT).show();
                    return;
                }
                // fb is the capped coupon amount, used only for display in the confirmation
                // dialog.
                if (selectedDeductionPosition > -1) {
                    fb = canUserDatas.get(selectedDeductionPosition).getCoupon_money();
                    if (fb > orderInfo.originalPrice) fb = orderInfo.originalPrice;
                    Log.e("ll", "doPay 1---- couponMoney=" + fb);
                }
                DialogUtil.popDjqDialog(mContext, false, false, orderInfo.originalPrice, orderInfo.realPrice, fb, orderInfo.deductionFlb, discount, new DialogUtil.ICallBack() {

                    @Override
                    public void onCancel() {
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOkClick() {
                        orderInfo.payType = "ptb";
                        orderInfo.orderId = getOutTradeNo(orderInfo.payType);

                        new AsyncTask<Void, Void, ResultCode>() {
                            @Override
                            protected ResultCode doInBackground(Void... voids) {

                                // Both the payable and the original price are sent multiplied by
                                // 10, matching the balance check.
                                return GetDataImpl.getInstance(ChargeActivity.this).chargeTTB(orderInfo.payType,
                                        BigDecimalUtil.multiply(orderInfo.realPrice, 10.0),
                                        SdkConfig.wancmsUserInfo.username,
                                        SdkConfig.wancmsUserInfo.subUsername,
                                        orderInfo.roleId,
                                        orderInfo.serverId,
                                        discount,
                                        BigDecimalUtil.multiply(orderInfo.originalPrice, 10.0),
                                        SdkConfig.appId,
                                        orderInfo.orderId, SdkUtils.getDeviceId(ChargeActivity.this.mContext),
                                        SdkConfig.appKey,
                                        SdkConfig.sessionToken,
                                        orderInfo.productName,
                                        orderInfo.productDesc,
                                        orderInfo.cpOderId,
                                        orderInfo.attach,
                                        cid,
                                        orderInfo.deductionFlb, false, orderInfo.sign);
                            }

                            @Override
                            protected void onPostExecute(ResultCode rc) {
                                super.onPostExecute(rc);
                                try {
                                    dismissDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (rc.code == 1) {
                                    // On success, balances are refreshed through getUserInfo
                                    // before the listener is told and the screen finishes.
                                    getUserInfo();
                                    PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                                    paymentCallbackInfo.money = orderInfo.realPrice;
                                    paymentCallbackInfo.msg = "购买成功";
                                    paymentCallbackInfo.subUserName = SdkConfig.wancmsUserInfo.subUsername;
                                    paymentListener.paymentSuccess(paymentCallbackInfo);
                                    if (dyEscalation && SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                                        Logger.msg(orderInfo.toString());
                                        ConvertReportHelper.onEventPurchase(
                                                "prop",
                                                orderInfo.productName,
                                                orderInfo.orderId,
                                                1,
                                                orderInfo.payType,
                                                "¥",
                                                true,
                                                (int) orderInfo.realPrice
                                        );
                                    }
                                    finish();
                                } else {
                                    paymentListener.paymentError(new PaymentErrorMsg(-1, rc.msg, orderInfo.realPrice));
                                    dealRealName(rc.code, rc.msg);
                                }
                            }
                        }.execute();

                    }
                });

                break;
            case 9:
                double ldyDjqPrice = 0.0;
                // Same flow as channel 1, but against ldydjq at a 1:1 rate, so realPrice itself
                // must not exceed that balance.
                if (BigDecimalUtil.multiply(orderInfo.realPrice, 1.0) > SdkConfig.wancmsUserInfo.ldydjq) {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, "平台币不足！1畅玩币 = 1元", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedDeductionPosition > -1) {
                    ldyDjqPrice = canUserDatas.get(selectedDeductionPosition).getCoupon_money();
                    if (ldyDjqPrice > orderInfo.originalPrice) ldyDjqPrice = orderInfo.originalPrice;
                    Log.e("ll", "doPay 2---- couponMoney=" + ldyDjqPrice);
                }
                DialogUtil.popLdyDjqDialog(mContext, false, false, orderInfo.originalPrice, orderInfo.realPrice, ldyDjqPrice,
                        orderInfo.deductionFlb, discount, new DialogUtil.ICallBack() {

                            @Override
                            public void onCancel() {
                                try {
                                    dismissDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onOkClick() {
                                orderInfo.payType = "ldydjq";
                                orderInfo.orderId = getOutTradeNo(orderInfo.payType);

                                new AsyncTask<Void, Void, ResultCode>() {
                                    @Override
                                    protected ResultCode doInBackground(Void... voids) {
                                        // Amounts are multiplied by 1.0, so the prices are sent
                                        // unchanged.
                                        return GetDataImpl.getInstance(ChargeActivity.this).chargeLDYDJQ(orderInfo.payType,
                                                BigDecimalUtil.multiply(orderInfo.realPrice, 1.0),
                                                SdkConfig.wancmsUserInfo.username,
                                                SdkConfig.wancmsUserInfo.subUsername,
                                                orderInfo.roleId,
                                                orderInfo.serverId,
                                                discount,
                                                BigDecimalUtil.multiply(orderInfo.originalPrice, 1.0),
                                                SdkConfig.appId,
                                                orderInfo.orderId, SdkUtils.getDeviceId(ChargeActivity.this.mContext),
                                                SdkConfig.appKey,
                                                SdkConfig.sessionToken,
                                                orderInfo.productName,
                                                orderInfo.productDesc,
                                                orderInfo.cpOderId,
                                                orderInfo.attach,
                                                cid,
                                                orderInfo.deductionFlb, false, orderInfo.sign);
                                    }

                                    @Override
                                    protected void onPostExecute(ResultCode rc) {
                                        super.onPostExecute(rc);
                                        try {
                                            dismissDialog();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (rc.code == 1) {
                                            getUserInfo();
                                            PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                                            paymentCallbackInfo.money = orderInfo.realPrice;
                                            paymentCallbackInfo.msg = "购买成功";
                                            paymentCallbackInfo.subUserName = SdkConfig.wancmsUserInfo.subUsername;
                                            paymentListener.paymentSuccess(paymentCallbackInfo);
                                            if (dyEscalation && SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                                                Logger.msg(orderInfo.toString());
                                                ConvertReportHelper.onEventPurchase(
                                                        "prop",
                                                        orderInfo.productName,
                                                        orderInfo.orderId,
                                                        1,
                                                        orderInfo.payType,
                                                        "¥",
                                                        true,
                                                        (int) orderInfo.realPrice
                                                );
                                            }
                                            finish();
                                        } else {
                                            paymentListener.paymentError(new PaymentErrorMsg(-1, rc.msg, orderInfo.realPrice));
                                            dealRealName(rc.code, rc.msg);

                                        }
                                    }
                                }.execute();

                            }
                        });

                break;
            case 4:
                // With a coupon chosen, channel 4 accepts it only if its isIs_djq() is true.
                if (selectedDeductionPosition > -1) {
                    if (!canUserDatas.get(selectedDeductionPosition).isIs_djq()) {
                        Toast.makeText(this, "此抵扣券不支持代金券，请重新选择抵扣券", Toast.LENGTH_SHORT).show();
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // realPrice must not exceed the user's djq balance.
                if (orderInfo.realPrice > SdkConfig.wancmsUserInfo.djq) {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, "代金券不足！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For this channel, a discount below 1 is undone: djqPrice = realPrice / discount,
                // and the sent discount becomes 1.0. A realPrice of 8 at discount 0.8 sends 10
                // with discount 1.0. Otherwise the price and discount are sent as they are.
                if (orderInfo.discount < 1.0) {
                    orderInfo.djqPrice = BigDecimalUtil.divide(orderInfo.realPrice, orderInfo.discount);
                    discount = 1.0;
                } else {
                    orderInfo.djqPrice = orderInfo.realPrice;
                    discount = orderInfo.discount;
                }
                double couponMoney = 0.0;
                if (selectedDeductionPosition > -1) {
                    couponMoney = canUserDatas.get(selectedDeductionPosition).getCoupon_money();
                    if (couponMoney > orderInfo.originalPrice) couponMoney = orderInfo.originalPrice;
                    Log.e("ll", "doPay ---- couponMoney=" + couponMoney);
                }
                // The dialog gets djqPrice and orderInfo.discount, not the discount field set just
                // above.
                DialogUtil.popDjqDialog(mContext, true, false, orderInfo.originalPrice, orderInfo.djqPrice, couponMoney, orderInfo.deductionFlb, orderInfo.discount, new DialogUtil.ICallBack() {

                    @Override
                    public void onCancel() {
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOkClick() {
                        orderInfo.payType = "djq";
                        orderInfo.orderId = getOutTradeNo(orderInfo.payType);

                        new AsyncTask<Void, Void, ResultCode>() {
                            @Override
                            protected ResultCode doInBackground(Void... voids) {
                                // Sends djqPrice as the amount, together with the discount field
                                // chosen above.
                                return GetDataImpl.getInstance(ChargeActivity.this).chargeDZQ(
                                        orderInfo.payType,
                                        orderInfo.djqPrice,
                                        SdkConfig.wancmsUserInfo.username,
                                        SdkConfig.wancmsUserInfo.subUsername,
                                        orderInfo.roleId,
                                        orderInfo.serverId,
                                        discount,
                                        orderInfo.originalPrice,
                                        SdkConfig.appId,
                                        orderInfo.orderId, SdkUtils.getDeviceId(ChargeActivity.this.mContext),
                                        SdkConfig.appKey,
                                        SdkConfig.sessionToken,
                                        orderInfo.productName,
                                        orderInfo.productDesc,
                                        orderInfo.cpOderId,
                                        orderInfo.attach,
                                        cid,
                                        orderInfo.deductionFlb, false, orderInfo.sign);
                            }

                            @Override
                            protected void onPostExecute(ResultCode rc) {
                                super.onPostExecute(rc);
                                try {
                                    dismissDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (rc.code == 1) {
                                    PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                                    paymentCallbackInfo.money = orderInfo.realPrice;
                                    paymentCallbackInfo.msg = "购买成功";
                                    paymentCallbackInfo.subUserName = SdkConfig.wancmsUserInfo.subUsername;
                                    paymentListener.paymentSuccess(paymentCallbackInfo);
                                    getUserInfo();
                                    finish();
                                } else {
                                    // Unlike the other routes, this failure passes the server's
                                    // own code to the listener.
                                    paymentListener.paymentError(new PaymentErrorMsg(rc.code, rc.msg, orderInfo.realPrice));
                                    dealRealName(rc.code, rc.msg);

                                }
                            }
                        }.execute();

                    }
                });
                break;
        }
    }

    // 按支付方式生成订单号：前缀 + 时间戳 + 四位随机数
    private String getOutTradeNo(String payType) {
        // nextInt(9999) gives 0 to 9998, % 9000 folds that to 0 to 8999, and + 1000 gives 1000 to
        // 9999, so the suffix always has four digits. For example, 9500 becomes 1500.
        int random = new Random().nextInt(9999) % 9000 + 1000;
        String prefix;
        if (payType.equals("zfb")) {
            prefix = "yxzfb";
        } else if (payType.equals("wx")) {
            prefix = "yxwx";
        } else if (payType.equals("djq")) {
            prefix = "yxdjq";
        } else if (payType.equals("flb")) {
            prefix = "yxflb";
        } else if (payType.equals("ptb")) {
            prefix = "yxptb";
        } else if (payType.equals("qr_code")) {
            prefix = "yxcode";
        } else if (payType.equals("zero_pay")) {
            prefix = "yxzero";
        } else if (payType.equals("ldydjq")) {
            prefix = "yxldydjq";
        } else {
            // Only the eight payTypes listed get a prefix. Any other payType makes the order id
            // null.
            return null;
        }
        // The prefix, the millisecond clock and the four-digit number are joined with no
        // separators.
        return prefix + System.currentTimeMillis() + random;
    }


    /**
     * Shows the identity dialog that dealRealName opens for code -21. Success shows a toast and
     * finishes the activity, while cancel only closes the dialog and leaves the checkout open.
     */
    private void realName() {
        final IdentifyDialog identifyDialog = new IdentifyDialog(ChargeActivity.this);
        identifyDialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM and setting an EditText view lets the soft keyboard
        // appear for the dialog's inputs.
        identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        identifyDialog.setView(new EditText(ChargeActivity.this));
        identifyDialog.setCancelable(false);
        identifyDialog.show();

        identifyDialog.setClickListener(new IdentifyCallback() {
            @Override
            public void onBindSuccess(boolean isSuccess) {
                if (isSuccess) {
                    Toast.makeText(ChargeActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
                    identifyDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void doCancel() {
                identifyDialog.dismiss();
            }
        });
    }

    /**
     * Maps a failed payment's code to the follow-up: -21 opens the identity dialog, and -22 shows
     * the age notice, where both buttons finish. Any other code shows msg and finishes.
     */
    private void dealRealName(int code, String msg) {
        if (code == -21) {
            realName();
        } else if (code == -22) {
            // Both buttons of this notice close the checkout.
            DialogUtil.popupWarmPromptDialog(mContext, false, true, "您还未满18周岁", "为响应国家规定,未满18周岁不能充值", "我知道了", "关闭", new DialogUtil.ICallBack() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onOkClick() {
                    finish();
                }
            });
        } else {
            Toast.makeText(ChargeActivity.this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Channels from the server with id 6 removed; null until getChannel completes.
     */
    private List<ChannelMessage> charge_channels;
    private ExpandableListView deductionLv;

    /**
     * Loads the payment channels and binds them to the pay list. Its onPostExecute also dismisses
     * the loading dialog from onCreate, since it runs last in the getUserInfo chain.
     */
    private void getChannel() {
        new AsyncTask<Void, Void, List<ChannelMessage>>() {
            @Override
            protected List<ChannelMessage> doInBackground(Void... voids) {
                return GetDataImpl.getInstance(ChargeActivity.this).getChannelMsg(SdkConfig.appKey);
            }

            @Override
            protected void onPostExecute(List<ChannelMessage> lv) {
                super.onPostExecute(lv);
                try {
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fresh list is built even for a null reply, so charge_channels becomes non-null
                // but empty.
                charge_channels = new ArrayList<>();
                if (lv != null) {
                    for (ChannelMessage ca : lv) {
                        if (ca.channelId != 6)
                            charge_channels.add(ca);
                    }
                }
                // A new adapter replaces any earlier one, because getUserInfo, and with it this
                // method, runs again after balance payments.
                payAdapter = new ChannelPayAdapter(ChargeActivity.this, charge_channels);
                lv_pay.setAdapter(payAdapter);
            }
        }.execute();
    }

    /**
     * Refreshes the cached balances in SdkConfig and the dyEscalation and referer values, then
     * loads the channels.
     */
    private void getUserInfo() {
        new AsyncTask<Void, Void, MainfragmentResult>() {

            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).getUserInfo();
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                // A reply code of "1" copies the four balances and dyEscalation from the server.
                if ("1".equals(result.getA())) {
                    SdkConfig.wancmsUserInfo.ttb = result.getC().getUinfo().getPtb();
                    SdkConfig.wancmsUserInfo.djq = result.getC().getUinfo().getDjq();
                    SdkConfig.wancmsUserInfo.flb = result.getC().getUinfo().getFlb();
                    SdkConfig.wancmsUserInfo.ldydjq = result.getC().getUinfo().getLdydjq();
                    dyEscalation = result.getC().getGinfo().isDyEscalation();
                    // An empty referer from the server keeps the current value. A non-empty one is
                    // also stored in SdkConfig.officialUrl for other screens.
                    if (!TextUtils.isEmpty(result.getC().getReferer())) {
                        referer = result.getC().getReferer();
                        SdkConfig.officialUrl = referer;
                    }
                    Log.e("ll", "onPostExecute  ---- referer=" + referer);
                    // The flb row is shown only with a positive balance; 0 or less hides it.
                    if (SdkConfig.wancmsUserInfo.flb > 0) {
                        tv_fulibi.setText("福利币： " + SdkConfig.wancmsUserInfo.flb);
                    } else {
                        rl_flb.setVisibility(View.GONE);
                    }


                } else {
                    // Any other reply sets all four balances to -1. setFlb treats that as having
                    // no flb, and every balance check in doPay fails for a positive price.
                    SdkConfig.wancmsUserInfo.ttb = -1;
                    SdkConfig.wancmsUserInfo.djq = -1;
                    SdkConfig.wancmsUserInfo.flb = -1;
                    SdkConfig.wancmsUserInfo.ldydjq = -1;
                }
                // Channels are loaded after user info on both branches.
                getChannel();
            }
        }.execute();
    }

    /**
     * Builds the success callback with realPrice, the given message and the sub-account name.
     */
    private void paySuccess(String msg) {
        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
        paymentCallbackInfo.money = orderInfo.realPrice;
        paymentCallbackInfo.msg = msg;
        paymentCallbackInfo.subUserName = SdkConfig.wancmsUserInfo.subUsername;
        paymentListener.paymentSuccess(paymentCallbackInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//软键盘顶起
        showDialog("玩命加载中...");
        // The layout is chosen by the current orientation, with "ttw_charge_l" for landscape.
        setContentView(MResource.getIdByName(this, "layout",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        "ttw_charge_l" : "ttw_charge"));
        // orderInfo and isZhe1 must be read before initView, which uses both.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
        isZhe1 = getIntent().getBooleanExtra("is_ldyzhe", false);
        Log.i("ll", "ChargeActivity  onCreate isZhe1=" + isZhe1);
        initView();

        // Starts the user-info task, which chains to getChannel, and then the coupon task. The
        // loading dialog shown above stays up until getChannel finishes.
        getUserInfo();
        getDeductionData();
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismisses the loading dialog if it is still showing when the activity goes away; any
            // failure is only printed.
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
            // System back reports cancel code -5 before the default handling closes the screen.
            paymentListener.paymentError(new PaymentErrorMsg(-5, "用户取消支付！", orderInfo.realPrice));
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 500 and 600 from request 400 are handled alike: a query dialog, then
        // CheckOrderTask after one second. Any other result is ignored.
        if (requestCode == 400 && resultCode == 500) {
            showDialog("支付结果查询中...");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckOrderTask().execute();
                }
            }, 1000);
        }
        if (requestCode == 400 && resultCode == 600) {
            showDialog("支付结果查询中...");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckOrderTask().execute();
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Once a "wx" payment has an order id, coming back to the screen
        // schedules the order query after one second.
        if (!TextUtils.isEmpty(orderInfo.orderId) && "wx".equals(orderInfo.payType)) {
            showDialog("支付结果查询中...");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckOrderTask().execute();
                }
            }, 1000);
        }
    }

    //查询支付结果
    class OrderCheckTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            // Same flow as CheckOrderTask, but the order state comes from ApiClient.getPaySuccess.
            final ResultCode resultCode =
                    ApiClient.getInstance(ChargeActivity.this.mContext).getPaySuccess(orderInfo.orderId);
            return resultCode;
        }

        @Override
        protected void onPostExecute(ResultCode rc) {
            super.onPostExecute(rc);
            try {
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Code 1 reports success with realPrice, and any other code reports error -1. The
            // purchase event is sent only under the same dyEscalation and channel-type condition.
            if (rc.code == 1) {
                PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                paymentCallbackInfo.money = orderInfo.realPrice;
                paymentCallbackInfo.msg = "充值成功";
                paymentCallbackInfo.subUserName = SdkConfig.wancmsUserInfo.subUsername;
                paymentListener.paymentSuccess(paymentCallbackInfo);
                if (dyEscalation && SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                    Logger.msg(orderInfo.toString());
                    ConvertReportHelper.onEventPurchase(
                            "prop",
                            orderInfo.productName,
                            orderInfo.orderId,
                            1,
                            orderInfo.payType,
                            "¥",
                            true,
                            (int) orderInfo.realPrice
                    );
                }
            } else {
                paymentListener.paymentError(new PaymentErrorMsg(-1, "充值失败", orderInfo.realPrice));
                if (dyEscalation && SdkUtils.channelType == SdkUtils.ChannelType.DouYin) {
                    ConvertReportHelper.onEventPurchase(
                            "prop",
                            orderInfo.productName,
                            orderInfo.orderId,
                            1,
                            orderInfo.payType,
                            "¥",
                            false,
                            (int) orderInfo.realPrice
                    );
                }
            }
            // Finishes the activity on both outcomes.
            finish();
        }
    }
}
