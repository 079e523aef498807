package iap;

/**
 * Reacts to the helper binding. On connect it rebinds the main service through disconnect(); on
 * disconnect it fails with -1000. Both release the helper.
 */
final class ServiceStateListener implements ServiceBinder.ConnectionListener {

    @Override
    public final void onServiceConnected() {
        IapConnector owner2 = owner;
        owner2.disconnect();

        ServiceBinder binder2 = owner2.serviceBinder;
        binder2.unbind();

        // Cleared so the next install attempt creates a new binder.
        owner2.serviceBinder = null;
    }

    @Override
    public final void onServiceDisconnected() {
        IapConnector owner2 = owner;
        owner2.failPendingWithCode(-1000);

        ServiceBinder binder2 = owner2.serviceBinder;
        binder2.unbind();

        owner2.serviceBinder = null;
    }

    private IapConnector owner;

    ServiceStateListener(IapConnector owner) {
        this.owner = owner;
    }
}
