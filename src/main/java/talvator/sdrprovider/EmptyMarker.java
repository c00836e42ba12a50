/*
 * Public final class with no members.
 */
package talvator.sdrprovider;

public final class EmptyMarker {
}
