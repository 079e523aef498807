/*
 * Defines the binder interface through which request results and errors travel, with a stub for
 * the receiving side and a proxy for the sending side. Code 1 carries a request id, a result code
 * and a message to notifyResult; code 2 carries an error message to notifyError. Both sides write
 * or check the same interface token first and read fields in the order they were written.
 * asInterface returns the local stub when the binder lives in this process and otherwise wraps the
 * binder in ResultProxy.
 */
package iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultListener extends IInterface {
    void notifyError(String errMsg) throws RemoteException;
    void notifyResult(String requestId, int resCode, String resMsg) throws RemoteException;

    abstract class ResultStub extends Binder implements ResultListener {

        public ResultStub() {
            // Registers under the token that asInterface looks up; the same literal appears in
            // every transaction, so every copy must match.
            attachInterface(this, "com.onestore.ipc.iap.ResultIap");
        }

        /**
         * A null binder gives null, a local ResultListener is returned as is, and anything else is
         * wrapped in a proxy.
         */
        public static ResultListener asInterface(final IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface interfaceL = iBinder.queryLocalInterface("com.onestore.ipc.iap.ResultIap");

            if (interfaceL == null || !(interfaceL instanceof ResultListener)) {
                return new ResultProxy(iBinder);
            }

            return (ResultListener) interfaceL;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for codes 1 and 2 and the descriptor query; any other code goes to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.onestore.ipc.iap.ResultIap");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.onestore.ipc.iap.ResultIap");
                    // Read order must match notifyResult in the proxy (string, int, string), or
                    // the fields would be misread.
                    String requestId = data.readString();
                    int resCode = data.readInt();
                    String resMsg = data.readString();
                    this.notifyResult(requestId, resCode, resMsg);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.onestore.ipc.iap.ResultIap");
                    String errorMsg = data.readString();
                    this.notifyError(errorMsg);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class ResultProxy implements ResultListener {
            /**
             * Binder that both calls are sent through; asBinder returns it unchanged.
             */
            private IBinder remote;

            ResultProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void notifyResult(String requestId, int resCode, String resultMsg) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                // The finally block recycles the pooled parcel whether transact returns or throws.
                try {
                    parcel.writeInterfaceToken("com.onestore.ipc.iap.ResultIap");
                    parcel.writeString(requestId);
                    parcel.writeInt(resCode);
                    parcel.writeString(resultMsg);
                    // One-way: the call does not wait, so no reply parcel is used and the
                    // receiver's exceptions do not come back here.
                    this.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                } finally {
                    parcel.recycle();
                }
            }

            public final void notifyError(String errMsg) throws RemoteException {
                Parcel parcel = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.onestore.ipc.iap.ResultIap");
                    parcel.writeString(errMsg);
                    // Code 2 with a single string matches the stub's notifyError branch; the call
                    // is one-way, like notifyResult.
                    this.remote.transact(2, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                } finally {
                    parcel.recycle();
                }
            }
        }
    }
}
