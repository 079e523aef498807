/*
 * Checks how IntentHelper turns a URL into a started activity, reading each result from the shadow
 * activity's queue of started intents. setUp builds a real activity, because the http test expects
 * a custom tab launched from an activity, and initialises ActivityUtils. Intent URLs resolve to a
 * browsable intent or fall back to a store page. Plain custom schemes with no handler start
 * nothing. Web pages get a language suffix and query parameter.
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.naver.glink.android.sdk.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {
  private Activity activity;
  private ShadowActivity shadow;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    shadow = shadowOf(activity);
    ActivityUtils.init(activity, 1, 0, false, true);
  }

  @Test
  public void intentUrlIsMadeBrowsableAndOpensTheStoreWhenNothingHandlesIt() {
    // The intent URL names both a package and an explicit component; the test expects the
    // component to be dropped from what is started.
    String url = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
        + "component=com.example.scanner/.Secret;end";
    // No activity handles the zxing scheme yet, so the helper falls back to a market details page
    // for the named package.
    IntentHelper.openUrl(activity, url);
    assertEquals(Uri.parse("market://details?id=com.example.scanner"), shadow.getNextStartedActivity().getData());

    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("zxing");
    ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
    // Registering an activity with a browsable zxing filter makes the same URL resolvable the
    // second time.
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
    IntentHelper.openUrl(activity, url);
    Intent started = shadow.getNextStartedActivity();
    assertEquals(Uri.parse("zxing://scan/"), started.getData());
    assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    // The started intent carries the browsable category and no component, so only activities that
    // accept browsable links can receive it.
    assertNull(started.getComponent());
  }

  @Test
  public void unhandledPlainUrlOpensNoStorePage() {
    IntentHelper.openUrl(activity, "myapp://open");
    // A custom-scheme URL with no handler and no package starts nothing, not even a store page.
    assertNull(shadow.getNextStartedActivity());
  }

  @Test
  public void httpFromAnActivityOpensACustomTab() {
    IntentHelper.openUrl(activity, "https://example.com/a");
    Intent started = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("https://example.com/a"), started.getData());
    // The session extra marks a custom tab launch rather than a plain view intent.
    assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"));
  }

  @Test
  public void webPageGetsTheLanguagePathAndShareWrapsTheUri() {
    IntentHelper.openWebPage(activity, "https://example.com/base", "terms");
    // The path suffix is joined to the base with a hyphen, and the language code is added as a
    // query parameter.
    assertEquals(Uri.parse("https://example.com/base-terms?langCode=en"), shadow.getNextStartedActivity().getData());

    IntentHelper.shareUri(activity, "Share", Uri.parse("https://example.com/p"));
    Intent chooser = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps a send intent whose text is the URI string.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("https://example.com/p", send.getStringExtra(Intent.EXTRA_TEXT));
  }
}
