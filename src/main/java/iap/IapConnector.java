/*
 * Runs one store billing request at a time for a plugin listener and posts each outcome to the
 * main thread. request either sends the command straight to a bound service, or parks it in
 * pendingRequest and binds. The ServiceCallback subclasses then run the parked request when the
 * connection arrives, or fail it with a code. When the service is missing, request shows an
 * install prompt; its buttons send a broadcast, open a download page or report a decline.
 * pendingRequest and remoteCallback together act as the busy flag and are cleared when a request
 * ends or fails. The bound service and handle are guarded by the instance lock.
 */
package iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.onestore.ipc.common.ApiConfigData;

import org.json.JSONException;
import org.json.JSONObject;

public class IapConnector {

    private static final String TAG_IAP = "[IAP]";

    /**
     * Built by KeyPairHolder.create from the sandbox flag, context, tag and config; install checks
     * and binds go through it.
     */
    public final ServiceConnector sdk;
    /**
     * The class simple name followed by this instance's hashCode, so separate connectors get
     * separate tags; it is handed to the SDK and to each command.
     */
    private final String tag;
    private final Context context;
    private final ApiConfigData apiConfig;
    /**
     * Non-null while a remote call is in flight; request treats it, together with pendingRequest,
     * as the busy flag.
     */
    RemoteResultCallback remoteCallback;
    /**
     * Set together with service under the instance lock; both must be non-null for request to call
     * the service without binding.
     */
    private ResultHandler serviceHandle;
    final NotAllowedListener notAllowedCallback;
    private IapRequest service;
    private final InstallListener installCallback;
    /**
     * Main-looper handler; results are posted here so the listener hears back on the UI thread.
     */
    Handler mainHandler;
    /**
     * Command and listener kept while the service binds; ServiceCallback.onResult sends it once
     * the connection arrives.
     */
    RequestHolder pendingRequest;
    /**
     * Helper binder that exists only from bindSavingService until ServiceStateListener unbinds it
     * and sets it back to null.
     */
    ServiceBinder serviceBinder;

    public IapConnector(Context context, boolean sandboxMode) {
        this.context = context;
        String packageName = context.getPackageName();
        apiConfig = new ApiConfigData(packageName, "IAP");
        // The tag must be built before KeyPairHolder.create, because it is passed in.
        tag = new StringBuilder().append(IapConnector.class.getSimpleName()).append(hashCode()).toString();
        sdk = KeyPairHolder.create(sandboxMode, context, tag, apiConfig);
        notAllowedCallback = new NotAllowedListener();
        installCallback = new InstallListener();
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Entry point for a command. Results, failures included, arrive on callback through
     * mainHandler rather than being returned. disableUI selects the not-allowed callback for
     * binding. It also turns a missing service into an immediate -3000 instead of an install
     * prompt.
     */
    public final void request(final CommandSender command, final IapPlugin.ResultListener callback, boolean disableUI) {

        // Only one request may be pending or running at a time
        boolean inProgress;
        if (pendingRequest == null) {
            inProgress = remoteCallback != null;
        } else {
            inProgress = true;
        }

        // A second call while a request is parked or in flight gets -1004, which getErrorMessage
        // maps to "In Progress"; the first request is left untouched.
        if (inProgress) {
            mainHandler.post(new ErrorResultRunnable(this, callback, -1004));
            return;
        }

        // Both checks must pass before the service is used; failing either leads to the install
        // prompt or -3000 below.
        if (KeyPairHolder.hasOneStoreService(context)) {
            if (sdk.isServiceInstalled(context)) {

                // Read through the synchronized getters, because the connection callbacks set
                // these values.
                IapRequest svc = getService();
                ResultHandler svcHandle = getServiceHandle();

                // Already connected by an earlier bind, so the command is sent without binding
                // again.
                if (svc != null && svcHandle != null) {
                    callRemote(command, callback);
                } else {
                    // Not bound yet: keep the request until the service connects
                    pendingRequest = new RequestHolder(command, callback);
                    // With disableUI, a later onConnected fails the parked request with -1000;
                    // otherwise it starts the helper-service binding.
                    ServiceCallback listener = disableUI ? notAllowedCallback : installCallback;
                    try {
                        sdk.bind(listener);
                    } catch (BillingException e) {
                        e.printStackTrace();
                        // On a bind failure, the request just parked gets -5000 and both busy
                        // fields are cleared. getErrorMessage has no case for -5000, so the
                        // message reads "not defined".
                        notifyListenerConnected();
                    }
                }
            } else {
                // Service package present but not reported installed; handled the same way as the
                // branch where it is absent.
                if (disableUI) {
                    mainHandler.post(new ErrorResultRunnable(this, callback, -3000));
                } else if (command instanceof AesCipher.PayCommand) {
                    AesCipher.PayCommand payCommand = (AesCipher.PayCommand) command;
                    boolean debugMode = payCommand.debugMode;
                    ReceiptData config = payCommand.config;
                    DialogInterface.OnClickListener upgradeListener = new UpgradeListener(callback);
                    String appId = config.appId;
                    String productId = config.productId;
                    String productName = config.productName;
                    PurchaseInfo purchaseInfo = new PurchaseInfo(debugMode, appId, productId, productName);
                    DialogInterface.OnClickListener cancelListener = new PurchaseDialogListener(callback, purchaseInfo);

                    // The prompt asks whether to install the service module needed for a purchase
                    // and warns that data charges may apply.
                    Runnable dialogRunnable = new ErrorDialogRunnable(context,
                            "상품 구매를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)",
                            upgradeListener, cancelListener);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(dialogRunnable);
                } else {
                    // Any other command gets the lookup wording and a plain decline button that
                    // reports -3001.
                    DialogInterface.OnClickListener upgradeListener = new UpgradeListener(callback);
                    DialogInterface.OnClickListener cancelListener = new DeclineListener(callback);

                    Runnable dialogRunnable = new ErrorDialogRunnable(context,
                            "상품 조회를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)",
                            upgradeListener, cancelListener);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(dialogRunnable);
                }
            }
        } else {
            // No service on the device: same handling as the not-installed branch above.
            if (disableUI) {
                mainHandler.post(new ErrorResultRunnable(this, callback, -3000));
            } else if (command instanceof AesCipher.PayCommand) {
                AesCipher.PayCommand payCommand = (AesCipher.PayCommand) command;
                boolean debugMode = payCommand.debugMode;
                ReceiptData config = payCommand.config;
                DialogInterface.OnClickListener upgradeListener = new UpgradeListener(callback);
                String appId = config.appId;
                String productId = config.productId;
                String productName = config.productName;
                PurchaseInfo purchaseInfo = new PurchaseInfo(debugMode, appId, productId, productName);
                DialogInterface.OnClickListener cancelListener = new PurchaseDialogListener(callback, purchaseInfo);

                Runnable dialogRunnable = new ErrorDialogRunnable(context,
                        "상품 구매를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)",
                        upgradeListener, cancelListener);
                new Handler(Looper.getMainLooper()).post(dialogRunnable);
            } else {
                DialogInterface.OnClickListener upgradeListener = new UpgradeListener(callback);
                DialogInterface.OnClickListener cancelListener = new DeclineListener(callback);

                Runnable dialogRunnable = new ErrorDialogRunnable(context,
                        "상품 조회를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)",
                        upgradeListener, cancelListener);
                new Handler(Looper.getMainLooper()).post(dialogRunnable);
            }
        }
    }

    private void disconnectSdk() {
        sdk.unbind();
    }

    /**
     * Sends the command over the bound service. remoteCallback is assigned before sendCommand, so
     * a request arriving during the call is refused with -1004. The remote side answers through
     * remoteCallback, which then clears the busy fields.
     */
    private void callRemote(final CommandSender command, final IapPlugin.ResultListener callback) {
        try {
            remoteCallback = new RemoteResultCallback(callback);
            ResultHandler svcHandle = getServiceHandle();
            IapRequest svc = getService();

            command.sendCommand(tag, svc, svcHandle, remoteCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            mainHandler.post(new ErrorResultRunnable(this, callback, -5000));
            pendingRequest = null;
            remoteCallback = null;
        } catch (ServiceException e) {
            e.printStackTrace();
            mainHandler.post(new ErrorResultRunnable(this, callback, -5000));
            pendingRequest = null;
            remoteCallback = null;
        }
    }

    /**
     * Parks the request and binds. If the bind throws, the parked listener gets -5000 and the busy
     * fields are cleared, as in request.
     */
    private void requestSdk(final CommandSender command, final IapPlugin.ResultListener callback, boolean disableUI) {
        pendingRequest = new RequestHolder(command, callback);

        ServiceCallback listener = disableUI ? notAllowedCallback : installCallback;

        try {
            sdk.bind(listener);
        } catch (BillingException e) {
            e.printStackTrace();
            if (pendingRequest != null) {
                IapPlugin.ResultListener pendingListener = pendingRequest.getListener();
                mainHandler.post(new ErrorResultRunnable(this, pendingListener, -5000));
            }

            pendingRequest = null;
            remoteCallback = null;
        }
    }

    /**
     * Frees the connector for the next request; RemoteResultCallback calls it before its posted
     * delivery runs.
     */
    private void onReady() {
        pendingRequest = null;
        remoteCallback = null;
    }

    private boolean onClose() {
        // True while a request is parked or in flight.
        return pendingRequest != null || remoteCallback != null;
    }

    /**
     * Fails the parked request, if any, with -5000 and clears both busy fields; request calls it
     * after a bind throws.
     */
    private void notifyListenerConnected() {
        if (pendingRequest != null) {
            IapPlugin.ResultListener listener = pendingRequest.getListener();
            mainHandler.post(new ErrorResultRunnable(this, listener, -5000));
        }
        pendingRequest = null;
        remoteCallback = null;
    }

    /**
     * Binds for a request already placed in pendingRequest; on failure it behaves like requestSdk.
     */
    private void startSdkRequest(boolean disableUI) {
        ServiceCallback listener = disableUI ? notAllowedCallback : installCallback;
        try {
            sdk.bind(listener);
        } catch (BillingException e) {
            e.printStackTrace();
            if (pendingRequest != null) {
                IapPlugin.ResultListener pendingListener = pendingRequest.getListener();
                mainHandler.post(new ErrorResultRunnable(this, pendingListener, -5000));
            }
            pendingRequest = null;
            remoteCallback = null;
        }
    }

    private void unbind() {
        sdk.unbind();
    }

    /**
     * Binds the SDK again, with the not-allowed callback. ServiceStateListener calls it once the
     * helper service connects. Whichever of onResult or onConnected the SDK then reports decides
     * whether the parked request runs or fails with -1000.
     */
    void disconnect() {
        try {
            sdk.bind(notAllowedCallback);
        } catch (BillingException e) {
            e.printStackTrace();
            notifyListenerConnected();
        }
    }

    /**
     * Called from InstallListener.handleResult; ServiceStateListener takes over when the helper
     * connects or disconnects.
     */
    private void bindSavingService() {
        serviceBinder = new ServiceBinder(context, new ServiceStateListener(this));
        // Queue a delayed message on the binder's handler (message 0, after 10000 ms), then bind
        // the ONE store callback service
        serviceBinder.bindHandler.sendEmptyMessageDelayed(0, 10000L);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.ipc.iap.SavingCallbackService"));
        intent.setAction("com.onestore.ipc.iap.SavingCallbackService.ACTION");
        // The helper service is created if it is not running.
        serviceBinder.context.bindService(intent, serviceBinder.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Each getter takes the same lock as setServices and clearServices.
     */
    private IapRequest getService() {
        synchronized (this) {
            return service;
        }
    }

    private ResultHandler getServiceHandle() {
        synchronized (this) {
            return serviceHandle;
        }
    }

    /**
     * Stores service and handle under one lock; clearServices resets both after a disconnect or
     * failure.
     */
    private void setServices(IapRequest service, ResultHandler handle) {
        synchronized (this) {
            this.service = service;
            serviceHandle = handle;
        }
    }

    private void clearServices() {
        synchronized (this) {
            service = null;
            serviceHandle = null;
        }
    }

    /**
     * Copies the product fields of a pay command's config into a PurchaseInfo.
     */
    private static PurchaseInfo buildPurchaseInfo(boolean debugMode, ReceiptData config) {
        String appId = config.appId;
        String productId = config.productId;
        String productName = config.productName;
        return new PurchaseInfo(debugMode, appId, productId, productName);
    }

    /**
     * Maps a result code to its message. For example, -1004 yields "In Progress", and a code
     * without a case, such as -5000, yields "not defined".
     */
    String getErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case -3002:
                message = "Trying to install ONE store service.";
                break;
            case -3001:
                message = "ONE store service install is not allowed by user.";
                break;
            case -3000:
                message = "ONE store service is not installed.";
                break;
            case -1004:
                message = "In Progress";
                break;
            case -1003:
                message = "Service disconnect.";
                break;
            case -1002:
                message = "Service not response.";
                break;
            case -1001:
                message = "Service has not allowed.";
                break;
            case -1000:
                message = "ONE store service doesn't have permission.";
                break;
            default:
                message = "not defined";
                break;
        }

        return message;
    }

    /**
     * Posts code to the parked listener if there is one, then clears both busy fields whether or
     * not anything was parked.
     */
    void failPendingWithCode(int code) {
        if (pendingRequest != null) {
            IapPlugin.ResultListener listener = pendingRequest.getListener();
            mainHandler.post(new ErrorResultRunnable(this, listener, code));
        }

        pendingRequest = null;
        remoteCallback = null;
    }

    /**
     * Used by the dialog buttons, which report to their own listener and leave the busy fields
     * alone.
     */
    private void postResult(int code, IapPlugin.ResultListener callback) {
        mainHandler.post(new ErrorResultRunnable(this, callback, code));
    }

    /**
     * The product details a declined purchase prompt needs to start its PurchaseTask.
     */
    static final class PurchaseInfo {

        final boolean debugMode;
        final String appId;
        final String productId;
        final String productName;

        private PurchaseInfo(boolean debugMode, String appId, String productId, String productName) {
            this.debugMode = debugMode;
            this.appId = appId;
            this.productId = productId;
            this.productName = productName;
        }
    }

    /**
     * Used when disableUI is set, and by disconnect. A connection reported through onConnected
     * fails the parked request with -1000 instead of installing anything.
     */
    final class NotAllowedListener extends ServiceCallback {

        private IapConnector owner;

        private NotAllowedListener() {
            super(IapConnector.this);
            owner = IapConnector.this;
        }

        @Override
        void handleResult() {
            owner.failPendingWithCode(-1000);
        }
    }

    /**
     * Used for binds with UI allowed: onConnected starts the helper-service binding instead of
     * failing the request.
     */
    final class InstallListener extends ServiceCallback {

        private IapConnector owner;

        private InstallListener() {
            super(IapConnector.this);
            owner = IapConnector.this;
        }

        @Override
        void handleResult() {
            owner.bindSavingService();
        }
    }

    /**
     * Base of the install-prompt buttons; it keeps the listener that receives the button's result
     * code.
     */
    abstract class DialogClickListener implements android.content.DialogInterface.OnClickListener {

        private IapConnector owner;
        final IapPlugin.ResultListener callback;

        private DialogClickListener(IapPlugin.ResultListener callback) {
            owner = IapConnector.this;
            this.callback = callback;
        }

        private IapPlugin.ResultListener getCallback() {
            return callback;
        }
    }

    /**
     * Cancel button for non-purchase prompts; it reports -3001, which maps to "install is not
     * allowed by user".
     */
    class DeclineListener extends DialogClickListener {

        private IapConnector owner;

        private DeclineListener(IapPlugin.ResultListener callback) {
            super(callback);
            owner = IapConnector.this;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            owner.postResult(-3001, callback);
        }
    }

    /**
     * Cancel button for purchase prompts.
     */
    final class PurchaseDialogListener extends DeclineListener {

        private IapConnector outer;
        private final PurchaseInfo purchaseInfo;

        private PurchaseDialogListener(IapPlugin.ResultListener callback, PurchaseInfo purchaseInfo) {
            super(callback);
            outer = IapConnector.this;
            this.purchaseInfo = purchaseInfo;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Reports -3001 first, then starts the PurchaseTask with the stored product details.
            super.onClick(dialog, which);

            boolean debugMode = purchaseInfo.debugMode;
            String productName = purchaseInfo.productName;
            String appId = purchaseInfo.appId;
            String productId = purchaseInfo.productId;
            new PurchaseTask(debugMode, outer.context, appId, productId, productName).execute();
        }
    }

    /**
     * Install button of both prompts.
     */
    final class UpgradeListener extends DialogClickListener {

        private IapConnector owner;

        private UpgradeListener(IapPlugin.ResultListener callback) {
            super(callback);
            owner = IapConnector.this;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // If KeyPairHolder.hasFreePassService is true, the button asks for an upgrade of the
            // store package by broadcast and reports -3002. Otherwise it opens the download guide
            // page and reports -3000.
            if (KeyPairHolder.hasFreePassService(owner.context)) {
                Context context = owner.context;

                Intent intent = new Intent();
                intent.setAction("com.skt.skaf.A000Z00040.COREAPP.UPGRADE");
                // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 and lets the broadcast reach
                // receivers in stopped apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                // PACKAGE carries the same package name that bindSavingService targets; CALLER
                // carries this app's package name.
                intent.putExtra("PACKAGE", "com.skt.skaf.OA00018282");
                intent.putExtra("CALLER", context.getPackageName());
                context.sendBroadcast(intent);

                owner.postResult(-3002, callback);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp#oss"));
                owner.context.startActivity(intent);
                owner.postResult(-3000, callback);
            }
        }
    }

    /**
     * Bridges SDK connection events to the owner. onResult stores the binding and runs any parked
     * request, and onConnected defers to the subclass. onDisconnected, onFailed and onStarted each
     * fail the parked request with their own code.
     */
    abstract static class ServiceCallback implements ConnectionListener {

        private IapConnector owner;

        private ServiceCallback(IapConnector owner) {
            this.owner = owner;
        }

        @Override
        public final void onResult(IapRequest service, ResultHandler handle) {
            // Stored before callRemote, which reads service and handle back through the getters.
            owner.setServices(service, handle);

            // Run the request that was waiting for the connection
            if (owner.pendingRequest != null) {
                // pendingRequest stays set during the call, so the connector stays busy until the
                // result or a failure clears it.
                owner.callRemote(owner.pendingRequest.getConfig(), owner.pendingRequest.getListener());
            }
        }

        @Override
        public final void onDisconnected() {
            // Fails the request before clearing, so the listener hears -1003; clearing the binding
            // makes the next request bind again.
            owner.failPendingWithCode(-1003);
            owner.clearServices();
        }

        @Override
        public final void onFailed() {
            // -1002 maps to "Service not response".
            owner.failPendingWithCode(-1002);
            owner.clearServices();
        }

        @Override
        public final void onStarted() {
            // -1001 maps to "Service has not allowed".
            owner.failPendingWithCode(-1001);
            owner.clearServices();
        }

        @Override
        public final void onConnected() {
            handleResult();
        }

        private static final String KEY_REQUEST_ID = "requestId";
        private static final String KEY_ERROR_CODE = "errorCode";
        private static final String KEY_ERROR_MESSAGE = "errorMessage";

        abstract void handleResult();

        private static String buildResponseJson(String requestId, String errorCode, String errorMessage) {
            return toJsonWithId(requestId, errorCode, errorMessage);
        }

        /**
         * Builds a JSON object with requestId, errorCode and errorMessage keys; if put throws
         * JSONException, an empty string is returned.
         */
        private static String toJsonWithId(String requestId, String errorCode, String errorMessage) {
            String json = "";
            try {
                JSONObject obj = new JSONObject();
                obj.put(KEY_REQUEST_ID, requestId);
                obj.put(KEY_ERROR_CODE, errorCode);
                obj.put(KEY_ERROR_MESSAGE, errorMessage);
                json = obj.toString();
            } catch (JSONException e) {
            }
            return json;
        }

        private static String toJson(String requestId, String errorCode, String errorMessage) {
            return toJsonWithId(requestId, errorCode, errorMessage);
        }

        /**
         * Same as toJsonWithId but with only the errorCode key.
         */
        private static String errorJson(String errorCode) {
            String json = "";
            try {
                JSONObject obj = new JSONObject();
                obj.put(KEY_ERROR_CODE, errorCode);
                json = obj.toString();
            } catch (JSONException e) {
            }
            return json;
        }
    }

    /**
     * Receiver of one remote call's answer. Each notification is posted to the main thread for the
     * listener, and then frees the connector.
     */
    final class RemoteResultCallback extends ResultListener.ResultStub {

        private IapConnector owner;
        private IapPlugin.ResultListener callback;

        public RemoteResultCallback(IapPlugin.ResultListener callback) {
            this.owner = IapConnector.this;
            this.callback = callback;
        }

        @Override
        public final void notifyResult(final String requestId, final int resultCode, final String resultMessage) {
            if (callback != null) {
                owner.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onError(requestId, String.valueOf(resultCode), resultMessage);
                        // Clearing the listener after delivery means a notification arriving
                        // afterwards only logs.
                        callback = null;
                    }
                });
            } else {
                Log.e(TAG_IAP, "RemoteService::onResponse - mCallback is null");
            }
            // Called at once, not inside the runnable, so the connector is free before the
            // listener hears back.
            owner.onReady();
        }

        /**
         * Delivers message through the listener's onResult rather than onError; otherwise it
         * mirrors notifyResult.
         */
        @Override
        public final void notifyError(final String message) {
            if (callback != null) {
                owner.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The message is wrapped in a StringContentSource and handed over through
                        // onResult.
                        StringContentSource res = new StringContentSource(message);
                        callback.onResult(res);
                        callback = null;
                    }
                });
            } else {
                Log.e(TAG_IAP, "RemoteService::onResponse - mCallback is null");
            }
            owner.onReady();
        }
    }
}
