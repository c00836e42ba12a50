/*
 * Stand-in for the map host application's point marker: a map item with a point, a track
 * (heading in degrees, speed in m/s), a style and a label setting.
 */
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class ar extends am {
    private volatile GeoPoint point = new GeoPoint(Double.NaN, Double.NaN);
    private volatile double trackHeading = Double.NaN;
    private volatile double trackSpeed = Double.NaN;
    private volatile int style;
    private volatile boolean alwaysShowText;

    public ar(String uid) {
        super(uid);
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public void setTrack(double heading, double speed) {
        trackHeading = heading;
        trackSpeed = speed;
    }

    public double getTrackHeading() {
        return trackHeading;
    }

    public double getTrackSpeed() {
        return trackSpeed;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAlwaysShowText(boolean show) {
        alwaysShowText = show;
    }

    @Override
    public String toString() {
        return super.toString() + " at " + point + " track " + trackHeading + " deg " + trackSpeed
                + " m/s" + (alwaysShowText ? " (label shown)" : "");
    }
}
