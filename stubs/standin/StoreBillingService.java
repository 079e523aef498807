/*
 * Stand-in for the store's billing service app (package com.skt.skaf.OA00018282, service
 * com.onestore.ipc.iap.IapService), which is a host and not rebuilt here. Runs install it into the
 * package manager the way a device has the store. It answers the key handshake with its own
 * public key, background commands as unpaid (nothing bought), and purchase intents with a ticket
 * encrypted to the app's key. It cannot pass the app's caller-signature check, so a run through
 * the app's connector ends at -1001, as a device with a forged store would.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.onestore.ipc.common.ApiConfigData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.UUID;

import iap.HandShakeListener;
import iap.IapRequest;
import iap.ResultListener;
import iap.RsaKeyCipher;

public class StoreBillingService extends Service {
    public static final String PACKAGE = "com.skt.skaf.OA00018282";
    public static final String SERVICE = "com.onestore.ipc.iap.IapService";
    public static final String ACTION = "com.onestore.ipc.iap.IapService.ACTION";

    private final RsaKeyCipher cipher = new RsaKeyCipher();
    private final KeyPair keys = cipher.generateKeyPair();
    private PublicKey appKey;
    public ApiConfigData caller;
    public String ticket;

    private final IapRequest.Stub binder = new IapRequest.Stub() {
        @Override
        public void handshake(String name, HandShakeListener callback, String publicKey, ApiConfigData config) throws RemoteException {
            appKey = cipher.parsePublicKey(publicKey);
            caller = config;
            // Code 1 of the handshake is the one that carries the service's key.
            callback.onFailure(cipher.encodePublicKey(keys.getPublic()));
        }

        @Override
        public void reportResult(String tag, ResultListener callback, String requestId, String request) throws RemoteException {
            try {
                JSONObject command = new JSONObject(new JSONObject(request).getString("request_data"));
                // A result goes back through notifyError, the channel the app reads results from.
                callback.notifyError(new JSONObject().put("method", command.getString("method")).put("code", "0")
                        .put("message", "nothing bought").put("result", new JSONObject().put("product", new JSONArray())).toString());
            } catch (JSONException e) {
                callback.notifyResult(requestId, -1, "bad request");
            }
        }

        @Override
        public Intent getPurchaseIntent(String tag, ResultListener callback, String kind) {
            ticket = UUID.randomUUID().toString();
            return new Intent("com.onestore.ipc.iap.PURCHASE").setClassName(PACKAGE, "com.onestore.ipc.iap.IapActivity")
                    .putExtra("kind", kind).putExtra("ticket", cipher.encrypt(ticket, appKey));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** True when the app sent back this service's ticket, encrypted to this service's key. */
    public boolean isOwnTicket(String returned) {
        return ticket != null && ticket.equals(cipher.decrypt(returned, keys.getPrivate()));
    }
}
