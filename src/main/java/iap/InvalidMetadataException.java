/*
 * Unchecked exception that carries only a message; nothing in it checks the manifest itself.
 */
package iap;

/**
 * The app's manifest lacks the meta-data iap:api_version this plugin needs.
 */
public final class InvalidMetadataException extends RuntimeException {
    public InvalidMetadataException(String message) {
        super(message);
    }
}
