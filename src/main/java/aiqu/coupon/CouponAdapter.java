/*
 * Binds coupon records to list rows in one of two modes, chosen once by viewType. With viewType 2
 * a row is display-only: its action label is greyed and shown only as an expiry notice. Any other
 * value shows a claim button that reports the row position to a ReceiveListener, styled by VIP
 * flag or tier. Both modes then fill the shared fields: amount, name, type, expiry, voucher
 * restriction, split help and the unlimited marker.
 */
package aiqu.coupon;

import aiqu.util.DateUtil;
import aiqu.util.DensityUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this list with the caller's list, and getCount calls size() on it
     * directly.
     */
    private List<DealResult.DataBean> coupons = new ArrayList<>();
    private ReceiveListener receiveListener;
    /**
     * Fixed for the adapter's lifetime; 2 selects the display-only branch in getView, and any
     * other value selects the claim branch.
     */
    private int viewType;

    public CouponAdapter(Context context, int viewType, List<DealResult.DataBean> coupons) {
        this.coupons = coupons;
        this.viewType = viewType;
        this.context = context;
    }
    /**
     * Optional; while unset, taps on the claim button do nothing.
     */
    public void setReceiveListener(ReceiveListener receiveListener){
        this.receiveListener = receiveListener;
    }
    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int i) {
        // A null list or an out-of-range index gives null. getView casts this result and
        // dereferences it, so the positions it binds must be valid.
        if (coupons != null && i >= 0 && i < getCount()) {
            return coupons.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public int getItemViewType(int i) {
        if (coupons != null && i >= 0 && i <= getCount()) {
            return viewType;
        }
        return viewType;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CouponViewHolder holder ;
        if (view == null) {
            // Inflate once and cache the child views in a holder; recycled rows reuse the holder
            // from the tag.
            view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "window_coupon_item"), null);

            holder = new CouponViewHolder();

            //面额
            holder.moneyText = (TextView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "deduction_money"));
            //使用条件
            holder.conditionsText = (TextView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "deduction_conditions"));
            //无门槛帮助提示
            holder.helpIcon = (ImageView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "iv_help_d"));
            //微信领取
            holder.wxIcon = (ImageView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "iv_wxlq"));
            //是否可拆分使用
            holder.splitIcon = (ImageView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "iv_kechaifen"));
            //到期时间
            holder.timeText = (TextView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "deduction_time"));
            //领取按钮
            holder.getText = (TextView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "deduction_get"));
            //可用区服
            holder.serverText = (TextView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "deduction_server1"));
            //可用类型上
            holder.typeText = (TextView) view
                    .findViewById(MResource.getIdByName(context,
                            "id", "deduction_type"));
            //代金卷提示
            holder.djqText = (TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_djq"));
            //VIP优惠卷
            holder.vipText = (TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_vip"));
            view.setTag(holder);
            view.setTag(holder);
        } else {
            holder = (CouponViewHolder) view.getTag();
        }


        DealResult.DataBean item = (DealResult.DataBean) getItem(position);
        if (viewType == 2) {
            // setBackgroundTintList exists only from API 21, so older devices keep the layout's
            // default button colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.getText.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));
                holder.getText.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
            }
            // end_time holds epoch seconds and is scaled to milliseconds to compare with the
            // clock, so 1,000,000 seconds becomes 1,000,000,000 ms.
            long time = System.currentTimeMillis();
            long endTime = Long.valueOf(item.getEnd_time()) * 1000;
            // Only an expired coupon shows its label, 已过期. An unexpired one hides the button
            // entirely, so its 已领取 text is not visible.
            if (time > endTime) {
                holder.getText.setText("已过期");
                holder.getText.setVisibility(View.VISIBLE);
            } else {
                holder.getText.setText("已领取");
                holder.getText.setVisibility(View.GONE);
            }
            // The VIP badge is hidden in display mode.
            holder.vipText.setVisibility(View.GONE);
            //是否可拆分
            if (item.getIs_split() != 1) {
                holder.serverText.setText(new StringBuilder("满").append(item.getPay_money()).append("元可用").toString());
                holder.helpIcon.setVisibility(View.GONE);
                holder.splitIcon.setVisibility(View.GONE);
            } else {
                holder.serverText.setText("余额");
                holder.helpIcon.setVisibility(View.VISIBLE);
                holder.splitIcon.setVisibility(View.VISIBLE);
            }

        } else {
            // The listener is rebound on every bind so that a recycled row reports its current
            // position, not the one it was created for.
            holder.getText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (receiveListener!= null){
                        receiveListener.onReceive(position);
                    }
                }
            });
            holder.getText.setText("领取");
            holder.getText.setVisibility(View.VISIBLE);
            // The VIP flag takes priority over tier. A VIP coupon gets a 60dp image badge with
            // empty text, even if is_tx is also set.
            if (item.getIs_vip()) {
                holder.vipText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams paramVip = (RelativeLayout.LayoutParams) holder.vipText.getLayoutParams();
                paramVip.width = DensityUtil.dip2px(context, 60);
                holder.vipText.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_huiyuan"));
                holder.vipText.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.getText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#515966")));
                    holder.getText.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));
                }
            } else if (item.getIs_tx() != 0) {
                // Tiers 2 to 6 map to named ranks. Tier 1, or any other non-zero value, keeps the
                // 青铜会员 label.
                int tx = item.getIs_tx();
                String vip = "青铜会员";
                switch (tx) {
                    case 2:
                        vip = "白银会员";
                        break;
                    case 3:
                        vip = "黄金会员";
                        break;
                    case 4:
                        vip = "铂金会员";
                        break;
                    case 5:
                        vip = "钻石会员";
                        break;
                    case 6:
                        vip = "王者会员";
                        break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.getText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#323232")));
                    holder.getText.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));
                }
                holder.vipText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams paramVip = (RelativeLayout.LayoutParams) holder.vipText.getLayoutParams();
                // Tier badges are 70dp wide and carry the rank text, while the VIP badge is 60dp
                // wide with empty text.
                paramVip.width = DensityUtil.dip2px(context, 70);
                holder.vipText.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_duanwei"));
                holder.vipText.setText(vip);
            } else {
                // With neither VIP nor tier, hide the badge and use the default button colors.
                holder.vipText.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.getText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
                    holder.getText.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));
                }
            }
            // Same threshold rule as display mode, except that split coupons read 无门槛 instead of
            // 余额.
            if (item.getIs_split() != 1) {
                holder.serverText.setText(new StringBuilder("满").append(item.getPay_money()).append("元可用").toString());
                holder.helpIcon.setVisibility(View.GONE);
                holder.splitIcon.setVisibility(View.GONE);
            } else {
                holder.serverText.setText("无门槛");
                holder.helpIcon.setVisibility(View.VISIBLE);
                holder.splitIcon.setVisibility(View.VISIBLE);
            }
        }

        // end_time is formatted as month-day hour:minute for the validity line.
        holder.timeText.setText("有效期：" + DateUtil.formatTime(item.getEnd_time(), "MM-dd HH:mm"));
        holder.typeText.setText(item.getType());
        // is_djq must be non-null. The value "0" shows the restriction note, and any other value
        // hides it.
        if (item.getIs_djq().equals("0")) {
            holder.djqText.setVisibility(View.VISIBLE);
            holder.djqText.setText("不支持代金券，福利币");
        } else {
            holder.djqText.setVisibility(View.GONE);
        }
        holder.moneyText.setText(item.getCoupon_money());
        holder.conditionsText.setText(item.getName());
        if (item.getIs_split() == 1) {
            holder.helpIcon.setVisibility(View.VISIBLE);
        } else {
            holder.helpIcon.setVisibility(View.GONE);
        }

        // The action ignores position, so rebinding it on each row only replaces an identical
        // listener with another.
        holder.helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.couponTipDialog(context);
            }
        });

        // The wxIcon marker follows isUnlimited. It is shown when true and hidden otherwise, so
        // recycled rows don't keep it.
        boolean isWXLQ = item.isUnlimited();
        if (isWXLQ) {
            holder.wxIcon.setVisibility(View.VISIBLE);
        } else {
            holder.wxIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Callback for the claim button, which exists only when viewType is not 2; it receives the
     * adapter position of the tapped row.
     */
    public interface ReceiveListener {
        void onReceive(int position);
    }

    /**
     * Inner holder that caches one row's child views; it is stored in the root view's tag.
     */
    class CouponViewHolder {
        //优惠金额
        private TextView moneyText;
        //有效期
        private TextView timeText;
        //使用类型
        private TextView typeText;
        //使用区服
        private TextView serverText;
        //使用条件
        private TextView conditionsText;
        //领取按钮
        private TextView getText;

        //无限制的标志
        private ImageView wxIcon;
        //是否可拆分使用
        private ImageView splitIcon;
        //帮助提示图标
        private ImageView helpIcon;
        //不支持代金券（部分优惠券显示）
        private TextView djqText;
        //VIP可领取（部分优惠券显示）
        private TextView vipText;
    }
}
