/*
 * Reacts to the helper service binding. On connect it rebinds the SDK through owner.disconnect,
 * then drops the binder. On disconnect it first fails the parked request with -1000.
 */
package iap;

final class ServiceStateListener implements ServiceBinder.ConnectionListener {

    @Override
    public final void onServiceConnected() {
        owner.disconnect();

        owner.serviceBinder.unbind();

        owner.serviceBinder = null;
    }

    @Override
    public final void onServiceDisconnected() {
        owner.failPendingWithCode(-1000);

        owner.serviceBinder.unbind();

        owner.serviceBinder = null;
    }

    private IapConnector owner;

    ServiceStateListener(IapConnector owner) {
        this.owner = owner;
    }
}
