/*
 * A checked exception carrying only a message, so callers must handle the case where the service
 * can't be reached.
 */
package iap;

/**
 * The store's billing service can't be reached, e.g. it has no such service to bind.
 */
public final class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }
}
