/*
 * Stand-in for the map host application's point wrapper, which carries a point with its sources.
 */
package com.galdetix.coremap.maps.coords;

public class GeoPointMetaData {
    private final GeoPoint point;

    public GeoPointMetaData(GeoPoint point) {
        this.point = point;
    }

    public static GeoPointMetaData wrap(GeoPoint point) {
        return new GeoPointMetaData(point);
    }

    public GeoPoint get() {
        return point;
    }
}
