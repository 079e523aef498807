/*
 * Callbacks for connection lifecycle events and for delivering a request's result.
 */
package iap;

public interface ConnectionListener {
    void onConnected();
    void onDisconnected();
    void onFailed();
    void onResult(IapRequest request, ResultHandler resultHandler);
    void onStarted();
}
