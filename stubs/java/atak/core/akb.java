/*
 * Stand-in for the map host application's disposable.
 */
package atak.core;

public interface akb {
    void dispose();
}
