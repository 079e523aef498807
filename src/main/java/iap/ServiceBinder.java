/*
 * Wraps a ServiceConnection so that a successful bind, a lost connection and a bind timeout all
 * reach one ConnectionListener on the main thread. Both connection callbacks and unbind clear
 * pending message 0, so a late timeout cannot report a disconnect after an answer has come; the
 * handler delivers the timeout only if nothing cleared it first.
 */
package iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Binds the store's helper service for IapConnector, which arms the 10 s timeout (message 0 on
 * bindHandler) and calls bindService with connection. No answer in time counts as a disconnect.
 */
final class ServiceBinder {

    interface ConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    final Context context;
    final ServiceConnection connection;
    final BindHandler bindHandler;
    private final ConnectionListener listener;

    ServiceBinder(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
        this.bindHandler = new BindHandler(context);
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Clearing the pending timeout here keeps a connected service from also being
                // reported as disconnected once the timeout runs out.
                bindHandler.removeMessages(0);
                ServiceBinder.this.listener.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bindHandler.removeMessages(0);
                ServiceBinder.this.listener.onServiceDisconnected();
            }
        };
    }

    /** Cancels the timeout and lets go of the helper, whether it answered or not. */
    void unbind() {
        bindHandler.removeMessages(0);
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException notBound) {
            // bindService was refused, so there is nothing to let go of.
        }
    }

    /**
     * Runs on the main looper, so the timeout arrives on the same thread as the ServiceConnection
     * callbacks.
     */
    final class BindHandler extends Handler {
        BindHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0, the bind timeout, is acted on; any other message is ignored.
            if (msg.what == 0) {
                listener.onServiceDisconnected();
            }
        }
    }
}
