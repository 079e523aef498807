package iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <code>UidVerifier</code> verifies whether a given uid belongs to a package
 * signed with one of the signatures provided in the constructor.
 *
 * The first successfully verified uid is cached, so later checks for the same
 * uid return true without looking at the packages again.
 */
public final class UidVerifier implements UidChecker
{
  private Context context;
  private List<String> allowedPackages;
  
  // cached verified uid
  private boolean verified;
  /**
   * Only one uid is cached; verifying a different uid replaces it.
   */
  private int verifiedUid;

  public UidVerifier(Context context, List<String> packages)
  {
    verified = false;
    verifiedUid = -1;
    this.context = context;
    // The list is copied, so later changes to the caller's list do not affect checks. Entries are
    // compared as signature strings.
    allowedPackages = new ArrayList<String>(packages);
  }

  // @brief Check whether the specified Uid package signature matches to the pre-signed packages signatures
  // @param The specified Uid to be verified
  // @return true if this uid is allowed otherwise false
  public final boolean isUidAllowed(int uid)
  {
    if (isVerifiedUid(uid)) {
      return true;
    }

    // get package names
    String[] packages = context.getPackageManager().getPackagesForUid(uid);
    Iterator<String> packageSignatures;
    // A uid with no packages has no signature to match.
    if (packages == null) {
      return false;
    }

    // iterate on packages
    for (String pack : Arrays.asList(packages)) {
      packageSignatures = PackageSignatures.getSignatureHashes(context, pack).iterator();
      
      // for each package check if it matches to any pre-signed package signature we have
      while (packageSignatures.hasNext()) {
        String signature = packageSignatures.next();
        for (String allowed : allowedPackages) {
          // Exact string equality. One matching signature on any package of the uid is enough.
          if (allowed.equals(signature)) {
            // if allowed then cache it and return true
            markVerified(uid);
            return true;
          }
        }
      }
    }

    return false;
  }

  private boolean isVerifiedUid(int uid)
  {
    return verified && verifiedUid == uid;
  }

  private void markVerified(int uid)
  {
    verified = true;
    verifiedUid = uid;
  }

  public UidVerifier() {}
  
  /**
   * Converts a string of hexadecimal characters to a byte array.
   * 
   * @param s the hex string, cannot be @code{null}
   * @return byte array of the hex string, or @code{null} if the string is
   *         shorter than two characters
   */
  private static byte[] hexToBytes(String s) {
    int len = s.length();
    int ofs = 0;
    // ofs is 0, so pairs start at 2*ofsa. The length rounds down: "abc" gives one byte and the
    // final character is ignored.
    int alen = (len + ofs) / 2;
    byte[] array;
  
    if (alen <= 0)
    {
      array = null;
    }
    else
    {
      array = new byte[alen];
      int ofsa = 0;
      int ofss = ofs << 1;
      while (ofsa < alen)
      {
        int i = Character.digit(s.charAt(ofss), 0x10);
        array[ofsa] = (byte) ((i << 4) + Character.digit(s.charAt(ofss + 1), 0x10));
        ofss = (++ofsa << 1) + ofs;
      }
    }
    
    return array;
  }
  
  /**
   * Converts a string of hexadecimal characters to a byte array.
   * 
   * @param s the hex string, cannot be @code{null}
   * @param ofs the starting position within the string
   * @return byte array of the hex string, or @code{null} if the substring
   *         from starting position to string end is shorter than two
   *         characters
   */
  private static byte[] hexToBytesFrom(String s, int ofs) {
    int len = s.length();
    // Counts only characters from ofs on. For "xx0a0b" with ofs 2 this gives 2 bytes, values 10
    // and 11.
    int alen = (len - ofs) / 2;
    byte[] array;
  
    if (alen <= 0)
    {
      array = null;
    }
    else
    {
      array = new byte[alen];
      int ofsa = 0;
      int ofss = ofs;
      while (ofsa < alen)
      {
        int i = Character.digit(s.charAt(ofss), 0x10);
        array[ofsa] = (byte) ((i << 4) + Character.digit(s.charAt(ofss + 1), 0x10));
        // The next pair starts at ofs + 2*ofsa.
        ofss = (++ofsa << 1) + ofs;
      }
    }
    
    return array;
  }
  
  /**
   * Converts a byte array to a string of hexadecimal characters. Preserves
   * leading zeros, so the size of the output string is always twice the number
   * of input bytes.
   * 
   * @param bytes the byte array
   * @return hexadecimal representation
   */
  public static String bytesToHex(byte[] bytes) {
  
    // Null input gives null output.
    if (bytes == null)
    {
      return null;
    }
  
    final String hexDigits = "0123456789abcdef";
  
    StringBuilder sb = new StringBuilder(bytes.length * 2);
  
    for (byte b : bytes)
    {
      // Masking before the shift keeps negative bytes from sign-extending; for example, (byte)0xAB
      // gives "ab".
      sb.append(hexDigits.charAt((b & 0xF0) >> 4)).append(hexDigits.charAt((b & 0x0F)));
    }
  
    return sb.toString();
  }

}
