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

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StoreBillingService;

/** The host's part: the store app and this app's package as a device has them. */
final class StoreHost {
  static final ComponentName SERVICE = new ComponentName(StoreBillingService.PACKAGE, StoreBillingService.SERVICE);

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
    pm.addServiceIfNotPresent(SERVICE);
    pm.addIntentFilterForService(SERVICE, new IntentFilter(StoreBillingService.ACTION));
    shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, binder);
    pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("30820101")};
    pm.setPackagesForUid(Process.myUid(), app.getPackageName());
  }

  static StoreBillingService install(Application app) {
    StoreBillingService store = Robolectric.setupService(StoreBillingService.class);
    install(app, store.onBind(null));
    return store;
  }
}
