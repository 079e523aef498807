/*
 * Keeps the SDK's user settings in the private SharedPreferences file "cafeSdk": feature flags,
 * widget position, game user ids and several comma-joined id lists. Each list is an IdListPref
 * whose key is rebuilt on every access from the current plug or cafe mode and id. The notice and
 * menu lists also add the channel id, so one list name holds separate data per community and
 * channel. Writes use apply(), which updates the in-memory values at once and writes to disk
 * asynchronously.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.api.requests.CacheRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CafePreferences {

  private static final String KEY_TRANSPARENTABLE = "pref_transparentable";
  private static final String KEY_WIDGET_SHOW = "pref_widget_show";
  private static final String KEY_WIDGET_POSITION_X = "pref_widget_position_x";
  private static final String KEY_WIDGET_POSITION_Y = "pref_widget_position_y";
  public static final String KEY_FIRST_POSITION_IS_LEFT = "pref_widget_first_position_isleft";
  public static final String KEY_FIRST_POSITION_PERCENT = "pref_widget_first_position_percent";
  private static final String KEY_USE_RECORD = "pref_use_record";
  private static final String KEY_USE_SCREENSHOT = "pref_use_screenshot";
  private static final String KEY_GAME_USER_ID = "pref_game_user_id";
  private static final String KEY_SYNCED_GAME_USER_ID = "pref_synced_game_user_id";

  /**
   * Every accessor reopens the same file by name; the context must be non-null, except in the two
   * synced-id methods that check for null.
   */
  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("cafeSdk", Context.MODE_PRIVATE);
  }

  /**
   * Search queries, newest first, capped at 20 and kept separately per plug or cafe.
   */
  private static final IdListPref queryHistories = new IdListPref(20) {
    @Override
    final String getPrefKey() {
      return prefixWithSide("pref_query_histories");
    }
  };

  public static List<String> getQueryHistories(Context context) {
    return queryHistories.loadIds(context);
  }

  public static void addQueryHistory(Context context, String q) {
    queryHistories.addId(context, q);
  }

  public static void removeQueryHistory(Context context, String q) {
    queryHistories.removeIds(context, Collections.singletonList(q));
  }

  public static class GameUserId {

    public final String userId;

    public GameUserId(String userId) {
      this.userId = userId;
    }

    /**
     * True when no game user id is set or when it equals the synced id; an empty id matches even
     * if no synced id was ever stored.
     */
    public boolean matchesSyncedUser(Context context) {
      return TextUtils.isEmpty(userId) || TextUtils.equals(userId, getSyncedGameUserId(context));
    }
  }

  public static void setGameUserId(Context context, GameUserId gameUserId) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    String userId = null;
    if (gameUserId != null) {
      userId = gameUserId.userId;
    }

    // A null userId is written as null, which SharedPreferences treats as removing the key, so
    // getGameUserId then returns an empty id.
    editor.putString(KEY_GAME_USER_ID, userId).apply();
  }

  public static GameUserId getGameUserId(Context context) {
    // Defaults to "" rather than null, so the userId returned here is never null.
    String userId = getPrefs(context).getString(KEY_GAME_USER_ID, "");
    return new GameUserId(userId);
  }

  public static void setSyncedGameUserId(Context context, String gameUserId) {
    if (context == null) {
      return;
    }

    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putString(KEY_SYNCED_GAME_USER_ID, gameUserId).apply();
  }

  private static String getSyncedGameUserId(Context context) {
    if (context == null) {
      return null;
    }

    // Null when no id was ever synced; in that case only an empty game user id matches.
    return getPrefs(context).getString(KEY_SYNCED_GAME_USER_ID, null);
  }

  public static void setTransparentable(Context context, boolean b) {
    SharedPreferences.Editor editor = getPrefs(context).edit();

    editor.putBoolean(KEY_TRANSPARENTABLE, b).apply();
  }

  /**
   * The transparency, widget, record and screenshot flags all read as true until a value is
   * stored.
   */
  public static boolean isTransparentable(Context context) {
    return getPrefs(context).getBoolean(KEY_TRANSPARENTABLE, true);
  }

  public static void setWidgetShow(Context context, boolean b) {
    SharedPreferences.Editor editor = getPrefs(context).edit();

    editor.putBoolean(KEY_WIDGET_SHOW, b).apply();
  }

  public static boolean isWidgetShow(Context context) {
    return getPrefs(context).getBoolean(KEY_WIDGET_SHOW, true);
  }

  public static void setUseRecord(Context context, boolean b) {
    SharedPreferences.Editor editor = getPrefs(context).edit();

    editor.putBoolean(KEY_USE_RECORD, b).apply();
  }

  public static boolean isUseRecord(Context context) {
    return getPrefs(context).getBoolean(KEY_USE_RECORD, true);
  }

  public static void setUseScreenshot(Context context, boolean b) {
    SharedPreferences.Editor editor = getPrefs(context).edit();

    editor.putBoolean(KEY_USE_SCREENSHOT, b).apply();
  }

  public static boolean isUseScreenshot(Context context) {
    return getPrefs(context).getBoolean(KEY_USE_SCREENSHOT, true);
  }

  public static void setWidgetPosition(Context context, int x, int y) {
    SharedPreferences.Editor editor = getPrefs(context).edit();

    editor.putInt(KEY_WIDGET_POSITION_X, x).putInt(KEY_WIDGET_POSITION_Y, y).apply();
  }

  public static Point getWidgetPosition(Context context) {
    Point p = new Point();

    // -1 for a coordinate means no position has been saved.
    p.x = getPrefs(context).getInt(KEY_WIDGET_POSITION_X, -1);
    p.y = getPrefs(context).getInt(KEY_WIDGET_POSITION_Y, -1);

    return p;
  }

  public static void setFirstPosition(Context context, boolean isLeft, int percent) {
    SharedPreferences.Editor editor = getPrefs(context).edit();

    editor.putBoolean(KEY_FIRST_POSITION_IS_LEFT, isLeft).putInt(KEY_FIRST_POSITION_PERCENT, percent).apply();
  }

  /**
   * The bundle is keyed by the public KEY_FIRST_POSITION_* constants; when nothing is stored it
   * holds the left side and a percent of -1.
   */
  public static Bundle getFirstPosition(Context context) {
    Bundle b = new Bundle();

    b.putBoolean(KEY_FIRST_POSITION_IS_LEFT, getPrefs(context).getBoolean(KEY_FIRST_POSITION_IS_LEFT, true));
    b.putInt(KEY_FIRST_POSITION_PERCENT, getPrefs(context).getInt(KEY_FIRST_POSITION_PERCENT, -1));

    return b;
  }

  /**
   * Ids of closed notices, capped at 100 and kept per plug or cafe and per channel.
   */
  private static final IdListPref closedNoticeIds = new IdListPref(100) {
    @Override
    final String getPrefKey() {
      return buildChannelKey("pref_closed_notice_ids");
    }
  };

  public static List<Integer> getClosedNoticeIds(Context context) {
    return toIntegerList(closedNoticeIds.loadIds(context));
  }

  public static void addClosedNoticeId(Context context, int id) {
    closedNoticeIds.addId(context, String.valueOf(id));
  }

  /**
   * Recently visited menu ids, newest first, capped at 20 and scoped like the closed notices.
   */
  private static final IdListPref recentMenuIds = new IdListPref(20) {
    @Override
    final String getPrefKey() {
      return buildChannelKey("pref_recently_menu_ids");
    }
  };

  public static List<Integer> getRecentMenuIds(Context context) {
    return toIntegerList(recentMenuIds.loadIds(context));
  }

  public static void addRecentMenuId(Context context, int id) {
    recentMenuIds.addId(context, String.valueOf(id));
  }

  /**
   * Unlike addId, saveIds applies no maxSize cap, so this path can store more than 20 ids.
   */
  public static void setRecentMenuIds(Context context, List<Integer> ids) {
    // The stored list becomes the given ids, in their order.
    recentMenuIds.saveIds(context, toStringList(ids));
  }

  /**
   * For example, "pref_query_histories" becomes "pref_query_histories:plug:" followed by the plug
   * id in plug mode, and ":cafe:" followed by the cafe id otherwise.
   */
  private static String prefixWithSide(String prefKey) {
    if (ActivityUtils.getInstance().isPlugMode()) {
      return prefKey + ":plug:" + ActivityUtils.getInstance().plug.id;
    } else {
      return prefKey + ":cafe:" + ActivityUtils.getInstance().cafe.id;
    }
  }

  /**
   * Appends ":" and the current channel id after the side prefix.
   */
  private static String buildChannelKey(String prefKey) {
    return prefixWithSide(prefKey) + ":" + CacheRequests.getChannelId();
  }

  private static List<String> toStringList(List<Integer> ids) {
    List<String> list = new ArrayList<>();
    for (int id : ids) {
      list.add(String.valueOf(id));
    }
    return list;
  }

  private static List<Integer> toIntegerList(List<String> ids) {
    List<Integer> list = new ArrayList<>();
    for (String id : ids) {
      // Integer.parseInt throws NumberFormatException if a stored entry is not numeric.
      list.add(Integer.parseInt(id));
    }
    return list;
  }

  /**
   * 쉼표로 구분되는 id 리스트를 공통으로 처리한다.
   */
  abstract static class IdListPref {

    /**
     * Most entries addId keeps; older ones are dropped.
     */
    private final int maxSize;

    IdListPref(int maxSize) {
      this.maxSize = maxSize;
    }

    abstract String getPrefKey();

    List<String> loadIds(Context context) {
      // A missing key reads as "", which TextUtils.split turns into an empty array.
      String sIds = getPrefs(context).getString(getPrefKey(), "");
      List<String> ids = ListUtils.fromStored(Arrays.asList(TextUtils.split(sIds, ",")));
      return ids;
    }

    void addId(Context context, String id) {
      List<String> ids = new ArrayList<>(loadIds(context));
      // Removing before inserting at 0 keeps each id once and moves a repeated id to the front;
      // for example, stored 3,5,7 plus 5 becomes 5,3,7.
      ids.remove(id);
      ids.add(0, id);

      // Keeps the newest maxSize entries and drops the oldest.
      List<String> subIds = ids.size() > maxSize ? ids.subList(0, maxSize) : ids;
      saveIds(context, subIds);
    }

    void removeIds(Context context, List<String> idsToRemove) {
      // Skips both the read and the write when there is nothing to remove.
      if (idsToRemove.isEmpty()) {
        return;
      }
      List<String> ids = new ArrayList<>(loadIds(context));
      ids.removeAll(idsToRemove);
      saveIds(context, ids);
    }

    void saveIds(Context context, List<String> ids) {
      getPrefs(context).edit().putString(getPrefKey(), TextUtils.join(",", ListUtils.toStored(ids))).apply();
    }
  }
}
