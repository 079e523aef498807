/*
 * Holds an immutable payment request: app and product ids, an optional name, transaction id and
 * extra info, fixed API and plugin versions, and a debug flag. The constructor encodes the product
 * name and throws ServiceException unless both ids are non-empty. toJson then always writes the
 * required keys and writes the optional ones only when non-null.
 */
package iap;

import org.json.JSONException;
import org.json.JSONObject;

final class PaymentRequest {
	private final String apiVersion;
	private final String pluginVersion;
	private final boolean debugMode;
	private final String appId;
	private final String productId;
	private final String productName;
	private final String transactionId;
	private final String bpInfo;

	private PaymentRequest(boolean debugMode, String appId, String productId, String productName, String transactionId, String bpInfo) throws ServiceException {
		this.apiVersion = "4";
		this.pluginVersion = "16.03.00";
		this.debugMode = debugMode;
		this.appId = appId;
		this.productId = productId;
		// The name is encoded before validation, and a null or empty name becomes null and is left
		// out of the JSON.
		this.productName = encodeValidate(productName);
		this.transactionId = transactionId;
		this.bpInfo = bpInfo;
		if(!this.isValid()) {
			throw new ServiceException();
		}
	}

	private static String encodeValidate(String value) {
		return value != null && value.length() > 0?Base64.encode(value.getBytes(), false):null;
	}

	private boolean isValid() {
		return this.appId != null && this.appId.length() > 0 && this.productId != null && this.productId.length() > 0;
	}

	private String toJson() throws ServiceException {
		JSONObject object = new JSONObject();

		try {
			object.put("appid", this.appId);
			object.put("product_id", this.productId);
			// Each optional field is written only when non-null, so the JSON never carries a null
			// value for these keys.
			if(this.productName != null) {
				object.put("product_name", this.productName);
			}

			if(this.transactionId != null) {
				object.put("tid", this.transactionId);
			}

			if(this.bpInfo != null) {
				object.put("bp_info", this.bpInfo);
			}

			object.put("api_version", this.apiVersion);
			object.put("plugin_version", this.pluginVersion);
			object.put("debug_mode", this.debugMode);
			return object.toString();
		} catch (JSONException e) {
			throw new ServiceException();
		}
	}
}
