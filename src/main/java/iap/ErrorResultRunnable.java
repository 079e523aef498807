/*
 * Reports a failure code to a plugin listener when run on the main handler. It calls onError with
 * no request id, the code as text and the owner's message for that code, and does nothing if the
 * listener is null.
 */
package iap;

final class ErrorResultRunnable implements Runnable {

    private IapPlugin.ResultListener callback;
    private IapConnector owner;
    private int resultCode;

    ErrorResultRunnable(IapConnector owner, IapPlugin.ResultListener callback, int resultCode) {
        this.owner = owner;
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onError("", String.valueOf(resultCode), owner.getErrorMessage(resultCode));
        }
    }
}
