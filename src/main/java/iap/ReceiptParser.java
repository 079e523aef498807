/*
 * Converts between the store's JSON wire format and Java objects: send serialises a Request's
 * method together with its itemId, itemName and items, and both getAuthResult and getDetail
 * delegate to parse, so the two kinds of answer are read the same way.
 */
package iap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes requests as the JSON the store reads ({"method", "param"}) and reads its answers,
 * {"method", "code", "message", "result"}, into a ServiceResponse. Text that is not such JSON
 * gives the empty response.
 */
public final class ReceiptParser implements IapTransport {

    @Override
    public String send(Request request) {
        try {
            JSONObject param = new JSONObject();
            param.put("itemId", request.params.itemId);
            param.put("itemName", request.params.itemName);
            param.put("items", new JSONArray(request.params.items));
            return new JSONObject().put("method", request.method).put("param", param).toString();
        } catch (JSONException e) {
            // A JSONException while building gives the empty string rather than partial JSON.
            return "";
        }
    }

    public ServiceResponse parse(String resultStr) {
        try {
            JSONObject json = new JSONObject(resultStr);
            // optString yields an empty string for a missing key and optJSONObject yields null, so
            // a valid but sparse answer still parses.
            return new ServiceResponse(json.optString("method"), json.optString("code"),
                    json.optString("message"), json.optJSONObject("result"));
        } catch (JSONException | NullPointerException e) {
            return new ServiceResponse("", "", "", null);
        }
    }

    @Override
    public ServiceResponse getAuthResult(String resultStr) {
        return parse(resultStr);
    }

    @Override
    public ServiceResponse getDetail(String resultStr) {
        return parse(resultStr);
    }
}
