/*
 * Always throws IllegalArgumentException for any argument, null included.
 */
package talvator.sdrprovider;

public final class ResourceRejecter {
  public static void reject(Object resource) {
    throw new IllegalArgumentException();
  }
}
