/*
 * Stand-in for the map host application's CoT point element.
 */
package com.galdetix.coremap.cot.event;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.Locale;

public class CotPoint {
    private final GeoPoint point;

    public CotPoint(GeoPoint point) {
        this.point = point;
    }

    public GeoPoint getGeoPoint() {
        return point;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "<point lat=\"%s\" lon=\"%s\" hae=\"%s\" ce=\"%s\" le=\"%s\"/>",
                point.getLatitude(), point.getLongitude(), point.getAltitude(), point.getCE(), point.getLE());
    }
}
