/*
 * Immutable holder filled by ReceiptParser.parse; its empty form has empty strings and a null
 * result, so only result is ever null.
 */
package iap;

import org.json.JSONObject;

/**
 * A parsed answer of the store or the receipt server: the method it answers, its code and
 * message, and the result object (null when there is none).
 */
public final class ServiceResponse {
    public final String method;
    public final String code;
    public final String message;
    public final JSONObject result;

    public ServiceResponse(String method, String code, String message, JSONObject result) {
        this.method = method;
        this.code = code;
        this.message = message;
        this.result = result;
    }
}
