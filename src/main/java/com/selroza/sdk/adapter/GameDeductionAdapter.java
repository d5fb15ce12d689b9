/*
 * Binds a list of DealResult.DataBean coupon entries to rows inflated from a layout that MResource
 * looks up by name. The type field, set in the constructor or by setType, picks one of two
 * renderings: claim rows, whose button reports its position to an OnGetClickListener, and record
 * rows, whose button only shows whether the coupon has expired. ViewHolder keeps each recycled
 * row's child views, so getView only rebinds data. Because rows are reused, each branch sets every
 * visibility it touches both ways, and the fields that both modes share are bound after the
 * branch.
 */
package com.selroza.sdk.adapter;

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
import aiqu.util.DensityUtil;
import com.selroza.sdk.util.MResource;
import aiqu.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class GameDeductionAdapter extends BaseAdapter {

    /**
     * The constructor replaces this default list with its argument, which must be non-null because
     * getCount calls size on it directly.
     */
    private List<DealResult.DataBean> mdatas = new ArrayList<>();
    private OnGetClickListener onItemClickListener;
    //1为游戏详情进来的，2为我的的
    public static final int TYPE_GAME = 1;
    public static final int TYPE_MY_RECORD = 2;
    /**
     * Holds TYPE_GAME or TYPE_MY_RECORD; any value other than TYPE_MY_RECORD takes the claim-row
     * branch in getView.
     */
    private int type;
    private Context context;

    public GameDeductionAdapter(Context context, int type, List<DealResult.DataBean> mdatas) {
        this.mdatas = mdatas;
        this.type = type;
        this.context = context;
    }


    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int i) {
        if (mdatas == null || i < 0 || i > getCount())
            return null;
        return mdatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (mdatas == null || position < 0 || position > getCount()) {
            return type;
        } else {
            return type;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Layout and view ids are resolved by name at run time, so the host package must
            // define resources with exactly these names.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "window_coupon_item"), null);
            holder = new ViewHolder();
            holder.amount = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_money"));
            holder.condition = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_conditions"));
            holder.iv_help_d = convertView.findViewById(MResource.getIdByName(context, "id", "iv_help_d"));
            holder.iv_wxlq = convertView.findViewById(MResource.getIdByName(context, "id", "iv_wxlq"));
            holder.data = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_time"));
            holder.getBtn = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_get"));
            holder.server1 = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_server1"));
            holder.deduction_type = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_type"));
            holder.tv_djq = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_djq"));
            holder.tv_vip = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_vip"));
            holder.iv_kechaifen = convertView.findViewById(MResource.getIdByName(context, "id", "iv_kechaifen"));
            convertView.setTag(holder);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder from the setTag call above, so no
            // findViewById lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        DealResult.DataBean bean = (DealResult.DataBean) getItem(position);
        // Record mode turns the button grey and uses it as a status label, and it never shows the
        // membership badge.
        if (type == TYPE_MY_RECORD) {
            // setBackgroundTintList needs API 21, so older devices keep the layout's own button
            // colours.
            if (Build.VERSION.SDK_INT >= 21) {
                holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));
                holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
            }
            long time = System.currentTimeMillis();
            // end_time is a seconds string scaled to milliseconds before comparing with the clock;
            // for example, "100" becomes 100000 ms, so any current time past that shows the
            // expired label. Long.valueOf throws NumberFormatException on non-numeric text.
            if (time > Long.valueOf(bean.getEnd_time()) * 1000) {
                holder.getBtn.setText("已过期");
                holder.getBtn.setVisibility(View.VISIBLE);
            } else {
                holder.getBtn.setText("已领取");
                holder.getBtn.setVisibility(View.GONE);
            }
            holder.tv_vip.setVisibility(View.GONE);
            // In this mode a split coupon shows the balance label, and any other coupon shows its
            // minimum spend built from pay_money.
            if (bean.getIs_split() == 1) {
                holder.server1.setText("余额");
                holder.iv_help_d.setVisibility(View.VISIBLE);
                holder.iv_kechaifen.setVisibility(View.VISIBLE);
            } else {
                holder.server1.setText("满" + bean.getPay_money() + "元可用");
                holder.iv_help_d.setVisibility(View.GONE);
                holder.iv_kechaifen.setVisibility(View.GONE);
            }

        } else {
            // A new listener is attached on every bind, so a recycled row reports its current
            // position and not the one it was first created for.
            holder.getBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before setOnGetClickListener is called are ignored.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            holder.getBtn.setText("领取");
            holder.getBtn.setVisibility(View.VISIBLE);
            // The checks run in order: the VIP flag wins over the is_tx tier, and the plain style
            // applies only when both are unset.
            if (bean.getIs_vip()) {
                holder.tv_vip.setVisibility(View.VISIBLE);
                // The layout params are changed in place; the badge is 60dp wide for VIP and 70dp
                // for the longer tier labels.
                RelativeLayout.LayoutParams vip_lp = (RelativeLayout.LayoutParams) holder.tv_vip.getLayoutParams();
                vip_lp.width = DensityUtil.dip2px(context, 60);
                holder.tv_vip.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_huiyuan"));
                holder.tv_vip.setText("");
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#515966")));
                    holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));
                }
            } else if (bean.getIs_tx() != 0) {
                String str = "青铜会员";
                // Tiers 1 to 6 each map to a label; any other nonzero value keeps the default set
                // above, which is the tier 1 label.
                switch (bean.getIs_tx()) {
                    case 1:
                        str = "青铜会员";
                        break;
                    case 2:
                        str = "白银会员";
                        break;
                    case 3:
                        str = "黄金会员";
                        break;
                    case 4:
                        str = "铂金会员";
                        break;
                    case 5:
                        str = "钻石会员";
                        break;
                    case 6:
                        str = "王者会员";
                        break;
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#323232")));
                    holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));
                }
                holder.tv_vip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams vip_lp = (RelativeLayout.LayoutParams) holder.tv_vip.getLayoutParams();
                vip_lp.width = DensityUtil.dip2px(context, 70);
                holder.tv_vip.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_duanwei"));
                holder.tv_vip.setText(str);
            } else {
                holder.tv_vip.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.getBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
                    holder.getBtn.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));
                }
            }
            // In claim mode a split coupon shows the no-threshold label instead of the balance
            // label used for records; both modes show the minimum-spend text for non-split
            // coupons.
            if (bean.getIs_split() == 1) {
                holder.server1.setText("无门槛");
                holder.iv_help_d.setVisibility(View.VISIBLE);
                holder.iv_kechaifen.setVisibility(View.VISIBLE);
            } else {
                holder.server1.setText("满" + bean.getPay_money() + "元可用");
                holder.iv_help_d.setVisibility(View.GONE);
                holder.iv_kechaifen.setVisibility(View.GONE);
            }
        }

        // DateUtil formats end_time as month-day hour:minute after the prefix label.
        holder.data.setText("有效期：" + DateUtil.formatTime(bean.getEnd_time(), "MM-dd HH:mm"));
        holder.deduction_type.setText(bean.getType());
        // is_djq is compared as the string "0"; only that value shows the notice that vouchers and
        // welfare coins cannot be combined.
        if (bean.getIs_djq().equals("0")) {
            holder.tv_djq.setVisibility(View.VISIBLE);
            holder.tv_djq.setText("不支持代金券，福利币");
        } else {
            holder.tv_djq.setVisibility(View.GONE);
        }
        holder.amount.setText(bean.getCoupon_money());
        holder.condition.setText(bean.getName());
        if (bean.getIs_split() == 1) {
            holder.iv_help_d.setVisibility(View.VISIBLE);
        } else {
            holder.iv_help_d.setVisibility(View.GONE);
        }
        // The help icon, shown only for split coupons, opens the coupon tip dialog on the
        // adapter's context.
        holder.iv_help_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               DialogUtil.couponTipDialog(context);
            }
        });
        // The unlimited flag alone controls the iv_wxlq marker, in both modes.
        if (bean.isUnlimited()) {
            holder.iv_wxlq.setVisibility(View.VISIBLE);
        } else {
            holder.iv_wxlq.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * 领取监听
     */
    public interface OnGetClickListener {
        void onItemClick(int position);
    }

    public void setOnGetClickListener(OnGetClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the child views of one inflated row; the instance is stored as the row's tag.
     */
    class ViewHolder {
        private TextView amount, condition, data, server1, getBtn, deduction_type, tv_djq, tv_vip;
        private ImageView iv_help_d, iv_kechaifen;
        private ImageView iv_wxlq;
    }

    /**
     * Only later getView calls use the new type; rows already on screen keep the old rendering
     * until they are bound again.
     */
    public void setType(int type) {
        this.type = type;
    }
}
