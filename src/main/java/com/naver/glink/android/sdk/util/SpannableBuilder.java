/*
 * Collects plain and colored text in one string, recording the start and end offsets of each
 * colored piece; build() copies the text into a SpannableStringBuilder and applies a
 * ForegroundColorSpan to each recorded range. Null or empty strings are skipped and leave no span.
 */
package com.naver.glink.android.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.naver.glink.android.sdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SpannableBuilder {
    private List<ColorSpanSegment> spans;
    private StringBuilder text;

    public SpannableBuilder() {
        spans = new ArrayList<>();
        text = new StringBuilder();
    }

    public SpannableBuilder append(String string) {
        if (!TextUtils.isEmpty(string)) {
            text.append(string);
        }
        return this;
    }

    public SpannableBuilder appendColored(String string, int color) {
        if (!TextUtils.isEmpty(string)) {
            Object span = new ForegroundColorSpan(color);
            // Offsets are taken before appending: after "ab", appending "cd" in red records the
            // range 2 to 4.
            spans.add(new ColorSpanSegment(span, text.length(), text.length() + string.length()));
            text.append(string);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        SpannableStringBuilder builder = new SpannableStringBuilder(text.toString());
        for (ColorSpanSegment span : spans) {
            // With EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of a range does not
            // take its color.
            builder.setSpan(span.span, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    static class ColorSpanSegment extends BaseModel {
        final Object span;
        final int start;
        final int end;

        ColorSpanSegment(Object span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }
}
