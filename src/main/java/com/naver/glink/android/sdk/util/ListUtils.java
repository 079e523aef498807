/*
 * Converts id lists to and from their stored form one element at a time; the caller does the comma
 * joining. fromStored undoes toStored for every id, and both return new lists of the same size and
 * order.
 */
package com.naver.glink.android.sdk.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Id lists are stored joined with commas: each id is percent-encoded so that a comma inside it
 * doesn't split it; plain numbers read back as they are.
 */
public class ListUtils {
  public static List<String> toStored(List<String> ids) {
    List<String> stored = new ArrayList<>();
    for (String id : ids) {
      // Example: "12,3" becomes "12%2C3" because the comma is escaped, while "123" stays "123".
      stored.add(Uri.encode(id));
    }
    return stored;
  }

  public static List<String> fromStored(List<String> stored) {
    List<String> ids = new ArrayList<>();
    for (String s : stored) {
      ids.add(Uri.decode(s));
    }
    return ids;
  }
}
