/*
 * Contract of two String-to-String operations, resolve and reverse, left to implementers.
 */
package iap;

public abstract interface StringConverter
{
  public abstract String resolve(String input);
  
  public abstract String reverse(String input);
}
