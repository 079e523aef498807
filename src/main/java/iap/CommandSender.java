/*
 * Sends a tagged IapRequest, routing its outcome to a result handler and listener.
 */
package iap;

import android.os.RemoteException;

public interface CommandSender {
    void sendCommand(String tag, IapRequest request, ResultHandler resultHandler, ResultListener resultListener) throws ServiceException, RemoteException;
}
