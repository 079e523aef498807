/*
 * Runs the lock screen library as a device would under Robolectric with native graphics on a
 * 360x640 dp xhdpi screen. It first prepares the ad server address, the ad id, permissions and the
 * app key meta-data. It then activates the lock screen and builds the service from its recorded
 * start intent. An update broadcast makes the service fetch and save the contents, and a
 * screen-off broadcast makes it start PlusLockActivity, which the test builds from the captured
 * intent. Finally it prints the visible texts and items and saves a drawing of the screen under
 * target.
 */
package pluslock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.IgawPlusLockService;
import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.model.ContentItemModel;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockResultCallback;
import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

/** The lock screen as a device runs it, under Robolectric: `mvn -B -ntp test -Dtest=PlusLockExample`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlusLockExample {

  /**
   * 20 ms sleeps, each followed by draining the main looper, so the download threads' results
   * reach the UI.
   */
  private static void idle(int millis) throws InterruptedException {
    for (int i = 0; i < millis / 20; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Walks the view tree depth first and collects non-empty TextView texts that have any part on
   * screen. Newlines become spaces so each text prints as one list entry.
   */
  private static void texts(View view, List<String> out) {
    if (view instanceof TextView && view.getGlobalVisibleRect(new android.graphics.Rect()) && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString().replace('\n', ' '));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  @Test
  public void run() throws Exception {
    // The device: the ad server's stand-in, the user's ad id, the host app with its permissions.
    // Robolectric's native graphics set up on the main thread before the download threads use it.
    android.graphics.BitmapFactory.decodeByteArray(new byte[0], 0, 0);
    // A one-element allocation is enough to load each buffer class here, on this thread.
    java.nio.ShortBuffer.allocate(1);
    java.nio.IntBuffer.allocate(1);
    java.nio.LongBuffer.allocate(1);
    java.nio.FloatBuffer.allocate(1);
    java.nio.DoubleBuffer.allocate(1);
    java.nio.CharBuffer.allocate(1);
    AdServer server = new AdServer();
    // The server url goes into the system property before any request is made.
    System.setProperty("pluslock.server", server.url());
    DeviceIDManger.setAdInfo(new AdvertisingIdClient.AdInfo("example-ad-id", false));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    Application app = host.getApplication();
    // WRITE_EXTERNAL_STORAGE covers the files ImageCache keeps under /igaw/cache on external
    // storage.
    shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS", "android.permission.WRITE_EXTERNAL_STORAGE");
    // The app key is read from application meta-data, so it is put straight into the shadow
    // package info.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
        .putString("igaworks_app_key", "example-app-key");

    PlusLockManager manager = PlusLockManager.getInstance(host);
    manager.requestActivation(host, true, new IPlusLockResultCallback() {
      @Override public void onResult(ResultModel result) {
        System.out.println("activation: result " + result.isResult() + ", message " + result.getResultMsg());
      }
    });
    // Activation is a server round trip, so its result is printed only after idling.
    idle(1000);
    System.out.println("activated: " + manager.isActivated(host));

    // Robolectric records a service start without running it, so the recorded intent is used to
    // create the service and start it by hand.
    manager.startLockScreenService(host);
    Intent start = shadowOf(app).getNextStartedService();
    ServiceController<IgawPlusLockService> service = Robolectric.buildService(IgawPlusLockService.class, start).create().startCommand(0, 1);
    // The update broadcast reaches the receiver the service registered in onCreate; 1.5 s lets the
    // fetch finish and the response get saved.
    manager.sendUpdateBroadcast(host);
    idle(1500);

    // Screen off makes the service start the lock screen, because activation succeeded. That start
    // is also only recorded, so the activity is built from the captured intent.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    idle(100);
    Intent lock = shadowOf(app).getNextStartedActivity();
    System.out.println("screen off: the service starts " + lock.getComponent().getShortClassName());
    PlusLockActivity screen = Robolectric.buildActivity(PlusLockActivity.class, lock).setup().get();
    // Two seconds for the image and video download threads.
    idle(2000);

    List<String> shown = new ArrayList<>();
    texts(screen.getWindow().getDecorView(), shown);
    System.out.println("the lock screen shows: " + shown);
    // Item 1 is the one shown. Indices wrap around the list, so with three items item 4 prints the
    // first one again.
    ContentItemModel item = screen.getContents(1);
    System.out.println("item shown: " + item.getAppName() + " (campaign type " + item.getCampaignType() + ")");
    for (int i = 1; i <= 4; i++) {
      System.out.println("item " + i + ": " + screen.getContents(i).getAppName());
    }

    // The decor view is drawn at its laid-out size; 360 dp at xhdpi makes it 720 px wide.
    View root = screen.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    File file = new File("target/pluslock-screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("picture of the lock screen: " + file.getAbsolutePath());
    // Destroying the service unregisters its receiver.
    service.destroy();
    server.stop();
  }
}
