/*
 * Stand-in for the map host application's unit preferences; a() formats a point in decimal
 * degrees.
 */
package com.galdetix.android.preference;

import android.content.Context;

import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.util.Locale;

public class c {
    public c(Context context) {
    }

    public String a(GeoPointMetaData point, boolean withAltitude) {
        return String.format(Locale.US, "%.5f, %.5f", point.get().getLatitude(), point.get().getLongitude());
    }
}
