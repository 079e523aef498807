/*
 * Registers packages, the billing service component and this app's signature in Robolectric's
 * shadow package manager, so that binding to the store's action delivers a chosen binder.
 * install(app) starts StoreBillingService through Robolectric and binds its binder, while
 * install(app, binder) accepts any binder, such as one that never answers. handshake builds a
 * finished session with the store for tests that bypass the plugin and its checks.
 */
package iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Process;

import java.security.KeyPair;

import com.onestore.ipc.common.ApiConfigData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StoreBillingService;

/** The host's part: the store app and this app's package as a device has them. */
final class StoreHost {
  static final ComponentName SERVICE = new ComponentName(StoreBillingService.PACKAGE, StoreBillingService.SERVICE);

  /**
   * A minimal PackageInfo: just the name, the version code and an ApplicationInfo, enough for
   * lookups by package name and version.
   */
  static void installPackage(Application app, String packageName, int versionCode) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionCode = versionCode;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /** Installs the store with the given binder as its billing service; this app signed as usual. */
  static void install(Application app, IBinder binder) {
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    installPackage(app, StoreBillingService.PACKAGE, 60);
    // The component, an intent filter for the store's action, and the binder handed out for that
    // component, so a bind by action resolves to this component and gets the given binder.
    pm.addServiceIfNotPresent(SERVICE);
    pm.addIntentFilterForService(SERVICE, new IntentFilter(StoreBillingService.ACTION));
    shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, binder);
    // This app gets a fixed signature and is the only package on its uid, so lookups of the caller
    // by uid and of its signatures find something.
    pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("30820101")};
    pm.setPackagesForUid(Process.myUid(), app.getPackageName());
  }

  /** A session with the store as the connector holds it once the handshake passed. */
  static ResultHandler handshake(IapRequest service, String packageName) throws Exception {
    final RsaKeyCipher cipher = new RsaKeyCipher();
    KeyPair keys = cipher.generateKeyPair();
    // The session starts with only its private key. The store's public key is filled in by
    // onFailure, which StoreBillingService's binder calls inside handshake, so the session is
    // complete when this method returns.
    final ResultHandler session = new ResultHandler(new KeyPairHolder(null, keys.getPrivate()), cipher);
    service.handshake("test", new HandShakeListener.HandShakeStub() {
      @Override public void onFailure(String key) {
        session.keyPairHolder.publicKey = cipher.parsePublicKey(key);
      }

      @Override public void onReady() {
      }

      @Override public void onClose() {
      }
    }, cipher.encodePublicKey(keys.getPublic()), new ApiConfigData(packageName, "IAP"));
    return session;
  }

  static StoreBillingService install(Application app) {
    // setupService runs the service's creation lifecycle before its binder is taken.
    StoreBillingService store = Robolectric.setupService(StoreBillingService.class);
    install(app, store.onBind(null));
    return store;
  }
}
