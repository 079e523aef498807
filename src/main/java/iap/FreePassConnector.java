/*
 * Binds to a fixed service component inside the store package and checks that whoever calls back
 * over binder is accepted. The constructor builds a UidVerifier from a one-entry key list. connect
 * and isServiceInstalled resolve the same explicit intent. onClose is consulted by
 * ServiceConnector while a handshake result is being delivered, and it tests the calling uid.
 */
package iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;

import com.onestore.ipc.common.ApiConfigData;

import java.util.ArrayList;

public final class FreePassConnector extends ServiceConnector {
    private UidChecker uidChecker = null;
    /**
     * Sole entry in the key list handed to UidVerifier; nothing else here reads it.
     */
    private final String serviceKey = "be4082453e06da85fcd8ca54610d9afc4a67fafd";

    public FreePassConnector(Context context, String name, ApiConfigData configData) {
        super(context, name, configData);
        ArrayList<String> keys = new ArrayList<>();
        keys.add(this.serviceKey);
        this.uidChecker = new UidVerifier(context, keys);
    }

    @Override
    public final void connect(Context context, ServiceConnection connection) throws BillingException {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.ipc.iap.FreePassService"));
        intent.setAction("com.onestore.ipc.iap.FreePassService.ACTION");
        // Resolving first means a missing service surfaces as a BillingException before
        // bindService is ever called.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new BillingException("FreePassService(IAP) is not existed in OneStore Service!!");
        }
        // Flag value 1 is Context.BIND_AUTO_CREATE, so the service is created on bind if it is not
        // already running.
        context.bindService(intent, connection, 1);
    }

    @Override
    public final boolean onClose() {
        // Inside a binder callback, getCallingUid returns the uid of the remote process that made
        // the call, not this app's uid.
        return this.uidChecker.isUidAllowed(Binder.getCallingUid());
    }

    @Override
    public final boolean isServiceInstalled(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.ipc.iap.FreePassService"));
        intent.setAction("com.onestore.ipc.iap.FreePassService.ACTION");
        return context.getPackageManager().resolveService(intent, 0) != null;
    }
}
