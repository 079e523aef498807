/*
 * Binder glue in the AIDL style for the store's billing service. The interface lists three calls;
 * Stub unpacks them on the service side and Proxy packs them on the client side. Both sides must
 * write and read each call's values in the same order and type, starting with the interface token,
 * or the call reads the wrong data. Callbacks travel as strong binders and are turned back into
 * listeners by their own stubs. Parcelables are sent after an int flag, 1 when present and 0 for
 * null.
 */
package iap;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.onestore.ipc.common.ApiConfigData;

/**
 * Binder interface of the store's billing service. Code 1 is the key handshake, 2 a background
 * command whose answer comes to the ResultListener, 3 the Intent of the store's screen for a
 * foreground command or a payment.
 */
public interface IapRequest extends IInterface {
    /**
     * config may be null; it is sent after a presence flag.
     */
    void handshake(String name, HandShakeListener callback, String publicKey, ApiConfigData config) throws RemoteException;

    /**
     * Returns nothing; any answer comes back later through the callback.
     */
    void reportResult(String tag, ResultListener callback, String requestId, String request) throws RemoteException;

    /**
     * Returns null when the service sends a 0 flag instead of an Intent.
     */
    Intent getPurchaseIntent(String tag, ResultListener callback, String kind) throws RemoteException;

    abstract class Stub extends Binder implements IapRequest {
        /**
         * Interface token checked by enforceInterface on every call and returned for
         * INTERFACE_TRANSACTION; both sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.onestore.ipc.iap.IapRequest";
        /**
         * Transaction codes shared by Stub and Proxy; they must match the numbering the remote
         * side uses.
         */
        static final int HANDSHAKE = 1;
        static final int REPORT_RESULT = 2;
        static final int GET_PURCHASE_INTENT = 3;

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so asInterface in
            // the same process skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local implementation is returned directly, otherwise it is
         * proxied.
         */
        public static IapRequest asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with this
            // descriptor.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IapRequest) {
                return (IapRequest) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a caller asking which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case HANDSHAKE: {
                    // Throws SecurityException when the caller's token doesn't match, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Read order is name, callback binder, key, then the flag and config, which is
                    // the order Proxy.handshake writes.
                    String name = data.readString();
                    HandShakeListener callback = HandShakeListener.HandShakeStub.asInterface(data.readStrongBinder());
                    String publicKey = data.readString();
                    // The config is read only when the flag int is non-zero.
                    ApiConfigData config = data.readInt() != 0 ? ApiConfigData.CREATOR.createFromParcel(data) : null;
                    handshake(name, callback, publicKey, config);
                    reply.writeNoException();
                    return true;
                }
                case REPORT_RESULT: {
                    data.enforceInterface(DESCRIPTOR);
                    String tag = data.readString();
                    ResultListener callback = ResultListener.ResultStub.asInterface(data.readStrongBinder());
                    // Java evaluates arguments left to right, so the first readString gives
                    // requestId and the second gives request, matching the Proxy's write order.
                    reportResult(tag, callback, data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case GET_PURCHASE_INTENT: {
                    data.enforceInterface(DESCRIPTOR);
                    String tag = data.readString();
                    ResultListener callback = ResultListener.ResultStub.asInterface(data.readStrongBinder());
                    Intent intent = getPurchaseIntent(tag, callback, data.readString());
                    reply.writeNoException();
                    // The reply holds a 1 followed by the Intent, or a lone 0 when the
                    // implementation returned null.
                    if (intent != null) {
                        reply.writeInt(1);
                        intent.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not know.
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements IapRequest {
            /**
             * The service's binder; every call is a blocking transaction on it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void handshake(String name, HandShakeListener callback, String publicKey, ApiConfigData config) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, whether or not the
                // call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(publicKey);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make a two-way call, so this waits until the service has handled it.
                    remote.transact(HANDSHAKE, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportResult(String tag, ResultListener callback, String requestId, String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(requestId);
                    data.writeString(request);
                    remote.transact(REPORT_RESULT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Intent getPurchaseIntent(String tag, ResultListener callback, String kind) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(kind);
                    remote.transact(GET_PURCHASE_INTENT, data, reply, 0);
                    reply.readException();
                    // The flag and the Intent are read before finally recycles the reply, because
                    // the return value is computed first.
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
