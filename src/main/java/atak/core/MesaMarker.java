/*
 * A final, memberless class that cannot be subclassed and holds no state.
 */
package atak.core;

public final class MesaMarker {
}
