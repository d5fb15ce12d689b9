package com.selroza.sdk.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.selroza.sdk.util.MResource;

/**
 * 登录后的公告弹窗：参数 content 为公告页地址，关闭时回调 doCancel，由调用方继续登录流程
 */
public class NoticeDialogFragment extends DialogFragment {

    private ClickListenerInterface clickListenerInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 只能通过关闭按钮关闭，登录流程在 doCancel 中继续
        setCancelable(false);
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "wancms_announcement"), container, false);
        WebView webView = view.findViewById(MResource.getIdByName(getActivity(), "id", "webview"));
        webView.loadUrl(getArguments().getString("content"));
        view.findViewById(MResource.getIdByName(getActivity(), "id", "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doCancel();
            }
        });
        return view;
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void doCancel();
    }
}
