/*
 * Checks the relative time text for timestamps a set amount of time in the past. Inputs are made
 * by ago in a fixed +09:00 offset. setUp moves the default zone so local time is near noon, since
 * the "Yesterday" and date cases depend on the local day; tearDown restores the zone. The expected
 * texts for older dates are built with the JDK's default date formats so they match the same
 * instant in the default zone.
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;

import com.naver.glink.android.sdk.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RelativeTimeFormatterTest {
  private TimeZone saved;

  @Before
  public void setUp() {
    ActivityUtils.init(RuntimeEnvironment.getApplication(), 1, 0, false, false);
    // A zone where it is about noon now, so that a few hours ago is still today.
    saved = TimeZone.getDefault();
    // Example: at 20:00 UTC the zone becomes GMT-8, where it is about noon.
    int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
    TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", 12 - utcHour)));
  }

  @After
  public void tearDown() {
    TimeZone.setDefault(saved);
  }

  /**
   * Formats now minus millis with a numeric zone offset, the pattern the formatter is expected to
   * parse.
   */
  private static String ago(long millis) {
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    iso.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
    return iso.format(new Date(System.currentTimeMillis() - millis));
  }

  @Test
  public void recentTimesReadAsMinutesAndHours() {
    // 10 seconds reads as just now, 330 seconds as 5 whole minutes, 210 minutes as 3 hours.
    assertEquals("Just now", RelativeTimeFormatter.toRelativeTime(ago(10_000)));
    assertEquals("5 mins ago", RelativeTimeFormatter.toRelativeTime(ago(TimeUnit.SECONDS.toMillis(330))));
    assertEquals("3 hrs ago", RelativeTimeFormatter.toRelativeTime(ago(TimeUnit.MINUTES.toMillis(210))));
  }

  @Test
  public void olderTimesReadAsYesterdayOrDates() throws Exception {
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    // The millis passed to ago are the gap between now and this time yesterday, so the input lies
    // exactly one calendar day back.
    String input = ago(System.currentTimeMillis() - yesterday.getTimeInMillis());
    // Parsing the input back gives the same instant, so the expected text is formatted in the
    // default zone like the formatter's output.
    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(input);
    assertEquals("Yesterday " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date),
        RelativeTimeFormatter.toRelativeTime(input));

    // Ten days back expects a medium date with a short time; forty days back expects the date
    // alone.
    input = ago(TimeUnit.DAYS.toMillis(10));
    date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(input);
    assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date),
        RelativeTimeFormatter.toRelativeTime(input));

    input = ago(TimeUnit.DAYS.toMillis(40));
    date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(input);
    assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date), RelativeTimeFormatter.toRelativeTime(input));
  }

  @Test
  public void unparsableInputComesBackAsGiven() {
    // A trailing letter Z instead of a numeric offset is expected to come back unchanged, and null
    // stays null.
    assertEquals("2020-01-01T00:00:00Z", RelativeTimeFormatter.toRelativeTime("2020-01-01T00:00:00Z"));
    assertEquals(null, RelativeTimeFormatter.toRelativeTime(null));
  }
}
