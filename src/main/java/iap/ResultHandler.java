/*
 * Holds the key pair holder and cipher fixed at construction; process reads the holder's keys at
 * call time, so it uses whatever public key the holder has then.
 */
package iap;

/**
 * A session with the store: our private key, the store's public key (set once the handshake
 * brings it) and the cipher.
 */
public final class ResultHandler {
    public final KeyPairHolder keyPairHolder;
    public final KeyCipher cipher;

    public ResultHandler(KeyPairHolder keyPairHolder, KeyCipher cipher) {
        this.keyPairHolder = keyPairHolder;
        this.cipher = cipher;
    }

    /**
     * The store's ticket comes encrypted to our key; it goes back encrypted to the store's key.
     * A null ticket gives null.
     */
    public String process(String ticket) {
        // Only null is special-cased; an empty ticket still goes through the cipher.
        if (ticket == null) {
            return null;
        }
        return cipher.encrypt(cipher.decrypt(ticket, keyPairHolder.privateKey), keyPairHolder.publicKey);
    }
}
