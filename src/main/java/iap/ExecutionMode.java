/*
 * Lists two execution modes; this enum attaches no behavior to either one.
 */
package iap;

public enum ExecutionMode
{
    BACKGROUND_ONLY,
    FOREGROUND_IF_NEEDED;
}
