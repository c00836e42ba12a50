/*
 * Stand-in for the map host application's internal CoT dispatcher (c() is the instance, a()
 * dispatches). Like the host, it shows each event dispatched as a marker on the map, placed by the
 * host's marker builder or moved when the uid is already there, and it keeps and logs the event.
 */
package com.galdetix.comms;

import android.os.Bundle;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.user.i;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommsMapComponent {
    private static final CommsMapComponent INSTANCE = new CommsMapComponent();
    private final List<CotEvent> dispatched = new CopyOnWriteArrayList<>();

    public static CommsMapComponent c() {
        return INSTANCE;
    }

    public void a(CotEvent event, Bundle extras) {
        dispatched.add(event);
        Log.i("CommsMapComponent", "dispatched: " + event);
        MapView mapView = MapView.getMapView();
        if (mapView != null) {
            show(mapView, event);
        }
    }

    private static void show(MapView mapView, CotEvent event) {
        CotDetail detail = event.getDetail();
        CotDetail contact = detail == null ? null : detail.getChild("contact");
        CotDetail remarks = detail == null ? null : detail.getChild("remarks");
        String callsign = contact == null ? event.getUID() : contact.getAttribute("callsign");
        am item = mapView.a(event.getUID());
        ar marker;
        if (item instanceof ar) {
            marker = (ar) item;
            marker.setPoint(event.getPoint().getGeoPoint());
            marker.setTitle(callsign);
            marker.setMetaString("callsign", callsign);
            marker.setMetaString("type", event.getType());
        } else {
            marker = new i.a(event.getPoint().getGeoPoint()).a(event.getType()).b(event.getUID())
                    .e(callsign).a();
        }
        marker.setMetaString("remarks", remarks == null ? null : remarks.getInnerText());
    }

    public List<CotEvent> getDispatchedEvents() {
        return dispatched;
    }
}
