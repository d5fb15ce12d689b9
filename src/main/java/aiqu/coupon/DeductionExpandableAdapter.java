/*
 * Shows a voucher picker as an expandable list with a single group. The group header gives the
 * category's usable count and its discount, capped at the price passed to setOriginalPrice, plus
 * an expand arrow. Under it, every voucher in the list becomes a child row, styled as available or
 * unavailable, with its selection mark, amount, threshold, type and remaining time. The list and
 * category are read on each bind, so callers change them and then notify the list to redraw.
 */
package aiqu.coupon;

import aiqu.util.DateUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.domain.DeductionCategroyBean;
import com.selroza.sdk.domain.DeductionInfo;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.MResource;

import java.util.Date;
import java.util.List;

public class DeductionExpandableAdapter extends BaseExpandableListAdapter {
    // 子列表代金卷列表
    private List<DeductionInfo> deductions;
    /**
     * Supplies the header's count and money, so it must be non-null before the group view is
     * bound.
     */
    private DeductionCategroyBean deductionCategory;
    /**
     * Stays 0.0 until setOriginalPrice runs. With that default, any positive category money
     * exceeds it, so the header shows -￥0.0.
     */
    private double originalPrice;

    public DeductionExpandableAdapter(DeductionCategroyBean deductionCategroyBean, List<DeductionInfo> deductions) {
        this.deductions = deductions;
        this.deductionCategory = deductionCategroyBean;
    }

    /**
     * Neither setter notifies the list, so call notifyDataSetChanged afterwards for the header to
     * update.
     */
    public void setOriginalPrice(double price) {
        originalPrice = price;
    }

    public void setDeductionCategory(DeductionCategroyBean category) {
        deductionCategory = category;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored because there is only one group; every child comes from the
        // same list.
        return deductions.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            // Layout and ids are resolved by name through the parent's context, and the holder is
            // built only for fresh rows.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    MResource.getIdByName(parent.getContext(), "layout", "wancms_deduction_layout"), null);
            childHolder = new ChildHolder();
            childHolder.nameText = (TextView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_name"));
            childHolder.moneyText = (TextView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_money"));
            childHolder.conditionsText = (TextView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_conditions"));
            childHolder.timeText = (TextView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_time"));
            childHolder.useIcon = (ImageView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_use"));
            childHolder.typeText = (TextView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_server1"));
            // Keep the layout's original colors so an available row can restore them after the
            // same view was greyed out as unavailable.
            childHolder.typeTextColors = childHolder.typeText.getTextColors();
            childHolder.contentLayout = (LinearLayout) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_content"));
            childHolder.helpIcon = (ImageView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "iv_help_d"));
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        DeductionInfo info = deductions.get(childPosition);
        // av must be non-null. The value "1" marks an available voucher: light text, a selection
        // icon chosen by isSelect, and the bracketed part of its type in red.
        if (info.getAv().equals("1")) {
            childHolder.contentLayout.setBackgroundResource(MResource.getIdByName(parent.getContext(), "drawable", "black_radio_bg"));
            childHolder.nameText.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "white")));
            childHolder.moneyText.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "white")));
            childHolder.timeText.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray")));
            childHolder.typeText.setTextColor(childHolder.typeTextColors);

            if (info.isSelect()) {
                childHolder.useIcon.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_selected"));
            } else {
                childHolder.useIcon.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_unselected"));
            }

            // Colors from the first '(' through the first ')'. For "ABC(xy)", start is 3, end is 6
            // and the span runs from 3 to 7, covering "(xy)". The type needs a ')' after the '('.
            if (info.getType().contains("(")) {
                int startIndex = info.getType().indexOf("(");
                int endIndex = info.getType().indexOf(")");
                SpannableString style = new SpannableString(info.getType());
                style.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                childHolder.typeText.setText(style);
            } else {
                childHolder.typeText.setText(info.getType());
            }

        } else {
            // Unavailable vouchers are greyed, show the unselected icon whatever isSelect says,
            // and get no red span.
            childHolder.nameText.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));
            childHolder.moneyText.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray")));
            childHolder.timeText.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));

            childHolder.contentLayout.setBackgroundResource(MResource.getIdByName(parent.getContext(), "drawable", "black_radio_bg"));
            childHolder.useIcon.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_unselected"));
            childHolder.typeText.setText(info.getType());
            childHolder.typeText.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));

        }

        childHolder.nameText.setText(info.getCoupon_name());
        // Prefix the amount with ¥ and shrink only that first character to 8dp, so in "¥25" the
        // digits 25 keep the layout size.
        String moneyCount = "¥" + info.getCoupon_money();
        SpannableString style = new SpannableString(moneyCount);
        style.setSpan(new AbsoluteSizeSpan(8, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Split vouchers prefix the amount with 余额：.
        if (info.getIs_split() == 1) {
            childHolder.moneyText.setText(new StringBuilder("余额：").append(style));
        } else {
            childHolder.moneyText.setText(style);
        }
        // 是否可拆分
        if (info.getIs_split() == 1) {
            childHolder.conditionsText.setText("无门槛(可拆分使用)");
            childHolder.helpIcon.setVisibility(View.VISIBLE);
        } else {
            // For example, pay_money 30 yields 满30元可用; the help icon is offered only for split
            // vouchers.
            childHolder.conditionsText.setText("满" + info.getPay_money() + "元可用");
            childHolder.helpIcon.setVisibility(View.GONE);
        }

        // A null result falls back to av_time followed by "到期". An empty result or "已过期" clears the
        // text here.
        String surplusTime = DateUtil.getRemainingTime(DateUtil.toTimestamp(new Date()), info.getEnd_time());
        //剩余时间
        if (!TextUtils.isEmpty(surplusTime) && !"已过期".equals(surplusTime)) {
            childHolder.timeText.setText(surplusTime);
        } else if (surplusTime == null) {
            childHolder.timeText.setText(info.getAv_time() + "到期");
        } else {
            childHolder.timeText.setText("");
        }
        // The listener is replaced on each bind and only opens the shared coupon tip dialog.
        childHolder.helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.couponTipDialog(parent.getContext());
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The single group reports the full voucher list as its children.
        return deductions.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deductionCategory;
    }

    @Override
    public int getGroupCount() {
        // Fixed at one, so group callbacks only receive position 0.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupHolder groupHolder = null;

        if (convertView == null) {
            // The header layout is inflated once, and later binds reuse the cached GroupHolder.
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getIdByName(parent.getContext(), "layout", "aiqu_deduction_pay_header"), null);
            groupHolder = new GroupHolder();
            groupHolder.countText = (TextView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "tv_deduction_count"));
            groupHolder.moneyText = (TextView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "tv_deduction_money"));
            groupHolder.indicatorIcon = (ImageView) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "iv_indicator"));
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Count and money come straight from the category; a count of 3 gives 3张可用.
        groupHolder.countText.setText(deductionCategory.getCanUserCount() + "张可用");
        groupHolder.moneyText.setText("-￥" + deductionCategory.getMoney());
        // Debug logs under tag ll record the raw money and, when the cap applies, the price.
        Log.w("ll", "getGroupView deductionCategroyBean.getMoney()=" + deductionCategory.getMoney());
        // Cap the shown discount at the original price: with a price of 15.0, any larger money is
        // shown as -￥15.0.
        if (deductionCategory.getMoney() > originalPrice) {
            Log.w("ll", "getGroupView originalPrice=" + originalPrice);
            groupHolder.moneyText.setText("-￥" + originalPrice);
        }
        // The arrow points up while the group is expanded and down while it is collapsed.
        groupHolder.indicatorIcon.setImageResource(isExpanded ? MResource.getIdByName(parent.getContext(), "drawable", "ic_aiqu_up_tm") :
                MResource.getIdByName(parent.getContext(), "drawable", "ic_aiqu_down_tm"));


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the list changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached header views: the usable count, the discount amount and the expand arrow.
     */
    static class GroupHolder {
        TextView moneyText;
        TextView countText;
        private ImageView indicatorIcon;
    }

    /**
     * Cached child row views, plus the type text's original colors captured at inflation.
     */
    static class ChildHolder {
        private TextView nameText;
        //面额
        private TextView moneyText;
        //使用条件
        private TextView conditionsText;
        //服务器限制类型
        private TextView typeText;
        private ColorStateList typeTextColors;
        //过期时间（剩余时间）
        private TextView timeText;
        //是否选择状态
        private ImageView useIcon;
        //背景内容
        private LinearLayout contentLayout;
        //帮助提示
        private ImageView helpIcon;
    }
}
