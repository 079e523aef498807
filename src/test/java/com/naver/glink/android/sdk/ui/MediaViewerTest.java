/*
 * Drives the media viewer's dialog, image page and video page with real layouts under Robolectric.
 * The test registers itself on the event bus, so every ViewerStateEvent and ViewerCloseEvent the
 * code posts lands in events, and the assertions compare that list whole. Images are real PNG
 * files in the cache directory and load asynchronously, so waitUntil sleeps and drains the main
 * looper until a view reaches the wanted visibility. Touches are built as MotionEvents with
 * explicit timestamps, so taps, double taps and drags are told apart by time and position.
 */
package com.naver.glink.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.viewer.holder.ImageViewerHolder;
import com.naver.glink.android.sdk.ui.viewer.holder.VideoViewerHolder;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;
import com.naver.glink.android.sdk.util.EventBusHelper;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {
  private Activity activity;
  /**
   * Shared by both subscribers in arrival order; it starts empty for each test, so an exact list
   * compare also proves nothing else was posted.
   */
  private final List<Object> events = new ArrayList<>();

  @Subscribe public void onState(MediaViewerDialog.ViewerStateEvent e) {
    // Stores the raw visibility, so "state 8" is GONE, "state 0" is VISIBLE and "state -1" is the
    // toggle value.
    events.add("state " + e.visibility);
  }

  @Subscribe public void onClose(MediaViewerDialog.ViewerCloseEvent e) {
    events.add("close");
  }

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityUtils.init(activity, 1, 0, false, false);
    // Registration must come before any holder or dialog is bound, or the events they post right
    // away would be missed.
    EventBusHelper.register(this);
  }

  @After
  public void tearDown() {
    EventBusHelper.unregister(this);
  }

  private String imageFile() throws Exception {
    File file = new File(activity.getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return "file://" + file.getPath();
  }

  /**
   * Polls up to 250 times at 20 ms (about 5 s), draining the main looper each time so callbacks
   * from background loading run, then fails if the visibility never arrived.
   */
  private static void waitUntil(View view, int visibility) throws InterruptedException {
    for (int i = 0; i < 250 && view.getVisibility() != visibility; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(visibility, view.getVisibility());
  }

  @Test
  public void dialogShowsPagesAndFollowsTheirEvents() throws Exception {
    ArticleMedia video = ArticleMedia.video("file:///sdcard/clip.mp4", null);
    MediaViewerDialog dialog = new MediaViewerDialog(activity,
        Arrays.asList(ArticleMedia.image(imageFile()), video), MediaViewerDialog.From.BANNER, 0);
    dialog.show();
    waitUntil(dialog.findViewById(R.id.full_image_progress), View.GONE);
    // The label is 1-based: start index 0 of two items gives "1 / 2".
    assertEquals("1 / 2", ((TextView) dialog.findViewById(R.id.viewer_page)).getText().toString());

    View controls = dialog.findViewById(R.id.viewer_controls);
    // The dialog listens to the same events: -1 hides the controls and VISIBLE brings them back.
    EventBusHelper.post(new MediaViewerDialog.ViewerStateEvent(-1));
    assertEquals(View.GONE, controls.getVisibility());
    EventBusHelper.post(new MediaViewerDialog.ViewerStateEvent(View.VISIBLE));
    assertEquals(View.VISIBLE, controls.getVisibility());

    // Moves to index 1, the video page; its close button then dismisses the whole dialog.
    dialog.findViewById(R.id.viewer_next).performClick();
    assertEquals(1, dialog.getCurrentPage());
    dialog.findViewById(R.id.video_close).performClick();
    assertFalse(dialog.isShowing());
  }

  private ImageViewerHolder imageHolder(View page) {
    activity.setContentView(page);
    return new ImageViewerHolder(page);
  }

  @Test
  public void imagePageShowsErrorsAndRetries() throws Exception {
    View page = LayoutInflater.from(activity).inflate(R.layout.viewer_image_item, null);
    ImageViewerHolder holder = imageHolder(page);
    TextView message = (TextView) page.findViewById(R.id.message);

    ArticleMedia broken = ArticleMedia.image(imageFile());
    // A media item that already carries an error shows that text with no retry button and posts
    // state 0.
    broken.errorMessage = "Deleted";
    holder.bind(activity, MediaViewerDialog.From.ARTICLE, broken, true);
    assertEquals("Deleted", message.getText().toString());
    assertEquals(View.GONE, page.findViewById(R.id.retry).getVisibility());
    assertEquals(Arrays.<Object>asList("state 0"), events);

    ArticleMedia missing = ArticleMedia.image("file:///nowhere/missing.png");
    // A missing file fails asynchronously; the page then shows retry with the network_error text.
    holder.bind(activity, MediaViewerDialog.From.ARTICLE, missing, true);
    waitUntil(page.findViewById(R.id.retry), View.VISIBLE);
    assertEquals(activity.getString(R.string.network_error), message.getText().toString());

    // Pointing the same media at a real file and pressing retry hides the error view at once and
    // then finishes loading.
    missing.imageUrl = imageFile();
    page.findViewById(R.id.retry).performClick();
    assertEquals(View.GONE, page.findViewById(R.id.viewer_error_view).getVisibility());
    waitUntil(page.findViewById(R.id.full_image_progress), View.GONE);
  }

  private void touch(View view, int action, long downTime, long time) {
    // Single-pointer event at (50,50); downTime and time decide whether the gesture detector sees
    // a tap or a double tap.
    MotionEvent event = MotionEvent.obtain(downTime, time, action, 50, 50, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  @Test
  public void tapPostsToggleAndDoubleTapCyclesTheZoom() throws Exception {
    View page = LayoutInflater.from(activity).inflate(R.layout.viewer_image_item, null);
    ImageViewerHolder holder = imageHolder(page);
    PhotoView photo = (PhotoView) page.findViewById(R.id.full_image);
    holder.bind(activity, MediaViewerDialog.From.ARTICLE, ArticleMedia.image(imageFile()), true);
    waitUntil(page.findViewById(R.id.full_image_progress), View.GONE);

    long t = SystemClock.uptimeMillis();
    touch(photo, MotionEvent.ACTION_DOWN, t, t);
    touch(photo, MotionEvent.ACTION_UP, t, t + 10);
    // Idling past the double-tap window lets the single tap be confirmed, which posts the -1
    // toggle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(Arrays.<Object>asList("state -1"), events);

    // Each row is {starting scale, scale after a double tap}: 1 goes to 1.75, 1.75 to 3, and 3
    // back to 1.
    float[][] cycle = {{1f, 1.75f}, {1.75f, 3f}, {3f, 1f}};
    for (float[] step : cycle) {
      photo.setScale(step[0]);
      float scale = step[1];
      t = SystemClock.uptimeMillis();
      touch(photo, MotionEvent.ACTION_DOWN, t, t);
      touch(photo, MotionEvent.ACTION_UP, t, t + 10);
      // The second tap comes 50 ms after the first, inside the double-tap window.
      touch(photo, MotionEvent.ACTION_DOWN, t + 50, t + 50);
      touch(photo, MotionEvent.ACTION_UP, t + 50, t + 60);
      // PhotoView times its zoom animation by the wall clock.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      Thread.sleep(300);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertEquals(scale, photo.getScale(), 0.01f);
    }
  }

  @Test
  public void videoPageSwallowsTheEventAfterADragAndClosesByMode() {
    View page = LayoutInflater.from(activity).inflate(R.layout.viewer_video_item, null);
    VideoViewerHolder holder = new VideoViewerHolder(page);
    ArticleMedia video = ArticleMedia.video("file:///sdcard/clip.mp4", null);
    holder.bind(activity, MediaViewerDialog.From.ARTICLE, video, true);

    // A DRAGGING event marks the next play press to be swallowed: the first press does nothing,
    // the second plays and posts state 8.
    EventBusHelper.post(new DragView.DragEvent(DragView.DragState.DRAGGING));
    page.findViewById(R.id.video_play).performClick();
    assertFalse(holder.isPlaying());
    page.findViewById(R.id.video_play).performClick();
    assertTrue(holder.isPlaying());
    assertEquals(Arrays.<Object>asList("state 8"), events);

    // Closing while playing from ARTICLE stops playback, shows the play button again and posts
    // state 0 instead of a close event.
    page.findViewById(R.id.video_close).performClick();
    assertFalse(holder.isPlaying());
    assertEquals(View.VISIBLE, page.findViewById(R.id.video_play).getVisibility());
    assertEquals(Arrays.<Object>asList("state 8", "state 0"), events);

    // A drag posted between the two binds does not swallow the next press: after binding from
    // BANNER the first press plays, and close then posts ViewerCloseEvent.
    holder.bind(activity, MediaViewerDialog.From.ARTICLE, video, false);
    EventBusHelper.post(new DragView.DragEvent(DragView.DragState.DRAGGING));
    holder.bind(activity, MediaViewerDialog.From.BANNER, video, true);
    page.findViewById(R.id.video_play).performClick();
    assertTrue(holder.isPlaying());
    page.findViewById(R.id.video_close).performClick();
    assertEquals("close", events.get(events.size() - 1));
    holder.release();
  }

  /**
   * Down, then moves to the midpoint and the end, all with one timestamp; only the vertical
   * position changes.
   */
  private static void drag(View page, float x, float fromY, float toY) {
    long t = SystemClock.uptimeMillis();
    float[][] steps = {{MotionEvent.ACTION_DOWN, fromY}, {MotionEvent.ACTION_MOVE, (fromY + toY) / 2},
        {MotionEvent.ACTION_MOVE, toY}};
    for (float[] step : steps) {
      MotionEvent event = MotionEvent.obtain(t, t, (int) step[0], x, step[1], 0);
      page.dispatchTouchEvent(event);
      event.recycle();
    }
  }

  private static void letGo(View page, float x, float y) {
    long t = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
    page.dispatchTouchEvent(event);
    event.recycle();
  }

  @Test
  public void videoPageFollowsADragFromAnywhereAndThePlayPressAfterItPlays() {
    View page = LayoutInflater.from(activity).inflate(R.layout.viewer_video_item, null);
    activity.setContentView(page);
    // Idling lets layout run, so the play button's left, top, width and height used below are
    // real.
    shadowOf(Looper.getMainLooper()).idle();
    VideoViewerHolder holder = new VideoViewerHolder(page);
    holder.bind(activity, MediaViewerDialog.From.ARTICLE, ArticleMedia.video("file:///sdcard/clip.mp4", null), true);

    // From the picture, where no child takes the touch.
    drag(page, 20, 20, 220);
    // The page follows the finger: 220 - 20 = 200.
    assertEquals(200f, page.getTranslationY(), 0.5f);
    letGo(page, 20, 220);
    // Releasing returns the page to its resting position.
    assertEquals(0f, page.getTranslationY(), 0f);

    // From the play button: the drag cancels its click; one press after it plays.
    View play = page.findViewById(R.id.video_play);
    float x = play.getLeft() + play.getWidth() / 2f;
    float y = play.getTop() + play.getHeight() / 2f;
    drag(page, x, y, y + 150);
    letGo(page, x, y + 150);
    // The drag that began on the play button does not start playback; the press after it plays at
    // once.
    assertFalse(holder.isPlaying());
    play.performClick();
    assertTrue(holder.isPlaying());
    // Only the play press posts a state; neither drag nor release adds an event.
    assertEquals(Arrays.<Object>asList("state 8"), events);
    holder.release();
  }
}
