/*
 * Shows a QR code generated from url, with a countdown of about ten minutes below it. A Timer
 * thread posts a message to timeHandler every second. The handler steps the minute/second fields
 * and redraws the text with the numbers in red. dismiss cancels the timer, and the close button
 * dismisses the dialog and then calls onCloseListener.
 */
package com.selroza.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aiqu.util.DensityUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.QRCodeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class QrCodePayDialog extends AlertDialog {

    private String url;
    private ImageView qrcodeIv;
    private TextView tvTime;

    private ImageView cancle;

    private Timer timer;
    /**
     * Together with second = 60, the first tick gives 9:59. The countdown therefore shows 09分59秒
     * first and reaches 00分00秒 after 599 more ticks.
     */
    private int minute = 9;

    private int second = 60;


    private OnCloseListener onCloseListener;


    /**
     * Decrements one second and borrows a minute once the seconds go below zero; for example, 1:00
     * becomes 0:59. If the minute also goes below zero, it wraps back to 9.
     */
    private void computeTime() {
        second--;
        if (second < 0) {
            minute--;
            second = 59;
            if (minute < 0) {
                minute = 9;
            }
        }

    }

    /**
     * 回调接口
     */
    public interface OnCloseListener {
        void onDismiss();
    }


    public QrCodePayDialog(Context context, String url, OnCloseListener onCloseListener) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.url = url;
        this.onCloseListener = onCloseListener;

    }


    /**
     * A no-argument Handler binds to the looper of the thread that builds the dialog, so the
     * dialog must be built on the main thread for the UI updates to be allowed.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    computeTime();
                    String fe = "于";
                    String second = "分";
                    String s = "秒后失效";
                    // The local String named second shadows the field, which is why the field is
                    // read as QrCodePayDialog.this.second. The text reads 本次支付将于MM分SS秒后失效.
                    String s1 = "本次支付将" +fe + getTv(minute) + second + getTv(QrCodePayDialog.this.second)+s ;
                    SpannableString ss=new SpannableString(s1);
                    int index = s1.indexOf("于");
                    int index2 = s1.indexOf("分");
                    //设置  ""里面 字体的 颜色
                    ss.setSpan(new ForegroundColorSpan(Color.RED),index+1,index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int index3 = s1.indexOf("秒");
                    //设置  ""里面 字体的 颜色
                    ss.setSpan(new ForegroundColorSpan(Color.RED),index2+1,index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTime.setText(ss);

                    // Stops ticking once the display reads 00分00秒, which leaves that text on
                    // screen.
                    if (QrCodePayDialog.this.second == 0 && minute == 0) {
                        timer.cancel();
                    }
                    break;
            }
        }
    };

    /**
     * Pads single digits with a leading zero; for example, 5 gives "05" and 12 gives "12".
     */
    private String getTv(long t) {
        String time = null;
        time = t >= 10 ? (t + "") : ("0" + t);
        return time;
    }

    private void initview() {
        cancle = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel"));

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed, which also cancels the timer, before the listener is
                // told.
                dismiss();
                onCloseListener.onDismiss();
            }
        });

        qrcodeIv = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "wv_content"));

        // The QR bitmap is 150dp square, converted to pixels for the current screen density.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, DensityUtil.dip2px(getContext(), 150),
                DensityUtil.dip2px(getContext(), 150));
        qrcodeIv.setImageBitmap(bitmap);

        tvTime = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "tv_time"));

        timer = new Timer();


        startRun();
    }

    private void startRun() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message m = Message.obtain();
                m.what = 1;
                timeHandler.sendMessage(m);
            }
        };

        // A delay of 0 makes the first tick immediate, and the period is 1000 ms. The task runs on
        // the Timer's own thread, so it only sends a message and leaves the view updates to the
        // handler.
        timer.schedule(timerTask, 0, 1000);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers a dismiss before onCreate has created the timer, and repeated
        // dismiss calls. Setting timer to null prevents a second cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape uses its own layout, so both layouts must define btn_cancel, wv_content and
        // tv_time.
        if (getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            //横屏显示
            setContentView(MResource.getIdByName(getContext(), "layout", "qrcode_pay_dialog_l"));
        }else{
            setContentView(MResource.getIdByName(getContext(), "layout", "qrcode_pay_dialog"));
        }
        initview();


    }
}
