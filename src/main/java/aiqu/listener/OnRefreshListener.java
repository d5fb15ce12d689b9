package aiqu.listener;

import com.selroza.sdk.util.layout.SmartRefreshLayout;

/**
 * Called when the user pulls the list down past the trigger and lets go.
 */
public interface OnRefreshListener {
    void onRefresh(SmartRefreshLayout refreshLayout);
}
