/*
 * Runs the library's media viewer, screen recorder and text helpers inside a Robolectric activity,
 * and prints what each one shows. ActivityUtils is initialised with the activity first. The test
 * then opens a two-page viewer on a PNG it has just written, records through a fragment that has
 * no view, and formats a timestamp and a count. Each asynchronous step is followed by idle, so
 * that work the library hands back to the main looper gets to run before the views or callbacks
 * are read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.capture.RecordConfig;
import com.naver.glink.android.sdk.ui.capture.ScreenRecorder;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.util.RelativeTimeFormatter;
import com.naver.glink.android.sdk.util.TextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import standin.ScreenCapture;

/** The glink library as a game uses it, under Robolectric: `mvn -B -ntp test -Dtest=GlinkExample`. */
@RunWith(RobolectricTestRunner.class)
public class GlinkExample {

  /**
   * Sleeps in 20 ms steps and drains the main looper after each one, so background threads get
   * real time and whatever they post to the main thread runs. For example, 1000 gives 50 rounds,
   * and any value under 20 does nothing.
   */
  private static void idle(int millis) throws InterruptedException {
    for (int i = 0; i < millis / 20; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityUtils.init(activity, 1, 0, false, false);

    File file = new File(activity.getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Two pages: the image first, then a video with no second argument.
    MediaViewerDialog viewer = new MediaViewerDialog(activity, Arrays.asList(
        ArticleMedia.image("file://" + file.getPath()),
        ArticleMedia.video("file:///sdcard/Movies/clip.mp4", null)), MediaViewerDialog.From.ARTICLE, 0);
    viewer.show();
    // Gives the viewer a second to load the image before its views are read.
    idle(1000);
    ImageView image = (ImageView) viewer.findViewById(R.id.full_image);
    System.out.println("viewer page " + ((TextView) viewer.findViewById(R.id.viewer_page)).getText()
        + ": image " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()
        + ", progress " + (viewer.findViewById(R.id.full_image_progress).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    // Next moves the same viewer to the video page, whose play button text is then read.
    viewer.findViewById(R.id.viewer_next).performClick();
    System.out.println("viewer page " + ((TextView) viewer.findViewById(R.id.viewer_page)).getText()
        + ": video with its " + ((TextView) viewer.findViewById(R.id.video_play)).getText() + " button");
    viewer.dismiss();

    // ScreenRecorder.start takes a fragment, so a viewless one is committed at once and is
    // attached before start uses it.
    Fragment fragment = new Fragment();
    activity.getFragmentManager().beginTransaction().add(fragment, "plug").commitNow();
    // The listener only prints: each progress second, a failure, or the saved path.
    ScreenRecorder.getInstance().setListener(new ScreenRecorder.RecordListener() {
      @Override public void onResumed2() {
      }

      @Override public void onProgress(long second) {
        System.out.println("recording " + second + " s");
      }

      @Override public void onStopped2() {
        System.out.println("recording failed");
      }

      @Override public void onSaved(String path) {
        System.out.println("recording saved to " + path);
      }
    });
    ScreenRecorder.start(fragment, new RecordConfig(RecordConfig.RES_480, RecordConfig.BITRATE_MID));
    // start asks for capture consent by starting an activity for result, and the shadow reports
    // which component it launched.
    System.out.println("consent asked with " + shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
    // Hands back an OK consent result as the answer to that request, which lets the recording go
    // on.
    ScreenRecorder.onActivityResult(8864, Activity.RESULT_OK, ScreenCapture.consentResult());
    idle(1100);
    // The recorder's private display field is read by reflection so that ScreenCapture can release
    // that virtual display, and stop runs from its callback once it is released.
    Field field = ScreenRecorder.class.getDeclaredField("display");
    field.setAccessible(true);
    ScreenCapture.release((VirtualDisplay) field.get(ScreenRecorder.getInstance()), new Runnable() {
      @Override public void run() {
        ScreenRecorder.stop();
      }
    });
    idle(100);

    // A time 5 min 30 s back (330,000 ms), in ISO-8601 form with a numeric zone, is the string
    // toRelativeTime is given.
    String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        .format(new Date(System.currentTimeMillis() - 5 * 60 * 1000 - 30 * 1000));
    System.out.println("posted " + fiveMinutesAgo + " shows as: " + RelativeTimeFormatter.toRelativeTime(fiveMinutesAgo));
    System.out.println("12345 comments show as: " + TextHelper.formatCount(activity, 12345));
  }
}
