package com.galdetix.android.adsbdirect;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.aj;
import com.galdetix.coremap.maps.coords.GeoPoint;

/**
 * Lets the user pick a point on the map: begin listens for the next map click and hands the
 * point clicked to the callback; end stops listening.
 */
public class QuickTaskTool {
    private static final String MAP_CLICK = "map_click";

    private static aj.a clickListener;

    public interface QuickTaskToolCallback {
        void onTaskComplete(GeoPoint gp);
    }

    private QuickTaskTool() {
    }

    public static synchronized void begin(final QuickTaskToolCallback callback) {
        end();
        clickListener = new aj.a() {
            @Override
            public void onMapEvent(ai event) {
                end();
                MapView mapView = MapView.getMapView();
                callback.onTaskComplete(mapView.inverse(event.getPoint().x, event.getPoint().y).get());
            }
        };
        MapView.getMapView().getMapEventDispatcher().c(MAP_CLICK, clickListener);
    }

    public static synchronized void end() {
        if (clickListener != null) {
            MapView.getMapView().getMapEventDispatcher().b(clickListener);
            clickListener = null;
        }
    }
}
