// Replacement for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (what listeners get).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore(boolean success);
}
