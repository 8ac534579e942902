// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): RefreshKernel, the handle
// a header receives in onInitialized (the app only receives it).
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, unlike the library's RefreshKernel, which declares methods such as getRefreshLayout.
 */
public interface RefreshKernel {
}
