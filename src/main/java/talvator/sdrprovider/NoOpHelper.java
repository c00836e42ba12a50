/*
 * Offers one static method whose empty body has no effect.
 */
package talvator.sdrprovider;

public final class NoOpHelper {
    /**
     * Does nothing.
     */
    public static void noOp() {
    }
}
