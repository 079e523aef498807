/*
 * Turns a timestamp string into a relative label by running a chain of formatters in order and
 * returning the first non-null result. When parsing fails or no formatter matches, the input
 * string is returned unchanged. The chain is rebuilt when the system language code changes,
 * because its labels come from string resources. The order is: "just now" under 1 minute, minutes
 * under 60, yesterday by calendar date, hours under 24, date and time under 30 days, and a date
 * otherwise.
 */
package com.naver.glink.android.sdk.util;

import android.text.TextUtils;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.request.RequestHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RelativeTimeFormatter {
    private static String langCode;
    private static List<Formatter> formatters;
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz",
            Locale.getDefault());

    public static String toRelativeTime(String isoTime) {
        // The chain is built on the first call and again whenever the language code no longer
        // matches.
        if (!TextUtils.equals(langCode, RequestHelper.getSystemLangCode()) || formatters == null) {
            langCode = RequestHelper.getSystemLangCode();
            formatters = new ArrayList<>();
            formatters.add(buildMinuteFormatter());
            // Yesterday is checked before the hour ranges, so a time 5 hours ago that fell on the
            // previous calendar day shows as yesterday rather than as hours.
            formatters.add(new YesterdayFormatter());
            formatters.add(buildHourFormatter());
            formatters.add(formatRange(TimeUnit.DAYS.toMillis(30),
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)));
            // With a threshold of Long.MAX_VALUE, every shorter difference matches, so this is the
            // catch-all.
            formatters.add(formatRange(Long.MAX_VALUE, DateFormat.getDateInstance(DateFormat.MEDIUM)));
        }

        try {
            Date inputDate = isoFormat.parse(isoTime);
            long now = new Date().getTime();
            // A future time gives a negative difference, which is below every threshold, so it
            // shows as "just now".
            long diff = now - inputDate.getTime();

            for (Formatter formatter : formatters) {
                String formatted = formatter.format(inputDate, diff);
                if (formatted != null) {
                    return formatted;
                }
            }
        } catch (Exception ignore) {
        }
        // Reached when parsing throws (including on a null input) or when no formatter matched.
        return isoTime;
    }

    /**
     * Child i (2 to 60) matches differences under i minutes and shows i - 1: 3.5 minutes fails at
     * the 1, 2 and 3 minute thresholds and matches at 4, giving the label for 3 minutes.
     */
    static Formatter buildMinuteFormatter() {
        List<RangeFormatter> rangeFormatters = new ArrayList<>();
        rangeFormatters.add(textRange(TimeUnit.MINUTES.toMillis(1),
                ActivityUtils.getString(R.string.date_format_just_now)));
        for (int i = 2; i <= 60; i++) {
            rangeFormatters.add(textRange(TimeUnit.MINUTES.toMillis(i),
                    ActivityUtils.getString(R.string.date_format_mins, (i - 1))));
        }
        return groupRange(rangeFormatters);
    }

    /**
     * Reached only for differences of 60 minutes or more, because the minute group matches
     * earlier: 90 minutes matches at i = 2 and shows 1 hour.
     */
    static Formatter buildHourFormatter() {
        List<RangeFormatter> rangeFormatters = new ArrayList<>();
        for (int i = 2; i <= 24; i++) {
            rangeFormatters.add(textRange(TimeUnit.HOURS.toMillis(i),
                    ActivityUtils.getString(R.string.date_format_hrs, (i - 1))));
        }
        return groupRange(rangeFormatters);
    }

    static RangeFormatter textRange(long threshold, String text) {
        return new RangeFormatter(threshold, text, null);
    }

    static RangeFormatter formatRange(long threshold, DateFormat formatter) {
        return new RangeFormatter(threshold, null, formatter);
    }

    /**
     * Children must be in ascending threshold order for the first match to be the tightest range.
     */
    static RangeFormatter groupRange(List<RangeFormatter> formatters) {
        return new RangeFormatter(formatters);
    }

    static class RangeFormatter implements Formatter {
        final long threshold;
        final String text;
        final DateFormat dateFormat;
        final List<RangeFormatter> children;

        RangeFormatter(long threshold, String text, DateFormat dateFormat) {
            this.threshold = threshold;
            this.text = text;
            this.dateFormat = dateFormat;
            children = Collections.emptyList();
        }

        RangeFormatter(List<RangeFormatter> children) {
            // The group takes its last child's threshold, so a difference at or beyond it skips
            // every child at once; an empty list throws here.
            threshold = children.get(children.size() - 1).threshold;
            text = null;
            dateFormat = null;
            this.children = children;
        }

        @Override
        public String format(Date date, long diff) {
            // The threshold is an exclusive upper bound: a difference equal to it does not match.
            if (diff >= threshold) {
                return null;
            }

            if (!children.isEmpty()) {
                for (RangeFormatter formatter : children) {
                    String s = formatter.format(date, diff);
                    if (s != null) {
                        return s;
                    }
                }
                return null;
            } else if (text != null) {
                return text;
            } else if (dateFormat != null) {
                return dateFormat.format(date);
            } else {
                return null;
            }
        }
    }

    static class YesterdayFormatter implements Formatter {
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        private YesterdayFormatter() {
        }

        /**
         * Ignores diff and compares the date's year, month and day with today minus one day in the
         * default time zone.
         */
        @Override
        public String format(Date date, long diff) {
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(date);

            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);

            if (cDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && cDate.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
                    && cDate.get(Calendar.DATE) == yesterday.get(Calendar.DATE))
                return ActivityUtils.getString(R.string.date_format_yesterday) + " " + timeFormat.format(date);

            return null;
        }
    }

    interface Formatter {
        String format(Date date, long diff);
    }
}
