/*
 * Exercises the lock-screen manager, its background service and PlusLockActivity under Robolectric
 * against one AdServer, whose address reaches the code through the pluslock.server system
 * property. Asynchronous work is awaited by polling with 20 ms sleeps while idling the main
 * looper, and callbacks land in results for waitFor to count. Helpers start the service from the
 * intent the manager sends, fetch contents into saved preferences, and find views by walking the
 * window's view tree or by reflection on LockerLayout. Assertions read saved preferences, started
 * intents, visible texts and the server's logged request lines.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.cache.ImageCache;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.dialog.permission.PermissionDialog;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockResultCallback;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardHistoryCallback;
import com.igaworks.adpopcorn.pluslock.ui.LockerLayout;
import com.igaworks.adpopcorn.pluslock.widget.RoundedImageView;
import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
  /**
   * Started once for the class and shared by every test; setUp clears its request log so each test
   * sees only its own requests.
   */
  private static AdServer server;
  private Activity host;
  private Application app;
  private PlusLockManager manager;
  /**
   * Callback results in arrival order; the list holds Object because the reward test also stores
   * history models and a marker string.
   */
  private final List<Object> results = new ArrayList<>();

  @BeforeClass
  public static void startServer() throws Exception {
    server = new AdServer();
  }

  @Before
  public void setUp() {
    // Set before every test and cleared after; the reward test changes it mid-test and expects the
    // next request to use the new value.
    System.setProperty("pluslock.server", server.url());
    DeviceIDManger.setAdInfo(new AdvertisingIdClient.AdInfo("ad-id-1", false));
    // A fully set-up plain Activity serves as host and context for every manager call.
    host = Robolectric.buildActivity(Activity.class).setup().get();
    app = host.getApplication();
    manager = PlusLockManager.getInstance(host);
    server.requests.clear();
  }

  @After
  public void tearDown() {
    System.clearProperty("pluslock.server");
  }

  private final IPlusLockResultCallback resultCallback = new IPlusLockResultCallback() {
    @Override public void onResult(ResultModel result) {
      results.add(result);
    }
  };

  private void waitFor(int count) throws InterruptedException {
    // Up to 250 polls of 20 ms, about 5 s; the final assert needs the exact count, so an extra
    // callback also fails.
    for (int i = 0; i < 250 && results.size() < count; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(count, results.size());
  }

  private void grant() {
    // With both permissions granted, requestActivation goes on to the server.
    shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS", "android.permission.WRITE_EXTERNAL_STORAGE");
  }

  /** A device where the user has not granted the app's permissions yet. */
  private void notGranted() {
    // Works on the package info the shadow package manager hands out, emptying both arrays
    // together so they keep the same length.
    android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    info.requestedPermissions = new String[0];
    info.requestedPermissionsFlags = new int[0];
  }

  @Test
  public void activationWithPermissionsReachesTheServer() throws Exception {
    grant();
    manager.requestActivation(host, true, resultCallback);
    waitFor(1);
    assertTrue(((ResultModel) results.get(0)).isResult());
    assertTrue(manager.isActivated(host));
    assertEquals(app.getPackageName(), manager.loadString(host, "activate_package_name", ""));
    // The trailing space makes the check match the activate path exactly, not a longer path that
    // shares its prefix.
    assertTrue(server.requests.get(0).startsWith("/activate "));
    assertTrue(server.requests.get(0).contains("is_activate=true"));

    // Deactivation is checked without waitFor: the second result must already be in results when
    // activate returns.
    manager.activate(host, false, resultCallback);
    assertEquals(2, results.size());
    assertTrue(((ResultModel) results.get(1)).isResult());
    assertFalse(manager.isActivated(host));
  }

  @Test
  public void missingPermissionsAskTheUserThenShowTheDialog() throws Exception {
    notGranted();
    // With this flag saved false, the first request asks the system for the permission directly
    // instead of showing a dialog.
    manager.saveBoolean(host, "pluslock_show_permission_desc_popup", false);
    manager.requestActivation(host, true, resultCallback);
    assertEquals("android.permission.GET_ACCOUNTS", shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
    // The callback must fire during handlePermissionResult, because results is read right after
    // without waiting.
    manager.handlePermissionResult(host, 0, new String[] {"android.permission.GET_ACCOUNTS"},
        new int[] {PackageManager.PERMISSION_DENIED});
    ResultModel denied = (ResultModel) results.get(0);
    assertFalse(denied.isResult());
    assertEquals(-1, denied.getResultCode());
    assertEquals("No Permissions", denied.getResultMsg());

    // A second request after the denial shows PermissionDialog instead, and the server must still
    // have received nothing.
    manager.requestActivation(host, true, resultCallback);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof PermissionDialog);
    assertTrue(dialog.isShowing());
    assertTrue(server.requests.isEmpty());
  }

  @Test
  public void rewardHistoryComesParsedOrNull() throws Exception {
    final List<RewardHistoryModel> got = new ArrayList<>();
    IPlusLockRewardHistoryCallback callback = new IPlusLockRewardHistoryCallback() {
      @Override public void onResult(RewardHistoryModel history) {
        got.add(history);
        // Also records into results, using a marker string for null, so waitFor can count the
        // calls.
        results.add(history == null ? "null" : history);
      }
    };
    manager.requestRewardHistory(host, callback);
    waitFor(1);
    assertEquals("120", got.get(0).getPoint());
    assertEquals("P", got.get(0).getUnit());
    // Point and unit come back as strings and the gauge as an int, taken from the server's reward
    // history answer.
    assertEquals(40, got.get(0).getGauge());

    final int[] changed = {0};
    manager.setRewardInfoCallback(host, new com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardInfoCallback() {
      @Override public void OnChanged() {
        changed[0]++;
      }
    });
    // notifyChanged must call the registered callback synchronously, exactly once.
    manager.notifyChanged();
    assertEquals(1, changed[0]);

    // Pointing the manager at port 1 on the loopback makes the request fail, so the callback must
    // get null.
    System.setProperty("pluslock.server", "http://127.0.0.1:1");
    manager.requestRewardHistory(host, callback);
    waitFor(2);
    assertNull(got.get(1));
  }

  private ServiceController<IgawPlusLockService> startService() {
    // The shadow application records the start request instead of running it, so the service is
    // built from that intent by hand; callers must destroy the returned controller.
    manager.startLockScreenService(host);
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(IgawPlusLockService.class.getName(), start.getComponent().getClassName());
    return Robolectric.buildService(IgawPlusLockService.class, start).create().startCommand(0, 1);
  }

  private void activateHere() {
    // Marks the lock screen active for this app by writing the two preference keys directly, with
    // no server call.
    manager.saveBoolean(host, "activate_lockcreen", true);
    manager.saveString(host, "activate_package_name", app.getPackageName());
  }

  @Test
  public void serviceShowsTheScreenOnlyWhileActivatedAndKeepsFetchedContents() throws Exception {
    ServiceController<IgawPlusLockService> service = startService();
    // While the lock screen is deactivated, a screen-off broadcast must start no activity.
    manager.deactivate(host);
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    // Broadcasts are delivered on the main looper, hence the idle before checking for started
    // activities.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(app).getNextStartedActivity());

    activateHere();
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(PlusLockActivity.class.getName(), started.getComponent().getClassName());

    // The update broadcast makes the service fetch contents and save them as JSON under
    // pluslock_all_info_model; the loop polls that key for up to about 5 s.
    manager.sendUpdateBroadcast(host);
    for (int i = 0; i < 250 && manager.loadCampaign(host, "pluslock_all_info_model", "").isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(manager.loadCampaign(host, "pluslock_all_info_model", "").contains("Morning news"));
    service.destroy();
  }

  private void fetchContents() throws Exception {
    ServiceController<IgawPlusLockService> service = startService();
    manager.sendUpdateBroadcast(host);
    for (int i = 0; i < 250 && manager.loadCampaign(host, "pluslock_all_info_model", "").isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Destroying the service leaves the saved contents behind for the activity to read.
    service.destroy();
  }

  private PlusLockActivity lockScreen() throws Exception {
    fetchContents();
    // The activity is built only after the contents are saved.
    return Robolectric.buildActivity(PlusLockActivity.class).setup().get();
  }

  /** The fetched contents with the video item first, so that it is the item shown. */
  private void showVideoFirst() throws Exception {
    JSONObject contents = new JSONObject(manager.loadCampaign(host, "pluslock_all_info_model", ""));
    JSONArray items = contents.getJSONArray("Contents");
    // Keeps just two items, the fourth and then the first: for items a, b, c, d the saved list
    // becomes d, a.
    contents.put("Contents", new JSONArray().put(items.get(3)).put(items.get(0)));
    manager.saveCampaign(host, "pluslock_all_info_model", contents.toString());
  }

  private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
    // Only visible views are collected, but the walk still descends into invisible or gone groups,
    // in depth-first order.
    if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
      found.add(type.cast(view));
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      views(((ViewGroup) view).getChildAt(i), type, found);
    }
    return found;
  }

  private static List<String> texts(Activity screen) {
    List<String> texts = new ArrayList<>();
    // Includes every visible TextView subclass, so button labels and edit text count too.
    for (TextView text : views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
      texts.add(text.getText().toString());
    }
    return texts;
  }

  private static VideoView video(Activity screen) {
    List<VideoView> videos = views(screen.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>());
    // Null when there is no visible VideoView, which the video test uses to see the player
    // removed.
    return videos.isEmpty() ? null : videos.get(0);
  }

  private static View lockerView(String name) throws Exception {
    // Reads a private field of the current LockerLayout.instance by reflection; a wrong name
    // throws NoSuchFieldException.
    Field field = LockerLayout.class.getDeclaredField(name);
    field.setAccessible(true);
    return (View) field.get(LockerLayout.instance);
  }

  private static void touch(View view, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    // A single-pointer event at the current uptime, sent through dispatchTouchEvent so the view's
    // normal touch routing and listeners see it.
    MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  private static void release(LockerLayout layout, float x) {
    long t = SystemClock.uptimeMillis();
    // Sets the static isUnlockTouched flag before the gesture, then feeds a down at x 360 and an
    // up at x 100 ms later straight to onTouchEvent, bypassing dispatch.
    LockerLayout.isUnlockTouched = true;
    layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 1100, 0));
    layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 1100, 0));
  }

  @Test
  public void slidingRightUnlocksAndLeftOpensTheItem() throws Exception {
    PlusLockActivity screen = lockScreen();
    assertEquals("Morning news", screen.getContents(1).getAppName());
    // Its image fills the screen behind LockerLayout's controls.
    ImageView image = (ImageView) LockerLayout.instance.getChildAt(0);
    for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Being the same Bitmap instance as in ImageCache.bitmapCache shows the image came through the
    // cache, not from a separate decode.
    assertSame(ImageCache.bitmapCache.get(screen.getContents(1).getImageUrl()), ((BitmapDrawable) image.getDrawable()).getBitmap());
    assertEquals(LockerLayout.instance.getHeight(), image.getHeight());
    // Releasing at x 0 slides left: the item's landing URL opens and the screen finishes.
    release(LockerLayout.instance, 0);
    assertEquals(Uri.parse("https://news.example/today"), shadowOf(screen).getNextStartedActivity().getData());
    assertTrue(screen.isFinishing());

    screen = Robolectric.buildActivity(PlusLockActivity.class).setup().get();
    // Releasing at the full width slides right: the screen finishes without opening anything.
    release(LockerLayout.instance, LockerLayout.instance.getWidth());
    assertNull(shadowOf(screen).getNextStartedActivity());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void searchRowKeepsTheEngineAndChecksTheKeyword() throws Exception {
    PlusLockActivity screen = lockScreen();
    // View 7 opens the engine picker popup; clicking row 2 of its list saves 2 as
    // pluslock_search_web_type.
    screen.findViewById(7).performClick();
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    assertNotNull(popup);
    ListView engines = (ListView) popup.getContentView();
    engines.getAdapter().getView(2, null, engines).performClick();
    assertEquals(2, manager.loadLong(host, "pluslock_search_web_type", 0));

    // With the keyword field empty, the search button shows a toast.
    screen.findViewById(9).performClick();
    assertEquals("Enter a keyword", ShadowToast.getTextOfLatestToast());

    // In restricted input mode the search URL is saved under pluslock_search_url and the screen
    // finishes.
    shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
    ((EditText) screen.findViewById(8)).setText("cats");
    screen.findViewById(9).performClick();
    assertEquals("https://www.google.co.kr/search?q=cats", manager.loadString(host, "pluslock_search_url", ""));
    assertTrue(screen.isFinishing());
    // The keyword report is not tied to the main looper, so the log is polled for up to 2 s
    // without idling.
    for (int i = 0; i < 100 && !server.requests.toString().contains("/keyword"); i++) {
      Thread.sleep(20);
    }
    assertTrue(server.requests.toString().contains("keyword=cats"));

    // Once the user unlocks, the service opens the saved search.
    ServiceController<IgawPlusLockService> service = startService();
    // When the user unlocks, the service opens the saved search URL and then clears the key.
    app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Uri.parse("https://www.google.co.kr/search?q=cats"), shadowOf(app).getNextStartedActivity().getData());
    assertEquals("", manager.loadString(host, "pluslock_search_url", ""));
    service.destroy();
  }

  @Test
  public void videoItemPlaysToItsEndOnceThenOpensItsLandingPage() throws Exception {
    fetchContents();
    showVideoFirst();
    PlusLockActivity screen = Robolectric.buildActivity(PlusLockActivity.class).setup().get();
    assertTrue(texts(screen).contains("Watch video"));
    File saved = ImageCache.videoFile(screen.getContents(1).getVideoInfo().getVideoUrl());
    long whole = new File("stubs/standin/ad-video/trailer.mp4").length();
    // Waits until the saved video file has the same length as the file at that stubs path, for up
    // to about 5 s.
    for (int i = 0; i < 250 && saved.length() != whole; i++) {
      Thread.sleep(20);
    }
    Thread.sleep(100);

    release(LockerLayout.instance, 0);
    VideoView video = video(screen);
    // The player is given the local file, not the remote URL.
    assertEquals(saved.getPath(), shadowOf(video).getVideoPath());
    shadowOf(video).setDuration(3000);
    shadowOf(video).getOnPreparedListener().onPrepared(null);
    video.seekTo(1000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // With a duration of 3000 ms and position 1000, the screen must show 2, matching the 2000 ms
    // left, and must not finish yet.
    assertTrue(texts(screen).contains("2"));
    assertFalse(screen.isFinishing());

    // Finishing playback records video-1 as complete, removes the player and swaps the video label
    // for Web.
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    assertTrue(manager.isExistData(host, "pluslock_already_complete_video_list", "video-1"));
    assertNull(video(screen));
    assertTrue(texts(screen).contains("Web"));
    assertFalse(texts(screen).contains("Watch video"));

    // A second slide left now skips the video and opens the landing page.
    release(LockerLayout.instance, 0);
    assertNull(video(screen));
    assertEquals(Uri.parse("https://movie.example/trailer"), shadowOf(screen).getNextStartedActivity().getData());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void sideLayoutsStartAsTheItemCallsForAndTheHoldActsOnIt() throws Exception {
    fetchContents();
    // With UX type 0 and the default order, the left progress area stays hidden and the plain
    // unlock hint shows.
    manager.saveLong(host, "pluslock_lockscreen_ux_type", 0);
    PlusLockActivity screen = Robolectric.buildActivity(PlusLockActivity.class).setup().get();
    assertEquals(View.INVISIBLE, lockerView("leftProgressContainer").getVisibility());
    assertTrue(texts(screen).contains("Slide to unlock"));

    showVideoFirst();
    // With UX type 2 and the video item first, the left progress area shows along with a
    // zero-seconds label.
    manager.saveLong(host, "pluslock_lockscreen_ux_type", 2);
    screen = Robolectric.buildActivity(PlusLockActivity.class).setup().get();
    assertEquals(View.VISIBLE, lockerView("leftProgressContainer").getVisibility());
    assertTrue(texts(screen).contains("0s'"));
    // Holding the right button for 1200 ms of looper time starts the video and changes the hint.
    touch(lockerView("rightButton"), MotionEvent.ACTION_DOWN, 10, 10);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    assertNotNull(video(screen));
    assertTrue(texts(screen).contains("Slide left to watch"));
  }

  @Test
  public void closedPanelShowsOnlyItsHandleAndOpensFromIt() throws Exception {
    PlusLockActivity screen = lockScreen();
    View searchRow = screen.findViewById(6);
    // The search row has height 0 while the panel is closed, yet the point badge stays visible.
    assertEquals(0, searchRow.getHeight());
    assertTrue(texts(screen).contains("+5P"));

    int[] arrow = new int[2];
    screen.findViewById(5).getLocationOnScreen(arrow);
    // The drag starts at the centre of view 5, in screen coordinates.
    float x = arrow[0] + screen.findViewById(5).getWidth() / 2f;
    float y = arrow[1] + screen.findViewById(5).getHeight() / 2f;
    View window = screen.getWindow().getDecorView();
    // The gesture goes through the window's decor view, so normal touch dispatch decides who
    // handles it: down on view 5, moves to half height and then to y 10, then up.
    touch(window, MotionEvent.ACTION_DOWN, x, y);
    touch(window, MotionEvent.ACTION_MOVE, x, y / 2);
    touch(window, MotionEvent.ACTION_MOVE, x, 10);
    touch(window, MotionEvent.ACTION_UP, x, 10);
    // Idles 500 ms of looper time for the panel to open; the drag must not unlock the screen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertFalse(screen.isFinishing());
    assertTrue(searchRow.getHeight() > 0);

    // A tap on an item of the open panel opens it and leaves the lock screen.
    views(screen.findViewById(21), RoundedImageView.class, new ArrayList<RoundedImageView>()).get(1).performClick();
    // The second visible RoundedImageView under view 21 is the one clicked, and it must start that
    // item's URL.
    assertEquals(Uri.parse("https://club.example/join"), shadowOf(screen).getNextStartedActivity().getData());
    assertTrue(screen.isFinishing());
  }
}
