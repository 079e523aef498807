/*
 * Gathers the entry points of an in-app payment plugin around a wrapped IapPlugin core. Four
 * command methods (changeProductProperties, checkPurchasability, requestProductInfo,
 * requestPurchaseHistory) share one path: they validate arguments, build a Request from an
 * ApiMethod name and Params, and serialize it with core.client.client.send. The command string
 * then goes to core.requestBackground or core.requestForeground with a CallbackListener built on
 * the CommandResponse and CommandError keys. purchase goes through core.dispatcher instead and
 * verifyReceipt through a ReceiptVerificationTask, and both refuse to run once exit has set
 * core.exited. Other constructors and helpers build payment JSON, check installed package versions
 * and launch install or upgrade intents.
 */
package iap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin2 {

	private String apiVersionText;
	private String pluginVersion;
	private static String sdkVersion = "16.03.00";
	private static boolean isInitialized = false;
	private static String defaultValue = "";
	private static String pluginName = "com.onestore.iap_plugin";
	private static String buildType = "release";
	private boolean debugMode;
	private String appId;
	private String productId;
	private String productName;
	private String transactionId;
	private String bpInfo;
	private static int apiVersionCode = 4;
	private String callerAppId;
	private IapPlugin core;
	private String commandResponseKey;
	private String commandErrorKey;
	private String paymentResponseKey;
	private String paymentErrorKey;
	private String receiptVerificationResponseKey;
	private String receiptVerificationErrorKey;
	private CommandSender connection;
	private IapPlugin.ResultListener callback;
	private PublicKey publicKey;
	private PrivateKey privateKey;

	private IapPlugin2(PublicKey publicKey, PrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	private void setPublicKey(PublicKey key) {
		this.publicKey = key;
	}

	private PublicKey getPublicKey() {
		return this.publicKey;
	}

	private void setPrivateKey(PrivateKey key) {
		this.privateKey = key;
	}

	private PrivateKey getPrivateKey() {
		return this.privateKey;
	}

	/**
	 * This is the only constructor that creates core, so every method that uses core needs an
	 * instance built this way; the other constructors leave it null.
	 */
	private IapPlugin2(String callerAppId, Context context, boolean debugMode) {
		this.commandResponseKey = "CommandResponse";
		this.commandErrorKey = "CommandError";
		this.paymentResponseKey = "PaymentResponse";
		this.paymentErrorKey = "PaymentError";
		this.receiptVerificationResponseKey = "ReceiptVerificationResponse";
		this.receiptVerificationErrorKey = "ReceiptVerificationError";
		this.callerAppId = callerAppId;
		// The debug flag picks the mode string for the core: true gives development and false
		// gives release.
		String mode = debugMode ? "development" : "release";
		this.core = IapPlugin.create(context, mode);
	}

	/**
	 * Once exit has run, purchase and verifyReceipt throw IllegalStateException, because both test
	 * core.exited first.
	 */
	private void exit() {
		// flag the plugin as closed before releasing its connection
		core.exited = true;
		core.dispatcher.sdk.unbind();
	}

	private void changeProductProperties(boolean background, String itemName, String itemId, String[] items) {
		CallbackListener listener = new CallbackListener(this.callerAppId, "CommandResponse", "CommandError");
		// When background is true the call runs in BACKGROUND_ONLY mode, otherwise in
		// FOREGROUND_IF_NEEDED. The mode is fixed before the arguments are checked.
		ExecutionMode mode = !background ? ExecutionMode.FOREGROUND_IF_NEEDED : ExecutionMode.BACKGROUND_ONLY;
		// All three inputs are required, and a null in any of them throws IllegalArgumentException
		// before anything is sent to the core.
		if(itemId == null || itemName == null || items == null) {
			throw new IllegalArgumentException();
		}
		String method = ApiMethod.change_product_properties.method();
		Request.Params params = new Request.Params(itemId, itemName, items);
		Request request = new Request(method, params);
		// The core's client turns the Request into a command string, and that string, not the
		// Request object, is what the core receives.
		String command = core.client.client.send(request);
		Bundle bundle;
		// The switch routes the command string: BACKGROUND_ONLY goes to requestBackground and
		// FOREGROUND_IF_NEEDED goes to requestForeground, each with the listener built above.
		switch(mode) {
			case BACKGROUND_ONLY:
				bundle = core.requestBackground(command, listener);
				break;
			case FOREGROUND_IF_NEEDED:
				bundle = core.requestForeground(command, listener);
				break;
			default:
				bundle = null;
				break;
		}
		IapPlugin.getRequestId(bundle);
	}

	/**
	 * Follows the same flow as changeProductProperties but sends no item name; itemId and items
	 * must both be non-null.
	 */
	private void checkPurchasability(boolean background, String itemId, String[] items) {
		CallbackListener listener = new CallbackListener(this.callerAppId, "CommandResponse", "CommandError");
		ExecutionMode mode = !background ? ExecutionMode.FOREGROUND_IF_NEEDED : ExecutionMode.BACKGROUND_ONLY;
		if(itemId == null || items == null) {
			throw new IllegalArgumentException();
		}
		String method = ApiMethod.check_purchasability.method();
		// The two-argument Params form leaves itemName null.
		Request.Params params = new Request.Params(itemId, items);
		Request request = new Request(method, params);
		String command = core.client.client.send(request);
		Bundle bundle;
		switch(mode) {
			case BACKGROUND_ONLY:
				bundle = core.requestBackground(command, listener);
				break;
			case FOREGROUND_IF_NEEDED:
				bundle = core.requestForeground(command, listener);
				break;
			default:
				bundle = null;
				break;
		}
		IapPlugin.getRequestId(bundle);
	}

	/**
	 * The payment path uses the PaymentResponse and PaymentError keys and goes through
	 * core.dispatcher rather than the command client.
	 */
	private void purchase(String appId, String productId, String productName, String transactionId, String bpInfo) {
		CallbackListener listener = new CallbackListener(this.callerAppId, "PaymentResponse", "PaymentError");
		// The exit check comes before argument validation, so after exit even a call with null ids
		// throws IllegalStateException.
		if(core.exited) {
			throw new IllegalStateException("can't use IapPlugin after exit");
		}
		// Only appId and productId are required. productName, transactionId and bpInfo may be null
		// and are copied into the builder as given.
		if(appId == null || productId == null) {
			throw new IllegalArgumentException();
		}
		ReceiptData.Builder params = new ReceiptData.Builder(appId, productId);
		params.productName = productName;
		params.tid = transactionId;
		params.bpInfo = bpInfo;
		// The request id is the current time in milliseconds written as a decimal string; for
		// example, 1234 becomes "1234". getAndIncrement returns the value from before the
		// increment.
		String requestId = String.valueOf(new AtomicLong(System.currentTimeMillis()).getAndIncrement());
		ReceiptData command = new ReceiptData(params);
		// The dispatcher receives the debug mode and context taken from the core, plus the new
		// request id and the receipt data.
		core.dispatcher.request(new AesCipher.PayCommand(core.debugMode, core.context, requestId, command), listener, false);
		Bundle result = new Bundle();
		result.putInt("req.rescode", 0);
		result.putString("req.resmsg", "Request success");
		result.putString("req.id", requestId);
	}

	private void requestProductInfo(boolean background, String itemId) {
		CallbackListener listener = new CallbackListener(this.callerAppId, "CommandResponse", "CommandError");
		ExecutionMode mode = !background ? ExecutionMode.FOREGROUND_IF_NEEDED : ExecutionMode.BACKGROUND_ONLY;
		if(itemId == null) {
			throw new IllegalArgumentException();
		}
		String method = ApiMethod.request_product_info.method();
		// An empty array gives Params an empty items list for this method.
		String[] items = new String[0];
		Request.Params params = new Request.Params(itemId, items);
		Request request = new Request(method, params);
		String command = core.client.client.send(request);
		Bundle bundle;
		switch(mode) {
			case BACKGROUND_ONLY:
				bundle = core.requestBackground(command, listener);
				break;
			case FOREGROUND_IF_NEEDED:
				bundle = core.requestForeground(command, listener);
				break;
			default:
				bundle = null;
				break;
		}
		IapPlugin.getRequestId(bundle);
	}

	private void requestPurchaseHistory(boolean background, String itemId, String[] items) {
		CallbackListener listener = new CallbackListener(this.callerAppId, "CommandResponse", "CommandError");
		ExecutionMode mode = !background ? ExecutionMode.FOREGROUND_IF_NEEDED : ExecutionMode.BACKGROUND_ONLY;
		// Only itemId is checked here. items may be null, and Params turns a null array into an
		// empty list.
		if(itemId == null) {
			throw new IllegalArgumentException();
		}
		String method = ApiMethod.request_purchase_history.method();
		Request.Params params = new Request.Params(itemId, items);
		Request request = new Request(method, params);
		String command = core.client.client.send(request);
		Bundle bundle;
		switch(mode) {
			case BACKGROUND_ONLY:
				bundle = core.requestBackground(command, listener);
				break;
			case FOREGROUND_IF_NEEDED:
				bundle = core.requestForeground(command, listener);
				break;
			default:
				bundle = null;
				break;
		}
		IapPlugin.getRequestId(bundle);
	}

	/**
	 * Runs receipt verification as a ReceiptVerificationTask using the core's debug flag. The
	 * result goes to a ReceiptVerificationResponse built on the ReceiptVerification keys.
	 */
	private void verifyReceipt(String appId, String txId, String signData) {
		ReceiptVerificationResponse response = new ReceiptVerificationResponse(this.callerAppId, "ReceiptVerificationResponse", "ReceiptVerificationError");
		if(core.exited) {
			throw new IllegalStateException("can't use IapPlugin after exit");
		}
		new ReceiptVerificationTask(core.debugMode, appId, txId, signData, response).execute();
	}

	public IapPlugin2() {
	}

	/**
	 * Builds a payment description. productName is stored already encoded, and the ids are checked
	 * only after every field has been set.
	 */
	private IapPlugin2(boolean debugMode, String appId, String productId, String productName, String transactionId, String bpInfo) throws ServiceException {
		this.apiVersionText = "4";
		this.pluginVersion = "16.03.00";
		this.debugMode = debugMode;
		this.appId = appId;
		this.productId = productId;
		this.productName = encodeValidate(productName);
		this.transactionId = transactionId;
		this.bpInfo = bpInfo;
		// A null or empty appId or productId throws ServiceException, so any instance built here
		// has both ids.
		if(!this.hasRequiredIds()) {
			throw new ServiceException();
		}
	}

	/**
	 * Null or empty input gives null instead of an encoded empty string, which makes toJson leave
	 * product_name out. Any other value is passed to Base64.encode as bytes in the platform
	 * default charset.
	 */
	private static String encodeValidate(String value) {
		return value != null && value.length() > 0?Base64.encode(value.getBytes(), false):null;
	}

	private boolean hasRequiredIds() {
		return this.appId != null && this.appId.length() > 0 && this.productId != null && this.productId.length() > 0;
	}

	/**
	 * Optional fields are written only when non-null, so a null transactionId leaves "tid" out.
	 * The version strings and the debug flag are written every time.
	 */
	private String toJson() throws ServiceException {
		JSONObject object = new JSONObject();

		try {
			object.put("appid", this.appId);
			object.put("product_id", this.productId);
			if(this.productName != null) {
				object.put("product_name", this.productName);
			}

			if(this.transactionId != null) {
				object.put("tid", this.transactionId);
			}

			if(this.bpInfo != null) {
				object.put("bp_info", this.bpInfo);
			}

			object.put("api_version", this.apiVersionText);
			object.put("plugin_version", this.pluginVersion);
			object.put("debug_mode", this.debugMode);
			return object.toString();
		} catch (JSONException e) {
			throw new ServiceException();
		}
	}



	/**
	 * Broadcasts an upgrade action for a fixed package and adds the caller's package name as an
	 * extra.
	 */
	private static void sendUpgradeBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.skt.skaf.A000Z00040.COREAPP.UPGRADE");
		// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 (HONEYCOMB_MR1) on, and without it,
		// apps in the stopped state would not receive the broadcast.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}

		intent.putExtra("PACKAGE", "com.skt.skaf.OA00018282");
		intent.putExtra("CALLER", context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Opens a fixed download-guide page with an ACTION_VIEW intent.
	 */
	private static void openDownloadGuide(Context context) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp#oss"));
		context.startActivity(intent);
	}

	/**
	 * Returns true only when the package is installed with a versionCode of at least 50000. A
	 * missing package raises NameNotFoundException, which is caught and reported as false.
	 */
	private static boolean isStoreInstalled(Context context) {
		boolean installed = false;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.skt.skaf.A000Z00040", PackageManager.GET_META_DATA);
			if(packageInfo != null) {
				installed = packageInfo.versionCode >= 50000;
			}
		} catch (PackageManager.NameNotFoundException e) {
			;
		}

		return installed;
	}

	/**
	 * Works the same way as isStoreInstalled, but for a different package with a minimum
	 * versionCode of 57.
	 */
	private static boolean isPaymentModuleInstalled(Context context) {
		boolean installed = false;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.skt.skaf.OA00018282", PackageManager.GET_META_DATA);
			if(packageInfo != null) {
				installed = packageInfo.versionCode >= 57;
			}
		} catch (PackageManager.NameNotFoundException e) {
			;
		}

		return installed;
	}

	/**
	 * Holds a connection and callback in the same shape as ConnectionHolder, and the getters below
	 * read them under the instance lock.
	 */
	private IapPlugin2(CommandSender connection, IapPlugin.ResultListener callback) {
		this.connection = connection;
		this.callback = callback;
	}

	public CommandSender getConnection() {
		synchronized(this) {
			return this.connection;
		}
	}

	public IapPlugin.ResultListener getCallback() {
		synchronized(this) {
			return this.callback;
		}
	}
}
