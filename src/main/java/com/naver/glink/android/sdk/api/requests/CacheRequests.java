/*
 * Keeps one channel id in a static field shared across the process; nothing here persists it.
 */
package com.naver.glink.android.sdk.api.requests;

public class CacheRequests {
  private static int channelId;

  /** The channel the cafe is shown in; 0 until one is chosen. */
  public static int getChannelId() {
    return channelId;
  }

  public static void setChannelId(int id) {
    channelId = id;
  }
}
