/*
 * Stand-in for the map host application's map view. It draws no map: it holds the root group of
 * map items, the self marker, the map centre and the event and map-moved listeners. A click (touch
 * released) fires a "map_click" event with its screen point; screen points map to the ground at a
 * fixed scale around the centre.
 */
package com.galdetix.android.maps;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galdetix.android.overlay.b;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;
import com.galdetix.map.GaldeTixView;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends GaldeTixView {
    private static final String DEVICE_UID = "ANDROID-" + UUID.randomUUID();
    private static final double DEGREES_PER_PIXEL = 0.001;
    private static volatile MapView instance;

    private final aj dispatcher = new aj();
    private final ak rootGroup = new q("Root");
    private final ay selfMarker = new ay(DEVICE_UID);
    private final List<h> movedListeners = new CopyOnWriteArrayList<>();
    private final MapOverlayManager overlayManager = new MapOverlayManager();
    private final MapController controller = new MapController();
    private volatile GeoPoint center = GeoPoint.ZERO_POINT;

    public MapView(Context context) {
        super(context);
        instance = this;
        q self = new q("Self");
        rootGroup.addGroup(self);
        self.d(selfMarker);
    }

    public static MapView getMapView() {
        return instance;
    }

    public static String getDeviceUid() {
        return DEVICE_UID;
    }

    public aj getMapEventDispatcher() {
        return dispatcher;
    }

    public ay getSelfMarker() {
        return selfMarker;
    }

    public ak getRootGroup() {
        return rootGroup;
    }

    public GeoPointMetaData getCenterPoint() {
        return GeoPointMetaData.wrap(center);
    }

    public GeoPointMetaData inverse(float x, float y) {
        return GeoPointMetaData.wrap(new GeoPoint(
                center.getLatitude() - (y - getHeight() / 2.0) * DEGREES_PER_PIXEL,
                center.getLongitude() + (x - getWidth() / 2.0) * DEGREES_PER_PIXEL));
    }

    /** The item with this uid anywhere on the map, or null. */
    public am a(String uid) {
        return find(rootGroup, uid);
    }

    private static am find(ak group, String uid) {
        for (am item : group.getItems()) {
            if (item.getUID().equals(uid)) {
                return item;
            }
        }
        for (ak child : group.getGroups()) {
            am item = find(child, uid);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public void addOnMapMovedListener(h listener) {
        movedListeners.add(listener);
    }

    public void removeOnMapMovedListener(h listener) {
        movedListeners.remove(listener);
    }

    public MapOverlayManager getMapOverlayManager() {
        return overlayManager;
    }

    public MapController getMapController() {
        return controller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dispatcher.dispatch(new ai("map_click", new PointF(event.getX(), event.getY())));
        }
        return true;
    }

    /** Overlays add their group to the map. */
    public class MapOverlayManager {
        public void f(b overlay) {
            rootGroup.addGroup(overlay.getGroup());
        }
    }

    public class MapController {
        public void panTo(GeoPoint point, boolean animate) {
            center = point;
            for (h listener : movedListeners) {
                listener.onMapMoved(MapView.this, animate);
            }
        }
    }
}
