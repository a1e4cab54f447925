// Stand-in for the SmartRefreshLayout 1.x library: called when a load-more starts (pull up at the
// end of the content while load-more is enabled).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
