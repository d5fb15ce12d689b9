package aiqu.listener;

import com.selroza.sdk.util.layout.SmartRefreshLayout;

/**
 * Called when the user pulls the end of the list up past the trigger and lets go.
 */
public interface LoadMoreListener {
    void onLoadMore(SmartRefreshLayout refreshLayout);
}
