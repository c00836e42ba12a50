/*
 * Memberless final class; it can be instantiated but holds no state.
 */
package talvator.sdrprovider;

public final class EmptyHolderV {
}
