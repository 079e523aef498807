/*
 * Small text utilities: a blank check, a count label capped at 9999 with a "+" suffix, and
 * HTML-to-plain-text conversion.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;

public class TextHelper {
    public static boolean isBlank(String string) {
        // A string made only of whitespace counts as blank.
        return TextUtils.isEmpty(string) || TextUtils.isEmpty(string.replaceAll("\\s+", ""));
    }

    public static String formatCount(Context context, int count) {
        // Counts above 9999 are shown as 9999 with "+" appended, so 12345 becomes the label for
        // 9999 followed by "+".
        String value = context.getString(R.string.count_format, Math.min(count, 9999));
        if (count > 9999) {
            value += "+";
        }
        return value;
    }

    public static String stripHtml(String string) {
        // Null or empty input is returned as is.
        return !TextUtils.isEmpty(string) ? Html.fromHtml(string).toString() : string;
    }
}
