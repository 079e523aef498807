package iap;

/**
 * Decides whether a binder caller's uid is accepted; FreePassConnector asks it from onClose.
 */
public interface UidChecker {
    boolean isUidAllowed(int i);
}
