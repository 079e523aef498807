/*
 * Contract for generating key pairs, encrypting with a public key, decrypting with a private key,
 * and converting public keys to and from Base64 text.
 */
package iap;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 데이터를 암호화/해독하기 위한 규격.
 *
 */
public interface KeyCipher {	
	KeyPair generateKeyPair();
	
	String encrypt(String plainText, PublicKey publicKey);
	
	String decrypt(String plainText, PrivateKey privateKey);
	
	PublicKey parsePublicKey(String base64PublicKey);
	
	String encodePublicKey(PublicKey publicKey);
}
