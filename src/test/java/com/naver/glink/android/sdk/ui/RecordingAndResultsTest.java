/*
 * Checks the screen recorder from consent to saved file, its failure and denial paths,
 * RecordConfig's values, and the activity-result host. ScreenRecorder is a singleton whose
 * listener is set afresh in setUp and whose private fields are read by reflection. start()
 * launches a consent activity, and onActivityResult decides whether recording begins. Progress and
 * outcome arrive through the listener as strings in heard, only after the test drains the main
 * looper.
 */
package com.naver.glink.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.os.Looper;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.ui.capture.RecordConfig;
import com.naver.glink.android.sdk.ui.capture.ScreenRecorder;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.glink.android.sdk.ui.parent.plugfragment.handler.ActivityResultHost;
import com.naver.glink.android.sdk.util.EventBusHelper;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.ScreenCapture;

@RunWith(RobolectricTestRunner.class)
public class RecordingAndResultsTest {
  private Activity activity;
  private Fragment fragment;
  /**
   * Filled by the listener in call order; onResumed2 records nothing, so it never shows up here.
   */
  private final List<String> heard = new ArrayList<>();

  private final ScreenRecorder.RecordListener listener = new ScreenRecorder.RecordListener() {
    @Override public void onResumed2() {
    }

    @Override public void onProgress(long second) {
      heard.add("tick " + second);
    }

    @Override public void onStopped2() {
      heard.add("stopped");
    }

    @Override public void onSaved(String path) {
      heard.add("saved " + path);
    }
  };

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityUtils.init(activity, 1, 0, false, false);
    fragment = new Fragment();
    // commitNow attaches the fragment at once, so start() can launch the consent activity from it.
    activity.getFragmentManager().beginTransaction().add(fragment, "plug").commitNow();
    // The recorder is a shared singleton, so each test installs this instance's listener.
    ScreenRecorder.getInstance().setListener(listener);
  }

  @Test
  public void recordingRunsFromConsentToTheSavedFile() throws Exception {
    RecordConfig config = new RecordConfig(RecordConfig.RES_480, RecordConfig.BITRATE_MID);
    ScreenRecorder.start(fragment, config);
    // start() only asks for consent; nothing records until the result is fed back below.
    Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertNotNull(consent.getComponent());
    // A RESULT_OK with consent data returns true and starts recording.
    assertTrue(ScreenRecorder.onActivityResult(8864, Activity.RESULT_OK, ScreenCapture.consentResult()));

    // After about 1.5 s and a looper drain, ticks 0 and 1 have arrived in order.
    Thread.sleep(1500);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("tick 0", heard.get(0));
    assertEquals("tick 1", heard.get(1));

    VirtualDisplay display = recorderField("display", VirtualDisplay.class);
    assertEquals(480, display.getDisplay().getWidth());
    // stop() runs inside the release callback; the last event is then saved with the config's
    // output path.
    ScreenCapture.release(display, new Runnable() {
      @Override public void run() {
        ScreenRecorder.stop();
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("saved " + config.getOutputPath(), heard.get(heard.size() - 1));
    assertTrue(config.getOutputPath().endsWith(".mp4"));
  }

  @Test
  public void noTickFollowsAFailedRecording() throws Exception {
    ScreenRecorder.start(fragment, new RecordConfig(RecordConfig.RES_360, RecordConfig.BITRATE_LOW));
    assertTrue(ScreenRecorder.onActivityResult(8864, Activity.RESULT_OK, ScreenCapture.consentResult()));
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    // At about 300 ms only tick 0 has been heard.
    assertEquals("tick 0", heard.get(heard.size() - 1));

    // The error lets the display and projection go, so the next start asks for consent again.
    final MediaRecorder recorder = recorderField("recorder", MediaRecorder.class);
    ScreenCapture.release(recorderField("display", VirtualDisplay.class), new Runnable() {
      @Override public void run() {
        // Fires the recorder's error listener; after the wait the last event is stopped, and no
        // tick comes after it.
        shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
      }
    });
    Thread.sleep(1200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("stopped", heard.get(heard.size() - 1));
  }

  private static <T> T recorderField(String name, Class<T> type) throws Exception {
    // Reads a private field of the singleton by name; a renamed field makes this throw
    // NoSuchFieldException.
    Field field = ScreenRecorder.class.getDeclaredField(name);
    field.setAccessible(true);
    return type.cast(field.get(ScreenRecorder.getInstance()));
  }

  @Test
  public void deniedConsentStartsNothing() {
    // A null config is enough to ask for consent; cancelling returns false.
    ScreenRecorder.start(fragment, null);
    assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    assertFalse(ScreenRecorder.onActivityResult(8864, Activity.RESULT_CANCELED, null));
    // The recorder is idle again: the next start asks for consent once more.
    ScreenRecorder.start(fragment, null);
    assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    assertFalse(ScreenRecorder.onActivityResult(8864, Activity.RESULT_CANCELED, null));
    // Denial reaches no listener callback.
    assertTrue(heard.isEmpty());
  }

  @Test
  public void configKeepsValidSizesAndBitratesAndDefaultsTheRest() {
    // Bitrate follows the requested tier: 4000000, 1540000 and 450000.
    assertEquals(4000000, new RecordConfig(RecordConfig.RES_720, RecordConfig.BITRATE_HIGH).getBitrate());
    assertEquals(1540000, new RecordConfig(RecordConfig.RES_480, RecordConfig.BITRATE_MID).getBitrate());
    assertEquals(450000, new RecordConfig(RecordConfig.RES_360, RecordConfig.BITRATE_LOW).getBitrate());
    // 500 is not an accepted size, so width and bitrate both come back as the RES_480 and
    // BITRATE_MID values even though HIGH was asked for; frame rate is 30.
    RecordConfig invalid = new RecordConfig(500, RecordConfig.BITRATE_HIGH);
    assertEquals(RecordConfig.RES_480, invalid.getWidth());
    assertEquals(1540000, invalid.getBitrate());
    assertEquals(30, invalid.getFrameRate());

    // 320x470 portrait: width 480, height 480 / 320 * 470 = 705, rounded up to 720.
    Point size = new RecordConfig(RecordConfig.RES_480, RecordConfig.BITRATE_MID).getVideoSize();
    assertEquals(480, size.x);
    assertEquals(720, size.y);
  }

  /**
   * Filled only while this instance is registered, around the two host calls below.
   */
  private final List<Object> events = new ArrayList<>();

  @Subscribe public void onResult(RequestActivity.ActivityResultEvent e) {
    events.add(e);
  }

  @Subscribe public void onPermission(RequestActivity.PermissionResultEvent e) {
    events.add(e);
  }

  @Test
  public void activityResultHostPostsResultsAndClosesItsActivity() {
    // Registered just for these two calls, so events holds exactly one result and one permission
    // event.
    EventBusHelper.register(this);
    ActivityResultHost host = new ActivityResultHost(activity);
    Intent data = new Intent("picked");
    host.onActivityResult(7, Activity.RESULT_OK, data);
    host.onRequestPermissionsResult(9, new String[]{"android.permission.CAMERA"}, new int[]{0});
    EventBusHelper.unregister(this);

    RequestActivity.ActivityResultEvent result = (RequestActivity.ActivityResultEvent) events.get(0);
    assertEquals(7, result.requestCode);
    // The event carries the same Intent instance, and extras stays null when none were given.
    assertSame(data, result.data);
    assertNull(result.extras);
    assertEquals(9, ((RequestActivity.PermissionResultEvent) events.get(1)).requestCode);

    // closeActivity finishes the activity the host was built with.
    host.closeActivity();
    assertTrue(activity.isFinishing());
  }
}
