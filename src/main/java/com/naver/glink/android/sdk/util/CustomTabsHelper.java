/*
 * Collects every package that can open a bare http address and lets CustomTabsClient choose, from
 * that list, one that supports custom tabs.
 */
package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {
  /** The package of a browser that offers custom tabs, the default one first; null when none. */
  public static String findPackageName(Activity activity) {
    PackageManager pm = activity.getPackageManager();
    List<String> browsers = new ArrayList<>();
    // A scheme-only http address matches browsers without naming any site.
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
    // Flag 0 returns every matching activity, not only the default handler.
    for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
      browsers.add(info.activityInfo.packageName);
    }
    return CustomTabsClient.getPackageName(activity, browsers);
  }
}
