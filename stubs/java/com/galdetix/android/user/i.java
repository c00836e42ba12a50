/*
 * Stand-in for the map host application's marker placement tool. Its builder (a) makes a point
 * marker with a CoT type, uid and callsign and places it in the map's "Cursor on Target" group.
 */
package com.galdetix.android.user;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.ar;
import com.galdetix.android.maps.q;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.UUID;

public class i {
    private static final String GROUP = "Cursor on Target";

    private i() {
    }

    public static class a {
        private final GeoPoint point;
        private String type = "a-u-G";
        private String uid = UUID.randomUUID().toString();
        private String callsign;

        public a(GeoPoint point) {
            this.point = point;
        }

        /** A display option the stand-in host does not use. */
        public a g(boolean option) {
            return this;
        }

        /** A display option the stand-in host does not use. */
        public a d(boolean option) {
            return this;
        }

        /** Sets the CoT type. */
        public a a(String type) {
            this.type = type;
            return this;
        }

        /** Sets the callsign. */
        public a e(String callsign) {
            this.callsign = callsign;
            return this;
        }

        /** Sets the uid. */
        public a b(String uid) {
            this.uid = uid;
            return this;
        }

        /** Makes the marker and places it on the map. */
        public ar a() {
            ar marker = new ar(uid);
            marker.setPoint(point);
            marker.setTitle(callsign);
            marker.setMetaString("type", type);
            marker.setMetaString("callsign", callsign);
            ak root = MapView.getMapView().getRootGroup();
            ak group;
            synchronized (root) {
                group = root.c(GROUP);
                if (group == null) {
                    group = new q(GROUP);
                    root.addGroup(group);
                }
            }
            group.d(marker);
            return marker;
        }
    }
}
