// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): SpinnerStyle.
package com.scwang.smartrefresh.layout.constant;

/**
 * Only Translate here; the library's SpinnerStyle also has Scale, FixedBehind, FixedFront and
 * MatchLayout.
 */
public enum SpinnerStyle {
    /** The header/footer moves with the content. */
    Translate
}
