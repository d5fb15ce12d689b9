/*
 * Static helpers that build, show and wire up the SDK's dialogs, looking up layouts, styles and
 * view ids by name through MResource and routing many button taps to caller callbacks. Most
 * AlertDialog-based methods follow one order: create, show, then replace the window content, clear
 * FLAG_ALT_FOCUSABLE_IM, make the background transparent and set gravity or width on the window
 * attributes. Two loading indicators keep static state: showLoading and hideLoading share the
 * cached window_loading popup and its owner loadingContext, while showLoadingDialog and
 * dismissLoadingDialog share alertDialog. The agreement dialogs attach clickable spans at fixed
 * character offsets, so those offsets must track the text.
 */
package com.selroza.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selroza.sdk.WancmsSDKManager;
import com.selroza.sdk.dialog.AgreementTipDialog;
import aiqu.account.WebPageView;
import aiqu.popup.PopupBuilder;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import aiqu.util.DensityUtil;
import aiqu.util.PrefUtils;
import aiqu.util.PageType;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 各种弹窗
 */
public class DialogUtil {
    /**
     * Loading popup cached across calls; showLoading builds and shows it, hideLoading only
     * dismisses it, and it is dropped and rebuilt when showLoading receives a different context.
     */
    public static PopupBuilder<?> window_loading;
    /**
     * Activity that window_loading was built for, compared by identity in showLoading; held weakly
     * so this static field does not keep a finished Activity in memory.
     */
    private static WeakReference<Context> loadingContext;
    /**
     * Loading dialog from showLoadingDialog; each new call dismisses the previous one before
     * replacing it, so at most one is tracked here. Local variables of the same name in
     * popDjqDialog and popLdyDjqDialog shadow this field, so those dialogs never affect it.
     */
    private static AlertDialog alertDialog;

    /**
     * 关闭界面提示框
     */
    public static void closeServerDialog(final Context context, final ICallBack callBack) {
        // Not cancelable, and the only button calls onOkClick without dismissing, so nothing in
        // this method closes the dialog once shown.
        AlertDialog dialog = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "MyDialog")).create();
        dialog.setCancelable(false);
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own layout when it is first created during show() and would replace content set earlier.
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "dialog_save_account"));
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM on its window when its own content has no text
        // input; clearing it lets input fields in the custom layout raise the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Color 0 is fully transparent, so only the layout's own background is visible.
        win.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = win.getAttributes();
        // The width and gravity written into these parameters take effect once they are passed
        // back through setAttributes.
        params.width = DensityUtil.dip2px(context, 300);
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        Button btn_more_game = win.findViewById(MResource.getIdByName(context, "id", "btn_more_game"));
        btn_more_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callBack is called unchecked here, so it must not be null.
                callBack.onOkClick();;
            }
        });
    }

    /**
     * 优惠卷提示
     */
    public static void couponTipDialog(final Context context) {
        // Default-theme dialog left cancelable, so besides tv_know the back key can also close it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("优惠券说明");
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_coupon_tips"));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        win.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        TextView tv_know = win.findViewById(MResource.getIdByName(context, "id", "tv_know"));
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 关闭加载弹窗
     */
    public static void dismissLoadingDialog() {
        // Does nothing when no loading dialog was made or it is already hidden; the reference is
        // kept, so repeated calls stay no-ops.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public static void hideLoading() {
        // Only dismisses; window_loading stays cached so the next showLoading with the same
        // context reuses it.
        if (window_loading != null && window_loading.isShowing()) {
            window_loading.dismiss();
        }
    }

    /**
     * 支付说明弹窗
     */
    public static void payTipDialog(final Context context) {
        // Same steps as couponTipDialog with the payment-tips layout and title; cancelable, and
        // tv_know closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("支付说明");
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_pay_tips"));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        win.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        TextView tv_know = win.findViewById(MResource.getIdByName(context, "id", "tv_know"));
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 折后支付说明弹窗
     */
    public static void payZheHouTipDialog(final Context context) {
        // Same steps as payTipDialog except for the layout it shows.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("支付说明");
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_payzhehou_tips"));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        win.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        TextView tv_know = win.findViewById(MResource.getIdByName(context, "id", "tv_know"));
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 首次提示协议弹窗
     */
    public static void popAgreementTipView(Context context, ICallBack callBack) {
        // AgreementTipDialog receives the callback; the cancel flags are set after show() and
        // apply to the dialog already on screen, so neither the back key nor a touch outside
        // dismisses it.
        AlertDialog dialog = new AgreementTipDialog(context, callBack);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * 协议弹窗
     */
    public static void popAgreementView(final Context context, AgreeCallback agreeCallback) {
        // Landscape gives a 450dp-wide, full-height dialog; any other orientation gives a
        // full-width, 490dp-high one.
        boolean isLand = false;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        } else {
            isLand = false;
        }
        SimpleDialog agreementAlertDialog = SimpleDialog.create(context, MResource.getIdByName(context, "style", "MyDialog"))
                .setContentView(MResource.getIdByName(context, "layout", "window_privacy_agreement"))
                .setDimAmount(0.3f)
                .setWidth(isLand ? DensityUtil.dip2px(context, 450) : MATCH_PARENT)
                .setHeight(isLand ? MATCH_PARENT : DensityUtil.dip2px(context, 490))
                .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), (dialog, view) -> {
                    // Refusing does not close the agreement dialog; it opens a second confirmation
                    // dialog on top with its own cancel and confirm buttons.
                    SimpleDialog.create(context)
                            .setContentView(MResource.getIdByName(context, "layout", "window_common_tip_center2"))
                            .setDimAmount(0.3f)
                            .setViewText(MResource.getIdByName(context, "id", "tv_title"), "温馨提示")
                            .setViewText(MResource.getIdByName(context, "id", "tv_content"), "是否确认拒绝协议？拒绝后将退出游戏")
                            .setViewText(MResource.getIdByName(context, "id", "tv_confirm"), "确定")
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), (confirmDialog, clickedView) -> {
                                // Backing out of the refusal only closes the confirmation, leaving
                                // the agreement dialog in place.
                                confirmDialog.cancel();
                            })
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), (confirmDialog, clickedView) -> {
                                confirmDialog.cancel();
                                // Confirming the refusal ends the whole process with status 0;
                                // agreeCallback is not called and no agreement flag is stored.
                                System.exit(0);
                            });
                })
                .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), (dialog, view) -> {
                    // Acceptance order: the caller's onAgree runs first, then the dialog closes,
                    // then SDK initialisation runs only when context is an Activity, and the
                    // "aiqu_isagree" flag is written last, so it is not stored if any earlier step
                    // throws.
                    agreeCallback.onAgree();
                    dialog.cancel();
                    if (context !=null && context instanceof Activity){
                        WancmsSDKManager.initializeAfterPrivacyConsent((Activity) context);
                    }
                    PrefUtils.put(context, "aiqu_isagree", true);
                });
        // The links are applied to the text the layout itself puts in tv_agreement, so the span
        // offsets below only line up with that exact text; fl_container is where the linked pages
        // are stacked.
        TextView tv = agreementAlertDialog.window.findViewById(MResource.getIdByName(context, "id", "tv_agreement"));
        final FrameLayout fl_container = agreementAlertDialog.window.findViewById(MResource.getIdByName(context, "id", "fl_container"));
        // Offsets count UTF-16 chars of that text; setSpan throws IndexOutOfBoundsException if the
        // text is shorter than 126 characters, the end of the last range.
        SpannableString spannable = new SpannableString(tv.getText().toString());
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Each tap adds a fresh page on top of fl_container; its back listener removes
                // only that page, so repeated taps stack pages that are closed one by one.
                fl_container.addView(WebPageView.create(context, "用户协议", "https://docs.example/xieyi/sdk/yhxy.html")
                        .setBackListener(pageView -> fl_container.removeView(pageView))
                        .setTheme(WebPageView.ThemeStyle.LIGHT).rootView);
            }
        };
        // Ends are exclusive: 65 to 80 covers the 15 characters 65 through 79, and character 80
        // stays unlinked between this link and the next.
        spannable.setSpan(span, 65, 80, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                fl_container.addView(WebPageView.create(context, "隐私政策", "https://docs.example/xieyi/sdk/ysxy.html")
                        .setBackListener(pageView -> fl_container.removeView(pageView))
                        .setTheme(WebPageView.ThemeStyle.LIGHT).rootView);
            }
        };
        // Covers the 10 characters 81 through 90.
        spannable.setSpan(span2, 81, 91, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                fl_container.addView(WebPageView.create(context, "儿童个人信息保护指引", "https://docs.example/xieyi/sdk/ertong.html")
                        .setBackListener(pageView -> fl_container.removeView(pageView))
                        .setTheme(WebPageView.ThemeStyle.LIGHT).rootView);
            }
        };
        // Covers the 22 characters 92 through 113.
        spannable.setSpan(span3, 92, 114, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan span4 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                fl_container.addView(WebPageView.create(context, "第三方服务共享清单", "https://docs.example/xieyi/sdk/disanfang.html")
                        .setBackListener(pageView -> fl_container.removeView(pageView))
                        .setTheme(WebPageView.ThemeStyle.LIGHT).rootView);
            }
        };
        // Covers the 11 characters 115 through 125; 126 is the highest offset in use.
        spannable.setSpan(span4, 115, 126, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setMovementMethod(LinkMovementMethod.getInstance());// 必须设置，否则link不能点击
        // In this ARGB value the alpha byte 0x36 keeps the gray highlight mostly transparent.
        tv.setHighlightColor(Color.parseColor("#36969696"));// 设置点击时的高亮颜色
        // The tint ranges repeat the four link ranges exactly, so each link is colored where it is
        // clickable; change both sets together.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C3")),
                65, 80, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C3")),
                81, 91, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C3")),
                92, 114, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C3")),
                115, 126, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // All spans are attached before setText, so the TextView gets the finished text in one
        // call.
        tv.setText(spannable);
    }

    /**
     * 点击顶部提示
     *
     * @param context
     * @param isVoucher
     * @param originRealMoney
     * @param realMoney
     * @param preferentMoney
     * @param conponMoney
     * @param rip
     * @param callBack
     */
    public static void popDjqDialog(final Context context, boolean isVoucher, boolean into, double originRealMoney, double realMoney, double preferentMoney,
                                    double conponMoney, double rip, final ICallBack callBack) {
        // Not cancelable, so only iv_cancel or btn_confirm closes this dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "MyDialogStyle")).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window win = alertDialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_djq_dialog"));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_origin_momey = win.findViewById(MResource.getIdByName(context, "id", "tv_origin_momey"));
        // A double is appended with Java's default formatting, so 6 shows as "￥6.0" and is not
        // rounded to two places.
        tv_origin_momey.setText("￥" + originRealMoney);
        TextView tv_discount = win.findViewById(MResource.getIdByName(context, "id", "tv_discount"));
        RelativeLayout rl_deduction = win.findViewById(MResource.getIdByName(context, "id", "rl_deduction"));
        RelativeLayout rl_flb = win.findViewById(MResource.getIdByName(context, "id", "rl_flb"));
        // When into is true the discount line shows originRealMoney minus realMoney with two
        // decimals, e.g. 10 and 8.5 give "-￥1.50", and the deduction and coupon rows are hidden.
        if (into) {
            tv_discount.setVisibility(View.GONE);
            TextView tv_by = win.findViewById(MResource.getIdByName(context, "id", "tv_by"));
            DecimalFormat df = new DecimalFormat("#0.00");
            tv_by.setText("-￥" + df.format(originRealMoney - realMoney) + "");
            rl_deduction.setVisibility(View.GONE);
            rl_flb.setVisibility(View.GONE);
        } else {
            // Otherwise each row shows only for a positive amount: preferentMoney 2 shows "-￥2.0",
            // while 0 or a negative value hides the row; the same rule holds for conponMoney.
            if (preferentMoney > 0) {
                TextView tv_deduction = win.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));
                tv_deduction.setText("-￥" + preferentMoney + "");
            } else {
                rl_deduction.setVisibility(View.GONE);
            }

            if (conponMoney > 0) {
                TextView tv_flb = win.findViewById(MResource.getIdByName(context, "id", "tv_flb"));
                tv_flb.setText("-￥" + conponMoney + "");
            } else {
                rl_flb.setVisibility(View.GONE);
            }
            // rl_by is hidden in this branch, and tv_discount is hidden on both paths.
            RelativeLayout rl_by = win.findViewById(MResource.getIdByName(context, "id", "rl_by"));
            rl_by.setVisibility(View.GONE);
            tv_discount.setVisibility(View.GONE);
        }

        TextView tv_tip = win.findViewById(MResource.getIdByName(context, "id", "tv_tip"));
        TextView tv_real_momey = win.findViewById(MResource.getIdByName(context, "id", "tv_real_momey"));
        TextView tv_title = win.findViewById(MResource.getIdByName(context, "id", "tv_title"));
        // Vouchers pay realMoney one to one; the price warning appears only when rip is below 1
        // and into is false, e.g. rip 0.8 with into false warns, while rip 1 or into true shows
        // the ratio.
        if (isVoucher) {
            tv_title.setText("代金券支付确认");
            if (rip < 1 && !into) {
                tv_tip.setText("代金券不参与折扣充值，支付将按原价扣除");
            } else {
                tv_tip.setText("支付比例：1代金券=1人民币");
            }
            tv_real_momey.setText(realMoney + "代金券");
        } else {
            tv_title.setText("平台币支付确认");
            tv_tip.setText("支付比例：10平台币=1人民币");
            // The platform-coin amount is realMoney times 10 through BigDecimalUtil.multiply3,
            // matching the 10-to-1 ratio in the tip.
            tv_real_momey.setText(BigDecimalUtil.multiply3(realMoney, 10) + "平台币");
        }

        ImageView iv_cancel = win.findViewById(MResource.getIdByName(context, "id", "iv_cancel"));
        Button btn_confirm = win.findViewById(MResource.getIdByName(context, "id", "btn_confirm"));

        // Both buttons dismiss first and then call the callback; a null callBack is allowed and
        // then the tap only closes the dialog.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (callBack != null) {
                    callBack.onCancel();
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (callBack != null) {
                    callBack.onOkClick();
                }
            }
        });

        // Gravity is applied last, after the content and listeners are in place.
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    /**
     * 点击顶部提示（畅玩币）
     *
     * @param context
     * @param isVoucher
     * @param originRealMoney
     * @param realMoney
     * @param preferentMoney
     * @param conponMoney
     * @param rip
     * @param callBack
     */
    public static void popLdyDjqDialog(final Context context, boolean isVoucher, boolean into, double originRealMoney, double realMoney, double preferentMoney,
                                       double conponMoney, double rip, final ICallBack callBack) {
        // Same flow and row rules as popDjqDialog with its own layout; only the non-voucher branch
        // differs, using a one-to-one coin ratio.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "MyDialogStyle")).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window win = alertDialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_ldydjq_dialog"));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_origin_momey = win.findViewById(MResource.getIdByName(context, "id", "tv_origin_momey"));
        tv_origin_momey.setText("￥" + originRealMoney);
        TextView tv_discount = win.findViewById(MResource.getIdByName(context, "id", "tv_discount"));
        RelativeLayout rl_deduction = win.findViewById(MResource.getIdByName(context, "id", "rl_deduction"));
        RelativeLayout rl_flb = win.findViewById(MResource.getIdByName(context, "id", "rl_flb"));
        if (into) {
            tv_discount.setVisibility(View.GONE);
            TextView tv_by = win.findViewById(MResource.getIdByName(context, "id", "tv_by"));
            DecimalFormat df = new DecimalFormat("#0.00");
            tv_by.setText("-￥" + df.format(originRealMoney - realMoney) + "");
            rl_deduction.setVisibility(View.GONE);
            rl_flb.setVisibility(View.GONE);
        } else {
            if (preferentMoney > 0) {
                TextView tv_deduction = win.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));
                tv_deduction.setText("-￥" + preferentMoney + "");
            } else {
                rl_deduction.setVisibility(View.GONE);
            }

            if (conponMoney > 0) {
                TextView tv_flb = win.findViewById(MResource.getIdByName(context, "id", "tv_flb"));
                tv_flb.setText("-￥" + conponMoney + "");
            } else {
                rl_flb.setVisibility(View.GONE);
            }
            RelativeLayout rl_by = win.findViewById(MResource.getIdByName(context, "id", "rl_by"));
            rl_by.setVisibility(View.GONE);
            tv_discount.setVisibility(View.GONE);
        }

        TextView tv_tip = win.findViewById(MResource.getIdByName(context, "id", "tv_tip"));
        TextView tv_real_momey = win.findViewById(MResource.getIdByName(context, "id", "tv_real_momey"));
        TextView tv_title = win.findViewById(MResource.getIdByName(context, "id", "tv_title"));
        if (isVoucher) {
            tv_title.setText("代金券支付确认");
            if (rip < 1 && !into) {
                tv_tip.setText("代金券不参与折扣充值，支付将按原价扣除");
            } else {
                tv_tip.setText("支付比例：1代金券=1人民币");
            }
            tv_real_momey.setText(realMoney + "代金券");
        } else {
            tv_title.setText("平台币支付确认");
            tv_tip.setText("支付比例：1畅玩币=1人民币");
            // Multiplying by 1 leaves realMoney unscaled, matching the one-to-one ratio in the
            // tip.
            tv_real_momey.setText(BigDecimalUtil.multiply3(realMoney, 1) + "畅玩币");
        }

        ImageView iv_cancel = win.findViewById(MResource.getIdByName(context, "id", "iv_cancel"));
        Button btn_confirm = win.findViewById(MResource.getIdByName(context, "id", "btn_confirm"));

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (callBack != null) {
                    callBack.onCancel();
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (callBack != null) {
                    callBack.onOkClick();
                }
            }
        });

        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }


    /**
     * 提示框
     *
     * @param context
     * @param hint      是否隐藏标题
     * @param leftShow  为true时隐藏取消按钮
     * @param title     标题
     * @param content   内容
     * @param rightStr  确认Btn
     * @param leftStr   取消Btn
     * @param okCallack ICallback
     */
    public static void popupWarmPromptDialog(final Context context, boolean hint, boolean leftShow, String title, String content, String rightStr, String leftStr, final ICallBack okCallack) {
        // Not cancelable: the dialog closes only through tv_cancel or tv_confirm, and each
        // dismisses before reporting onCancel or onOkClick to okCallack, which may be null.
        final AlertDialog aiquAlertDialog = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "MyDialogStyle")).create();
        aiquAlertDialog.setCancelable(false);
        aiquAlertDialog.show();
        Window win = aiquAlertDialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_tips"));
        aiquAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_title = win.findViewById(MResource.getIdByName(context, "id", "tv_title"));

        // The title text is set even when hint hides its row.
        tv_title.setText(title);
        RelativeLayout rl_title = win.findViewById(MResource.getIdByName(context, "id", "rl_title"));
        // hint true hides the whole title row.
        if (hint) {
            rl_title.setVisibility(View.GONE);
        }

        TextView tv_cancel = win.findViewById(MResource.getIdByName(context, "id", "tv_cancel"));
        tv_cancel.setText(leftStr);

        TextView tv_confirm = win.findViewById(MResource.getIdByName(context, "id", "tv_confirm"));
        tv_confirm.setText(rightStr);

        TextView tv_content = win.findViewById(MResource.getIdByName(context, "id", "tv_content"));
        tv_content.setText(content);
        View view_line = win.findViewById(MResource.getIdByName(context, "id", "view_line"));
        // leftShow true hides the cancel button and its divider, leaving tv_confirm as the only
        // way to close the dialog.
        if (leftShow) {
            view_line.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aiquAlertDialog.dismiss();
                if (okCallack != null) {
                    okCallack.onCancel();
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aiquAlertDialog.dismiss();
                if (okCallack != null) {
                    okCallack.onOkClick();
                }
            }
        });

        WindowManager.LayoutParams params = win.getAttributes();
        // Width fixed at 300 through DensityUtil.dip2px, with the window centered.
        params.width = DensityUtil.dip2px(context, 300);
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    /**
     * 用户协议及隐私政策提示框
     *
     * @param context
     * @param commentBack onConfirm when the user refuses, onCancel2 when the user agrees
     */
    public static void popLoginAgreementView(Context context, ConfirmCancelCallback commentBack) {
        // context must be an Activity, since it is cast before use; another Context type throws
        // ClassCastException.
        SimpleDialog commonDialog = SimpleDialog.create((Activity) context)
                .setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                .setViewText(MResource.getIdByName(context, "id", "tv_title"), "用户协议及隐私政策")
                .setViewText(MResource.getIdByName(context, "id", "tv_content"), "为了更好的保障您的合法权益，请您阅读并同意以下协议《用户协议》和《隐私政策》")
                .setViewText(MResource.getIdByName(context, "id", "tv_cancel"), "不同意")
                .setViewText(MResource.getIdByName(context, "id", "tv_confirm"), "同意")
                .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(SimpleDialog dialog, View view) {
                        // On both buttons the dialog is cancelled before the callback runs.
                        dialog.cancel();
                        commentBack.onConfirm();
                    }
                })
                .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                    @Override
                    public void onViewClick(SimpleDialog dialog, View view) {
                        dialog.cancel();
                        commentBack.onCancel2();
                    }
                });
        // Reads back tv_content and marks its two bracketed titles: in the 38-character content
        // set above, 25 to 31 covers the six characters of 《用户协议》 and 32 to 38 covers 《隐私政策》, with
        // 和 at 31 left plain. Changing the content string means recounting these offsets.
        TextView tv = commonDialog.window.findViewById(MResource.getIdByName(context, "id", "tv_content"));
        SpannableString spannable = new SpannableString(tv.getText().toString());
        // MyClickableSpan receives the context and a tag, "1" here and "2" for the second range.
        spannable.setSpan(new MyClickableSpan(context, "1"), 25, 31, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());// 必须设置，否则link不能点击
        tv.setHighlightColor(Color.parseColor("#36969696"));// 设置点击时的高亮颜色
        spannable.setSpan(new MyClickableSpan(context, "2"), 32, 38, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());// 必须设置，否则link不能点击
        tv.setHighlightColor(Color.parseColor("#36969696"));// 设置点击时的高亮颜色
        // Tints the same two ranges that are clickable.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C5")),
                25, 31, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D9C5")),
                32, 38, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setText(spannable);
    }

    /**
     * 提示框
     *
     * @param context
     * @param commentBack
     */
    public static void popPermissionDialog(final Context context, final ICallBack commentBack) {
        // Default-theme dialog that is not cancelable; each button calls commentBack first and
        // then dismisses, so the callback runs while the dialog still shows, and commentBack must
        // not be null.
        final AlertDialog aiquAlertDialog = new AlertDialog.Builder(context).create();
        aiquAlertDialog.setCancelable(false);
        aiquAlertDialog.setTitle("温馨提示");
        aiquAlertDialog.show();
        Window win = aiquAlertDialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_permission"));
        aiquAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        Button btn_sure = win.findViewById(MResource.getIdByName(context, "id", "btn_sure"));

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentBack.onOkClick();
                aiquAlertDialog.dismiss();
            }
        });

        Button btn_cancel = win.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentBack.onCancel();
                aiquAlertDialog.dismiss();
            }
        });

    }

    /**
     * 返利提示弹窗
     */
    public static void rebateWarmTipDialog(final Context context) {
        // Same steps as couponTipDialog with the rebate layout; cancelable, and tv_know closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("温馨提示");
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_game_rebate"));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        win.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        TextView tv_know = win.findViewById(MResource.getIdByName(context, "id", "tv_know"));
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * context must be an Activity. Later calls with the same context show the cached window;
     * a different context rebuilds it.
     */
    public static void showLoading(Context context) {
        // A cached popup is reused only for the same context object. Otherwise, or when the old
        // context was collected, the cache is dropped; the old popup is dismissed first only if
        // its Activity is neither finishing nor destroyed. Example: showLoading(A), hideLoading,
        // showLoading(A) reuses the popup; showLoading(B) while A runs dismisses A's popup and
        // builds a new one for B.
        if (window_loading != null && (loadingContext == null || loadingContext.get() != context)) {
            Context old = loadingContext == null ? null : loadingContext.get();
            if (old instanceof Activity && !((Activity) old).isFinishing() && !((Activity) old).isDestroyed()) {
                hideLoading();
            }
            window_loading = null;
        }
        if (window_loading == null) {
            // The context is stored weakly next to the new popup and then cast to Activity, so a
            // non-Activity context throws ClassCastException.
            loadingContext = new WeakReference<>(context);
            window_loading = PopupBuilder.create((Activity) context).
                    setAnimStyle(0)
                    .setPageType(PageType.WINDOW_LOADING.getPath()).
                            setLayout(MResource.getIdByName(context, "layout", "wancms_loading"))
                    .setDimValue(0.3f).setFocusable(false);
            View view = window_loading.getView();
            ImageView imageView = view.findViewById(MResource.getIdByName(context, "id", "iv_circle"));
            // Spins iv_circle about its own center from 0 to 355 degrees every 888 ms, roughly 0.4
            // degrees per millisecond, at a linear rate and restarting from 0 without end.
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 355f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            rotateAnimation.setDuration(888);//设置动画持续周期
            rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
            rotateAnimation.setStartOffset(0);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            // The animation starts only when the popup is built; a reused popup keeps the same
            // view and is just shown again.
            imageView.startAnimation(rotateAnimation);
        }
        // Runs on every call, for a reused or a newly built popup.
        window_loading.show();
    }

    /**
     * 显示加载中弹窗
     */
    public static void showLoadingDialog(final Context context) {
        // Any earlier loading dialog is closed first, since the field is overwritten below and
        // would lose it.
        dismissLoadingDialog();
        alertDialog = new AlertDialog.Builder(context).create();
        // ColorDrawable with no color is transparent; the window exists from construction, so this
        // works before show().
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        alertDialog.setCancelable(false);
        // Returning true consumes search and back presses; with setCancelable(false) and
        // setCanceledOnTouchOutside(false) the user cannot close this dialog, which leaves that to
        // dismissLoadingDialog or the next showLoadingDialog.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_SEARCH || arg1 == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.show();
        // Content is set after show() for the same reason as in closeServerDialog.
        alertDialog.setContentView(MResource.getIdByName(context, "layout", "aiqu_loading_alert"));
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 更新提示框
     *
     * @param context
     * @param callBack ICallback
     */
    public static void updateDialog(Context context, UpdateBack callBack) {
        // A plain Dialog, unlike AlertDialog, installs no layout of its own, so its content can be
        // set before show().
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_up_version"), null);
        Dialog mAlertDialog = new Dialog(context, MResource.getIdByName(context, "style", "MyDialog"));
        mAlertDialog.setContentView(view);
        // Not cancelable, and the download button does not close it; the callback receives the
        // dialog, and nothing in this method closes it.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        Window win = mAlertDialog.getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);

        ProgressBar progressBar = view.findViewById(MResource.getIdByName(context, "id", "progress_download"));
        // Progress runs on a 0 to 100 scale, so setProgress(50) on this bar shows it half full.
        progressBar.setMax(100);
        TextView tv_progress = view.findViewById(MResource.getIdByName(context, "id", "tv_progress"));
        Button dialog_update_download = view.findViewById(MResource.getIdByName(context, "id", "dialog_update_download"));
        dialog_update_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callBack receives the bar, dialog, progress text and button in that order; it
                // must not be null, as it is called unchecked.
                callBack.onOkClick(progressBar,mAlertDialog,tv_progress,dialog_update_download);
            }
        });
    }

    /**
     * 回调
     */
    public interface ICallBack {
        /**
         * Called from confirm-type buttons: after the dismiss in popDjqDialog, popLdyDjqDialog and
         * popupWarmPromptDialog, before it in popPermissionDialog, and with no dismiss at all in
         * closeServerDialog.
         */
        void onOkClick();

        /**
         * Called from cancel-type buttons with the same ordering as onOkClick; closeServerDialog
         * never calls it.
         */
        void onCancel();
    }

    /**
     * 更新回调
     */
    public interface UpdateBack {
        /**
         * Receives the update dialog's views when its download button is tapped.
         */
        void onOkClick(ProgressBar progressBar, Dialog mAlertDialog, TextView tv_progress, Button dialog_update_download);
    }

    /**
     * 确认取消回调
     */
    public interface ConfirmCancelCallback {
        /**
         * Called by the Confirm listener classes of this package on confirm taps.
         */
        void onConfirm();
        /**
         * Called by the Cancel listener classes of this package.
         */
        void onCancel2();
    }

    /**
     * 下载
     */
    public interface DownloadCallback {
        /**
         * DownloadClickListener forwards its click here with the four views it holds.
         */
        void onDownload(final ProgressBar pr, final Dialog mAlertDialog, final TextView textView, final Button button);
    }

    public interface AgreeCallback {
        /**
         * Called by popAgreementView's confirm button before the dialog closes and before the SDK
         * is initialised.
         */
        void onAgree();
    }
}
