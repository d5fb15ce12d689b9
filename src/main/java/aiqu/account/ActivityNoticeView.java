/*
 * Shows a paged list of activity notices that the user can pull to refresh or scroll to load more,
 * and opens a notice's web page as an overlay inside the view. loadData fetches the page held in
 * the shared page field on a background task, then on the main thread it appends to items, which
 * backs ActivityAdapter, and settles the refresh layout. The refresh and load-more listeners set
 * page before each call to loadData. addNoticeView and removeNoticeView stack overlay views in the
 * container frame.
 */
package aiqu.account;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selroza.sdk.domain.ActivityResult;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.layout.SmartRefreshLayout;

import aiqu.listener.LoadMoreListener;
import aiqu.listener.OnRefreshListener;
import aiqu.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class ActivityNoticeView implements View.OnClickListener{

    public LinearLayout rootView;
    /**
     * Frame that hosts overlays such as the web page opened from a list item.
     */
    private FrameLayout container;
    private Context context;
    private LayoutInflater inflater;
    private ListView listView;
    private ActivityAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * 1-based number of the page to request next; pull-to-refresh resets it to 1 and load-more
     * increments it.
     */
    private int page = 1;

    /**
     * Backing list for ActivityAdapter; it grows across pages and is cleared only when page 1
     * returns rows.
     */
    private List<ActivityResult.ListsBean> items = new ArrayList<>();

    /**
     * initView must run before loadData, because the load callback uses refreshLayout and adapter,
     * which initView assigns.
     */
    ActivityNoticeView(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_activity"),null);
        initView();
        loadData();
    }

    public static ActivityNoticeView create(Context context){
        return new ActivityNoticeView(context);
    }

    private void loadData(){
        new AsyncTask<Void,Void, ActivityResult>(){
            @Override
            protected ActivityResult doInBackground(Void... voids) {
                // The page number is sent as a string, e.g. page 3 becomes "3".
                return ApiClient.getInstance(context).getNews(page+"");
            }

            @Override
            protected void onPostExecute(ActivityResult result) {
                super.onPostExecute(result);
                // Ends the pull-down indicator on every response, including null or empty ones.
                refreshLayout.finishRefresh();
                if (result!=null&&result.getLists()!=null&&result.getLists().size()>0){
                    //添加到集合
                    if (page==1){
                        // Page 1 replaces the list so a refresh does not duplicate rows; later
                        // pages append.
                        items.clear();
                    }
                    items.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    //总页数是否大于当前页数
                    boolean isLast = result.getNow_page()>=result.getTotal_page();
                    // Example: now_page 2 of total_page 3 is not last, so load-more stays open; 3
                    // of 3 is last and falls through to updateEmptyView.
                    if (!isLast){
                        refreshLayout.finishLoadMore();
                        return;
                    }
                }
                // Reached on the last page, or when the result is null or has no rows.
                updateEmptyView();
            }
        }.execute();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        // Sets up the no-data placeholder with its image resource name and text.
        SdkUtils.showNoData(context,rootView, "aiqu_no_activity", "暂无活动公告");

        container = (FrameLayout) rootView.findViewById(MResource.getIdByName(context,"id","fl_container"));

        initList();
    }

    private void initList(){
        listView = (ListView) rootView.findViewById(MResource.getIdByName(context,"id","activity_list"));
        adapter = new ActivityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the tapped notice's title and url in a WebPageView stacked in the
                // container; its back action removes that same view.
                addNoticeView(WebPageView.create(context,items.get(i).getPost_title(),items.get(i).getUrl())
                        .setBackListener(v -> dismiss(v)).rootView);
            }
            private void dismiss(View popupWindow) {
                removeNoticeView(popupWindow);
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(MResource.getIdByName(context,"id","smart_refresh_layout"));
        emptyView = rootView.findViewById(MResource.getIdByName(context,"id","v_empty"));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(SmartRefreshLayout refreshLayout) {
                // Clears the no-more-data state that updateEmptyView sets, so load-more works
                // again after a refresh.
                ActivityNoticeView.this.refreshLayout.setNoMoreData(false);
                emptyView.setVisibility(View.GONE);
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(SmartRefreshLayout refreshLayout) {
                // Advances to the next page before fetching; loadData reads page when its
                // background task runs.
                page++;
                loadData();
            }
        });

    }

    /**
     * Closes loading in the no-more-data state, so further load-more is blocked until a refresh.
     */
    private void updateEmptyView() {
        refreshLayout.finishLoadMore(0, true, true);
        // The placeholder shows only when no rows are held at all, so reaching the end of a
        // non-empty list keeps it hidden.
        emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void addNoticeView(View view) {
        // Adding only a view with no parent keeps a second tap from attaching an already shown
        // view.
        if (view != null&&view.getParent()==null) {
            container.addView(view);
        }
    }

    public void removeNoticeView(View popupWindow) {
        // Removing only an attached view makes a repeated back action do nothing.
        if (popupWindow != null&&popupWindow.getParent()!=null) {
            container.removeView(popupWindow);
        }
    }

    @Override
    public void onClick(View view) {

    }

    class ActivityAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflates a fresh row for each call and fills it from items at the given position.
            View item= View.inflate(context, MResource.getIdByName(context,"layout","activity_item"),null);
            TextView title = item.findViewById(MResource.getIdByName(context,"id","title"));
            title.setText(items.get(i).getPost_title());
            TextView tag = item.findViewById(MResource.getIdByName(context,"id","tag"));
            tag.setText(items.get(i).getTag());
            TextView content = item.findViewById(MResource.getIdByName(context,"id","content"));
            if (TextUtils.isEmpty(items.get(i).getPost_content())){
                content.setVisibility(View.GONE);
            }else {
                content.setVisibility(View.VISIBLE);
                content.setText(items.get(i).getPost_content());
            }
            // String.valueOf turns a null tag into "null", so the switch does not throw; tags that
            // match no case keep the layout's text color.
            switch (String.valueOf(items.get(i).getTag())){
                case "更新维护":
                    tag.setTextColor(Color.rgb(105,145,199));
                    break;
                case "游戏攻略":
                    tag.setTextColor(Color.rgb(255,177,99));
                    break;
                case "VIP表":
                    tag.setTextColor(Color.rgb(42,203,175));
                    break;
                case "转游规则":
                    tag.setTextColor(Color.rgb(152,101,255));
                    break;
                case "新游上线":
                    tag.setTextColor(Color.rgb(255,139,139));
                    break;
                case "游戏下架":
                    tag.setTextColor(Color.rgb(100,100,100));
                    break;
                case "活动公告":
                    tag.setTextColor(Color.rgb(29,213,230));
                    break;
            }
            TextView time = item.findViewById(MResource.getIdByName(context,"id","time"));
            // Shows the time after a fixed publish-time label.
            time.setText("发布时间："+items.get(i).getTime());
            return item;
        }
    }
}
