/*
 * Stand-in for the map host application's marker export: a CoT event describing a point marker.
 */
package com.galdetix.android.importexport;

import com.galdetix.android.maps.ar;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.cot.event.CotPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

public class e {
    private e() {
    }

    public static CotEvent a(ar marker) {
        CoordinatedTime now = new CoordinatedTime();
        CotEvent event = new CotEvent();
        event.setVersion("2.0");
        event.setUID(marker.getUID());
        event.setType(marker.getMetaString("type", "a-u-G"));
        event.setHow(marker.getMetaString("how", "m-g"));
        event.setTime(now);
        event.setStart(now);
        event.setStale(now.addMilliseconds((int) marker.getMetaLong("autoStaleDuration", 20000)));
        event.setPoint(new CotPoint(marker.getPoint()));
        CotDetail detail = new CotDetail();
        CotDetail contact = new CotDetail("contact");
        contact.setAttribute("callsign", marker.getTitle());
        detail.addChild(contact);
        CotDetail track = new CotDetail("track");
        track.setAttribute("course", String.valueOf(marker.getTrackHeading()));
        track.setAttribute("speed", String.valueOf(marker.getTrackSpeed()));
        detail.addChild(track);
        event.setDetail(detail);
        return event;
    }
}
