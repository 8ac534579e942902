// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): RefreshLayout, the
// layout as the listeners and headers see it (the app only passes it along).
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, unlike the library's RefreshLayout, which declares methods such as finishRefresh.
 */
public interface RefreshLayout {
}
