/*
 * Chains appends and colour spans on one SpannableStringBuilder; lastStart is the only state
 * linking the two kinds of call.
 */
package com.fenlanor.core.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece: each style call applies to the text appended last.
 */
public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Starts at 0, so a colour set before any append covers an empty range.
     */
    private int lastStart;

    public SpanUtils append(CharSequence text) {
        lastStart = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later outside this colour. For example, after
        // append("a") and append("bc"), the span covers 1..3 only.
        builder.setSpan(new ForegroundColorSpan(color), lastStart, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        // Returns the live builder itself, so any later append or colour call on this object still
        // changes the returned text.
        return builder;
    }
}
