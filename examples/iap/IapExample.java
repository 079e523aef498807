/*
 * Drives the iap plugin against a billing service installed into the Robolectric application and a
 * local IAP server, whose address is published through the iap.server system property. One
 * background command goes through IapPlugin. Then PluginClient's private product info, payment and
 * receipt methods are called by reflection, and the lines that reached the engine's log tag are
 * printed. Last, the activity-command path runs with a session from StoreHost.handshake, and the
 * test checks that the ticket the store issued arrives on the started screen unchanged.
 */
package iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import standin.IapServer;
import standin.StoreBillingService;

/** The iap library as a game uses it, under Robolectric: `mvn -B -ntp test -Dtest=IapExample`. */
@RunWith(RobolectricTestRunner.class)
public class IapExample {

  /**
   * Same stepping as the other examples: 20 ms sleeps, each followed by draining the main looper.
   */
  private static void idle(int millis) throws InterruptedException {
    for (int i = 0; i < millis / 20; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Prints every log line under the engine's tag, then clears the whole log so that the next call
   * prints only newer lines.
   */
  private static void printEngine() {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
      System.out.println("engine got: " + item.msg);
    }
    ShadowLog.clear();
  }

  @Test
  public void run() throws Exception {
    // The host's part: the store app on the device, the IAP server's stand-in.
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    StoreBillingService store = StoreHost.install(game.getApplication());
    // The server is trusted and its url is set before IapPlugin.create, so every request below
    // already sees them.
    IapServer.trust();
    IapServer server = new IapServer();
    System.setProperty("iap.server", server.url());

    IapPlugin plugin = IapPlugin.create(game, "release");
    Results results = new Results();
    // A JSON command with method and param; its answer lands in results and is read after idling.
    plugin.requestBackground("{\"method\":\"request_product_info\",\"param\":{\"itemId\":\"app1\"}}", results);
    idle(200);
    System.out.println("background command: " + results.last());

    // PluginClient's constructor and methods are not public, so each one needs setAccessible
    // before it is used.
    Constructor<PluginClient> constructor = PluginClient.class.getDeclaredConstructor(String.class, android.content.Context.class, boolean.class);
    constructor.setAccessible(true);
    PluginClient bridge = constructor.newInstance("Shop", game, false);
    Method productInfo = PluginClient.class.getDeclaredMethod("requestProductInfo", boolean.class, String.class);
    productInfo.setAccessible(true);
    productInfo.invoke(bridge, true, "app1");
    idle(200);
    Method payment = PluginClient.class.getDeclaredMethod("requestPayment", String.class, String.class, String.class, String.class, String.class);
    payment.setAccessible(true);
    // Pays for gem10 under transaction id tid-7, the same id the receipt check below uses.
    payment.invoke(bridge, "app1", "gem10", "10 gems", "tid-7", null);
    idle(200);
    Method verify = PluginClient.class.getDeclaredMethod("verifyReceipt", String.class, String.class, String.class);
    verify.setAccessible(true);
    verify.invoke(bridge, "app1", "tid-7", "signed-data");
    // The receipt check gets a full second before the engine log is printed.
    idle(1000);
    printEngine();

    // handshake needs the service's binder, taken by calling onBind directly rather than by
    // binding.
    ResultHandler session = StoreHost.handshake(IapRequest.Stub.asInterface(store.onBind(null)), game.getPackageName());
    new AesCipher.ActivityCommand(false, game, "1", "{\"method\":\"whole_auth_item\",\"param\":{}}")
        .sendCommand("example", IapRequest.Stub.asInterface(store.onBind(null)), session, null);
    // sendCommand ends by starting the store's screen; its ticket extra is compared with the
    // ticket the store issued.
    Intent screen = shadowOf(game).getNextStartedActivity();
    System.out.println("key exchange: the store's ticket came back to the store intact: " + store.isOwnTicket(screen.getStringExtra("ticket")));
    server.stop();
  }
}
