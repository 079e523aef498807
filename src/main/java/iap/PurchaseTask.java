/*
 * Reports a purchase that could not start to the IAP server in the background: the constructor
 * builds the endpoint and JSON body, doInBackground posts it over HTTPS, and onPostExecute only
 * logs the status. Nothing flows back to the caller, so the task is started and left to run on its
 * own.
 */
package iap;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after the user declined to install the store's service for a purchase: the purchase that
 * could not start is reported to the IAP server ({appid, product_id, product_name, debug_mode}).
 * The caller has its -3001 already; the server's answer is only logged.
 */
final class PurchaseTask extends AsyncTask<Void, Void, Integer> {
    private final String endpointUrl;
    private final String requestBody;

    PurchaseTask(boolean debug, android.content.Context context, String appId, String productId, String productName) {
        // The path is appended to the debug or release base that ReceiptVerificationTask.server
        // picks.
        this.endpointUrl = ReceiptVerificationTask.server(debug) + "/purchasecancel.iap";
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("product_id", productId);
            json.put("product_name", productName);
            json.put("debug_mode", debug);
        } catch (JSONException e) {
            // A failed put is only printed, so the body holds whichever fields were set before it.
            e.printStackTrace();
        }
        this.requestBody = json.toString();
    }

    /** The HTTP status, or 0 when no answer came. */
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(endpointUrl).openConnection();
            // Connecting and reading are each bounded to 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(requestBody.getBytes("UTF-8"));
            out.close();
            // getResponseCode waits for the server's answer; the response body is never read.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (IOException e) {
            // Any I/O failure, a timeout included, maps to status 0.
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        Log.d("[IAP]", "PurchaseTask::onPostExecute - " + status);
    }
}
