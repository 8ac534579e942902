// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): RefreshState.
package com.scwang.smartrefresh.layout.constant;

/**
 * Fewer states than the library's RefreshState, which also has canceled, released and two-level
 * states.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    ReleaseToRefresh,
    ReleaseToLoad,
    Refreshing,
    Loading,
    RefreshFinish,
    LoadFinish
}
