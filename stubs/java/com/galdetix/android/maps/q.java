/*
 * Stand-in for the map host application's plain named map group.
 */
package com.galdetix.android.maps;

public class q extends ak {
    public q(String name) {
        super(name);
    }
}
