/*
 * Wraps one process-wide Otto Bus so all callers share one instance; bus errors are logged, not
 * thrown.
 */
package com.naver.glink.android.sdk.util;

import android.util.Log;

import com.squareup.otto.Bus;

public final class EventBusHelper {
  private static final String TAG = EventBusHelper.class.getSimpleName();

  /**
   * A default Bus enforces the main thread, so calls from other threads fail and are only logged.
   */
  private static final Bus bus = new Bus();

  public static void register(Object o) {
    try {
      bus.register(o);
    } catch (RuntimeException e) {
      Log.d(TAG, "", e);
    }
  }

  public static void unregister(Object o) {
    try {
      bus.unregister(o);
    } catch (RuntimeException e) {
      Log.d(TAG, "", e);
    }
  }

  public static void post(Object event) {
    try {
      bus.post(event);
    } catch (RuntimeException e) {
      Log.d(TAG, "", e);
    }
  }
}
