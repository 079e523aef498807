/*
 * Wraps a caller-supplied request string with fixed API and plugin version strings and a debug
 * flag, then serializes all four into one JSON object. Construction fails with ServiceException
 * unless the string passes isValid.
 */
package iap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest {
	
	private static String buildDate = "20161123_174716";
	private String requestData;
	private String apiVersion;
	private String pluginVersion;
	private boolean debugMode;

	public ApiRequest() {
	}

	public ApiRequest(String requestData, boolean debugMode) throws ServiceException {
		this.requestData = requestData;
		this.apiVersion = "4";
		this.pluginVersion = "16.03.00";
		this.debugMode = debugMode;
		if(!this.isValid()) {
			throw new ServiceException();
		}
	}

	/**
	 * This is a plain substring test, not JSON parsing, and a null requestData throws
	 * NullPointerException here.
	 */
	private boolean isValid() {
		return this.requestData.contains("method") && this.requestData.contains("param");
	}

	public final String toJson() throws ServiceException {
		JSONObject object = new JSONObject();

		try {
			object.put("request_data", this.requestData);
			object.put("api_version", this.apiVersion);
			object.put("plugin_version", this.pluginVersion);
			object.put("debug_mode", this.debugMode);
			return object.toString();
		} catch (JSONException e) {
			throw new ServiceException();
		}
	}
}
