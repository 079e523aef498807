/*
 * Binds to a fixed service component in the service app and checks onClose callers against an
 * allow-list holding one signature hash. connect() and isServiceInstalled() build the same
 * explicit intent and resolve it through the PackageManager, so a missing service is reported
 * instead of bound.
 */
package iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;

import com.onestore.ipc.common.ApiConfigData;

import java.util.ArrayList;

/**
 * 서비스 앱의 IapService에 바인딩하는 {@link ServiceConnector} 구현체.<br/>
 * {@link ApiConfigData} 정보를 포함.
 */
public final class IapServiceConnection extends ServiceConnector {
	/**
	 * The only entry in the allow-list handed to UidVerifier.
	 */
	private final String SIGNATURE_HASH = "be4082453e06da85fcd8ca54610d9afc4a67fafd";	// 허용할 서비스 앱 서명의 SHA-1 해시
	private UidChecker callerVerifier = null;

	public IapServiceConnection(Context context, String callerPackage, ApiConfigData config) {
		super(context, callerPackage, config);

		ArrayList<String> signatureHashes = new ArrayList<String>();
		signatureHashes.add(SIGNATURE_HASH);
		callerVerifier = new UidVerifier(context, signatureHashes);
	}

	@Override
	public void connect(Context packageContext, ServiceConnection clientConnection) throws BillingException {
		Intent serviceIntent = new Intent();
		serviceIntent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.ipc.iap.IapService"));
		serviceIntent.setAction("com.onestore.ipc.iap.IapService.ACTION");
		
		PackageManager pm = packageContext.getPackageManager();
		ResolveInfo serviceList = pm.resolveService(serviceIntent, 0);
		
		// When resolution fails, connect throws BillingException; otherwise BIND_AUTO_CREATE
		// starts the service if needed, and the binding is reported through clientConnection.
		if (serviceList == null) {
			throw new BillingException("IapService is not existed in OneStore Service!!");
		}

		packageContext.bindService(serviceIntent, clientConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean onClose() {
		// Binder.getCallingUid is the uid of the process sending the current binder transaction,
		// or this process's own uid outside one; onClose reports whether that uid passes the
		// verifier.
		return callerVerifier.isUidAllowed(Binder.getCallingUid());
	}

	@Override
	public boolean isServiceInstalled(Context serviceContainerContext) {
		int isNotInstalled = 0;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.ipc.iap.IapService"));
		intent.setAction("com.onestore.ipc.iap.IapService.ACTION");
		PackageManager pm = serviceContainerContext.getPackageManager();
		// No resolve flags are passed, the same as in connect(), so both methods agree on whether
		// the service exists.
		ResolveInfo packageList = pm.resolveService(intent, isNotInstalled);

		if (packageList == null) {
			return false;
		} else {
			return true;
		}
	}
}
