/*
 * A checked exception with only the implicit no-argument constructor, so no message.
 */
package iap;

public final class ServiceException
  extends Exception
{}
