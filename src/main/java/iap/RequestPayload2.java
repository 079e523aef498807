/*
 * Holds the app, product and transaction fields of a request and turns them into a JSON string.
 * The six-argument constructor fixes apiVersion "4" and pluginVersion "16.03.00", Base64-encodes
 * productName, and throws ServiceException if appId or productId is null or empty. toJson then
 * writes the required keys every time and the optional ones only when set.
 */
package iap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPayload2 {
    private static int apiVersionDefault = 1;
    private static String defaultTid = "";
    private static String defaultPluginVersion = "1.0";
    private static String packageName = "com.onestore.iap.unity";
    private static String mode = "release";
    private static boolean debugFlag = false;

    private String apiVersion;
    private String pluginVersion;

    private boolean debugMode;
    private String appId;
    private String productId;
    private String productName;
    private String tid;
    private String bpInfo;

    /**
     * Leaves every field unset and skips the isValid check that the six-argument constructor
     * performs.
     */
    public RequestPayload2() {}

    public RequestPayload2(final boolean debugMode, final String appId, final String productId, final String productName, final String tid, final String bpInfo) throws ServiceException {
        this.apiVersion = "4";
        this.pluginVersion = "16.03.00";
        this.debugMode = debugMode;
        this.appId = appId;
        this.productId = productId;
        this.productName = encodeBase64(productName);
        this.tid = tid;
        this.bpInfo = bpInfo;

        if(!isValid()){
            throw new ServiceException();
        }
    }

    /**
     * Null or empty input gives null, which toJson treats as absent; otherwise the result is the
     * Base64 of the default-charset bytes.
     */
    private static String encodeBase64(String variable) {
        if(variable == null || variable.length() <= 0) {
            return null;
        }

        return Base64.encode(variable.getBytes(), false);
    }

    private boolean isValid() {
        if(appId == null || appId.length() <= 0 || productId == null || productId.length() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Optional keys are added only when non-null, so an unset tid or bpInfo produces no key at
     * all. Any JSONException surfaces as ServiceException.
     */
    public final String toJson() throws ServiceException {

        JSONObject jobject = new JSONObject();

        try{
            jobject.put("appid", this.appId);
            jobject.put("product_id", this.productId);

            if (this.productName != null) {
                jobject.put("product_name", this.productName);
            }
            if (this.tid != null) {
                jobject.put("tid", this.tid);
            }

            if (this.bpInfo != null) {
                jobject.put("bp_info", this.bpInfo);
            }

            jobject.put("api_version", this.apiVersion);
            jobject.put("plugin_version", this.pluginVersion);
            // debug_mode is written as a JSON boolean, not a string.
            jobject.put("debug_mode", this.debugMode);

            return jobject.toString();
        }
        catch (JSONException e){
            throw new ServiceException();
        }
    }
}
