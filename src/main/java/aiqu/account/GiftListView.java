/*
 * Shows a paged list of gifts of one type inside a pull-to-refresh layout, and lets the user claim
 * gifts one at a time or all at once. loadGifts fetches the page held in the page field for the
 * current user and giftType. Refresh resets page to 1 and load-more increments it, and each
 * response either replaces or extends the shared gifts list that GiftAdapter draws. Claiming one
 * gift updates that entry in place with the returned code, while claim-all reloads from page 1.
 * Both kinds of claim notify the OnGiftChangeListener, and the first successful claim-all also
 * fires onFirstGetAllGift, tracked in preferences.
 */
package aiqu.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.domain.GiftReceiveResult;
import com.selroza.sdk.domain.GiftResult;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import aiqu.config.SdkConfig;
import aiqu.listener.LoadMoreListener;
import aiqu.listener.OnRefreshListener;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;
import aiqu.util.DensityUtil;
import aiqu.util.PrefUtils;

public class GiftListView implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    public LinearLayout rootView;

    /**
     * Sent to the server through Integer.parseInt in loadGifts, so it must hold a decimal number.
     * It also decides whether the claim-all button can appear.
     */
    private String giftType = "1";  // 礼包类型
    /**
     * One-based page number shared by refresh, load-more and the claim-all reload. loadGifts reads
     * it when its background work runs, not when the task is scheduled.
     */
    private int page = 1;
    private TextView getAllButton;  // 一键领取按钮
    private SmartRefreshLayout refreshLayout;  // 刷新布局
    private ListView listView;  // 礼包列表
    private GiftAdapter adapter;  // 礼包适配器
    /**
     * Backing list for GiftAdapter. It is changed only in onPostExecute callbacks on the main
     * thread, each time followed by notifyDataSetChanged.
     */
    private List<GiftResult.CBean.ListsBean> gifts = new ArrayList<GiftResult.CBean.ListsBean>();  // 礼包列表
    private OnGiftChangeListener listener;  // 礼包更新回调
    private View emptyView;  // 空缺页面

    /**
     * onGiftsChanged fires after any successful claim. onFirstGetAllGift fires only after the
     * first successful claim-all recorded in this app's preferences.
     */
    public interface OnGiftChangeListener {
        void onGiftsChanged();
        void onFirstGetAllGift();
    }

    /**
     * initViews ends by calling loadGifts, so constructing the view already sends a network
     * request for page 1.
     */
    GiftListView(Context context, String giftType) {
        this.context = context;
        this.giftType = giftType;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context,
                "layout", "view_gift_item"), null);
        initViews();
    }

    public static GiftListView create(Context context, String giftType) {
        return new GiftListView(context, giftType);
    }

    /**
     * The button is visible only for type "1" with at least one gift loaded. It is re-evaluated
     * after every load completes.
     */
    private void updateGetAllButton() {
        if (giftType.equals("1") && gifts.size() > 0) {
            getAllButton.setVisibility(View.VISIBLE);
        } else {
            getAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * 领取所有礼品码
     */
    private void receiveAllGifts() {
        // No loading overlay is used here. The button that its click handler disabled is
        // re-enabled first thing in onPostExecute, on every path including a null result.
        new AsyncTask<Void, Void, HttpResult<Object>>() {
            @Override
            protected HttpResult<Object> doInBackground(Void... params) {
                try {
                    return ApiClient.getInstance(context).getAllCodes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(HttpResult<Object> result) {
                super.onPostExecute(result);
                getAllButton.setClickable(true);
                if (result != null) {
                    if (result.getCode().equals("1")) {
                        Toast.makeText(context, "一键领取成功", Toast.LENGTH_SHORT).show();
                        // Resetting no-more-data and setting page to 1 before loadGifts makes the
                        // reload replace the list from the first page. These are the same steps a
                        // pull-to-refresh takes.
                        refreshLayout.setNoMoreData(false);
                        emptyView.setVisibility(View.GONE);
                        page = 1;
                        loadGifts();
                        if (listener != null) {
                            listener.onGiftsChanged();
                        }
                        // The preference defaults to true. The first successful claim-all
                        // therefore sets it to false and fires onFirstGetAllGift, and later ones
                        // skip this branch.
                        if (PrefUtils.getBoolean(context, "isFirstGetAllGift", true)) {
                            PrefUtils.putBoolean(context, "isFirstGetAllGift", false);
                            if (listener != null) {
                                listener.onFirstGetAllGift();
                            }
                        }
                    } else {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void initViews() {
        SdkUtils.showNoData(context, rootView, "aiqu_no_gift", "暂无福利礼包");

        getAllButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_yjlq"));
        getAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllButton.setClickable(false);
                receiveAllGifts();
            }
        });
        // initList must run before loadGifts because the load callback uses refreshLayout, adapter
        // and emptyView.
        initList();
        loadGifts();
    }

    private void initList() {
        listView = rootView.findViewById(MResource.getIdByName(context, "id", "gift_list"));
        adapter = new GiftAdapter();
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(MResource.getIdByName(context, "id", "smart_refresh_layout"));
        emptyView = rootView.findViewById(MResource.getIdByName(context, "id", "v_empty"));

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(SmartRefreshLayout refreshlayout) {
                // Clearing no-more-data re-opens load-more after the last page was reached, and
                // page 1 makes loadGifts replace the list instead of appending.
                refreshLayout.setNoMoreData(false);
                emptyView.setVisibility(View.GONE);
                page = 1;
                loadGifts();
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(SmartRefreshLayout refreshlayout) {
                // The page number advances before the request is sent, and a successful non-empty
                // response is appended to the current list.
                page++;
                loadGifts();
            }
        });
    }

    private void updateEmptyState() {
        // Ends the load-more with its no-more-data flag set, so load-more stays closed until a
        // refresh or claim-all calls setNoMoreData(false). The empty view then follows the list
        // size.
        refreshLayout.finishLoadMore(0, true, true);
        if (gifts.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each row is inflated fresh from window_gift_item and bound to gifts.get(i). The click
     * handlers capture the position i.
     */
    class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int i) {
            return gifts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = View.inflate(context, MResource.getIdByName(context, "layout", "window_gift_item"), null);
            TextView textName = v.findViewById(MResource.getIdByName(context, "id", "item_gift_name"));
            TextView textTitle = v.findViewById(MResource.getIdByName(context, "id", "item_gift_title"));
            TextView textUse = v.findViewById(MResource.getIdByName(context, "id", "item_gift_use"));
            TextView textCode = v.findViewById(MResource.getIdByName(context, "id", "code"));
            TextView tvVip = v.findViewById(MResource.getIdByName(context, "id", "tv_vip"));
            TextView textRight = v.findViewById(MResource.getIdByName(context, "id", "item_gift_fuzhi"));
            ProgressBar progressBar = v.findViewById(MResource.getIdByName(context, "id", "item_gift_jindu"));
            TextView tvPercent = v.findViewById(MResource.getIdByName(context, "id", "item_gift_surplus"));
            LinearLayout proLin = v.findViewById(MResource.getIdByName(context, "id", "pro_lin"));

            textName.setText(gifts.get(i).getName());
            textTitle.setText(gifts.get(i).getExcerpt());
            textUse.setText("使用说明：" + gifts.get(i).getCard_context());
            textCode.setText(gifts.get(i).getCode());
            // The percentage uses integer arithmetic. For example, 37 remaining of 120 gives 3700
            // / 120 = 30, shown as "30%". The progress bar uses the same two values as its max and
            // progress.
            tvPercent.setText(gifts.get(i).getRemain_num() * 100 / gifts.get(i).getCard_num() + "%");
            progressBar.setMax(gifts.get(i).getCard_num());
            progressBar.setProgress(gifts.get(i).getRemain_num());

            // A VIP gift shows a 60dp image badge with no text. Otherwise, getIs_tx 0 hides the
            // badge, and values 2 to 6 pick a tier name for a 70dp badge. Any other non-zero value
            // keeps the first tier's name.
            if (gifts.get(i).getIs_vip() == 1) {
                tvVip.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams)tvVip.getLayoutParams()).width = DensityUtil.dp2px(context, 60);
                tvVip.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_huiyuan"));
                tvVip.setText("");
            } else {
                if (gifts.get(i).getIs_tx() == 0) {
                    tvVip.setVisibility(View.GONE);
                } else {
                    String vipText = "青铜会员";
                    switch (gifts.get(i).getIs_tx()) {
                        case 2:
                            vipText = "白银会员";
                            break;
                        case 3:
                            vipText = "黄金会员";
                            break;
                        case 4:
                            vipText = "铂金会员";
                            break;
                        case 5:
                            vipText = "钻石会员";
                            break;
                        case 6:
                            vipText = "王者会员";
                            break;
                    }
                    tvVip.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)tvVip.getLayoutParams()).width = DensityUtil.dp2px(context, 70);
                    tvVip.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_duanwei"));
                    tvVip.setText(vipText);
                }
            }

            View.OnClickListener action;
            // Status "0" rows hide the code, show the progress row and claim on click. receiveGift
            // later sets status "1", so the same row is then redrawn with the code and a recolored
            // copy button.
            if (gifts.get(i).getStatus().equals("0")) {
                textCode.setVisibility(View.GONE);
                proLin.setVisibility(View.VISIBLE);
                textRight.setText("领取");
                action = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position is used by receiveGift to update that entry after
                        // the request, so the list order must not change in between.
                        receiveGift(gifts.get(i).getGiftid(), i);
                    }
                };
            } else {
                textCode.setVisibility(View.VISIBLE);
                proLin.setVisibility(View.GONE);
                textRight.setText("复制");
                textRight.setTextColor(Color.parseColor("#ffffff"));
                textRight.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00D9C3")));
                action = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts the gift code on the system clipboard as plain text with the label
                        // "simple text".
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", gifts.get(i).getCode());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                    }
                };
            }

            textRight.setOnClickListener(action);
            return v;
        }
    }

    /**
     * Returns this so the call chains after create.
     */
    public GiftListView setChangeListener(OnGiftChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 领取礼包
     */
    public void receiveGift(String giftId, int position) {
        // Loading is hidden in onPostExecute on every path. A null result then shows a server
        // error message and returns.
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... params) {
                try {
                    return ApiClient.getInstance(context).getGiftCode(giftId, SdkConfig.appId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftReceiveResult result) {
                super.onPostExecute(result);
                HomePageWindow.getInstance(context).hideLoading();
                if (result == null) {
                    Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When getA returns 1, the entry at position takes the returned code and status
                // "1", so getView redraws it as claimed without reloading the page. Any other
                // value shows getB as a toast.
                if (result.getA() == 1) {
                    gifts.get(position).setCode(result.getC().getCode());
                    gifts.get(position).setStatus("1");
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onGiftsChanged();
                    }
                } else {
                    Toast.makeText(context, result.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * 获取礼包
     */
    public void loadGifts() {
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... params) {
                try {
                    // Uses the subUsername currently held in SdkConfig and sends the page number
                    // as a string. Any exception, including a non-numeric giftType, yields null
                    // and leads to the empty-state path.
                    return ApiClient.getInstance(context).getGiftList(SdkConfig.wancmsUserInfo.subUsername, Integer.parseInt(giftType), page + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftResult giftResult) {
                refreshLayout.finishRefresh();
                // A successful response on page 1 replaces the list, empty or not; only a non-empty
                // one adds to it. Anything else, including a failed request, falls through to the
                // empty-state check.
                if (giftResult != null && giftResult.getA() == 1 && giftResult.getC().getLists().size() > 0) {
                    if (page == 1) {
                        gifts.clear();
                    }
                    gifts.addAll(giftResult.getC().getLists());
                    adapter.notifyDataSetChanged();

                    // While now_page is below total_page, more pages remain and load-more stays
                    // open. For example, page 2 of 3 keeps it open, while page 3 of 3 goes to
                    // updateEmptyState, which closes it.
                    if (giftResult.getC().getNow_page() < giftResult.getC().getTotal_page()) {
                        refreshLayout.finishLoadMore();
                    } else {
                        updateEmptyState();
                    }
                } else {
                    if (giftResult != null && giftResult.getA() == 1 && page == 1) {
                        gifts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyState();
                }
                // Runs after every response, so the claim-all button follows the current list
                // size.
                updateGetAllButton();
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {

    }
}
