/*
 * Declares an empty final class with no fields or methods.
 */
package talvator.sdrprovider;

public final class PlaceholderL {
}
