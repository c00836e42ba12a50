/*
 * Stand-in for the map host application's circle item: a centre, a radius in metres, stroke
 * settings and visibility.
 */
package com.galdetix.android.util;

import com.galdetix.android.maps.am;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.util.UUID;

public class l extends am {
    private volatile GeoPointMetaData center;
    private volatile double radius;
    private volatile boolean visible = true;
    private int strokeColor;
    private double strokeWeight;
    private int lineStyle;
    private boolean clickable = true;
    private boolean editable = true;
    private boolean movable = true;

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

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWeight(double weight) {
        strokeWeight = weight;
    }

    public void setBasicLineStyle(int style) {
        lineStyle = style;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    @Override
    public String toString() {
        return "circle " + getUID() + " centre " + center.get() + " radius " + radius + " m"
                + (visible ? "" : " (hidden)");
    }
}
