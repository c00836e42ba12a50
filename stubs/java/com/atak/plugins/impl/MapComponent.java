/*
 * Stand-in for the map host application's map component: created when its plug-in starts and
 * destroyed when it stops.
 */
package com.atak.plugins.impl;

import android.content.Context;

import com.galdetix.android.maps.MapView;

public interface MapComponent {
    void onCreate(Context pluginContext, MapView view);

    void onDestroy(Context pluginContext, MapView view);
}
