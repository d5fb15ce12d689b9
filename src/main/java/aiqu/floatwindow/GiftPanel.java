/*
 * Shows a small popup at the top-end corner listing gift codes. Tapping a row copies that gift's
 * code to the clipboard, and tapping the window dismisses it. One instance is created on first use
 * and kept, bound to that first Context. setGifts replaces the shared list that GiftAdapter reads,
 * and show and hide act only when the window is not already in the wanted state.
 */
package aiqu.floatwindow;

import aiqu.popup.PopupBuilder;
import aiqu.window.WindowParams;
import aiqu.util.ClipboardHelper;
import aiqu.util.DensityUtil;
import aiqu.util.PageType;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.sdk.domain.MyGiftBean;
import com.selroza.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class GiftPanel implements View.OnClickListener {
    /**
     * Created once without locking and never replaced, even when a different Context is passed
     * later.
     */
    private static GiftPanel instance;
    private final Context context;


    private LayoutInflater inflater;
    private int orientation;
    private Configuration configuration;


    private PopupBuilder window;


    private LinearLayout container;
    private ImageView closeButton;
    private ListView giftList;
    private GiftAdapter adapter;

    private List<MyGiftBean> gifts = new ArrayList<>();


    /**
     * initWindow must run before bindViews, because bindViews looks up the list inside the
     * window's view.
     */
    GiftPanel(Context context) {
        this.context = context;
        initWindow();
        bindViews();
    }

    public static GiftPanel getInstance(Context context) {
        if (instance == null) {
            instance = new GiftPanel(context);
        }
        return instance;
    }




    private void onCloseClick(PopupBuilder<?> popup, View view) {
        hide();
    }



    private void initWindow() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configuration = this.context.getResources().getConfiguration();
        orientation = configuration.orientation;
        WindowParams params = new WindowParams();
        // Window bounds of 184 by 40 dp. The window is placed 100 dp in and 20 dp down from the
        // top-end corner.
        params.setRect(new Rect(0, 0, DensityUtil.dpToPx(context, 184), DensityUtil.dpToPx(context, 40)));
        // The cast requires an Activity. A click on the window goes to onCloseClick, which hides
        // it.
        window = PopupBuilder.create((Activity) context)
                .setLayout(MResource.getIdByName(context, "layout", "window_gift_quickcopy"))
                .setPageType(PageType.WINDOW_GIFT_QUICKCOPY.getPath())
                .setAnimStyle(MResource.getIdByName(context, "style", "RightAnimStyle"))
                .setGravity(Gravity.END | Gravity.TOP)
                .setOffsetX(DensityUtil.dpToPx(context, 100))
                .setOffsetY(DensityUtil.dpToPx(context, 20))
                .setParams(params)
                .setOnWindowClick((popup, view) -> onCloseClick(popup, view));
        // The layout's root view must be a LinearLayout for this cast.
        container = (LinearLayout) window.getView();



    }

    private void bindViews() {
        closeButton = (ImageView) container.findViewById(MResource.getIdByName(context, "id", "iv_close"));
        giftList = (ListView) container.findViewById(MResource.getIdByName(context, "id", "gift_list"));
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies only non-empty codes. position indexes the same list the adapter shows.
                String content = gifts.get(position).getCard_info();
                if (!TextUtils.isEmpty(content)) {
                    ClipboardHelper.copyText(context, content);
                }
            }
        });

    }

    /**
     * Copies the given list rather than keeping it, so later changes by the caller are not seen. A
     * null list throws in addAll. Returns this so show() can be chained.
     */
    public GiftPanel setGifts(List<MyGiftBean> list) {
        gifts.clear();
        gifts.addAll(list);
        Log.e("gmh11", list.toString());
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Both hide and show check isShowing, so repeated calls do nothing.
     */
    public void hide() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }


    }

    public void show() {
        if (window != null && !window.isShowing()) {
            window.show();
        }

    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Reads gifts directly, so setGifts must notify the adapter after each change.
     */
    class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids carry no stable identity across setGifts
            // calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is ignored.
            View view = View.inflate(context, MResource.getIdByName(context, "layout", "window_gift_quickcopy_item"), null);

            TextView tvName = view.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));
            TextView tvCode = view.findViewById(MResource.getIdByName(context, "id", "code"));

            tvName.setText(gifts.get(position).getName());

            tvCode.setText(gifts.get(position).getCard_info());

            return view;
        }
    }
}
