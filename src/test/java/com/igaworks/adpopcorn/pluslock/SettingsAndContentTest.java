/*
 * Checks the preference, content-list, identity, logging and image helpers against the Robolectric
 * application. Stored values go through ConfigStore and PlusLockManager, including a one-time copy
 * from an older preference file. Content JSON is filtered against packages that install()
 * registers with the shadow PackageManager, and the identity checks read that same package state
 * and the shadow AccountManager. Some helpers keep static state (ad info, debugLevel), so the
 * tests put it back at the end.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.igaworks.adpopcorn.pluslock.config.ConfigStore;
import com.igaworks.adpopcorn.pluslock.converter.PlusLockJsonConverter;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.identity.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.model.ContentItemModel;
import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndContentTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  @Test
  public void configStoreKeepsValuesAndNullRemoves() {
    ConfigStore.putLong(app, "n", 7L);
    // The second put overwrites the first, so the read sees 8 and not 7.
    ConfigStore.putLong(app, "n", 8L);
    ConfigStore.putBoolean(app, "b", true);
    ConfigStore.putString(app, "s", "text");
    assertEquals(8L, ConfigStore.getLong(app, "n", 0));
    assertTrue(ConfigStore.getBoolean(app, "b", false));
    assertEquals("text", ConfigStore.getString(app, "s", "none"));
    // Writing null removes the key rather than storing a null, so the read falls back to its
    // default.
    ConfigStore.putString(app, "s", null);
    assertEquals("none", ConfigStore.getString(app, "s", "none"));
  }

  @Test
  public void legacyPreferencesAreCopiedOnce() {
    // Seeds the older preference file before any PlusLockManager exists, so the first manager
    // finds activation and the ad id there.
    app.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE).edit()
        .putBoolean("activate_lockcreen", true).putString("activate_package_name", app.getPackageName())
        .putString("pluslock_adid", "old-ad-id").commit();
    PlusLockManager manager = new PlusLockManager();
    assertTrue(manager.isActivated(app));
    assertEquals("old-ad-id", manager.loadString(app, "pluslock_adid", ""));

    // A fresh manager sees the new value, so the older file is not copied again over values
    // already saved.
    manager.saveString(app, "pluslock_adid", "new-ad-id");
    assertEquals("new-ad-id", new PlusLockManager().loadString(app, "pluslock_adid", ""));
  }

  @Test
  public void listDataMatchesWholeItemsOnly() {
    PlusLockManager manager = new PlusLockManager();
    manager.appendListData(app, "videos", "v1");
    // Entries are joined with '/' and an exact repeat is not appended again, which is why the
    // stored string is "v1/V2".
    manager.appendListData(app, "videos", "V2");
    manager.appendListData(app, "videos", "v1");
    assertEquals("v1/V2", manager.loadString(app, "videos", ""));
    // Lookup ignores case ("v2" finds "V2") but compares whole entries, so the prefix "v" is not
    // found.
    assertTrue(manager.isExistData(app, "videos", "v2"));
    assertFalse(manager.isExistData(app, "videos", "v"));
    manager.clearListData(app, "videos");
    assertFalse(manager.isExistData(app, "videos", "v1"));
    // "video-1" is a prefix of "video-10"; if the duplicate check matched substrings, "video-1"
    // would be skipped here and the next assertion would fail.
    manager.appendListData(app, "videos", "video-10");
    manager.appendListData(app, "videos", "video-1");
    assertTrue(manager.isExistData(app, "videos", "video-1"));
  }

  /**
   * Registers a package with the shadow PackageManager so installed-app checks in the code see it
   * as present.
   */
  private void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /**
   * The extra text is spliced into RewardCampaignInfo right after Type, so it must be empty or
   * begin with a comma.
   */
  private static String item(String key, int type, int viewType, String extra) {
    return "{\"ContentsKey\":\"" + key + "\",\"ViewType\":" + viewType + ",\"RewardCampaignInfo\":{\"Type\":" + type + extra + "}}";
  }

  /**
   * Wraps the items in a JSON array, parses it and returns the ContentsKey of each item that
   * survives filtering, in input order.
   */
  private List<String> keys(boolean forceToInstallFirst, String... items) {
    List<String> keys = new ArrayList<>();
    for (Object item : PlusLockJsonConverter.parseContentList(app, "[" + String.join(",", items) + "]", forceToInstallFirst)) {
      keys.add(((ContentItemModel) item).getContentsKey());
    }
    return keys;
  }

  @Test
  public void contentListFollowsTargetsAndInstalledApps() {
    install("com.example.target");
    install("com.example.installed");
    // Kept: web; targeted, because one entry of its comma-and-space list is installed; install,
    // whose package is absent. Dropped: untargeted (no target installed), detargeted (its excluded
    // package is installed), installed (its package is present) and nopackage (no PackageName).
    List<String> shown = keys(false,
        item("web", 1, 0, ""),
        item("targeted", 1, 0, ",\"TargetPackageName\":\"com.example.missing, com.example.target\""),
        item("untargeted", 1, 0, ",\"TargetPackageName\":\"com.example.missing\""),
        item("detargeted", 1, 0, ",\"DetargetPackageName\":\"com.example.target\""),
        item("install", 6, 1, ",\"PackageName\":\"com.example.new\""),
        item("installed", 7, 0, ",\"PackageName\":\"com.example.installed\""),
        item("nopackage", 6, 0, ""));
    assertEquals(java.util.Arrays.asList("web", "targeted", "install"), shown);
    // With the flag set to true the same install item is left out and only web remains.
    assertEquals(java.util.Arrays.asList("web"), keys(true, item("web", 1, 0, ""), item("install", 6, 1, ",\"PackageName\":\"com.example.new\"")));
    // Malformed JSON yields an empty list rather than an exception.
    assertTrue(keys(false, "{broken").isEmpty());
  }

  @Test
  public void videoItemsKnowTheirIdAndAction() {
    // A video can come under NonrewardCampaignInfo; the video id is taken from ContentsKey and
    // ADType becomes the action type.
    String json = "[{\"ContentsKey\":\"video-1\",\"NonrewardCampaignInfo\":{\"Type\":16,\"ADType\":1,\"VideoURL\":\"v.mp4\"}}]";
    ContentItemModel video = (ContentItemModel) PlusLockJsonConverter.parseContentList(app, json, false).get(0);
    assertEquals(16, video.getCampaignType());
    assertEquals("video-1", video.getVideoInfo().getVideoId());
    assertEquals(1, video.getVideoInfo().getActionType());
    // Unparsable input gives null; parsePolicy reads CPH and is not disturbed by the extra RPL
    // field.
    assertNull(PlusLockJsonConverter.parseContents("not json"));
    assertEquals(3, PlusLockJsonConverter.parsePolicy("{\"CPH\":3,\"RPL\":9}").getCph());
  }

  private static String sha1(String text) throws Exception {
    // "%040x" pads with zeros, because BigInteger drops leading zero digits of the digest.
    return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes())));
  }

  @Test
  public void identityReportsInstallsAndHashedAccounts() throws Exception {
    install("com.example.partner");
    PlusLockIdentity identity = new PlusLockIdentity(app);
    String flags = identity.buildIdentityString(app, "com.example.partner");
    // The first field is 1 when the given package is installed and 0 when it is absent; the rest
    // has the shape digit|digit-digits.
    assertTrue(flags, flags.matches("1\\|1\\|[01]-\\d+"));
    assertTrue(identity.buildIdentityString(app, "com.example.absent").startsWith("0|"));

    // The permission has to be granted before accounts can be read; the two addresses come back
    // hashed, in the order added, joined with '|'.
    shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
    shadowOf(AccountManager.get(app)).addAccount(new Account("a@example.com", "com.google"));
    shadowOf(AccountManager.get(app)).addAccount(new Account("b@example.com", "com.google"));
    assertEquals(sha1("a@example.com") + "|" + sha1("b@example.com"), identity.getGoogleAccounts(app));
    // With no accounts of that other type the result is an empty string, not null.
    assertEquals("", identity.getOneStoreAccounts(app));
  }

  @Test
  public void theAdIdLookupsOptOutWinsOverTheStoredOne() throws Exception {
    // Static ad info with opt-out set; the stored flag is reset to false on every start, and
    // opt-out must still win.
    DeviceIDManger.setAdInfo(new AdvertisingIdClient.AdInfo("ad-id-2", true));
    PlusLockManager manager = new PlusLockManager();
    // Twenty fresh starts, each polled for up to 50 x 20 ms = 1 s, to catch an ordering where the
    // stored value lands last.
    for (int start = 0; start < 20; start++) {
      // A fresh start: nothing stored yet.
      manager.saveString(app, "pluslock_adid", "");
      manager.saveBoolean(app, "pluslock_optout_enabled", false);
      PlusLockIdentity identity = new PlusLockIdentity(app);
      for (int i = 0; i < 50 && !identity.isOptOut(); i++) {
        Thread.sleep(20);
      }
      assertTrue(identity.isOptOut());
      // Both lookup threads of this start finish before the next fresh start.
      Thread.sleep(100);
    }
    // Clears the static ad info so later tests do not inherit it.
    DeviceIDManger.setAdInfo(null);
  }

  @Test
  public void customEventsAndDebugLogs() {
    org.robolectric.shadows.ShadowLog.clear();
    // The message is "pluslock <event>_<value> <SDK_VERSION>" under the CommonFramework tag; the
    // clear above makes it entry 0.
    new PlusLockManager().sendCustomLog("open", "x");
    assertEquals("pluslock open_x " + com.igaworks.adpopcorn.pluslock.core.PlusLockUpdateLog.SDK_VERSION,
        org.robolectric.shadows.ShadowLog.getLogsForTag("CommonFramework").get(0).msg);

    // With debugLevel 0 and no debug package installed, a level-2 message is not logged.
    com.igaworks.adpopcorn.pluslock.identity.DebugLog.debugLevel = 0;
    com.igaworks.adpopcorn.pluslock.identity.DebugLog.log(app, "Tag", "hidden", 2);
    assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Tag").isEmpty());
    com.igaworks.adpopcorn.pluslock.identity.DebugLog.debugLevel = 0;
    // Installing this package turns output on even though debugLevel is still 0.
    install("com.igaworks.adpopcorn.debug");
    com.igaworks.adpopcorn.pluslock.identity.DebugLog.log(app, "Tag", "shown", 2);
    assertEquals("shown", org.robolectric.shadows.ShadowLog.getLogsForTag("Tag").get(0).msg);
    // debugLevel is static, so it is reset for later tests.
    com.igaworks.adpopcorn.pluslock.identity.DebugLog.debugLevel = 0;
  }

  @Test
  public void bundledImagesLoadWithOrWithoutLeadingSlash() {
    // The same bundled asset loads with or without a leading slash; 0,0 gives its natural width of
    // 78, while asking for 39x21 gives width 39.
    android.graphics.Bitmap plain = com.igaworks.adpopcorn.pluslock.core.ImageLoader.loadBitmap(app,
        "igaworks/pluslock/res/img_left_guide_default.png", 0, 0, false);
    android.graphics.Bitmap slashed = com.igaworks.adpopcorn.pluslock.core.ImageLoader.loadBitmap(app,
        "/igaworks/pluslock/res/img_left_guide_default.png", 39, 21, false);
    assertEquals(78, plain.getWidth());
    assertEquals(39, slashed.getWidth());
    // A missing resource returns null rather than throwing.
    assertNull(com.igaworks.adpopcorn.pluslock.core.ImageLoader.loadBitmap(app, "igaworks/pluslock/res/none.png", 0, 0, false));
  }
}
