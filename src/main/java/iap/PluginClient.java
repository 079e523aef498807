/*
 * Builds in-app purchase requests for a named game object and passes them to an IapPlugin session
 * created in the constructor. Payment, receipt verification and the command calls each create a
 * listener that carries gameObjectName and a fixed pair of response and error names. Command calls
 * turn a Request into a string through session.client.client and send it in the background or
 * foreground, depending on safeMode. exit() marks the session exited and unbinds the dispatcher's
 * sdk, and requestPayment and verifyReceipt check that flag first. A second constructor and toJson
 * build a JSON payload from app and product fields.
 */
package iap;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes IapPlugin requests back to the object named by gameObjectName. Each request builds a
 * CallbackListener with fixed response and error names.
 */
public final class PluginClient {
    private static String defaultTid = "";
    private static String defaultPluginVersion = "16.03.00";
    private static int sdkVersion = 4;
    private static String packageName = "com.onestore.iap_plugin";
    private static String mode = "release";
    private static boolean debugFlag = false;

    private String gameObjectName;
    private IapPlugin session;
    /**
     * Set in the constructor; each request method passes the same literals directly to its
     * listener.
     */
    private String commandResponseName;
    private String commandErrorName;
    private String paymentResponseName;
    private String paymentErrorName;
    private String receiptResponseName;
    private String receiptErrorName;

    /**
     * The logging flag picks the session mode string: true gives "development", false gives
     * "release".
     */
    private PluginClient(String gameObjectName, Context context, boolean logging) {
        commandResponseName = "CommandResponse";
        commandErrorName = "CommandError";
        paymentResponseName = "PaymentResponse";
        paymentErrorName = "PaymentError";
        receiptResponseName = "ReceiptVerificationResponse";
        receiptErrorName = "ReceiptVerificationError";
        this.gameObjectName = gameObjectName;
        session = IapPlugin.create(context, (logging ? "development" : "release"));
    }

    /**
     * Order matters: the exited check runs before the argument check, so after exit() even null
     * arguments raise IllegalStateException. appId and productId must be non-null.
     */
    private void requestPayment(String appId, String productId, String productName, String tid, String bpInfo) {

        CallbackListener callbackListener;
        callbackListener = new CallbackListener(this.gameObjectName, "PaymentResponse", "PaymentError");

        if(session.exited) {
            throw new IllegalStateException("can't use IapPlugin after exit");
        }

        if(appId != null && productId != null) {
            ReceiptData.Builder receiptDataBuilder = new ReceiptData.Builder(appId, productId);
            receiptDataBuilder.productName = productName;
            receiptDataBuilder.tid = tid;
            receiptDataBuilder.bpInfo = bpInfo;
            // A fresh AtomicLong is seeded with the current time in milliseconds, and
            // getAndIncrement returns that seed, so a call at time T ms gets the id string for T.
            AtomicLong atomicLong = new AtomicLong(System.currentTimeMillis());
            long requestId = atomicLong.getAndIncrement();
            String requestIdStr = String.valueOf(requestId);

            ReceiptData receiptData = new ReceiptData(receiptDataBuilder);
            AesCipher.PayCommand payCommand = new AesCipher.PayCommand(session.debugMode, session.context, requestIdStr, receiptData);
            // Dispatches through the session's dispatcher, handing over callbackListener, which
            // names gameObjectName with PaymentResponse and PaymentError.
            session.dispatcher.request(payCommand, callbackListener, false);

            // Records result code 0, "Request success" and the id under the keys req.rescode,
            // req.resmsg and req.id in a local bundle.
            Bundle bundle = new Bundle();
            bundle.putInt("req.rescode", 0);
            bundle.putString("req.resmsg", "Request success");
            bundle.putString("req.id", requestIdStr);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The task receives appId, while the listener routes to gameObjectName; the two can
     * differ. Throws IllegalStateException once exit() has run.
     */
    private void verifyReceipt(String appId, String txId, String signData) {
        final ReceiptVerificationResponse rvResponse;
        rvResponse = new ReceiptVerificationResponse(this.gameObjectName, "ReceiptVerificationResponse", "ReceiptVerificationError");

        if(session.exited) {
            throw new IllegalStateException("can\'t use IapPlugin after exit");
        }

        // The session's debugMode and the three inputs go to the task together with rvResponse.
        ReceiptVerificationTask verificationTask = new ReceiptVerificationTask(session.debugMode, appId, txId, signData, rvResponse);
        verificationTask.execute();
    }

    /**
     * safeMode selects BACKGROUND_ONLY, otherwise FOREGROUND_IF_NEEDED. Only itemId must be
     * non-null; items is passed on as given.
     */
    private void requestPurchaseHistory(boolean safeMode, String itemId, String[] items) {
        CallbackListener callbackListener = new CallbackListener(this.gameObjectName, "CommandResponse", "CommandError");
        ExecutionMode executionMode;

        if(safeMode) {
            executionMode = ExecutionMode.BACKGROUND_ONLY;
        } else {
            executionMode = ExecutionMode.FOREGROUND_IF_NEEDED;
        }

        Bundle bundle;

        if(itemId != null) {
            String method = ApiMethod.request_purchase_history.method();
            Request request = new Request(method, new Request.Params(itemId, items));
            // The session client's send turns the request into a string, and that string is what
            // the background or foreground call receives.
            String stringValue = session.client.client.send(request);

            switch(executionMode) {
                case BACKGROUND_ONLY:
                    bundle = session.requestBackground(stringValue, callbackListener);
                    break;
                case FOREGROUND_IF_NEEDED:
                    bundle = session.requestForeground(stringValue, callbackListener);
                    break;
                // The mode is always one of the two cases above, so default only keeps bundle
                // definitely assigned under Java's rules.
                default:
                    bundle = null;
                    break;
            }

            // Reads the request id from whichever bundle the chosen call returned.
            IapPlugin.getRequestId(bundle);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Product info sends an empty extra-argument array, so only itemId is required.
     */
    private void requestProductInfo(boolean safeMode, String itemId) {
        CallbackListener callbackListener = new CallbackListener(this.gameObjectName, "CommandResponse", "CommandError");
        ExecutionMode executionMode;

        if(safeMode) {
            executionMode = ExecutionMode.BACKGROUND_ONLY;
        } else {
            executionMode = ExecutionMode.FOREGROUND_IF_NEEDED;
        }

        Bundle bundle;

        if(itemId != null) {
            Request request = new Request(ApiMethod.request_product_info.method(), new Request.Params(itemId, new String[0]));
            String stringValue = session.client.client.send(request);

            switch(executionMode) {
                case BACKGROUND_ONLY:
                    bundle = session.requestBackground(stringValue, callbackListener);
                    break;
                case FOREGROUND_IF_NEEDED:
                    bundle = session.requestForeground(stringValue, callbackListener);
                    break;
                default:
                    bundle = null;
                    break;
            }

        } else {
            throw new IllegalArgumentException();
        }

        // Reached only when itemId is non-null, because the else branch throws.
        IapPlugin.getRequestId(bundle);
    }

    /**
     * Both itemId and items must be non-null, or IllegalArgumentException is thrown
     * before any request is built.
     */
    private void checkPurchasability(boolean safeMode, String itemId, String[] items) {
        CallbackListener callbackListener = new CallbackListener(this.gameObjectName, "CommandResponse", "CommandError");
        ExecutionMode executionMode;

        if(safeMode) {
            executionMode = ExecutionMode.BACKGROUND_ONLY;
        } else {
            executionMode = ExecutionMode.FOREGROUND_IF_NEEDED;
        }

        Bundle bundle;

        if(itemId != null && items != null) {
            Request request = new Request(ApiMethod.check_purchasability.method(), new Request.Params(itemId, items));
            String stringValue = session.client.client.send(request);

            switch(executionMode) {
                case BACKGROUND_ONLY:
                    bundle = session.requestBackground(stringValue, callbackListener);
                    break;
                case FOREGROUND_IF_NEEDED:
                    bundle = session.requestForeground(stringValue, callbackListener);
                    break;
                default:
                    bundle = null;
                    break;
            }
        } else {
            throw new IllegalArgumentException();
        }

        IapPlugin.getRequestId(bundle);
    }

    /**
     * tid, productId and changingProductProps must all be non-null, or IllegalArgumentException is
     * thrown. Params here takes productId, tid and the property array in that order, unlike the
     * itemId-first form used by the other commands.
     */
    private void changeProductProperties(boolean safeMode, String tid, String productId, String[] changingProductProps) {
        CallbackListener callbackListener = new CallbackListener(this.gameObjectName, "CommandResponse", "CommandError");
        ExecutionMode executionMode;

        if(safeMode) {
            executionMode = ExecutionMode.BACKGROUND_ONLY;
        } else {
            executionMode = ExecutionMode.FOREGROUND_IF_NEEDED;
        }

        Bundle bundle;

        if(productId != null && tid != null && changingProductProps != null) {
            Request request = new Request(ApiMethod.change_product_properties.method(), new Request.Params(productId, tid, changingProductProps));
            String stringValue = session.client.client.send(request);

            switch(executionMode) {
                case BACKGROUND_ONLY:
                    bundle = session.requestBackground(stringValue, callbackListener);
                    break;
                case FOREGROUND_IF_NEEDED:
                    bundle = session.requestForeground(stringValue, callbackListener);
                    break;
                default:
                    bundle = null;
                    break;

            }

        } else {
            throw new IllegalArgumentException();
        }

        IapPlugin.getRequestId(bundle);
    }

    /**
     * After this, requestPayment and verifyReceipt throw IllegalStateException; the command
     * methods shown do not check the flag.
     */
    private void exit() {
        session.exited = true;
        session.dispatcher.sdk.unbind();
    }


    /**
     * Payload fields filled only by the six-argument constructor and read by toJson, separate from
     * the routing fields above.
     */
    private String apiVersion;
    private String pluginVersion;

    public PluginClient() {}

    private String appIdValue;
    private String productId;
    private String productName;
    private String tid;
    private String bpInfo;
    private boolean debugMode;

    /**
     * Fixes apiVersion "4" and pluginVersion "16.03.00" and stores productName encoded. It then
     * throws ServiceException if appId or productId is null or empty; for example, appId "a1" with
     * a null productId fails.
     */
    private PluginClient(final boolean debugMode, final String appId, final String productId, final String productName, final String tid, final String bpInfo) throws ServiceException {
        this.apiVersion = "4";
        this.pluginVersion = "16.03.00";
        this.debugMode = debugMode;
        this.appIdValue = appId;
        this.productId = productId;
        // A null or empty productName becomes null here, so toJson then leaves out product_name.
        this.productName = encodeBase64(productName);
        this.tid = tid;
        this.bpInfo = bpInfo;

        if(!isValid()){
            throw new ServiceException();
        }
    }

    /**
     * getBytes() uses the platform default charset; null or empty input gives null so that callers
     * treat the value as absent.
     */
    private static String encodeBase64(String variable) {
        if(variable == null || variable.length() <= 0) {
            return null;
        }

        return Base64.encode(variable.getBytes(), false);
    }

    private boolean isValid() {
        if(appIdValue == null || appIdValue.length() <= 0 || productId == null || productId.length() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Always writes appid, product_id, api_version, plugin_version and debug_mode, and writes
     * product_name, tid and bp_info only when they are non-null. A JSONException is rethrown as
     * ServiceException.
     */
    private String toJson() throws ServiceException {

        JSONObject jobject = new JSONObject();

        try{
            jobject.put("appid", this.appIdValue);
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
