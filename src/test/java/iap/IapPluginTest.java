/*
 * Runs the billing plugin under Robolectric against a store service registered in the shadow
 * package manager, and checks which code and message reach the result listener on each path: the
 * caller check, the API version metadata, a missing store, handshake timeout, disconnection, a
 * refused handshake, the install dialog and commands sent straight to the store's binder. Each
 * test builds its own plugin with IapPlugin.create and records into this instance's Results. Work
 * posted to the main looper runs only when idle() or idleFor drains it, so every assertion on
 * results comes after such a call.
 */
package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.onestore.ipc.common.ApiConfigData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class IapPluginTest {
  /**
   * A product-info request for a single item; the command tests below also expect it back
   * unchanged inside the store's request_data.
   */
  private static final String COMMAND = "{\"method\":\"request_product_info\",\"param\":{\"itemId\":\"app1\"}}";
  private Application app;
  /**
   * JUnit makes a new instance for each test, so every test starts with an empty recorder.
   */
  private final Results results = new Results();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * Runs only what is already due on the paused main looper, without moving the clock, so timed
   * work such as the handshake timeout stays pending until idleFor advances time.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A store whose billing service never answers the handshake. */
  static class SilentStore extends IapRequest.Stub {
    /**
     * Keeps the plugin's handshake listener so a test can answer it by hand later, or reset it to
     * null to see whether a new handshake arrives.
     */
    HandShakeListener handshake;

    @Override public void handshake(String name, HandShakeListener callback, String key, ApiConfigData config) {
      handshake = callback;
    }

    @Override public void reportResult(String tag, ResultListener callback, String requestId, String request) {
    }

    @Override public Intent getPurchaseIntent(String tag, ResultListener callback, String kind) {
      return null;
    }
  }

  @Test
  public void backgroundCommandStopsAtTheStoresCallerCheck() {
    StoreBillingService store = StoreHost.install(app);
    IapPlugin plugin = IapPlugin.create(app, "release");
    // The bundle comes back at once with code 0, before any looper work has run; the real outcome
    // arrives later through the listener.
    Bundle bundle = plugin.requestBackground(COMMAND, results);
    assertEquals(0, bundle.getInt("req.rescode"));
    idle();
    // The handshake reached the store carrying this app's package name as the caller.
    assertEquals(app.getPackageName(), store.caller.packageName);
    // The expected end of this path is -1001, not a product answer.
    assertEquals("-1001 Service has not allowed.", results.last());
  }

  @Test
  public void createChecksTheApiVersionAndDevelopmentUsesTheFreePass() {
    // "release" gives an IapServiceConnection, while "Development" gives a FreePassConnector and
    // posts a toast that is only visible after idle().
    assertTrue(IapPlugin.create(app, "release").dispatcher.sdk instanceof IapServiceConnection);
    IapPlugin dev = IapPlugin.create(app, "Development");
    assertTrue(dev.dispatcher.sdk instanceof FreePassConnector);
    idle();
    assertNotNull(ShadowToast.getTextOfLatestToast());

    // The app's own metadata, edited in place, so the next create sees the change.
    Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    // Both a version of 3 and no version at all must make create throw.
    metaData.putInt("iap:api_version", 3);
    assertCreateFails();
    metaData.remove("iap:api_version");
    assertCreateFails();
  }

  /**
   * Fails if create returns. Only InvalidMetadataException counts as the expected outcome; any
   * other exception propagates and fails the test too.
   */
  private void assertCreateFails() {
    try {
      IapPlugin.create(app, "release");
      throw new AssertionError("created");
    } catch (InvalidMetadataException expected) {
    }
  }

  @Test
  public void connectorErrorsReachTheListener() {
    IapPlugin plugin = IapPlugin.create(app, "release");
    // With nothing installed, the background request ends at -3000.
    plugin.requestBackground(COMMAND, results);
    idle();
    assertEquals("-3000 ONE store service is not installed.", results.last());

    SilentStore silent = new SilentStore();
    StoreHost.install(app, silent);
    // Two requests back to back: the second finds the first handshake still pending and gets
    // -1004, while the first keeps waiting.
    plugin.requestBackground(COMMAND, results);
    plugin.requestBackground(COMMAND, results);
    idle();
    assertEquals("-1004 In Progress", results.last());
    assertNotNull(silent.handshake);
    // Ten seconds of clock lets the handshake timeout fire, and the waiting request gets -1002.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals("-1002 Service not response.", results.last());

    plugin.requestBackground(COMMAND, results);
    idle();
    // The first bound connection is dropped as the system would drop it, which must give -1003.
    shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(StoreHost.SERVICE);
    idle();
    assertEquals("-1003 Service disconnect.", results.last());

    plugin.requestBackground(COMMAND, results);
    idle();
    // With the service gone from the package manager, a manual disconnect must give -5000 rather
    // than a disconnect code.
    shadowOf(app.getPackageManager()).removeService(StoreHost.SERVICE);
    plugin.dispatcher.disconnect();
    idle();
    assertEquals("-5000 not defined", results.last());
  }

  @Test
  public void refusedHandshakeGivesNoPermissionAfterTheHelperServiceInTheForeground() throws Exception {
    // As on a device, letting go of a service doesn't call onServiceDisconnected.
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    SilentStore silent = new SilentStore();
    StoreHost.install(app, silent);
    IapPlugin plugin = IapPlugin.create(app, "release");
    plugin.requestBackground(COMMAND, results);
    idle();
    // Answering with onReady instead of onFailure, the callback that carries the store's key,
    // counts as a refusal and gives -1000.
    silent.handshake.onReady();
    idle();
    assertEquals("-1000 ONE store service doesn't have permission.", results.last());

    // Cleared so the isEmpty check below proves that nothing was reported between the two
    // handshakes.
    results.got.clear();
    plugin.requestForeground(COMMAND, results);
    idle();
    // Code 2: the helper service is bound, and once it answers, the store again.
    silent.handshake.onReady();
    // Reset so the assertNotNull below proves that a second handshake arrived after the helper
    // service answered.
    silent.handshake = null;
    idle();
    assertTrue(results.got.isEmpty());
    assertNotNull(silent.handshake);
    silent.handshake.onReady();
    idle();
    // Only the second refusal reaches the listener.
    assertEquals("-1000 ONE store service doesn't have permission.", results.last());
  }

  @Test
  public void aDisconnectionCancelsTheHandshakeTimerSoARetryGetsItsFullTime() {
    StoreHost.install(app, new SilentStore());
    IapPlugin plugin = IapPlugin.create(app, "release");
    // Timeline: the request goes out at t=0, the disconnect comes at t=1, and the retry at t=2. A
    // leftover first timer would fire at t=10, inside the 9 s window (t=2 to t=11), and show -1002
    // too early. The retry's own timer fires at t=12.
    plugin.requestBackground(COMMAND, results);
    idle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(StoreHost.SERVICE);
    idle();
    assertEquals("-1003 Service disconnect.", results.last());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    plugin.requestBackground(COMMAND, results);
    idle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    assertEquals("-1003 Service disconnect.", results.last());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("-1002 Service not response.", results.last());
  }

  /**
   * Returns the latest alert dialog after a foreground request. Without the store, a foreground
   * request asks the user before it fails.
   */
  private AlertDialog installDialog(IapPlugin plugin) {
    plugin.requestForeground(COMMAND, results);
    idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void foregroundWithoutTheStoreAsksToInstallIt() {
    android.app.Activity game = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
    // The plugin is built on an activity, so started activities are read from that activity's
    // shadow.
    IapPlugin plugin = IapPlugin.create(game, "release");
    installDialog(plugin).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals("-3001 ONE store service install is not allowed by user.", results.last());

    // Accepting with no installer package present gives -3000 and opens a VIEW intent.
    installDialog(plugin).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("-3000 ONE store service is not installed.", results.last());
    assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

    // With the installer package present, accepting must broadcast an upgrade that names the
    // billing package, and report -3002.
    StoreHost.installPackage(app, "com.skt.skaf.A000Z00040", 50000);
    installDialog(plugin).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("-3002 Trying to install ONE store service.", results.last());
    Intent upgrade = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("com.skt.skaf.A000Z00040.COREAPP.UPGRADE", upgrade.getAction());
    assertEquals(StoreBillingService.PACKAGE, upgrade.getStringExtra("PACKAGE"));

    // Cancelling the dialog counts as a refusal, just like the negative button.
    installDialog(plugin).cancel();
    idle();
    assertEquals("-3001 ONE store service install is not allowed by user.", results.last());
  }

  @Test
  public void pastTheCheckCommandsReachTheStoresBinder() throws Exception {
    StoreBillingService store = StoreHost.install(app);
    // Uses the store's binder directly, skipping IapPlugin and its caller check.
    IapRequest service = IapRequest.Stub.asInterface(store.onBind(null));
    ResultHandler session = StoreHost.handshake(service, app.getPackageName());

    IapConnector connector = new IapConnector(app, false);
    IapConnector.RemoteResultCallback callback = connector.new RemoteResultCallback(results);
    // The recorded entry must be the store's JSON answer itself: the method name and an empty
    // product list.
    new AesCipher.DirectCommand(false, "17", COMMAND).sendCommand("tag", service, session, callback);
    idle();
    JSONObject answer = new JSONObject(results.last());
    assertEquals("request_product_info", answer.getString("method"));
    assertEquals(0, answer.getJSONObject("result").getJSONArray("product").length());

    // No idle() follows, because the activity must already be started when sendCommand returns.
    // NEW_TASK is set because the start comes from a non-activity context.
    new AesCipher.ActivityCommand(false, app, "18", COMMAND).sendCommand("tag", service, session, callback);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("command", started.getStringExtra("kind"));
    // The ticket in the intent must decrypt, with the store's private key, to the ticket the store
    // issued.
    assertTrue(store.isOwnTicket(started.getStringExtra("ticket")));
    assertEquals("18", started.getStringExtra("identifier"));
    assertEquals(COMMAND, new JSONObject(started.getStringExtra("param")).getString("request_data"));
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // A direct notifyResult with code -1 is recorded as "-1 refused".
    connector.new RemoteResultCallback(results).notifyResult("19", -1, "refused");
    idle();
    assertEquals("-1 refused", results.last());
    assertNull(session.process(null));
  }

  @Test
  public void commandThatIsNoRequestFailsOnceConnected() {
    SilentStore silent = new SilentStore();
    StoreHost.install(app, silent);
    IapPlugin plugin = IapPlugin.create(app, "release");
    plugin.requestBackground("{}", results);
    idle();
    // Calls the dispatcher's notAllowedCallback by hand, with the silent store and no data; the
    // malformed command must then fail with -5000.
    plugin.dispatcher.notAllowedCallback.onResult(silent, null);
    idle();
    assertEquals("-5000 not defined", results.last());
  }
}
