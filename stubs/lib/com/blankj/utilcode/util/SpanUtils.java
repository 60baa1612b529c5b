package com.blankj.utilcode.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Stand-in for the utilcode library's SpanUtils: styles set after an append apply to that
 * appended text.
 */
public final class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;
    private Integer foregroundColor;
    private int fontSize = -1;
    private boolean fontSizeIsDp;

    public SpanUtils append(CharSequence text) {
        applyStyles();
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        foregroundColor = color;
        return this;
    }

    /** The font size in dp when isDp, else in pixels. */
    public SpanUtils setFontSize(int size, boolean isDp) {
        fontSize = size;
        fontSizeIsDp = isDp;
        return this;
    }

    public SpannableStringBuilder create() {
        applyStyles();
        return builder;
    }

    private void applyStyles() {
        int end = builder.length();
        if (end > start) {
            if (foregroundColor != null) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (fontSize >= 0) {
                builder.setSpan(new AbsoluteSizeSpan(fontSize, fontSizeIsDp), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        foregroundColor = null;
        fontSize = -1;
        start = end;
    }
}
