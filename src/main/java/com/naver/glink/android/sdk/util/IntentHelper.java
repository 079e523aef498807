package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.api.request.RequestHelper;

import java.util.List;

public class IntentHelper {

  private static final String TAG = "IntentHelper";

  public static void openUrl(final Context context, final String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    if (url.startsWith("intent://")) {
      // Intent URL 처리
      try {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        // With BROWSABLE added and component and selector cleared, the parsed intent can only
        // reach activities that accept browser links, not a specific component named in the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        startIntentSafely(context, intent);
      } catch (Exception e) {
        Log.d(TAG, e.toString());
      }
    } else {
      if (isHttpUrl(context, url)) {
        openCustomTab((Activity) context, url);
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(UriUtils.parse(url));

        startIntentSafely(context, intent);
      }
    }
  }

  public static boolean canResolveIntent(final Context context, final Intent intent) {
    if (context == null || intent == null) {
      return false;
    }
    PackageManager packageManager = context.getPackageManager();
    // MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, which are the ones
    // an implicit startActivity can reach.
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

    return list != null && list.size() > 0;
  }

  private static void startIntentSafely(final Context context, final Intent intent) {
    if (context == null || intent == null) {
      return;
    }

    if (canResolveIntent(context, intent)) {
      context.startActivity(intent);
    } else if (intent.getPackage() != null) {
      try {
        Intent playStoreIntent = new Intent(android.content.Intent.ACTION_VIEW,
            UriUtils.parse("market://details?id=" + intent.getPackage()));
        context.startActivity(playStoreIntent);
      } catch (ActivityNotFoundException e) {
        Log.d(TAG, e.toString());
      }
    }
  }

  public static void shareUri(Context context, String subject, Uri uri) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, uri.toString());

    // The chooser uses subject as its title and sends the Uri as plain text.
    context.startActivity(Intent.createChooser(intent, subject));
  }

  private static boolean isHttpUrl(final Context context, final String url) {
    // Returns false for a non-Activity context so openUrl never casts it; http URLs from such a
    // context take the ACTION_VIEW path.
    if (!(context instanceof Activity)) {
      return false;
    }

    return url.startsWith("http://") || url.startsWith("https://");
  }

  private static void openCustomTab(final Activity activity, final String url) {
    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
    String packageName = CustomTabsHelper.findPackageName(activity);
    // Pins the tab to the package found; otherwise launchUrl lets the system choose a handler.
    if (!TextUtils.isEmpty(packageName)) {
      customTabsIntent.intent.setPackage(packageName);
    }
    customTabsIntent.launchUrl(activity, Uri.parse(url));
  }

  public static void openWebPage(Context context, String url, String path) {
    StringBuilder builder = new StringBuilder(url);
    // With a path, the result is url + "-" + path + "?langCode=" + the system language code.
    if (path != null && ActivityUtils.useLanguagePath()) {
      builder.append("-").append(path).append("?langCode=").append(RequestHelper.getSystemLangCode());
    }

    // Unlike openUrl, this skips the resolve check, so a URL no activity handles throws
    // ActivityNotFoundException.
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString())));
  }
}
