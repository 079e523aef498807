/*
 * Holds process-wide SDK state in one static instance. init stores the application context, the
 * two channel ids and two flags, and static getters read them afterwards. Nothing checks that init
 * has run: getContext returns null before it, and isLandscape, hasPermission and getDisplaySize
 * then answer false or null. The display helper is its own static object and reads the context
 * through getContext at call time.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The SDK's hold on the host app: its application context and the cafe or plug being shown.
 */
public class ActivityUtils {

  /**
   * Created with the class and filled in place by init, so references from getInstance stay valid
   * across calls to init.
   */
  private static final ActivityUtils instance = new ActivityUtils();
  private static final DisplayHelper displayHelper = new DisplayHelper();

  private Context context;
  private boolean plugMode;
  private boolean languagePath;
  /**
   * init overwrites only the ids; the Channel objects themselves never change.
   */
  public final Channel plug = new Channel();
  public final Channel cafe = new Channel();

  public static class Channel {
    public int id;
  }

  public static class DisplayHelper {
    /** The display size in the current orientation, or null without a context. */
    public Point getDisplaySize() {
      Context context = getContext();
      if (context == null) {
        return null;
      }
      Point size = new Point();
      ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
      return size;
    }
  }

  /**
   * Called by the SDK's entry point. In plug mode the plug id keys the stored data, otherwise the
   * cafe id; with languagePath, web pages are opened under the system language's path.
   */
  public static void init(Context context, int cafeId, int plugId, boolean plugMode, boolean languagePath) {
    // Stores the application context, so this static field never holds an activity.
    instance.context = context.getApplicationContext();
    instance.cafe.id = cafeId;
    instance.plug.id = plugId;
    instance.plugMode = plugMode;
    instance.languagePath = languagePath;
  }

  public static ActivityUtils getInstance() {
    return instance;
  }

  public boolean isPlugMode() {
    return plugMode;
  }

  public static Context getContext() {
    return instance.context;
  }

  public static String getString(int resId, Object... args) {
    return instance.context.getString(resId, args);
  }

  public static boolean isLandscape() {
    // Answers false before init instead of failing.
    return instance.context != null && instance.context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static boolean useLanguagePath() {
    return instance.languagePath;
  }

  public static boolean hasPermission(String permission) {
    // When no IPC call is in progress, checkCallingOrSelfPermission checks the app's own granted
    // permissions.
    return instance.context != null
        && instance.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static DisplayHelper getDisplayHelper() {
    return displayHelper;
  }

  /** Finishes the SDK's activity; without animate it leaves at once. */
  public static void close(Activity activity, boolean animate) {
    activity.finish();
    if (!animate) {
      // Must follow finish so it replaces the exit animation with none.
      activity.overridePendingTransition(0, 0);
    }
  }
}
