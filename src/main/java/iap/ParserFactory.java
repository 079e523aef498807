/*
 * Holds a private static method that returns a new ReceiptParser typed as an IapTransport.
 */
package iap;

public final class ParserFactory
{
    private static IapTransport createParser() {
        return new ReceiptParser();
    }
}
