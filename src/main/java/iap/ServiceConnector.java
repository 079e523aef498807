/*
 * Manages one binding to a billing service and the key handshake that follows it. bind stores the
 * listener and lets the subclass's connect do the binding. onServiceConnected wraps the binder,
 * generates a key pair, starts a 10-second timer and sends the public key with the handshake. The
 * service answers through ResultCallback, which either hands the listener the service and session
 * or reports back and unbinds; if no answer comes, TimeoutHandler reports onFailed. Context and
 * listener are held weakly, while service and session are mutable fields shared with the inner
 * classes, so bind must run before any callback can use listenerRef.
 */
package iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.onestore.ipc.common.ApiConfigData;

import java.lang.ref.WeakReference;
import java.security.KeyPair;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServiceConnector {
    private static final String REQUEST_ID_KEY = "requestId";
    private static final String ERROR_CODE_KEY = "errorCode";
    private static final String ERROR_MESSAGE_KEY = "errorMessage";
    /**
     * On this handler, a pending message with what 0 is the handshake timeout.
     */
    TimeoutHandler handler;
    String serviceName;
    ApiConfigData apiConfig;
    HandShakeListener callbacks;
    /**
     * Held weakly so the connector does not keep a context alive; once it has been collected, bind
     * and unbind do nothing.
     */
    private WeakReference<Context> contextRef;
    private android.content.ServiceConnection connection;
    WeakReference<ConnectionListener> listenerRef;
    /**
     * Set when the binder connects and cleared by unbind; while it is non-null, a binding exists
     * that unbind must release.
     */
    IapRequest service;
    /**
     * Holds the keys and cipher for one handshake. It is replaced on every connection and read by
     * ResultCallback when the service's key arrives.
     */
    ResultHandler session;

    private ServiceConnector() {
        this.contextRef = null;
        this.serviceName = null;
        this.apiConfig = null;
        this.connection = null;
        this.callbacks = null;
        this.handler = null;
        this.listenerRef = null;
        this.service = null;
        this.session = null;
    }

    /**
     * The timeout handler runs on the context's main looper, so onFailed is delivered on that
     * thread.
     */
    protected ServiceConnector(Context context, String serviceName, ApiConfigData apiConfig) {
        this.contextRef = null;
        this.serviceName = null;
        this.apiConfig = null;
        this.connection = null;
        this.callbacks = null;
        this.handler = null;
        this.listenerRef = null;
        this.service = null;
        this.session = null;
        this.contextRef = new WeakReference(context);
        this.serviceName = serviceName;
        this.apiConfig = apiConfig;
        // bindService and unbindService must receive the same ServiceConnection instance, so it is
        // created once here and reused.
        this.connection = new ServiceConnectionImpl();
        this.callbacks = new ResultCallback();
        this.handler = new TimeoutHandler(context);
    }

    private static String buildErrorResponse(String key, String errorCode, String errorMessage) {
        return buildResponse(key, errorCode, errorMessage);
    }

    /**
     * Builds a JSON object with requestId, errorCode and errorMessage; for example, ("r1", "0",
     * "ok") gives an object whose three fields hold those strings. A null argument leaves that key
     * out, because JSONObject.put removes the mapping for a null value. A JSONException leaves the
     * result as the empty string.
     */
    public static String buildResponse(String requestId, String errorCode, String errorMessage) {
        String response = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(REQUEST_ID_KEY, requestId);
            jsonObject.put(ERROR_CODE_KEY, errorCode);
            jsonObject.put(ERROR_MESSAGE_KEY, errorMessage);
            response = jsonObject.toString();
        } catch (JSONException e) {
        }
        return response;
    }

    private static String createResponse(String requestId, String errorCode, String errorMessage) {
        return buildResponse(requestId, errorCode, errorMessage);
    }

    /**
     * Same as buildResponse, but the object carries only the errorCode key.
     */
    public static String buildErrorCodeResponse(String errorCode) {
        String response = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ERROR_CODE_KEY, errorCode);
            response = jsonObject.toString();
        } catch (JSONException e) {
        }
        return response;
    }

    private static void showServiceInstallDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Posting to the main looper lets this be called from any thread, since dialogs must be
        // shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, "\uc0c1\ud488 \uc870\ud68c\ub97c \uc704\ud574 \uc11c\ube44\uc2a4 \ubaa8\ub4c8\n\uc124\uce58\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.\n\uc124\uce58\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\n(\uc811\uc18d\ud658\uacbd\uc5d0 \ub530\ub77c \ub370\uc774\ud130 \uc694\uae08\uc774\n\ubc1c\uc0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.)", positiveListener, negativeListener));
    }

    private static void showServicePurchaseDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, "\uc0c1\ud488 \uad6c\ub9e4\ub97c \uc704\ud574 \uc11c\ube44\uc2a4 \ubaa8\ub4c8\n\uc124\uce58\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.\n\uc124\uce58\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\n(\uc811\uc18d\ud658\uacbd\uc5d0 \ub530\ub77c \ub370\uc774\ud130 \uc694\uae08\uc774\n\ubc1c\uc0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.)", positiveListener, negativeListener));
    }

    public final void bind(ConnectionListener listener) throws BillingException {
        Context context = this.contextRef.get();
        // If the context has already been collected, nothing is bound and the listener will never
        // receive a callback.
        if (context != null) {
            this.listenerRef = new WeakReference(listener);
            // The subclass binds with this.connection, so connection events arrive in
            // ServiceConnectionImpl.
            connect(context, this.connection);
        }
    }

    public final void unbind() {
        Context context = this.contextRef.get();
        // A null service means no binder ever connected or it was already released, so
        // unbindService is skipped.
        if (context != null && this.service != null) {
            context.unbindService(this.connection);
            this.service = null;
            this.session = null;
        }
    }

    /**
     * After a disconnect the session is dropped, and nothing here rebinds. The service stays set,
     * since the binding is still registered and unbind must still release it.
     */
    private void onReady() {
        this.session = null;
    }

    private void disconnect() {
        unbind();
        this.service = null;
        this.session = null;
    }

    /**
     * Calls onStarted on the listener if it is still reachable; this is the path taken when the
     * handshake ends without a usable key.
     */
    private void notifyListenerConnected() {
        ConnectionListener listener = (ConnectionListener) this.listenerRef.get();
        if (listener != null) {
            listener.onStarted();
        }
    }

    private static void showInstallDialog(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, message, positiveListener, negativeListener));
    }

    public abstract void connect(Context context, ServiceConnection serviceConnection) throws BillingException;

    public abstract boolean onClose();

    public abstract boolean isServiceInstalled(Context context);

    /**
     * Receives the handshake outcome from the service: code 1 brings the service's public key,
     * code 2 a handshake error and code 3 a refusal. Each result first cancels the pending
     * timeout, so onFailed cannot follow a reported result.
     */
    final class ResultCallback extends HandShakeListener.HandShakeStub {
        private ResultCallback() {
        }

        @Override
        public final void onClose() {
            handler.cancelTimer();
            notifyListenerConnected();
            disconnect();
        }

        @Override
        public final void onReady() {
            handler.cancelTimer();
            ConnectionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onConnected();
            }
            disconnect();
        }

        @Override
        public final void onFailure(String publicKey) {
            handler.cancelTimer();
            // Only accept the service's key when the calling app passes verification
            if (ServiceConnector.this.onClose()) {
                // Decodes the key string with the same cipher that generated the local pair, so
                // the session holder ends up with both halves.
                session.keyPairHolder.publicKey = session.cipher.parsePublicKey(publicKey);
                ConnectionListener listener = listenerRef.get();
                if (listener != null) {
                    // The binding is not released on this path, so the service stays bound until
                    // unbind is called.
                    listener.onResult(service, session);
                }
                return;
            }
            // When the caller check fails, the listener gets onStarted and the binding is dropped,
            // the same as in onClose.
            notifyListenerConnected();
            disconnect();
        }
    }

    final class ServiceConnectionImpl implements ServiceConnection {
        private ServiceConnectionImpl() {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder gives a null service; in that case no session is created, no timer is
            // set and no handshake starts.
            service = IapRequest.Stub.asInterface(binder);
            if (service != null) {
                // The cipher is created lazily on first connection and then shared by every
                // connector.
                if (RsaKeyCipher.instance == null) {
                    RsaKeyCipher.instance = new RsaKeyCipher();
                }
                KeyCipher cipher = RsaKeyCipher.instance;
                KeyPair keyPair = cipher.generateKeyPair();
                // The public half starts out null and is filled with the service's key when the
                // handshake result arrives.
                KeyPairHolder keyHolder = new KeyPairHolder(null, keyPair.getPrivate());
                // The session is assigned before the handshake call so that a result arriving on a
                // binder thread can find it.
                session = new ResultHandler(keyHolder, cipher);
                try {
                    // The handshake must answer within 10 seconds
                    handler.startTimer(10);
                    // The timer is already running at this point, so if this call throws, the
                    // method returns without cancelling it and the listener gets onFailed ten
                    // seconds later.
                    service.handshake(serviceName, callbacks, cipher.encodePublicKey(keyPair.getPublic()), apiConfig);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * The handshake timeout is cancelled, the listener is told, then the session is cleared.
         * The binding itself is left in place.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            handler.cancelTimer();
            ConnectionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onDisconnected();
            }
            onReady();
        }
    }

    final class TimeoutHandler extends Handler {
        protected TimeoutHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Only what 0, the timeout, is acted on; other messages get just the base Handler
            // behaviour.
            if (message.what == 0) {
                ConnectionListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }

        private void startTimer(int seconds) {
            if (seconds > 0) {
                // Seconds are converted to milliseconds, so 10 gives a 10000 ms delay; zero or
                // negative values set no timer at all.
                sendEmptyMessageDelayed(0, seconds * 1000);
            }
        }

        private void cancelTimer() {
            // Removes every pending timeout message, so a result that arrives in time prevents
            // onFailed; calling it when nothing is pending has no effect.
            removeMessages(0);
        }
    }
}
