/*
 * Binder interface for handing a ResultListener across processes. On the receiving side, Stub
 * accepts transaction 1, unwraps the listener binder and calls registerCallback. On the calling
 * side, Proxy packs a listener binder into that same transaction. asInterface decides which of the
 * two a given IBinder becomes.
 */
package iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SavingCallback extends IInterface {

    abstract class Stub extends Binder implements SavingCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object when the
            // caller is in the same process.
            attachInterface(this, "com.onestore.ipc.iap.SavingCallbackRequestBinder");
        }

        public static SavingCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.onestore.ipc.iap.SavingCallbackRequestBinder");
            // A binder from this process yields the Stub itself, with no parceling. Any other
            // binder is wrapped in a Proxy that transacts. A null binder gives null.
            return (iInterface == null || !(iInterface instanceof SavingCallback)) ? new Proxy(binder) : (SavingCallback) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException if the parcel's token differs,
                    // so a mismatched caller never reaches the binder read.
                    data.enforceInterface("com.onestore.ipc.iap.SavingCallbackRequestBinder");
                    registerCallback(ResultListener.ResultStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the same string used as the
                // interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.onestore.ipc.iap.SavingCallbackRequestBinder");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements SavingCallback {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void registerCallback(ResultListener callback) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.onestore.ipc.iap.SavingCallbackRequestBinder");
                    // A null callback is sent as a null binder, and the Stub side hands that to
                    // ResultStub.asInterface.
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // Flags 0 make the call synchronous; readException then rethrows any exception
                    // the remote side wrote into the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Pooled parcels are returned here on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void registerCallback(ResultListener resultListener) throws RemoteException;
}
