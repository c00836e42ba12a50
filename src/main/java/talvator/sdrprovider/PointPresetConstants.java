/*
 * Declares an empty final class that holds no fields or methods.
 */
package talvator.sdrprovider;

public final class PointPresetConstants {
}
