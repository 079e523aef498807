/*
 * Holds request data with fixed API and plugin versions, validates it, and serializes it to JSON.
 * It also carries key fields, a command and listener pair, and static helpers that pick a
 * connector and check for or open the service and payment apps. Building it from request data
 * throws ServiceException unless validation passes.
 */
package iap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.onestore.ipc.common.ApiConfigData;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPayload {
	private IapPlugin.ResultListener listener;
	private CommandSender config;
	private String requestData;
	private String apiVersion;
	private String pluginVersion;
	private boolean debugMode;
	private PublicKey publicKey;
	private PrivateKey privateKey;
	
    private RequestPayload() {
	}
	
	private RequestPayload(String requestData, boolean debugMode) throws ServiceException {
		this.requestData = requestData;
		// The fixed values "4" and "16.03.00" match the API version IapPlugin checks and the
		// versions it logs.
		this.apiVersion = "4";
		this.pluginVersion = "16.03.00";
		this.debugMode = debugMode;

		if (!isValid()) {
			throw new ServiceException();
		}
	}	
	
	private boolean isValid() {
		// Validation is a plain substring test: any text containing both "method" and "param"
		// passes, for example "parameters" meets the second test; a null requestData throws
		// NullPointerException.
		if (!requestData.contains("method")
				|| !requestData.contains("param")
				) return false;
		return true;
	}
	
	/**
	 * Produces an object with request_data, api_version, plugin_version and debug_mode; a
	 * JSONException from put is rethrown as ServiceException.
	 */
	private String toJson() throws ServiceException {
		JSONObject result = new JSONObject();
		
		try {
			result.put("request_data", requestData);
			result.put("api_version", apiVersion);
			result.put("plugin_version", pluginVersion);
			result.put("debug_mode", debugMode);
		} catch (JSONException e) {
			throw new ServiceException();
		}
		return result.toString();
	}
	
	static private ServiceConnector createConnection(boolean debug, Context context, String callerPackage, ApiConfigData config) {
		// Debug mode uses FreePassConnector; otherwise IapServiceConnection, whose onClose checks
		// the calling uid.
		if (debug) {
			return new FreePassConnector(context, callerPackage, config);
		} else {
			return new IapServiceConnection(context, callerPackage, config);
		}
	}

	private PublicKey getPublicKey() {
		return publicKey;
	}

	private PrivateKey getPrivateKey() {
		return privateKey;
	}

	private void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	private void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

    private RequestPayload(PublicKey publicKey, PrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
    
    private static void openUpgradePage(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.skt.skaf.A000Z00040.COREAPP.UPGRADE");

		// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12, so it is added only there; it
		// lets the broadcast reach a package that has not been started yet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		// The extras name the service package to upgrade and the app that asked for it.
		intent.putExtra("PACKAGE", "com.skt.skaf.OA00018282");
		intent.putExtra("CALLER", context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void openDownloadPage(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp#oss"));
		context.startActivity(intent);
	}

	private static boolean isPaymentModuleInstalled(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo("com.skt.skaf.A000Z00040", PackageManager.GET_META_DATA);

			// Only versionCode 50000 or above counts as installed, so 49999 returns false, the
			// same as a missing package.
			if (packageInfo != null && packageInfo.versionCode >= 50000) {
				return true;
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static boolean isOneStoreInstalled(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo("com.skt.skaf.OA00018282", PackageManager.GET_META_DATA);
			// The service app must be at versionCode 57 or above; a missing package returns false
			// rather than throwing.
			if (packageInfo != null && packageInfo.versionCode >= 57) {
				return true;
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private RequestPayload(CommandSender config, IapPlugin.ResultListener listener) {
		this.config = config;
		this.listener = listener;
	}

	/**
	 * Both getters synchronize on this, as RequestHolder's do.
	 */
	private CommandSender getConfig() {
		synchronized (this) {
			return config;
		}
	}

	private IapPlugin.ResultListener getListener() {
		synchronized (this) {
			return listener;
		}
	}
}
