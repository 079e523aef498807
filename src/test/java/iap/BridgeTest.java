/*
 * Drives the engine-facing payment bridges end to end inside Robolectric, against a local HTTPS
 * server and a store billing service from the test sources. Bridges are built by reflection with
 * the target name Shop, and what they send to the engine is read back from log lines under the
 * engine's tag as "target key message". The server address reaches the code under test through the
 * iap.server system property, set in setUp and cleared in tearDown. Results that arrive on other
 * threads are awaited by polling with short sleeps while idling the main looper.
 */
package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.IapServer;
import standin.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
  /**
   * One server serves the whole class, so its purchase reports and paid transaction ids carry over
   * between tests.
   */
  private static IapServer server;
  private Activity game;

  @BeforeClass
  public static void startServer() throws Exception {
    IapServer.trust();
    server = new IapServer();
  }

  @Before
  public void setUp() {
    System.setProperty("iap.server", server.url());
    // A fresh activity per test stands for the game, and clearing the log means engine() sees only
    // this test's messages.
    game = Robolectric.buildActivity(Activity.class).setup().get();
    ShadowLog.clear();
  }

  @After
  public void tearDown() {
    System.clearProperty("iap.server");
  }

  /** What the engine received: "target key message" lines. */
  private static List<String> engine() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
      messages.add(item.msg);
    }
    return messages;
  }

  private static String lastToEngine() {
    List<String> messages = engine();
    return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
  }

  private static void waitForEngine(int count) throws InterruptedException {
    // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
    // posted callbacks run; on timeout it returns quietly and the next assertion fails.
    for (int i = 0; i < 250 && engine().size() < count; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The engine reaches the bridges by reflection. */
  private <T> T bridge(Class<T> type) throws Exception {
    // Every bridge needs a (String, Context, boolean) constructor; "Shop" becomes the target that
    // starts each engine message.
    Constructor<T> constructor = type.getDeclaredConstructor(String.class, android.content.Context.class, boolean.class);
    constructor.setAccessible(true);
    return constructor.newInstance("Shop", game, false);
  }

  /**
   * Matches by name and argument count only, and rethrows the cause of an invocation failure so
   * tests can catch the bridge's own exception type.
   */
  private static void call(Object bridge, String name, Object... args) throws Throwable {
    for (Method method : bridge.getClass().getDeclaredMethods()) {
      if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
        method.setAccessible(true);
        try {
          method.invoke(bridge, args);
          return;
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
    }
    throw new NoSuchMethodException(name);
  }

  private static IapPlugin plugin(Object bridge) throws Exception {
    // The two bridge types keep their plugin under different field names, session or core.
    Field field = bridge.getClass().getDeclaredField(bridge instanceof PluginClient ? "session" : "core");
    field.setAccessible(true);
    return (IapPlugin) field.get(bridge);
  }

  @Test
  public void productInfoThroughTheBridgeReachesTheEngine() throws Throwable {
    // The store host is installed but no service is bound, and the engine is expected to get a
    // CommandError with code -1001.
    StoreHost.install(game.getApplication());
    call(bridge(PluginClient.class), "requestProductInfo", true, "app1");
    waitForEngine(1);
    // The text after "Shop CommandError " is the JSON error body.
    JSONObject error = new JSONObject(lastToEngine().substring("Shop CommandError ".length()));
    assertEquals("-1001", error.getString("errorCode"));
  }

  @Test
  public void paymentReachesTheStoreWithItsFieldsInOrder() throws Throwable {
    StoreBillingService store = Robolectric.setupService(StoreBillingService.class);
    IapPluginTest.SilentStore silent = new IapPluginTest.SilentStore();
    StoreHost.install(game.getApplication(), silent);
    // The handshake with the bound store yields the session that pay commands are sent with.
    ResultHandler session = StoreHost.handshake(IapRequest.Stub.asInterface(store.onBind(null)), game.getPackageName());

    // Both bridge types go through the same checks, each with its own payment method name.
    Object[][] bridges = {{bridge(PluginClient.class), "requestPayment"}, {bridge(IapPlugin2.class), "purchase"}};
    for (Object[] b : bridges) {
      call(b[0], (String) b[1], "app1", "gem10", "10 gems", "tid-7", "bp");
      IapConnector connector = plugin(b[0]).dispatcher;
      // The bridge call only leaves a pending request on the connector; the test takes its command
      // and sends it, so the store starts the payment activity.
      CommandSender pay = connector.pendingRequest.getConfig();
      pay.sendCommand("tag", IapRequest.Stub.asInterface(store.onBind(null)), session, null);
      Intent started = shadowOf(game).getNextStartedActivity();
      assertEquals("pay", started.getStringExtra("kind"));
      assertTrue(store.isOwnTicket(started.getStringExtra("ticket")));
      JSONObject param = new JSONObject(started.getStringExtra("param"));
      assertEquals("app1", param.getString("appid"));
      assertEquals("gem10", param.getString("product_id"));
      // The product name is expected Base64 encoded, while the other fields arrive as given.
      assertEquals(Base64.encode("10 gems".getBytes(), false), param.getString("product_name"));
      assertEquals("tid-7", param.getString("tid"));
      assertEquals("bp", param.getString("bp_info"));
    }
  }

  @Test
  public void purchaseWithoutTheStoreOffersTheInstall() throws Throwable {
    Object bridge = bridge(IapPlugin2.class);
    // No store is installed in this test, so running the main looper shows an install dialog.
    call(bridge, "purchase", "app1", "gem10", "10 gems", null, null);
    shadowOf(Looper.getMainLooper()).idle();
    // Declining is expected to end with PaymentError -3001 and a purchase report to the server
    // that carries the plain product name.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitForEngine(1);
    assertTrue(lastToEngine().startsWith("Shop PaymentError "));
    assertTrue(lastToEngine().contains("-3001"));
    for (int i = 0; i < 250 && server.purchaseReports.isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    JSONObject report = new JSONObject(server.purchaseReports.get(0));
    assertEquals("app1", report.getString("appid"));
    assertEquals("gem10", report.getString("product_id"));
    assertEquals("10 gems", report.getString("product_name"));

    call(bridge, "purchase", "app1", "gem10", "10 gems", null, null);
    shadowOf(Looper.getMainLooper()).idle();
    // Accepting reports -3000 and starts a view intent.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForEngine(2);
    assertTrue(lastToEngine().contains("-3000"));
    assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
  }

  /**
   * Records each outcome as "code message" or "error status" so verify can return the first one.
   */
  static class Verified extends ReceiptVerificationTask.ParsedReceiptCallback {
    final List<String> got = new ArrayList<>();

    @Override protected void handleResult(ServiceResponse result) {
      got.add(result.code + " " + result.message);
    }

    @Override public void onError(int status) {
      got.add("error " + status);
    }
  }

  private static String verify(String txid) throws InterruptedException {
    Verified callback = new Verified();
    new ReceiptVerificationTask(false, "app1", txid, "signed", callback).execute();
    for (int i = 0; i < 250 && callback.got.isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return callback.got.get(0);
  }

  @Test
  public void receiptVerificationAnswersPaidNotPaidAndErrors() throws Exception {
    server.markPaid("tx-paid");
    assertEquals("0 paid", verify("tx-paid"));
    assertEquals("1 not paid", verify("tx-other"));
    // A null transaction id is expected to give error 400, and a server address on port 1 error 0.
    assertEquals("error 400", verify(null));
    System.setProperty("iap.server", "https://127.0.0.1:1");
    assertEquals("error 0", verify("tx-paid"));
  }

  @Test
  public void bridgesCheckArgumentsAndRefuseAfterExit() throws Throwable {
    for (Class<?> type : new Class<?>[] {PluginClient.class, IapPlugin2.class}) {
      Object bridge = bridge(type);
      try {
        // A null second argument is refused with IllegalArgumentException before any message
        // reaches the engine.
        call(bridge, "requestProductInfo", true, null);
        throw new AssertionError("accepted");
      } catch (IllegalArgumentException expected) {
      }
      call(bridge, "verifyReceipt", "app1", "tx-1", "signed");
      waitForEngine(1);
      assertTrue(lastToEngine().startsWith("Shop ReceiptVerificationResponse "));
      ShadowLog.clear();
      // After exit, both the payment call and verifyReceipt must throw IllegalStateException.
      call(bridge, "exit");
      for (String name : new String[] {bridge instanceof PluginClient ? "requestPayment" : "purchase", "verifyReceipt"}) {
        try {
          // The argument count picks the method: three for verifyReceipt, five for the payment
          // call.
          call(bridge, name, name.equals("verifyReceipt") ? new Object[] {"a", "b", "c"} : new Object[] {"a", "b", "c", "d", "e"});
          throw new AssertionError(name + " after exit");
        } catch (IllegalStateException expected) {
        }
      }
    }
  }

  @Test
  public void listenersRouteToTheirKeys() throws Exception {
    CallbackListener command = new CallbackListener("Shop", "CommandResponse", "CommandError");
    // The JSON from the content source is passed to the engine unchanged after the response key.
    command.onResult(new StringContentSource("{\"code\":\"0\"}"));
    assertEquals("Shop CommandResponse {\"code\":\"0\"}", lastToEngine());
    command.onError("5", "-1003", "Service disconnect.");
    // Errors carry the body built by ServiceConnector.buildResponse from the same three values.
    assertEquals("Shop CommandError " + ServiceConnector.buildResponse("5", "-1003", "Service disconnect."), lastToEngine());

    ReceiptVerificationResponse receipt = new ReceiptVerificationResponse("Shop", "ReceiptVerificationResponse", "ReceiptVerificationError");
    receipt.onSuccess("{}");
    assertEquals("Shop ReceiptVerificationResponse {}", lastToEngine());
    receipt.onError(500);
    // Receipt errors carry only the status, as a string errorCode.
    assertEquals("Shop ReceiptVerificationError {\"errorCode\":\"500\"}", lastToEngine());
  }
}
