/*
 * Stand-in for the map host application's map event: its type (a()), the item it concerns (b())
 * and, for a map click, the screen point clicked.
 */
package com.galdetix.android.maps;

import android.graphics.PointF;

public class ai {
    private final String type;
    private final am item;
    private final PointF point;

    public ai(String type, am item) {
        this.type = type;
        this.item = item;
        this.point = null;
    }

    public ai(String type, PointF point) {
        this.type = type;
        this.item = null;
        this.point = point;
    }

    public String a() {
        return type;
    }

    public am b() {
        return item;
    }

    public PointF getPoint() {
        return point;
    }
}
