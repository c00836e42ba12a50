/*
 * Stand-in for the map host application's overlay that shows one map group.
 */
package com.galdetix.android.overlay;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;

public class b {
    private final ak group;

    public b(MapView mapView, ak group) {
        this.group = group;
    }

    public ak getGroup() {
        return group;
    }
}
