/*
 * Defines a binder interface with three handshake callbacks, plus its receiving and sending
 * halves. HandShakeStub receives transactions: onTransact checks the interface token, reads any
 * arguments and dispatches to onFailure, onReady or onClose by code 1, 2 or 3. HandShakeProxy does
 * the reverse, writing the same token and arguments into a parcel and sending it one-way to the
 * remote binder. asInterface chooses between them, so a caller in the same process gets the stub
 * itself and any other caller gets a proxy. Proxy and stub must agree on the descriptor and on the
 * codes.
 */
package iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HandShakeListener extends IInterface {
    void onClose() throws RemoteException;
    void onFailure(String errMsg) throws RemoteException;
    void onReady() throws RemoteException;

    abstract class HandShakeStub extends Binder implements HandShakeListener {

        /**
         * Interface token written first by every proxy call and checked by enforceInterface in
         * onTransact, so a parcel carrying another token is rejected.
         */
        private static final String DESCRIPTOR = "com.onestore.ipc.common.ResultHandShake";
        /**
         * Transaction codes shared by proxy and stub; changing one side alone would send calls to
         * the wrong callback.
         */
        static final int HAND_SHAKE_CLOSED = 3;
        static final int HAND_SHAKE_FAIL = 1;
        static final int HAND_SHAKE_READY = 2;
        public HandShakeStub() {
            // Registers this stub under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null; a local
         * implementation is returned directly, otherwise it is proxied.
         */
        static HandShakeListener asInterface(final IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof HandShakeListener)) {
                return new HandShakeProxy(iBinder);
            }
            return (HandShakeListener) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for the codes handled here; any other code falls through to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
            switch (code) {
                // A descriptor query is answered by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;

                }

                case HAND_SHAKE_FAIL: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order onFailure in the proxy writes: token, then the message
                    // string.
                    String err = data.readString();
                    this.onFailure(err);
                    return true;
                }

                case HAND_SHAKE_READY: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onReady();
                    return true;
                }

                case HAND_SHAKE_CLOSED: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onClose();
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }



        public static final class HandShakeProxy implements HandShakeListener {

            /**
             * Binder that every proxy call is sent through; asBinder hands it back unchanged.
             */
            private IBinder remote;
            public HandShakeProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onFailure(String errMsg) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                // The finally block recycles the pooled parcel whether transact returns or throws.
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(errMsg);
                    // One-way transaction: no reply parcel, and no waiting for the receiver.
                    this.remote.transact(HAND_SHAKE_FAIL, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                } finally {
                    parcel.recycle();
                }

            }

            public final void onReady() throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(HAND_SHAKE_READY, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                } finally {
                    parcel.recycle();
                }
            }

            public final void onClose() throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(HAND_SHAKE_CLOSED, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                } finally {
                    parcel.recycle();
                }
            }



        }
    }
}
