/*
 * Wraps the JCA RSA primitives behind KeyCipher and moves ciphertext and public keys as Base64
 * text. Each method returns null for a null input, and each checked crypto exception is printed
 * and swallowed, leaving a null result, so callers must treat null as failure. parsePublicKey and
 * encodePublicKey round-trip through the X.509 encoding that getEncoded produces.
 */
package iap;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * KeyPair 생성 및 데이터 암복호화 서비스.
 */
public final class RsaKeyCipher implements KeyCipher {
	public static RsaKeyCipher instance;

	/**
	 * Created lazily without locking; the public field can also be assigned directly.
	 */
	private static RsaKeyCipher getInstance() {
		if (instance == null) {
			instance = new RsaKeyCipher();
		}
		return instance;
	}

	/**
	 * 2048비트 RSA 키 쌍을 생성함.
	 */
	@Override
	public KeyPair generateKeyPair() {
		KeyPairGenerator rsa = null;
		KeyPair keyPair = null;
		
		try {
			rsa = KeyPairGenerator.getInstance("RSA");
			// 2048-bit modulus; if the RSA algorithm is unavailable the method returns null.
			rsa.initialize(2048);
			keyPair = rsa.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyPair;
	}

	/**
	 * 데이터를 암호화함.
	 * 
	 * @param plainText 일반 텍스트
	 * @param publicKey 공용키
	 * @return 암호문 데이터
	 * @see #decrypt(String, PrivateKey)
	 */
	@Override
	public String encrypt(String plainText, PublicKey publicKey) {
		if (plainText == null) return null;
		
		// getBytes uses the platform default charset, and decrypt rebuilds the String with the
		// same default, so both ends must share it.
		byte[] origin = plainText.getBytes();
		Cipher cipher = null;
		String encrypted = null;
		
		try {
			// The bare "RSA" transformation leaves mode and padding to the provider default, so
			// both sides need the same default; one doFinal call handles a single RSA block, and
			// longer input ends in a caught exception and a null result.
			cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encrypted = Base64.encode(cipher.doFinal(origin), false);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	/**
	 * 암호를 해독함.
	 * 
	 * @param plainText 암호문 데이터
	 * @param privateKey 개인키
	 * @return 복구된 plain text
	 * @see #encrypt(String, PublicKey)
	 */
	@Override
	public String decrypt(String plainText, PrivateKey privateKey) {
		if (plainText == null) return null;
		
		// The input is Base64 text, the form encrypt returns, and is decoded before the RSA step.
		byte[] origin = Base64.decode(plainText.getBytes());
		Cipher cipher = null;
		String decoded = null;
		
		try {
			cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			decoded = new String(cipher.doFinal(origin));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return decoded;
	}

	/**
	 * Base64 문자열로 표현된 공개키 정보를 획득.
	 * 
	 * @param base64PublicKey
	 * @return 공개키 정보
	 * @see #encodePublicKey(PublicKey)
	 */
	@Override
	public PublicKey parsePublicKey(String base64PublicKey) {
		if (base64PublicKey == null) return null;
		
		byte[] data = Base64.decodeString(base64PublicKey);
		KeyFactory factory = null;
		PublicKey publicKey = null;
		
		try {
			factory = KeyFactory.getInstance("RSA");
			// The decoded bytes must be an X.509 SubjectPublicKeyInfo structure; anything else
			// raises InvalidKeySpecException and gives null.
			publicKey = factory.generatePublic(new X509EncodedKeySpec(data));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * 공개키 정보를 Base64 문자열로 표현함.
	 * 
	 * @param publicKey
	 * @return 공개키 문자열
	 * @see #parsePublicKey(String)
	 */
	@Override
	public String encodePublicKey(PublicKey publicKey) {
		if (publicKey == null) return null;
		// For RSA public keys getEncoded returns the X.509 encoding, which parsePublicKey accepts
		// back.
		return Base64.encode(publicKey.getEncoded(), false);
	}
}
