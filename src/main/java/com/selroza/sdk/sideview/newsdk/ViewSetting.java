/*
 * Builds the account settings page shown inside the floating home panel from the user info bean
 * passed in, showing phone-binding and real-name status and the quick-login switch restored from
 * shared preferences. Every tappable row reports to onClick. There, most rows build a sub-page
 * (web, password, bind, unbind) and push it onto ViewHome.instance, while the switch and
 * float-hide rows act in place. Sub-pages report back through callbacks that update both the bean
 * and this page's labels, then ask ViewHome.instance to reload its main data.
 */
package com.selroza.sdk.sideview.newsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.floatwindow.WindowFloat;
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.sideview.WindowReal;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CommonDialog;
import com.selroza.sdk.util.MResource;

public class ViewSetting implements View.OnClickListener
{
    private Context mContext;
    public LinearLayout containerView;
    private LayoutInflater inflater;

    private RelativeLayout password_re;
    private RelativeLayout phone_re;
    private TextView bind_status;
    private TextView bind_real;
    private TextView bind_text;
    private ImageView iv_zddl;
    private ImageView iv_xfc;
    private RelativeLayout real_re;
    private RelativeLayout charge_re;
    private TextView tv_bbh;
    private RelativeLayout rl_account_cancel;
    private RelativeLayout rl_yhxy, rl_yszc, rl_dsf;

    /**
     * User info bean supplied by the caller; the phone callbacks in onClick write mobile and phone
     * back into it, so a later tap on the phone row chooses bind or unbind from the updated state.
     */
    private MainfragmentResult.CBean.UinfoBean data;

    /**
     * Inflates view_setting with a null parent so ViewHome can attach containerView later; this is
     * passed to the title setup, and onClick treats the id named back as a request to close the
     * page.
     */
    ViewSetting(Context context, MainfragmentResult.CBean.UinfoBean data)
    {
        this.mContext = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_setting"), null);
        AppUtil.initTitleDark(mContext, containerView, "设置", this);
        init();
    }

    /**
     * Returns a new instance on each call with nothing cached, so every opening rebuilds the views
     * and rereads the stored quick-login preference.
     */
    public static ViewSetting getInstance(Context context, MainfragmentResult.CBean.UinfoBean data)
    {
        return new ViewSetting(context, data);
    }

    /**
     * Quick-login switch state: it starts true, init() overwrites it from the stored isquicklogin
     * value (default true), and each tap on iv_zddl flips it.
     */
    private boolean isQuick = true;

    private void init()
    {
        password_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "password_re"));
        password_re.setOnClickListener(this);
        phone_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_re"));
        phone_re.setOnClickListener(this);
        bind_status = containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_status"));
        bind_real = containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_real"));
        bind_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_text"));
        iv_zddl = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_zddl"));
        iv_xfc = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_xfc"));
        rl_account_cancel = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_account_cancel"));
        rl_yhxy = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_yhxy"));
        rl_yhxy.setOnClickListener(this);
        rl_yszc = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_yszc"));
        rl_yszc.setOnClickListener(this);
        rl_dsf = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_dsf"));
        rl_dsf.setOnClickListener(this);
        tv_bbh = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_bbh"));
        // A long press replaces the version label's text with WancmsSDKAppService.agentid;
        // returning false reports the event as not consumed.
        tv_bbh.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                tv_bbh.setText(WancmsSDKAppService.agentid);
                return false;
            }
        });
        iv_zddl.setOnClickListener(this);
        iv_xfc.setOnClickListener(this);
        rl_account_cancel.setOnClickListener(this);
        real_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "real_re"));
        real_re.setOnClickListener(this);
        // The number is shown only when a phone string is present and the mobile flag is "1"; it
        // keeps the first three and last four characters, so 13812345678 shows as 138****5678, in
        // grey.
        if (!TextUtils.isEmpty(data.getPhone()) && data.getMobile().equals("1"))
        {
            bind_status.setText(
                    data.getPhone().substring(0, 3) +
                            "****" +
                            data.getPhone().substring(data.getPhone().length() - 4, data.getPhone().length()));
            bind_status.setTextColor(Color.parseColor("#999999"));
            bind_text.setText("修改手机");

        }
        // An id_card flag of "1" marks the user as verified: the row stops taking clicks and its
        // label turns grey with the verified text.
        if (data.getId_card().equals("1"))
        {
            real_re.setClickable(false);
            bind_real.setTextColor(Color.parseColor("#999999"));
            bind_real.setText("已实名");
        }
        charge_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_re"));
        charge_re.setOnClickListener(this);
        // The account-cancellation row stays visible only when the game info's cancellation_show
        // flag is set.
        if (!WancmsSDKAppService.gameInfo.cancellation_show)
        {
            rl_account_cancel.setVisibility(View.GONE);
        }
        // Same file and key that the iv_zddl branch of onClick writes, so the switch icon shows
        // the last saved choice; with nothing saved it shows open.
        SharedPreferences config = mContext.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
        isQuick = config.getBoolean("isquicklogin", true);
        if (isQuick)
        {
            iv_zddl.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_setting_switch_open"));
        }
        else
        {
            iv_zddl.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_setting_switch_close"));
        }
    }

    @Override
    public void onClick(View v)
    {
        // Rows are told apart by view id. Branches that build a page leave it in view and fall
        // through to the single addView at the end; branches that show something themselves or
        // change state in place return early, as does an unrecognised id.
        if (v.getId() == MResource.getIdByName(mContext, "id", "back"))
        {
            ViewHome.instance.removeView(containerView);
        }
        else
        {
            View view = null;
            if (rl_account_cancel.getId() == v.getId())
            {
                // Opens the cancellation web page for the current username in a ViewWeb whose back
                // callback removes it from ViewHome.
                String url = "http://web.gameportal.example/#/AccountCancel?username=" + WancmsSDKAppService.userinfo.username;
                view = ViewWeb.getInstance(mContext, "账号注销", url).setCallBack(new ViewWeb.CallBack()
                {
                    @Override
                    public void back(View view)
                    {
                        ViewHome.instance.removeView(view);
                    }
                }).containerView;
            }
            else if (password_re.getId() == v.getId())
            {
                view = ViewPssword.getInstance(mContext).containerView;
            }
            else if (phone_re.getId() == v.getId())
            {
                // A mobile flag of "1" means a phone is bound, so the tap opens the unbind page;
                // any other value opens the bind page.
                if (data.getMobile().equals("1"))
                {
                    view = ViewUnBind.getInstance(mContext, data, new HamePageMessage()
                    {
                        @Override
                        public void sendMessage(boolean isfalg)
                        {
                            // After a successful unbind the bean and this page's labels return to
                            // the unbound state with a red prompt, then ViewHome reloads its main
                            // data.
                            data.setMobile("0");
                            data.setPhone("");
                            bind_status.setText("去绑定");
                            bind_text.setText("绑定手机");
                            bind_status.setTextColor(Color.parseColor("#ff0000"));
                            ViewHome.instance.getMainData();
                        }
                    }).containerView;
                }
                else
                {
                    view = ViewBind.getInstance(mContext, data).setCallBack(new ViewBind.CallBack()
                    {
                        @Override
                        public void setPhone(String phone)
                        {
                            // The bind page hands back the new number; it is stored in the bean
                            // and masked as in init(), so 13912340000 becomes 139****0000.
                            data.setMobile("1");
                            data.setPhone(phone);
                            bind_status.setText(
                                    data.getPhone().substring(0, 3) +
                                            "****" +
                                            data.getPhone().substring(data.getPhone().length() - 4, data.getPhone().length()));
                            bind_text.setText("修改手机");
                            bind_status.setTextColor(Color.parseColor("#999999"));
                            ViewHome.instance.getMainData();
                        }
                    }).containerView;
                }
            }
            else if (real_re.getId() == v.getId())
            {
                // setIsRz marks the row verified the same way init() does for an id_card of "1",
                // refreshes ViewHome and removes the verification page; back only removes it.
                ViewReal viewReal = ViewReal.getInstance(mContext).setCallBack(new ViewReal.CallBack()
                {
                    @Override
                    public void back(View view)
                    {
                        ViewHome.instance.removeView(view);
                    }

                    @Override
                    public void setIsRz(View view, boolean isRz)
                    {
                        real_re.setClickable(false);
                        bind_real.setTextColor(Color.parseColor("#999999"));
                        bind_real.setText("已实名");
                        ViewHome.instance.getMainData();
                        ViewHome.instance.removeView(view);
                    }
                });
                // This branch adds its page itself and also adds a WindowReal to WindowHomePage
                // with an empty message callback, then returns so the shared addView is skipped.
                ViewHome.instance.addView(viewReal.containerView);
                WindowHomePage.addView(WindowReal.getInstance(mContext, new HamePageMessage()
                {
                    @Override
                    public void sendMessage(boolean isfalg)
                    {
                    }
                }));
                return;
            }
            else if (charge_re.getId() == v.getId())
            {
                // The bill page URL carries the user's uid, the game id and the session token as
                // query parameters.
                String url = "https://web.gameportal.example/#/sdkBill?uid=" + WancmsSDKAppService.userinfo.uid + "&gid=" + WancmsSDKAppService.gameid + "&token=" + WancmsSDKAppService.userinfo.token;
                view = ViewWeb.getInstance(mContext, "游戏账单", url).setCallBack(new ViewWeb.CallBack()
                {
                    @Override
                    public void back(View view)
                    {
                        ViewHome.instance.removeView(view);
                    }
                }).containerView;
            }
            else if (iv_xfc.getId() == v.getId())
            {
                // Asks for confirmation before hiding the floating icon; the cast requires
                // mContext to be an Activity. Cancel only closes the dialog.
                CommonDialog.with((Activity) mContext).setContentView(MResource.getIdByName(mContext, "layout", "window_common_tip")).setText(MResource.getIdByName(mContext, "id", "tv_title"), "隐藏悬浮标").setText(MResource.getIdByName(mContext, "id", "tv_content"), "下次启动游戏时，悬浮图标将会重新启动").setOnClickListener(MResource.getIdByName(mContext, "id", "tv_cancel"), new CommonDialog.OnClickListener()
                {
                    @Override
                    public void onClick(CommonDialog dialog, View view)
                    {
                        dialog.cancel();
                    }
                }).setOnClickListener(MResource.getIdByName(mContext, "id", "tv_confirm"), new CommonDialog.OnClickListener()
                {
                    @Override
                    public void onClick(CommonDialog dialog, View view)
                    {
                        // On confirm the dialog closes, the home window is recycled, isHidFloat is
                        // set, and the float view is hidden and then removed.
                        dialog.cancel();
                        WindowHomePageNew.Recycle();
                        WancmsSDKAppService.isHidFloat = true;
                        WindowFloat.getInstance(mContext).hideFloatView();
                        WindowFloat.getInstance(mContext).removeFloatView();
                    }
                });
                return;
            }
            else if (iv_zddl.getId() == v.getId())
            {
                // Each tap flips isQuick, the service-wide isQuickLogin flag and the icon, then
                // stores the new value under isquicklogin; commit() writes synchronously, so it is
                // saved before the method returns.
                SharedPreferences.Editor editor = mContext.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit();
                if (isQuick)
                {
                    isQuick = false;
                    WancmsSDKAppService.isQuickLogin = false;
                    iv_zddl.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_setting_switch_close"));
                }
                else
                {
                    isQuick = true;
                    WancmsSDKAppService.isQuickLogin = true;
                    iv_zddl.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_setting_switch_open"));
                }
                editor.putBoolean("isquicklogin", WancmsSDKAppService.isQuickLogin);
                editor.commit();
                return;
            }
            else if (rl_yhxy.getId() == v.getId())
            {
                // Each of the three agreement rows opens a fixed document URL in a ViewWeb whose
                // back callback removes it from ViewHome.
                String url = "https://files.gameportal.example/xieyi/sdk/yhxy.html";
                view = ViewWeb.getInstance(mContext, "用户协议", url).setCallBack(new ViewWeb.CallBack()
                {
                    @Override
                    public void back(View view)
                    {
                        ViewHome.instance.removeView(view);
                    }
                }).containerView;
            }
            else if (rl_yszc.getId() == v.getId())
            {
                String url = "https://files.gameportal.example/xieyi/sdk/ysxy.html";
                view = ViewWeb.getInstance(mContext, "隐私政策", url).setCallBack(new ViewWeb.CallBack()
                {
                    @Override
                    public void back(View view)
                    {
                        ViewHome.instance.removeView(view);
                    }
                }).containerView;
            }
            else if (rl_dsf.getId() == v.getId())
            {
                String url = "https://files.gameportal.example/xieyi/sdk/disanfang.html";
                view = ViewWeb.getInstance(mContext, "第三方共享清单", url).setCallBack(new ViewWeb.CallBack()
                {
                    @Override
                    public void back(View view)
                    {
                        ViewHome.instance.removeView(view);
                    }
                }).containerView;
            }
            else
            {
                return;
            }
            // Reached only by branches that set view; it places the new page on top of the
            // settings page in ViewHome.
            ViewHome.instance.addView(view);
        }

    }
}
