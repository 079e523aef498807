/*
 * Computes SHA-1 digests of an installed package's signing certificates and offers the same
 * main-thread dialog helpers as ErrorHelper. getSignatureHashes asks PackageManager for the
 * package's signatures, hashes each one and returns the results, converted by
 * UidVerifier.bytesToHex, in the order PackageManager lists them.
 */
package iap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PackageSignatures
{
  private PackageSignatures() {}
  
  /**
   * Returns a fixed-size view over the array from getPackagesForUid, so adding or removing entries
   * throws UnsupportedOperationException.
   */
  private static List<String> getPackageNamesForUid(Context context, int uid)
  {
    return Arrays.asList(context.getPackageManager().getPackagesForUid(uid));
  }
  
  static List<String> getSignatureHashes(Context context, String packageName)
  {
    List<String> hashes = new ArrayList<>();
    try
    {
      // GET_SIGNATURES is required for signatures to be filled in.
      Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
      int count = signatures.length;
      int i = 0;
      while (i < count)
      {
        // A fresh MessageDigest for each signature carries no state from one hash to the next.
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(signatures[i].toByteArray());
        hashes.add(UidVerifier.bytesToHex(digest.digest()));
        i++;
      }
      return hashes;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // Both caught failures print the stack trace and return the list, still empty because each
      // happens before the first add, so an empty result can also mean a failed lookup.
      e.printStackTrace();
      return hashes;
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    return hashes;
  }
  
  private static void showInquiryModuleDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    // Same posting pattern as in ErrorHelper: the runnable is queued on the main looper, so the
    // call returns before it runs.
    new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, "상품 조회를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)", positiveListener, negativeListener));
  }
  
  private static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, message, positiveListener, negativeListener));
  }
  
  private static void showPurchaseModuleDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(context, "상품 구매를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)", positiveListener, negativeListener));
  }
}
