// Stand-in for the SmartRefreshLayout 1.x library: the states a refresh layout is in.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    Refreshing,
    Loading
}
