/*
 * Shows one list of coupons, chosen by type: "1" loads claimable coupons from getGameCoupon in a
 * single request, and any other value loads the user's deductions page by page from
 * getMyDeductions. Both loaders write into the shared list that CouponAdapter displays, then
 * notify the adapter and update the empty view and the refresh layout. Pull-to-refresh goes
 * through reloadFirstPage, and load-more increments pageIndex. Claiming an unclaimed item in the
 * adapter runs receiveCoupon, which notifies a CouponChangeListener so that another list can
 * reload.
 */
package aiqu.account;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.domain.MyDeductionResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.layout.SmartRefreshLayout;

import aiqu.config.SdkConfig;
import aiqu.coupon.CouponAdapter;
import aiqu.listener.LoadMoreListener;
import aiqu.listener.OnRefreshListener;
import aiqu.ui.HomePageWindow;
import aiqu.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户优惠券
 */

public class CouponListView implements View.OnClickListener {
    public LinearLayout rootView;
    private Context context;
    private LayoutInflater inflater;
    /** 1：抵扣券列表，2：我的抵扣券 **/
    private String type = "1";
    /**
     * One-based page number sent to getMyDeductions; reloadFirstPage resets it to 1 and each
     * load-more increments it. The claimable-coupon request does not use it.
     */
    private int pageIndex = 1;
    private ListView listView;
    private CouponAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Handed to CouponAdapter in setupList, so it is only changed in place (clear, addAll, remove)
     * and each change is followed by notifyDataSetChanged.
     */
    private List<DealResult.DataBean> list = new ArrayList<>();
    private CouponChangeListener changeListener;

    /**
     * Stores type before initView because setupList and loadData both branch on it; the first load
     * starts as soon as the view is built.
     */
    CouponListView(Context context, String type) {
        this.context = context;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_coupon_item"), null);
        initView();
    }

    public static CouponListView create(Context context, String type) {
        return new CouponListView(context, type);
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Replaces the whole list on every response: data refills it, while an empty result, a failed
     * code or a null response all leave it empty. The refresh spinner is finished first in every
     * case.
     */
    private void loadCoupons() {
        new AsyncTask<Void, Void, DealResult>() {
            @Override
            protected DealResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getGameCoupon();
            }

            @Override
            protected void onPostExecute(DealResult resultList) {
                super.onPostExecute(resultList);
                refreshLayout.finishRefresh();
                if (resultList != null && resultList.getCode() == 1) {
                    if (resultList.getData().size() > 0) {
                        list.clear();
                        list.addAll(resultList.getData());
                    } else {
                        list.clear();
                    }
                } else {
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }.execute();
    }

    /**
     * index is the adapter position. It is read again on the background thread and after the
     * response, so the list must not change while the request runs.
     */
    private void receiveCoupon(int index) {
        HomePageWindow.getInstance(context).showLoading();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(context).receiveCoupon(SdkConfig.wancmsUserInfo.username, list.get(index).getId(), SdkUtils.getDeviceId(context));
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                HomePageWindow.getInstance(context).hideLoading();
                Toast toast;
                if (resultCode != null) {
                    if (resultCode.code != 1) {
                        toast = Toast.makeText(context, resultCode.msg, Toast.LENGTH_SHORT);
                    } else {
                        // A limited coupon is removed from the list locally; for an unlimited one
                        // the item is kept and the whole list is reloaded instead.
                        if (!list.get(index).isUnlimited()) {
                            list.remove(index);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadCoupons();
                        }
                        // Fires only on success; CouponPanel uses it to reload the deductions tab.
                        if (changeListener != null)
                            changeListener.onCouponChanged();
                        toast = Toast.makeText(context, "领取成功，请在我的抵扣券中查看", Toast.LENGTH_SHORT);
                    }
                } else {
                    toast = Toast.makeText(context, "领取失败，resultCode = null", Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        }.execute();
    }

    /**
     * 加载各种优惠券
     */
    private void loadData() {
        // type is compared as a string, so any value other than "1" (CouponPanel passes "2")
        // selects the deductions loader.
        if (type.equals("1")) {
            loadCoupons();
        } else {
            loadDeductions();
        }
    }

    private void loadDeductions() {
        new AsyncTask<Void, Void, MyDeductionResult>() {
            @Override
            protected MyDeductionResult doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getMyDeductions(pageIndex + "");
            }

            @Override
            protected void onPostExecute(MyDeductionResult myDeductionResult) {
                super.onPostExecute(myDeductionResult);
                refreshLayout.finishRefresh();
                // On a non-empty page, page 1 replaces the list and later pages append to it.
                // While now_page is below total_page, plain finishLoadMore keeps load-more open;
                // otherwise updateEmptyState ends it. For example, page 2 of 3 stays open, and
                // page 3 of 3 ends.
                if (myDeductionResult != null && myDeductionResult.getCode() == 1 && myDeductionResult.getData().getLists().size() > 0) {
                    if (pageIndex == 1) {
                        list.clear();
                    }
                    list.addAll(myDeductionResult.getData().getLists());
                    adapter.notifyDataSetChanged();
                    if (myDeductionResult.getData().getNow_page() < myDeductionResult.getData().getTotal_page()) {
                        refreshLayout.finishLoadMore();
                    } else {
                        updateEmptyState();
                    }
                } else {
                    // Clears the list only for a successful, empty first page; a failed request or
                    // an empty later page keeps what is already shown.
                    if (pageIndex == 1 && myDeductionResult != null && myDeductionResult.getCode() == 1) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyState();
                }
            }
        }.execute();
    }

    private void initView() {
        // Sets the no-data text before setupList and loadData, so the empty view is ready when the
        // first load finishes.
        SdkUtils.showNoData(context, rootView, "aiqu_no_record", "暂无优惠券");

        setupList();
        loadData();
    }

    private void setupList() {
        listView = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "coupon_list"));
        if (type.equals("1"))
            adapter = new CouponAdapter(context, 1, list);
        else
            adapter = new CouponAdapter(context, 2, list);

        adapter.setReceiveListener(new CouponAdapter.ReceiveListener() {
            @Override
            public void onReceive(int index) {
                // Items whose is_get is "1" are skipped, so tapping an already claimed coupon
                // sends no request.
                if (!list.get(index).getIs_get().equals("1")) {
                    receiveCoupon(index);
                }
            }
        });
        listView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(MResource.getIdByName(context, "id", "smart_refresh_layout"));
        emptyView = rootView.findViewById(MResource.getIdByName(context, "id", "v_empty"));

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(SmartRefreshLayout refreshLayout) {
                reloadFirstPage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(SmartRefreshLayout refreshLayout) {
                // Advances the page before loading; for type "1" the page is ignored and the full
                // list is fetched again.
                pageIndex++;
                loadData();
            }


        });
    }

    /**
     * 改变加载图标的加载状态
     */
    private void updateEmptyState() {
        // Closes load-more with finishLoadMore(0, true, true) and shows emptyView only when the
        // list has no items.
        refreshLayout.finishLoadMore(0, true, true);
        emptyView.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public CouponListView setChangeListener(CouponChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public void reloadFirstPage() {
        // Clears the no-more-data flag so load-more works again, and hides the empty view while
        // the request runs. Restarting at page 1 means the result replaces the list.
        refreshLayout.setNoMoreData(false);
        emptyView.setVisibility(View.GONE);
        pageIndex = 1;
        loadData();
    }

    /**
     * 点击领取后用于刷新“我的抵扣券”
     */
    public interface CouponChangeListener {
        /**
         * Called by receiveCoupon after a successful claim; the listener is optional, and when it
         * is null the call is skipped.
         */
        void onCouponChanged();
    }
}
