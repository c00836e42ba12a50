/*
 * Stand-in for the map host application's base map view, with its map-moved listener (h).
 */
package com.galdetix.map;

import android.content.Context;
import android.view.View;

public class GaldeTixView extends View {
    public interface h {
        void onMapMoved(GaldeTixView view, boolean animate);
    }

    public GaldeTixView(Context context) {
        super(context);
    }
}
