/*
 * Shows a paged list of notices, fetched through ApiClient inside a pull-to-refresh layout, and
 * opens a notice's URL in a web overlay on HomeView when its row is tapped. The constructor
 * inflates the layout and routes the back button to onClick. Through initView and initList it then
 * binds the adapter and refresh callbacks before the first loadMessages call. Pull-to-refresh
 * resets pageIndex to 1 and load-more increments it. loadMessages fetches that page off the UI
 * thread, then either replaces the shared messages list (page 1) or appends to it. Opening a row
 * with status 0 sets hasUnread, and the back button then asks HomeView to reload its main data.
 */
package aiqu.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.MessageDataResult;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.layout.SmartRefreshLayout;

import aiqu.listener.LoadMoreListener;
import aiqu.listener.OnRefreshListener;
import aiqu.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息面板.
 */
public class MessagePanel implements View.OnClickListener {
    /**
     * Panel for the paged message list. It tracks whether an unread message was opened, so
     * HomeView can reload its unread dot when the panel closes.
     */
    public LinearLayout rootView;
    private LayoutInflater inflater;
    private Context context;
    private MessageAdapter adapter;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Page requested by the next loadMessages call; the value 1 makes the result replace the list
     * instead of being appended to it.
     */
    private int pageIndex = 1;
    /**
     * Shared by MessageAdapter and the item click handler; it is filled in onPostExecute, which
     * runs on the UI thread.
     */
    private List<MessageDataResult.ListsBean> messages = new ArrayList<>();
    /**
     * Only ever set to true, never reset, so it stays set for the rest of this panel's life.
     */
    private boolean hasUnread = false;

    private void loadMessages() {
        new AsyncTask<Void, Void, HttpResult<MessageDataResult>>() {
            @Override
            protected HttpResult<MessageDataResult> doInBackground(Void... voids) {
                // Runs off the UI thread, so no view is touched here; the page number is sent as a
                // string.
                return ApiClient.getInstance(context).getNotices(pageIndex+"");
            }

            @Override
            protected void onPostExecute(HttpResult<MessageDataResult> result) {
                super.onPostExecute(result);
                // Called before any result check, so the refresh spinner stops even when the
                // request fails or returns null.
                refreshLayout.finishRefresh();

                if (result != null && result.getCode().equals("1")) {
                    // A null or empty page clears nothing and appends nothing, so the rows already
                    // shown stay and control falls through to updateEmptyState.
                    if (result.getData().getLists() != null && result.getData().getLists().size() > 0) {
                        if(pageIndex == 1){
                            messages.clear();
                        }
                        messages.addAll(result.getData().getLists());
                        adapter.notifyDataSetChanged();
                        // With now_page 2 of total_page 3 more pages remain, so load-more finishes
                        // normally and the empty-state step is skipped. With now_page 3 of 3
                        // control falls through to updateEmptyState.
                        if (result.getData().getNow_page() < result.getData().getTotal_page()) {
                            refreshLayout.finishLoadMore(); // 可以继续刷新.
                            return;
                        }
                    }
                }

                // Reached on a failed or null result, on an empty page, or on the last page.
                updateEmptyState();
            }
        }.execute();
    }

    private void initView() {
        SdkUtils.showNoData(this.context, this.rootView, "aiqu_no_activity", "暂无消息");
        initList();
        // Must follow initList, because onPostExecute uses refreshLayout and adapter.
        loadMessages();
    }

    private void initList() {
        listView = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "message_list"));
       adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("gmh","url-=====" +  messages.get(i).getUrl());
                // Rows without a URL ignore the tap entirely: they are neither marked read nor
                // opened.
                if(!TextUtils.isEmpty( messages.get(i).getUrl())){
                    if (messages.get(i).getStatus() == 0) {
                        // 有未读的消息.
                        hasUnread = true;
                    }
                    // Marks the row read locally and redraws, so its red dot disappears before the
                    // overlay opens.
                    messages.get(i).setStatus(1);
                    adapter.notifyDataSetChanged();

                    HomeView.instance.addOverlay(WebPageView.create(context,"消息详情",messages.get(i).getUrl())
                            .setBackListener(new WebPageView.BackListener() {
                                public void onBack(View rootView) {
                                    HomeView.instance.removeOverlay(rootView);
                                }
                            }).rootView);
                }
            }
        });
        this.refreshLayout = (SmartRefreshLayout) this.rootView.findViewById(MResource.getIdByName(context, "id", "smart_refresh_layout"));
        emptyView = this.rootView.findViewById(MResource.getIdByName(context, "id", "v_empty"));
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(SmartRefreshLayout refreshLayout) {
                // Resets the no-more-data state, so paging can run again from page 1 after the
                // last page was reached.
                MessagePanel.this.refreshLayout.setNoMoreData(false);
                emptyView.setVisibility(View.GONE);
                // Page 1 makes onPostExecute clear the list before adding the fresh rows.
                pageIndex = 1;
                loadMessages();
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            public void onLoadMore(SmartRefreshLayout refreshLayout) {
                pageIndex += 1;
                loadMessages();
            }
        });
    }

    private void updateEmptyState() {
        // Used whenever no further page is expected, unlike the plain finishLoadMore in
        // loadMessages.
        this.refreshLayout.finishLoadMore(0, true, true);
        if (messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

	public void onClick(View view) {
        if (view.getId() ==  MResource.getIdByName(context, "id", "back")) {
        	// 点击关闭按钮
            if (hasUnread) {                                                                                                                                                      
                // Runs only if an unread message was opened while this panel was shown.
                HomeView.instance.loadMainData();
            }
            HomeView.instance.removeOverlay(rootView);
        }
	}

    class MessageAdapter extends BaseAdapter {

            public int getCount() {
                return messages.size();
            }

            public Object getItem(int i) {
                return messages.get(i);
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated on every call; the recycled view argument is not used.
                View row = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "view_message_item"), null);
                TextView titleView = (TextView) row.findViewById(MResource.getIdByName(context, "id", "title"));
                TextView timeView = (TextView) row.findViewById(MResource.getIdByName(context, "id", "time"));
                TextView contentView = (TextView) row.findViewById(MResource.getIdByName(context, "id", "content"));
                View redDot = row.findViewById(MResource.getIdByName(context, "id", "v_red"));
                timeView.setText(messages.get(i).getTime());
                titleView.setText(messages.get(i).getTitle());
                // The content view is only ever made visible here, never hidden, so a row with no
                // message keeps the visibility set in the layout.
                if (!TextUtils.isEmpty(messages.get(i).getMessage())) {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(messages.get(i).getMessage());
                }

                // Any status other than 1, including 0, shows the red dot.
                if (messages.get(i).getStatus() == 1) {
                    redDot.setVisibility(View.GONE);
                } else {
                    redDot.setVisibility(View.VISIBLE);
                }
                return row;
            }
        }
        public static MessagePanel create(Context activity) {
        return new MessagePanel(activity);
    }

    MessagePanel(Context activity) {
        this.context = activity;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.rootView = (LinearLayout) this.inflater.inflate(MResource.getIdByName(context, "layout", "view_message"), null);
        // Passing this routes the back button's click to onClick.
        SdkUtils.initBackTitle(this.context, this.rootView, "消息中心", this);
        // Starts the first page load during construction.
        initView();
    }
}
