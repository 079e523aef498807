/*
 * Checks that the payment code's RSA, AES and Base64 helpers round-trip. It also checks that
 * UidVerifier admits a uid only when the SHA-1 hash of its package's signature is on the allowed
 * list, and that the store checks require a minimum installed version.
 */
package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Collections;

import standin.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class CryptoAndChecksTest {

  @Test
  public void ciphersRoundTrip() {
    RsaKeyCipher rsa = new RsaKeyCipher();
    KeyPair keys = rsa.generateKeyPair();
    // The public key goes through encode and parse first, so its text form is part of the round
    // trip.
    String encrypted = rsa.encrypt("ticket-1", rsa.parsePublicKey(rsa.encodePublicKey(keys.getPublic())));
    assertEquals("ticket-1", rsa.decrypt(encrypted, keys.getPrivate()));

    AesCipher aes = new AesCipher();
    // A cipher rebuilt from the Base64 of the key bytes must decrypt the first cipher's output;
    // the Korean text checks that multibyte characters survive.
    AesCipher imported = new AesCipher(Base64.encode(aes.key.getEncoded(), false));
    assertEquals("가격 1000", imported.decrypt(aes.encrypt("가격 1000")));

    // The bytes include zero, -1 and both byte extremes, so sign handling in encode and decode is
    // covered.
    byte[] bytes = {0, -1, 127, -128, 42};
    assertEquals(java.util.Arrays.toString(bytes), java.util.Arrays.toString(Base64.decode(Base64.encode(bytes, false).getBytes())));
    assertEquals("aGVsbG8=", Base64.encode("hello".getBytes(), false));
  }

  @Test
  public void uidVerifierAcceptsOnlyListedSignatureHashes() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Signature signature = new Signature("3082010a0282010100");
    PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    info.signatures = new Signature[] {signature};
    // Maps uid 4242 to this app's package so the verifier can look up that package's signature.
    shadowOf(app.getPackageManager()).setPackagesForUid(4242, app.getPackageName());
    String hash = UidVerifier.bytesToHex(MessageDigest.getInstance("SHA1").digest(signature.toByteArray()));

    assertTrue(new UidVerifier(app, Collections.singletonList(hash)).isUidAllowed(4242));
    // A hash not matching the signature is refused for the same uid.
    assertFalse(new UidVerifier(app, Collections.singletonList("be4082453e06da85fcd8ca54610d9afc4a67fafd")).isUidAllowed(4242));
  }

  @Test
  public void storeChecksNeedTheirVersions() {
    Application app = RuntimeEnvironment.getApplication();
    assertFalse(KeyPairHolder.hasOneStoreService(app));
    // Version 56 is refused and 57 accepted; for the second package, 49999 is refused and 50000
    // accepted.
    StoreHost.installPackage(app, StoreBillingService.PACKAGE, 56);
    assertFalse(KeyPairHolder.hasOneStoreService(app));
    StoreHost.installPackage(app, StoreBillingService.PACKAGE, 57);
    assertTrue(KeyPairHolder.hasOneStoreService(app));

    StoreHost.installPackage(app, "com.skt.skaf.A000Z00040", 49999);
    assertFalse(KeyPairHolder.hasFreePassService(app));
    StoreHost.installPackage(app, "com.skt.skaf.A000Z00040", 50000);
    assertTrue(KeyPairHolder.hasFreePassService(app));
  }
}
