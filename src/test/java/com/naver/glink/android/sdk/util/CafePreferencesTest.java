/*
 * Checks the preferences helper's stored lists, positions and game user ids against a Robolectric
 * application context. Before each test, setUp initialises ActivityUtils on the cafe side and sets
 * channel 1. Query history is kept per plug/cafe flag and closed notice ids per channel, so both
 * must be set before any read or write. Every call uses the same context, so each assertion sees
 * what the calls before it stored.
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.api.requests.CacheRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CafePreferencesTest {
  private Context context;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    // The fourth argument false selects the cafe side; historiesAreKeptApartPerPlugAndCafe passes
    // true to reach the separate plug history.
    ActivityUtils.init(context, 10, 20, false, false);
    // Closed notice ids are read for this channel; the notice test later switches to channel 2 and
    // expects an empty list there.
    CacheRequests.setChannelId(1);
  }

  @Test
  public void queryHistoryIsNewestFirstWithoutDuplicatesAndCapped() {
    // Adds q0 to q24; only the newest 20 are expected to remain, so q0 to q4 fall off the old end.
    for (int i = 0; i < 25; i++) {
      CafePreferences.addQueryHistory(context, "q" + i);
    }
    // Re-adding q20 moves it to the front instead of storing a second copy, so the size stays 20
    // and the order starts q20, q24, q23.
    CafePreferences.addQueryHistory(context, "q20");
    assertEquals(20, CafePreferences.getQueryHistories(context).size());
    assertEquals(Arrays.asList("q20", "q24", "q23"), CafePreferences.getQueryHistories(context).subList(0, 3));

    // Removal closes the gap, so after q24 goes, q23 follows q20 directly.
    CafePreferences.removeQueryHistory(context, "q24");
    assertEquals(Arrays.asList("q20", "q23"), CafePreferences.getQueryHistories(context).subList(0, 2));
  }

  @Test
  public void historiesAreKeptApartPerPlugAndCafe() {
    CafePreferences.addQueryHistory(context, "cafe query");
    ActivityUtils.init(context, 10, 20, true, false);
    // The plug side starts empty even though a cafe query was just saved.
    assertEquals(Collections.emptyList(), CafePreferences.getQueryHistories(context));
    CafePreferences.addQueryHistory(context, "plug query");
    ActivityUtils.init(context, 10, 20, false, false);
    // Back on the cafe side only its own entry shows, so the plug query did not land there.
    assertEquals(Collections.singletonList("cafe query"), CafePreferences.getQueryHistories(context));
  }

  @Test
  public void queryWithCommaComesBackWhole() {
    // A comma and a percent sign come back whole, so the stored form must not split entries on
    // commas; newest first puts 100% before a,b.
    CafePreferences.addQueryHistory(context, "a,b");
    CafePreferences.addQueryHistory(context, "100%");
    assertEquals(Arrays.asList("100%", "a,b"), CafePreferences.getQueryHistories(context));
  }

  @Test
  public void closedNoticeIdsArePerChannelAndRecentMenuIdsAreReplaced() {
    CafePreferences.addClosedNoticeId(context, 5);
    CafePreferences.addClosedNoticeId(context, 7);
    // Closed ids come back newest first.
    assertEquals(Arrays.asList(7, 5), CafePreferences.getClosedNoticeIds(context));
    CacheRequests.setChannelId(2);
    assertEquals(Collections.emptyList(), CafePreferences.getClosedNoticeIds(context));

    CafePreferences.addRecentMenuId(context, 1);
    CafePreferences.addRecentMenuId(context, 2);
    // setRecentMenuIds replaces the list rather than merging with the 1 and 2 added before.
    CafePreferences.setRecentMenuIds(context, Arrays.asList(1, 3));
    assertEquals(Arrays.asList(1, 3), CafePreferences.getRecentMenuIds(context));
  }

  @Test
  public void positionsHaveTheirDefaultsUntilSaved() {
    // With nothing saved, the widget x reads -1 and the first position defaults to the left side
    // with percent -1.
    assertEquals(-1, CafePreferences.getWidgetPosition(context).x);
    Bundle first = CafePreferences.getFirstPosition(context);
    assertEquals(true, first.getBoolean(CafePreferences.KEY_FIRST_POSITION_IS_LEFT));
    assertEquals(-1, first.getInt(CafePreferences.KEY_FIRST_POSITION_PERCENT));

    CafePreferences.setWidgetPosition(context, 3, 4);
    CafePreferences.setFirstPosition(context, false, 30);
    assertEquals(4, CafePreferences.getWidgetPosition(context).y);
    assertEquals(30, CafePreferences.getFirstPosition(context).getInt(CafePreferences.KEY_FIRST_POSITION_PERCENT));
  }

  @Test
  public void unsetGameUserMatchesAndSetOneMustEqualTheSynced() {
    // With no game user id stored the check passes; once one is set it passes only after
    // setSyncedGameUserId stores the same value.
    assertEquals(true, CafePreferences.getGameUserId(context).matchesSyncedUser(context));
    CafePreferences.setGameUserId(context, new CafePreferences.GameUserId("u1"));
    assertEquals(false, CafePreferences.getGameUserId(context).matchesSyncedUser(context));
    CafePreferences.setSyncedGameUserId(context, "u1");
    assertEquals(true, CafePreferences.getGameUserId(context).matchesSyncedUser(context));
  }
}
