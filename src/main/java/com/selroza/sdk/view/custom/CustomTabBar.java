package com.selroza.sdk.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.util.MResource;

import aiqu.tab.TabPropBean;

/**
 * A row of up to three tabs (layout wancms_custom_tabbar). A tap selects the tab and tells the
 * listener its number, 1 for the first tab; selectTab takes the index, 0 for the first tab.
 */
public class CustomTabBar extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int id);
    }

    private final LinearLayout[] tabs = new LinearLayout[3];
    private OnTabClickListener listener;

    public CustomTabBar(Context context) {
        this(context, null);
    }

    public CustomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_custom_tabbar"), this, true);
        for (int i = 0; i < tabs.length; i++) {
            final int id = i + 1;
            tabs[i] = findViewById(MResource.getIdByName(context, "id", "tab_ll_" + id));
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(id - 1);
                    if (listener != null) {
                        listener.onTabClick(id);
                    }
                }
            });
        }
        selectTab(0);
    }

    public void setTabProp(TabPropBean prop) {
        String[] texts = {prop.tabText1, prop.tabText2, prop.tabText3};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setVisibility(i < prop.tabSize ? VISIBLE : GONE);
            ((TextView) findViewById(MResource.getIdByName(getContext(), "id", "tab_tv_" + (i + 1)))).setText(texts[i]);
        }
    }

    public void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    public void setOnTabCLickListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
