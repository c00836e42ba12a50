package talvator.sdrprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import atak.core.akb;

import com.galdetix.android.cot.CotMapComponent;
import com.galdetix.android.gdl90.Gdl90AircraftSubset;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.aj;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.maps.ay;
import com.galdetix.android.user.i;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles Aircraft received by ADS-B plugin/frontend
 */
public class AircraftImporter extends Thread implements akb {

    public static final String SOURCE_TYPE_KEY = "sourceType";

    private static final String TAG = "AircraftImporter";

    // Purely for internal use when converting altitude units to metric
    private static final double FEET_TO_METERS = 0.3048;
    private static final double METERS_PER_SECOND_TO_KNOTS = 1.9438444924574;

    // Allows for a more recent and maintained callsign to be shown on the map
    private static final Map<String, String> callsignMap = new HashMap<>();

    // Stores the markers that have been placed
    // String: icao
    // ar: Map marker containing aircraft information
    private static final Map<String, ar> aircraftMarkers = new HashMap<>();
    /**
     * The statics are shared by all instances, so a second importer changes the filters and the
     * stop flag for the first one.
     */
    private static boolean stopped = true;
    private static MapView mapView;
    private static boolean sendCot = false;
    private static boolean altitudeFilterEnabled = false;
    private static int altitudeFilterLimit = 0;
    private static volatile boolean idFilterEnabled = false;
    private static String[] idFilter;
    private static volatile double maxDistanceNm;
    private final AdsbReceiver receiver;
    private final aj.a removedListener;

    public AircraftImporter(MapView mapView, boolean sendCot) {
        AircraftImporter.mapView = mapView;
        AircraftImporter.sendCot = sendCot;
        receiver = new AdsbReceiver();

        // Keeps the table in step with the map. A marker the user removes is dropped here, so the
        // next report for it builds a fresh marker.
        removedListener = new aj.a() {
            @Override
            public void onMapEvent(ai event) {
                if (event.a().equals("item_removed")) {
                    final am item = event.b();

                    synchronized (aircraftMarkers) {
                        aircraftMarkers.remove(item.getUID());
                    }
                }
            }
        };
        AircraftImporter.mapView.getMapEventDispatcher().c("item_removed", removedListener);
    }

    /**
     * Drops records with no ICAO or that fail a filter. Records with a position create or update a
     * placed marker, and records without one keep a placeholder that holds only title and
     * altitude. Synchronized, because the GDL90 receiver and the importer thread both report.
     */
    private synchronized void processAircraft(@NonNull AircraftRecord aircraft) {

        if (FileSystemUtils.isEmpty(aircraft.getIcao()))
            return;

        final String icao = aircraft.getIcao();
        String callsign = aircraft.getIdentity();
        final boolean callsignSet = callsign != null && !callsign.isEmpty();
        // Falls back to the mapped callsign or the ICAO itself, so callsign is never null or empty
        // below.
        if (!callsignSet)
            callsign = mapCallsign(icao);

        // Exclude filtered vehicles here
        if (AircraftImporter.altitudeFilterEnabled) {
            // Altitude is in feet here. An unknown altitude always passes this filter.
            if (aircraft.getAltitude() != null && aircraft.getAltitude() > AircraftImporter.altitudeFilterLimit) {
                Log.d(TAG, "Filtering based on altitude " + icao + " @" + aircraft.getAltitude() + " > " +
                        AircraftImporter.altitudeFilterLimit);
                return;
            }
        }

        if (AircraftImporter.idFilterEnabled) {
            String[] toCheck = AircraftImporter.idFilter;
            if (toCheck != null && toCheck.length > 0) {
                boolean oneFound = false;
                for (String idFilter : toCheck) {
                    // Filter entries are split on commas but not trimmed, so "ABC, DEF" only
                    // matches " DEF" with its leading space.
                    if (callsign.toLowerCase().contains(idFilter.toLowerCase())) {
                        oneFound = true;
                        Log.d(TAG, callsign + " contains " + idFilter);
                        Log.d(TAG, callsign + " (" + aircraft.getIdentity() + ") passed filter");
                        break;
                    }
                }

                if (!oneFound) {
                    Log.d(TAG, "ID Filter: " + callsign + " not in ("
                            + TextUtils.join(",", AircraftImporter.idFilter) + ")");
                    return; // Filter didn't match, skip
                }
            }
        }

        if (aircraft.getLatitude() != null && aircraft.getLongitude() != null) {
            GeoPoint pnt;
            if (aircraft.getAltitude() == null) {
                pnt = new GeoPoint(aircraft.getLatitude(), aircraft.getLongitude());
            } else {
                pnt = new GeoPoint(aircraft.getLatitude(), aircraft.getLongitude(),
                        aircraft.getAltitude() * FEET_TO_METERS);
            }

            long velocity = aircraft.getVelocity() == null ? 0 : aircraft.getVelocity();
            // This divides knots by the knots-per-m/s factor, giving m/s. For example, 100 kt
            // becomes about 51.4 m/s.
            double speed = velocity / METERS_PER_SECOND_TO_KNOTS;
            double heading = aircraft.getHeading() == null ? Double.NaN : aircraft.getHeading();

            ar marker = null;

            synchronized (aircraftMarkers) {
                if (aircraftMarkers.containsKey(icao)) {
                    marker = aircraftMarkers.get(icao);
                    // A placeholder made without a location must be rebuilt through the builder
                    // below, so it is dropped from the table.
                    if (!(marker.getMetaBoolean("hasLocation", false))) {
                        // if it was created on a previous attempt where I didn't
                        // have a location, go ahead and reset so that we
                        // properly create the marker.
                        aircraftMarkers.remove(icao);
                        marker = null;
                    }
                }
            }

            // Checked outside the lock, so another thread may change the entry in between; the
            // null check below covers a removal.
            if (aircraftMarkers.containsKey(icao)) {
                synchronized (aircraftMarkers) {
                    marker = aircraftMarkers.get(icao);
                    if (marker != null) {
                        marker.setPoint(pnt);
                        marker.setMetaString(SOURCE_TYPE_KEY, aircraft.getSourceType().name());
                        marker.setMetaString("callsign", callsign);
                        marker.setTitle(callsign);
                        marker.setMetaLong("lastUpdateTime",
                                new CoordinatedTime().getMilliseconds());
                        // Stale after 20 seconds
                        marker.setMetaLong("autoStaleDuration", 20000);
                        marker.setTrack(heading, Math.round(speed));
                        marker.setMetaDouble("Speed", speed);
                        marker.setMetaBoolean("hasLocation", true);

                        // a feature which helps to show text on markers with exceeding
                        // the threshold.
                        marker.setAlwaysShowText(true);

                        // transmit this marker position to the rest of the ATAK network
                        if (sendCot) {
                            // The nevercot flag is cleared only long enough to build the event and
                            // is then restored, so ATAK itself never auto-sends these markers.
                            marker.removeMetaData("nevercot");
                            CotEvent event = com.galdetix.android.importexport.e
                                    .a(marker);
                            marker.setMetaBoolean("nevercot", true);
                            CotMapComponent.h().b(event);
                        }
                    }
                }
            } else {
                // create a vehicle for this marker
                i.a builder = new i.a(pnt);
                builder.g(false);
                builder.d(true);
                builder.a(AircraftIcons.toCotType(icao, null, null));
                builder.e(callsign);
                builder.b(icao);
                marker = builder.a();

                marker.setMetaString(SOURCE_TYPE_KEY, aircraft.getSourceType().name());

                Log.d(TAG, "creating a new unit marker for: " + marker.getUID());

                marker.setTitle(callsign);
                marker.setMetaString("how", "m-g");
                marker.setMetaLong("lastUpdateTime",
                        new CoordinatedTime().getMilliseconds());
                // a feature which helps to show text on markers with exceeding
                // the threshold.
                marker.setAlwaysShowText(true);
                // Stale after 20 seconds
                marker.setMetaLong("autoStaleDuration", 20000);
                // Matches the 20 s autoStaleDuration so that sent events stale at the same time as
                // the local marker.
                marker.setMetaInteger("cotDefaultStaleSeconds", 20);
                marker.setTrack(heading, Math.round(speed));
                marker.setMetaDouble("Speed", speed);
                marker.setMetaBoolean("hasLocation", true);
                // add style bit 1 to the existing style
                marker.setStyle(marker.getStyle()
                        | 1);
                // these markers are not movable by the user
                marker.setMetaBoolean("movable", false);
                marker.setMetaBoolean("removable", true);
                marker.removeMetaData("archive");

                synchronized (aircraftMarkers) {
                    aircraftMarkers.put(icao, marker);
                    if (sendCot) {
                        // transmit this marker position to the rest of the ATAK network
                        marker.removeMetaData("nevercot");
                        CotEvent event = com.galdetix.android.importexport.e
                                .a(marker);
                        marker.setMetaBoolean("nevercot", true);
                        CotMapComponent.h().b(event);
                    }
                }
            }

            AtakBroadcast.a().a(new Intent("com.galdetix.android.adsb.UPDATE_RX"));

        } else {
            ar marker;
            synchronized (aircraftMarkers) {
                if (aircraftMarkers.containsKey(icao)) {
                    marker = aircraftMarkers.get(icao);
                    marker.setMetaString(SOURCE_TYPE_KEY, aircraft.getSourceType().name());
                    if (marker.getMetaBoolean("hasLocation", false)) {
                        // it had a location before, but no longer reports one
                        Log.d(TAG, "Aircraft " + icao + " no longer reporting location");
                    }
                } else {
                    marker = new ar(icao);
                    marker.setMetaString(SOURCE_TYPE_KEY, aircraft.getSourceType().name());
                    marker.setAlwaysShowText(true);
                    aircraftMarkers.put(icao, marker);
                }
                if (aircraft.getAltitude() != null) {
                    // There is no position, so 0,0 carries only the altitude. hasLocation=false
                    // marks this point as meaningless for distance.
                    marker.setPoint(new GeoPoint(0, 0, aircraft.getAltitude() * FEET_TO_METERS));
                }
            }

            marker.setTitle(callsign);
            marker.setMetaLong("lastUpdateTime", new CoordinatedTime().getMilliseconds());
            marker.setMetaBoolean("hasLocation", false);

            AtakBroadcast.a().a(new Intent("com.galdetix.android.adsb.UPDATE_RX"));
        }
    }

    /**
     * Receives ADS-B data from frontend
     */
    private class AdsbReceiver implements akb {
        private final String tag = AdsbReceiver.class.getSimpleName();
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent.getAction() == null)
                        return;

                    final String message = intent
                            .getStringExtra("com.galdetix.android.gdl90.adsb.GDL90IpcReceiver.MESSAGE_EXTRA");
                    processAircraft(new Gdl90AircraftSubset(message));
                } catch (Exception e) {
                    Log.d(tag, "Exception in GDL90IpcReceiver", e);
                }
            }
        };

        public AdsbReceiver() {
            // Receive ADS-B messages at the application layer via ATAK's system
            AtakBroadcast.DocumentedIntentFilter adsbFilter = new AtakBroadcast.DocumentedIntentFilter(
                    "com.galdetix.android.gdl90.adsb.GDL90IpcReceiver.GDL90_SUCCESS_MESSAGE");
            AtakBroadcast.a()
                    .a(receiver, adsbFilter);
        }

        /**
         * Dispose of resources BEFORE the plugin is unloaded
         */
        public void dispose() {
            // unregister service broadcast when tearing down the plugin
            AtakBroadcast.a().a(receiver);
        }
    }

    /**
     * Cleanup method, must be called when the plugin is torn down
     */
    public void dispose() {
        // Any items requiring removal of a plugin must be executed here
        // in order to prevent leaking.
        this.receiver.dispose();
        AircraftImporter.mapView.getMapEventDispatcher().b(removedListener);
    }

    public static void clearAircraft() {

        // The map is a final initialized field, so this check is never true.
        if (AircraftImporter.aircraftMarkers == null)
            return;

        // Markers are removed from their groups using a copy, because each removal fires
        // item_removed. That handler locks and edits the live map, which would fail if it were
        // being iterated.
        Map<String, ar> clearMap;
        synchronized (aircraftMarkers) {
            clearMap = new HashMap<>(AircraftImporter.aircraftMarkers);
        }
        for (Map.Entry<String, ar> entry : clearMap.entrySet()) {

            final ar item = entry.getValue();
            if (item != null) {
                ak group = item.getGroup();
                if (group != null)
                    group.g(item);
            }
        }
        clearMap.clear();
        synchronized (aircraftMarkers) {
            AircraftImporter.aircraftMarkers.clear();
        }
    }

    /**
     * A null marker resets the running maximum. Otherwise the maximum only grows, and fixes 300 NM
     * or more away are ignored as outliers.
     */
    public static void updateMaxDistance(ar m) {
        if (m == null) {
            maxDistanceNm = 0;
            return;
        }
        if (m.getMetaBoolean("hasLocation", false)) {
            ay self = MapView.getMapView()
                    .getSelfMarker();
            if (self != null) {
                if (self.getGroup() == null) {
                    return; // no group ... no point
                }

                GeoPoint selfPoint = self.getPoint();
                if (selfPoint.isValid()) {
                    GeoPoint unitPoint = m.getPoint();

                    // 1852 metres per nautical mile.
                    double distNM = selfPoint.distanceTo(unitPoint) / 1852;
                    if (distNM > maxDistanceNm && distNM < 300)
                        maxDistanceNm = distNM;
                }
            }
        }
    }

    /**
     * collects the existing ADSB tracks
     *
     * @param aircraft the aircraft markers
     * @param sort     true if this needs to be sorted by title
     * @return the list of aircraft
     */
    public static ArrayList<ar> collectAircraft(
            ArrayList<ar> aircraft, final boolean sort) {

        final CoordinatedTime time = new CoordinatedTime();
        final long now = time.getMilliseconds();
        final long delta = 20000;

        synchronized (aircraftMarkers) {
            for (Map.Entry<String, ar> entry : aircraftMarkers.entrySet()) {
                // This is the default for a marker with no lastUpdateTime. It puts "now - value"
                // below zero, so such markers count as fresh.
                final long expiration = now + delta * 16;
                // Only markers updated within the last 20 s are returned, and each one may raise
                // the max distance.
                if (now - entry.getValue().getMetaLong("lastUpdateTime", expiration) < delta) {
                    aircraft.add(entry.getValue());
                    updateMaxDistance(entry.getValue());
                }
            }
        }

        if (sort && aircraft.size() > 1) {
            Collections.sort(aircraft, new Comparator<ar>() {
                @Override
                public int compare(ar a1, ar a2) {
                    // Assumes every title is non-null; a marker without a title throws here.
                    return a1.getTitle().compareTo(a2.getTitle());
                }
            });
        }
        return aircraft;
    }

    /**
     * Maps callsigns if the callsign map has a value for the icao
     * Will use icao if no mapping is present
     *
     * @param icao the ICAO to map
     * @return The mapped callsign
     */
    static public synchronized String mapCallsign(final String icao) {
        if (AircraftImporter.callsignMap.containsKey(icao)) {
            Log.d("CALLSIGN_MAP", "(" + icao + ") => (" + AircraftImporter.callsignMap.get(icao) + ")");
            return AircraftImporter.callsignMap.get(icao);
        }
        Log.d("CALLSIGN_MAP", "(" + icao + ") => (no mapping)");
        return icao;
    }

    public static double getMaxDistance() {
        return AircraftImporter.maxDistanceNm;
    }

    public static void setAltitudeFilterEnabled(boolean enabled) {
        AircraftImporter.altitudeFilterEnabled = enabled;
    }

    public static void setAltitudeFilterLimit(int limitFt) {
        AircraftImporter.altitudeFilterLimit = limitFt;
    }

    /**
     * An entry with no callsign after the separator maps nothing. The separator is used as a regex
     * by split, and a duplicate ICAO keeps its last mapping. Synchronized with mapCallsign, so a
     * lookup never sees the map half built.
     */
    public static synchronized void setCallsignMap(List<String> map) {
        callsignMap.clear();
        for (String mapping : map) {
            String[] parts = mapping.split(AdsbSettingsDialog.getSeparator());
            if (parts.length < 2) {
                continue;
            }
            callsignMap.put(parts[0], parts[1]);
            Log.d(TAG, "Callsign Map adding " + parts[0] + " => " + parts[1]);
        }
    }

    public static void setIdFilterEnabled(boolean enabled) {
        AircraftImporter.idFilterEnabled = enabled;
    }

    public static void setSendCot(boolean enabled) {
        AircraftImporter.sendCot = enabled;
    }

    public static void setIdFilter(String newFilter) {
        if (newFilter == null || newFilter.isEmpty())
            AircraftImporter.idFilter = null;
        else
            AircraftImporter.idFilter = newFilter.split(",");
    }

    /**
     * Method to force termination of the main thread
     */
    @Override
    public void interrupt() {
        AircraftImporter.stopped = true;
        super.interrupt();
    }

    /**
     * Main thread (thread.start(), thread.run())
     */
    @Override
    public void run() {
        Log.d(TAG, "Starting receive thread");
        AircraftImporter.stopped = false;
        // The stop flag is not volatile, so interrupt() may not be seen at once. The loop exits
        // only after next() returns or throws.
        while (!AircraftImporter.stopped) {
            try {
                Aircraft2 aircraft2 = AircraftQueue.next();
                if (aircraft2 != null) {
                    // The record is rebuilt by round-tripping through the CSV text, so only the
                    // fields written in toCsv reach the marker.
                    processAircraft(new AircraftRecord(aircraft2.toCsv()));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Caught RuntimeException");
                Log.e(TAG, "error", e);
            } catch (Exception e) {
                Log.e(TAG, "Error encountered while parsing received aircraft data.");
                Log.e(TAG, "error", e);
            }
        }
    }
}
