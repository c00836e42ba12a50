/*
 * Stand-in for the map host application's circle item: a centre, a radius in metres and
 * visibility; its stroke and edit settings are taken and not drawn.
 */
package com.galdetix.android.util;

import com.galdetix.android.maps.am;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.util.UUID;

public class l extends am {
    private volatile GeoPointMetaData center;
    private volatile double radius;
    private volatile boolean visible = true;

    public l(GeoPointMetaData center, double radius) {
        super(UUID.randomUUID().toString());
        this.center = center;
        this.radius = radius;
    }

    /** Moves the centre. */
    public void a(GeoPointMetaData center) {
        this.center = center;
    }

    /** Sets the radius in metres. */
    public void a(double radius) {
        this.radius = radius;
    }

    public GeoPointMetaData getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A display option the stand-in host does not draw. */
    public void setStrokeColor(int color) {
    }

    /** A display option the stand-in host does not draw. */
    public void setStrokeWeight(double weight) {
    }

    /** A display option the stand-in host does not draw. */
    public void setBasicLineStyle(int style) {
    }

    /** A display option the stand-in host does not draw. */
    public void setClickable(boolean clickable) {
    }

    /** A display option the stand-in host does not draw. */
    public void setEditable(boolean editable) {
    }

    /** A display option the stand-in host does not draw. */
    public void setMovable(boolean movable) {
    }

    @Override
    public String toString() {
        return "circle " + getUID() + " centre " + center.get() + " radius " + radius + " m"
                + (visible ? "" : " (hidden)");
    }
}
