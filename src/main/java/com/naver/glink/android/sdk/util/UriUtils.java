/*
 * Turns possibly padded or missing address strings into Uris for the media and video code.
 */
package com.naver.glink.android.sdk.util;

import android.net.Uri;

public class UriUtils {
  /** Uri.parse for a trimmed string; null for null. */
  public static Uri parse(String s) {
    return s == null ? null : Uri.parse(s.trim());
  }
}
