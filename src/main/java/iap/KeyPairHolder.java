/*
 * Holds the key pair for one handshake session and offers static helpers around the store apps.
 * create picks which ServiceConnector subclass to use. ServiceConnector builds a holder with only
 * the private key and fills in publicKey once the service sends its key. The has-checks read
 * package version codes to decide whether the required apps are installed and recent enough.
 */
package iap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.onestore.ipc.common.ApiConfigData;

import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyPairHolder {
    /**
     * Stays null until the service's key arrives in ResultCallback.onFailure, which writes this
     * public field directly.
     */
    public PublicKey publicKey = null;
    public PrivateKey privateKey = null;

    private KeyPairHolder() {
    }

    /**
     * true gives a FreePassConnector and false an IapServiceConnection; both receive the same
     * three arguments.
     */
    public static ServiceConnector create(boolean useIapService, Context context, String name, ApiConfigData configData) {
        if (useIapService) {
            return new FreePassConnector(context, name, configData);
        }
        return new IapServiceConnection(context, name, configData);
    }

    public KeyPairHolder(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    private PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    private PublicKey getPublicKey() {
        return this.publicKey;
    }

    private void setPrivateKey(PrivateKey key) {
        this.privateKey = key;
    }

    private void setPublicKey(PublicKey key) {
        this.publicKey = key;
    }

    private static void sendUpgradeBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.skt.skaf.A000Z00040.COREAPP.UPGRADE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // From API 12 onward, broadcasts skip stopped apps by default; this flag lets the
            // receiver run even if it was never launched or was force-stopped.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        intent.putExtra("PACKAGE", "com.skt.skaf.OA00018282");
        intent.putExtra("CALLER", context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void openDownloadGuide(Context context) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp#oss")));
    }

    public static boolean hasFreePassService(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.skt.skaf.A000Z00040", PackageManager.GET_META_DATA);
            // A version code below 50000 counts as absent: 49999 returns false and 50000 returns
            // true. A missing package throws NameNotFoundException, which is also mapped to false.
            if (packageInfo == null || packageInfo.versionCode < 50000) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasOneStoreService(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.skt.skaf.OA00018282", PackageManager.GET_META_DATA);
            // The threshold here is 57, so 56 gives false and 57 gives true. This is the same
            // package that FreePassConnector binds to.
            if (packageInfo == null || packageInfo.versionCode < 57) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
