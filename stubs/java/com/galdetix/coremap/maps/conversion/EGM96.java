/*
 * Stand-in for the map host application's EGM96 geoid model. It carries no geoid grid: the offset
 * between mean sea level and the ellipsoid is taken as 0 everywhere.
 */
package com.galdetix.coremap.maps.conversion;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class EGM96 {
    private EGM96() {
    }

    public static double getHAE(double latitude, double longitude, double mslMeters) {
        return mslMeters;
    }

    public static double getHAE(GeoPoint point) {
        return point.getAltitude();
    }
}
