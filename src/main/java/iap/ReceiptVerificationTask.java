/*
 * Sends a receipt as JSON to the IAP server's digitalsignconfirm.iap endpoint on a background
 * thread and reports the outcome to a ReceiptCallback. The constructor fixes the URL and request
 * body once. doInBackground posts that body over HTTPS and records the status code, plus the body
 * only for 200. onPostExecute routes 200 to onSuccess and every other code to onError, then drops
 * the callback. ParsedReceiptCallback turns a success body into a ServiceResponse through
 * ReceiptParser.
 */
package iap;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptVerificationTask extends AsyncTask<Void, Void, ReceiptVerificationTask.VerificationResponse>
{
    /**
     * Set to null after the first delivery, so any later onPostExecute only logs an error.
     */
    private ReceiptCallback mCallback;
    private final String endpointUrl;
    private final String requestBody;

    public ReceiptVerificationTask(final boolean dev_mode, final String appId, final String txId, final String signData, final ReceiptCallback mCallback) {
        this.mCallback = mCallback;
        // With dev_mode true and no iap.server property set, this yields the development host
        // followed by this path.
        this.endpointUrl = server(dev_mode) + "/digitalsignconfirm.iap";
        JSONObject json = new JSONObject();
        try {
            // The app id is upper-cased before sending; a null appId throws NullPointerException,
            // which the JSONException catch below does not handle.
            json.put("appid", appId.toUpperCase());
            json.put("txid", txId);
            json.put("signdata", signData);
        }
        catch (JSONException json_e) {
            // On a JSON error the body keeps only the keys that were put before the failure.
            json_e.printStackTrace();
        }
        this.requestBody = json.toString();
    }

    /**
     * The IAP server's address: the system property iap.server when it is set (runs point it at a
     * stand-in), otherwise the development or the release server.
     */
    static String server(final boolean dev_mode) {
        return System.getProperty("iap.server", dev_mode ? "https://iapdev.tstore.co.kr" : "https://iap.tstore.co.kr");
    }

    protected final VerificationResponse doInBackground(final Void[] params) {
        VerificationResponse r = null;
        // The request is made only for a non-empty body; otherwise null is returned and no
        // connection is opened.
        if (!TextUtils.isEmpty((CharSequence)this.requestBody)) {
            r = new VerificationResponse();
            HttpsURLConnection httpsUrlConnection = null;
            try {
                httpsUrlConnection = (HttpsURLConnection)new URL(this.endpointUrl).openConnection();
                final SSLContext instance = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the platform's default ones.
                instance.init(null, null, new SecureRandom());
                httpsUrlConnection.setSSLSocketFactory(instance.getSocketFactory());
                // Both timeouts are 10000 ms; exceeding either raises a SocketTimeoutException,
                // which the IOException catch handles.
                httpsUrlConnection.setConnectTimeout(10000);
                httpsUrlConnection.setReadTimeout(10000);
                httpsUrlConnection.setRequestMethod("POST");
                httpsUrlConnection.setRequestProperty("Content-Type", "application/json");
                httpsUrlConnection.setDoOutput(true);
                httpsUrlConnection.setDoInput(true);
                httpsUrlConnection.connect();
                final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpsUrlConnection.getOutputStream());
                bufferedOutputStream.write(this.requestBody.getBytes("UTF-8"));
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                // For a non-200 code, control leaves the try with body still null and the code is
                // returned from the end of the method.
                r.statusCode = httpsUrlConnection.getResponseCode();
                if (r.statusCode == 200) {
                    final BufferedInputStream bufferedInputStream = new BufferedInputStream(httpsUrlConnection.getInputStream());
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[2048];
                    while (true) {
                        // Reads in chunks of up to 2048 bytes until read returns -1 at end of
                        // stream.
                        int count = bufferedInputStream.read(buffer, 0, buffer.length);
                        if (count == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, count);
                    }
                    // Decodes with the platform default charset, while the request was encoded as
                    // UTF-8.
                    r.body = new String(byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                    bufferedInputStream.close();
                    return r;
                }
            }
            catch (MalformedURLException e) {
                // After any caught failure r is still returned. Its statusCode stays 0 unless the
                // failure came after the code was read, such as a failed body read after a 200.
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            catch (KeyManagementException e) {
                e.printStackTrace();
            }
            finally {
                // Closes the connection and its streams on every path, a failed read included.
                if (httpsUrlConnection != null) {
                    httpsUrlConnection.disconnect();
                }
            }
        }
        return r;
    }

    /**
     * AsyncTask calls this on the main thread with the value doInBackground returned.
     */
    protected final void onPostExecute(final VerificationResponse verificationResponse) {
        if (this.mCallback == null) {
            Log.e("[IAP]", "ReceiptVerificationTask::onPostExecute - mCallback is null");
            return;
        }
        // For example, 200 passes the body to onSuccess, while a 500 or a 0 left by a failed
        // connection goes to onError.
        if (verificationResponse.statusCode == 200) {
            this.mCallback.onSuccess(verificationResponse.body);
        }
        else {
            this.mCallback.onError(verificationResponse.statusCode);
        }
        // Dropping the callback lets it be collected and stops a second delivery.
        this.mCallback = null;
    }

    /**
     * Subclasses supply handleResult and onError. onSuccess is final and always parses the body
     * with a fresh ReceiptParser before handing the result on.
     */
    public abstract static class ParsedReceiptCallback implements ReceiptCallback
    {
        protected abstract void handleResult(ServiceResponse result);

        @Override
        public final void onSuccess(final String s) {
            this.handleResult(new ReceiptParser().parse(s));
        }
    }

    public interface ReceiptCallback
    {
        void onError(int status_code);

        void onSuccess(String response);
    }

    /**
     * Holds the result of doInBackground. statusCode stays 0 when no response code was read, and
     * body is set only for a 200 whose body was read in full.
     */
    static final class VerificationResponse
    {

        String body;
        int statusCode;

        VerificationResponse() {
        }
    }
}
