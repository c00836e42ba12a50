package com.galdetix.android.adsbdirect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import atak.core.akb;

import talvator.sdrprovider.AircraftIcons;

import com.galdetix.android.adsbdirect.adsbapis.AdsbRequest;
import com.galdetix.android.adsbdirect.adsbapis.AdsbResponse;
import com.galdetix.android.adsbdirect.adsbapis.Aircraft;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.adsbdirect.util.FileUtil;
import com.galdetix.android.adsbdirect.util.Util;
import com.galdetix.android.cot.CotMapComponent;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.aj;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.util.l;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;
import com.galdetix.map.GaldeTixView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Class in charge of actually timing the requests, sending them to the server and parsing the response.
 */
public class AdsbAircraftMonitor implements SharedPreferences.OnSharedPreferenceChangeListener, GaldeTixView.h, akb{
    public static final String MONITORING_ENDED_STR = "Monitoring Ended";
    public static final String API_KEY_NOT_SET_ERROR_STR = "Api Key was not set, cannot begin query!";
    /**
     * Timer in milliseconds, used for each update timer
     */
    public static int TIMER_MILLIS = 10000;

    private static final String TAG = "ADSBD/AdsbAircraftMonitor";
    private List<Map<String, String>> knownCraftDB = new ArrayList<>();
    /**
     * ScheduledExecutor timer object used to update the aircraft every TIMER_MILLIS milliseconds
     */
    protected final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle to the current timer, used to disable it when monitoring is disabled.
     */
    protected static Future<?> schedulerHandle;

    /** Queue keeping track of aircraft that we expect to be 'Visible' (unhidden) by default **/
    ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>();

    /**
     * Defines the range around the position that is queried, also used for quickWaypointCircle.
     */
    protected double updateRange = 120;
    //Whether cot should be broadcasted to the network/circuit
    public boolean broadcastCot;

    //Base URLs for building API requests, passed to AdsbRequest
    public String urlBaseCommercial;
    public String urlBaseRapid;
    public String urlBaseAdsbHub;
    //The position relative to which the plugin requests airplanes.
    protected PositionSource positionSource;

    public String APIKEY;
    public GeoPoint manualPosition;
    public enum ServerMode {
        ADSBEx_Commercial("ADSBEx Commercial"), // adsb exchange commercial api
        ADSBEx_RapidApi("ADSBEx RapidApi"),
        ADSBHub("ADSBHub");

        private final String value;
        ServerMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches the display label; returns null for no match or a null argument, since equals on
         * null is false.
         */
        public static ServerMode fromValue(String value) {
            try {
                for (ServerMode v : ServerMode.values()) {
                    if (v.value.equals(value)) {
                        return v;
                    }
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        /**
         * Matches the enum constant name, unlike fromValue which matches the label.
         */
        public static ServerMode fromName(String name) {
            if (name == null) {
                return null;
            }

            for (ServerMode v : ServerMode.values()) {
                if (v.name().equals(name)) {
                    return v;
                }
            }

            return null;
        }

        /**
         * The preference key for this mode's ADSBFilter is built from the display label, so
         * renaming a label orphans saved filters.
         */
        public String getFilterKey() {
            return this.value + "_filter";
        }

        /**
         * Parallel arrays of constant names and labels in declaration order, for building
         * preference lists.
         */
        public static final ServerMode elements[] = ServerMode.values();
        public static final String[] values = new String[elements.length];
        public static final String[] names = new String[elements.length];
        static {
            for (int i = 0; i < elements.length; i += 1) {
                names[i] = elements[i].name();
            }
            for (int i = 0; i < elements.length; i += 1) {
                values[i] = elements[i].value;
            }
        }
    }

    public ServerMode adsbServerMode;

    public enum PositionSource {
        SELF_MARKER("Self Marker"), //position is the self marker's position
        MAP_CENTER("Map Center"), //position is the center of the map
        MANUAL("Manual");
        private final String value;
        PositionSource(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }

        public static PositionSource fromValue(String value) {
            try {
                for (PositionSource v : PositionSource.values()) {
                    if (v.value.equals(value)) return v;
                }
            } catch (Exception ignored) {}
            return null;
        }
        public static PositionSource fromName(String name) {
            if (name == null) return null;
            for (PositionSource v : PositionSource.values()) {
                if (v.name().equals(name)) return v;
            }
            return null;
        }
        public static final PositionSource elements[] = PositionSource.values();
        public static final String[] values = new String[elements.length];
        public static final String[] names = new String[elements.length];
        static {
            for (int i = 0; i < elements.length; i += 1) {
                names[i] = elements[i].name();
            }
            for (int i = 0; i < elements.length; i += 1) {
                values[i] = elements[i].value;
            }
        }
    }

    /**
     * Range distances for users to choose from, 15 to 240.
     */
    public enum DistanceOptions {
        FIFTEEN("15"),
        THIRTY("30"),
        SIXTY("60"),
        ONETWENTY("120"),
        TWOFORTY("240");

        private final String value;

        DistanceOptions(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static DistanceOptions fromValue(String value) {
            try {
                for (DistanceOptions v : DistanceOptions.values()) {
                    if (v.value.equals(value)) {
                        return v;
                    }
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        public static DistanceOptions fromName(String name) {
            if (name == null) {
                return null;
            }

            for (DistanceOptions v : DistanceOptions.values()) {
                if (v.name().equals(name)) {
                    return v;
                }
            }

            return null;
        }

        public static final DistanceOptions elements[] = DistanceOptions.values();
        public static final String[] values = new String[elements.length];
        public static final String[] names = new String[elements.length];
        static {
            for (int i = 0; i < elements.length; i += 1) {
                names[i] = elements[i].name();
            }
            for (int i = 0; i < elements.length; i += 1) {
                values[i] = elements[i].value;
            }
        }
    }

    /**
     * Update interval options for users to choose from.
     */
    public enum UpdateIntervals {
        ONE("1"),
        FIVE("5"),
        TEN("10"),
        FIFTEEN("15"),
        THIRTY("30"),
        SIXTY("60"),
        ONETWENTY("120"),
        TWOFORTY("240"),
        SIXHUNDRED("600"),
        NINEHUNDRED("900");
        
        private final String value;

        UpdateIntervals(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static UpdateIntervals fromValue(String value) {
            try {
                for (UpdateIntervals v : UpdateIntervals.values()) {
                    if (v.value.equals(value)) {
                        return v;
                    }
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        public static UpdateIntervals fromName(String name) {
            if (name == null) {
                return null;
            }

            for (UpdateIntervals v : UpdateIntervals.values()) {
                if (v.name().equals(name)) {
                    return v;
                }
            }

            return null;
        }

        public static final UpdateIntervals elements[] = UpdateIntervals.values();
        public static final String[] values = new String[elements.length];
        public static final String[] names = new String[elements.length];
        static {
            for (int i = 0; i < elements.length; i += 1) {
                names[i] = elements[i].name();
            }
            for (int i = 0; i < elements.length; i += 1) {
                values[i] = elements[i].value;
            }
        }
    }


    /** quick waypoint circle indicates 'scan' range **/
    public final l quickWaypointCircle = new l(
            new GeoPointMetaData(GeoPoint.ZERO_POINT), 1.0);

    /**
     * Sets up the range ring, reads the settings from the preferences and loads the known craft database.
     */
    public AdsbAircraftMonitor() {
        quickWaypointCircle.setStrokeColor(Color.parseColor("#00FF00"));
        quickWaypointCircle.setStrokeWeight(2.0);
        quickWaypointCircle.setBasicLineStyle(1);
        quickWaypointCircle.setVisible(false);
        quickWaypointCircle.setClickable(false);
        quickWaypointCircle.setEditable(false);
        quickWaypointCircle.setMovable(false);

        // Settings are loaded before registering the listener; a change between the two would be
        // missed.
        TIMER_MILLIS = Prefs.getUpdateIntervalMillis();
        this.updateRange = Prefs.getRange();
        this.positionSource = Prefs.getCenterPosition();
        MapView.getMapView().getMapEventDispatcher().c("item_added", selfMarkerListener);

        APIKEY = Prefs.getApiKey();
        urlBaseCommercial = Prefs.getUrlBaseCommercial();
        urlBaseRapid = Prefs.getUrlBaseRapid();
        urlBaseAdsbHub = Prefs.getUrlAdsbhub();
        broadcastCot = Prefs.getBroadcast();
        adsbServerMode = Prefs.getServerMode();
        manualPosition = Prefs.getManualLocation();

        Prefs.getSharedPrefs().registerOnSharedPreferenceChangeListener(this);

        // Icon lookups in processAdsbResponse use this list keyed by aircraft hex.
        knownCraftDB = AircraftIcons.loadCraftDatabase(FileUtil.getKnownCraftFilePath());
    }
    /**
     * When the plugin is disposed, unregister the listeners, unregisters shared preference change listener, disables the quick circle
     * and shuts down the scheduler, which ends its repeating query.
     */
    public void dispose() {
        Prefs.getSharedPrefs().unregisterOnSharedPreferenceChangeListener(this);
        MapView.getMapView().getMapEventDispatcher().b(selfMarkerListener);
        if(quickWaypointCircle != null)
            quickWaypointCircle.removeFromGroup();
        scheduler.shutdown();
    }

    /**
     * Starts monitoring, restarting it if it is already running.  This schedules the overall process by getting the current location and requesting the aircraft around it.
     */
    public void beginMonitoring() {
        Util.toast("ADSB Direct monitoring " + Prefs.getString("adsbdirect.server_mode"));

        // Cancels the existing handle first so two schedules never run side by side.
        if (isMonitoring()) {
            endMonitoring();
        }

        // The interval is read once here, so a changed TIMER_MILLIS only takes effect on the next
        // beginMonitoring call. Fixed delay means the next run is timed from the end of the last
        // one, and a 0 initial delay queries immediately.
        schedulerHandle = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Any exception is caught because an uncaught exception would cancel all later
                // runs of the scheduled task.
                try {
                    issueActionBlip();
                    Log.d(TAG, "Querying for new aircraft at: " + positionSource);
                    switch (positionSource) {
                        case SELF_MARKER:
                            ar marker = MapView.getMapView().getSelfMarker();

                            if (marker == null || marker.getPoint() == null || !marker.getPoint().isValid()) {
                                Util.toast("No Self Marker/Location");
                                // A missing location skips only this run; the schedule keeps going
                                // and retries next interval.
                                return;
                            }
                            if (!requestAdsbApi(marker.getPoint(), updateRange)) {
                                onMonitoringError();
                            }
                            break;

                        case MAP_CENTER:
                            GeoPoint mapCenter = MapView.getMapView().getCenterPoint().get();

                            if (!mapCenter.isValid()) {
                                Util.toast("No Map Center/Location");
                                return;
                            }
                            if (!requestAdsbApi(mapCenter, updateRange)) {
                                onMonitoringError();
                            }
                            break;
                        // manualPosition is used as-is with no validity check, unlike the other
                        // two sources.
                        case MANUAL:
                            if (!requestAdsbApi(manualPosition, updateRange)) {
                                onMonitoringError();
                            }
                            break;
                    }

                } catch (Exception e) {
                    Log.d(TAG, "EXCEPTION in beginMonitoring timer task: ", e);
                }
            }
        }, 0, TIMER_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** endMonitoring will stop the schedulerHandle **/
    public void endMonitoring() {
        Util.toast("Adsb Monitoring Ended");
        if (schedulerHandle != null) {
            // cancel(false) lets a run already in progress finish; the HTTP thread it started may
            // still deliver results afterwards.
            schedulerHandle.cancel(false);
            schedulerHandle = null;
        }
    }

    /**
     * Determines if monitoring has begun or not
     * @return True if monitoring has begun, False otherwise
     */
    public boolean isMonitoring() {
        return schedulerHandle != null;
    }

    /** make quickWaypointCircle follow the mapCenter if that is the intended position source **/
    @Override
    public void onMapMoved(GaldeTixView view, boolean animate) {
        // Only the map-center source moves the ring on pan; other sources update through
        // preference changes and item_added.
        if (positionSource == PositionSource.MAP_CENTER)
            quickWaypointCircle.a(MapView.getMapView().getCenterPoint());
    }

    /**
     * Function is tied to possible preference changes, case statement to check which key changed, setting variables accordingly.
     * @param sharedPreferences Handle to the shared prefs
     * @param key key of the preference that was changed
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            return;
        }
        // Keys must match those used by Prefs; unmatched keys are ignored.
        switch (key) {
            case "adsbdirect.range":
                this.updateRange = Prefs.getRange();
                break;
            case "adsbdirect.broadcast":
                broadcastCot = Prefs.getBroadcast();
                break;
            case "adsbdirect.url":
                urlBaseCommercial = Prefs.getUrlBaseCommercial();
                break;
            case "adsbdirect.url_rapid":
                urlBaseRapid = Prefs.getUrlBaseRapid();
                break;
            // This key is itself the hub host name, so it must equal the key Prefs stores the hub
            // URL under.
            case "adsbhub.soarin.takhq.com":
                urlBaseAdsbHub = Prefs.getUrlAdsbhub();
                break;
            case "adsbdirect.apikey":
                APIKEY = Prefs.getApiKey();
                break;
            case "adsbdirect.server_mode":
                adsbServerMode = Prefs.getServerMode();
                break;
            case "adsbdirect.center_position":
                this.positionSource = Prefs.getCenterPosition();
                // Moves the range ring at once rather than waiting for the next map or item event.
                updateRangeRingSource(this.positionSource);
                break;
            case "adsbdirect.update_interval":
                // Only the stored interval changes; the running schedule keeps its old delay until
                // restarted.
                TIMER_MILLIS = Prefs.getUpdateIntervalMillis();
                break;
            case "adsbdirect.manual_location":
                // Missing break is harmless as this is the last case.
                manualPosition = Prefs.getManualLocation();
        }
    }


    private void onMonitoringError() {
        Intent errorIntent = new Intent("com.galdetix.adsbdirect.ADSB_MONITORING_ENDED_DUE_TO_ERROR");
        AtakBroadcast.a().a(errorIntent);
    }

    private void issueActionBlip() {
        Intent intentNew = new Intent("com.galdetix.adsbdirect.ACTION_BLIP");
        AtakBroadcast.a().a(intentNew);
    }

    // region OnReceivedResponse Helpers
    private void processAdsbResponse(AdsbResponse resp, ServerMode data_source) {
        // Responses carry the list under either "ac" or "aircraft" depending on the server; ac is
        // tried first.
        Aircraft[] aircraftList = resp.ac;
        if (aircraftList == null) {
            aircraftList = resp.aircraft;
            if (aircraftList == null) {
                Log.i(TAG, "no aircraft returned");
                return;
            }
        }
        ADSBFilter sf = Prefs.getServerModeFilter(data_source);
        // With no filter stored for this server mode, every aircraft is accepted, as with an empty
        // filter.
        if (sf == null) {
            sf = new ADSBFilter();
            sf.maxAltitudeFt = Double.MIN_VALUE;
        }
        // An empty ICAO string yields null, which accepts every aircraft; entries are split on
        // commas only, so spaces around an entry stop it matching.
        String[] icaoFilters = sf.icaoFilter != null && !sf.icaoFilter.isEmpty()?sf.icaoFilter.split(","):null;

        for (Aircraft aircraft : aircraftList) {
            try {
                aircraft.data_source = data_source;
                // Falls back to the numeric icao field when hex is empty, but the ICAO filter
                // below still compares against hex, so such aircraft only pass an empty ICAO
                // filter.
                String hex = TextUtils.isEmpty(aircraft.hex) ? String.valueOf(aircraft.icao) : aircraft.hex;
                Map<String, String> craftRecord = AircraftIcons.findCraftRecord(knownCraftDB, "HEX", hex);
                CotEvent cotEvent = aircraft.toCotEvent(craftRecord);
                boolean icaoOK = (icaoFilters == null || icaoFilters.length <= 0);
                if (!icaoOK) {
                    for (String icao : icaoFilters) {
                        if (icao.equalsIgnoreCase(aircraft.hex)) {
                            icaoOK = true;
                            break;
                        }
                    }
                }
                // Double.MIN_VALUE is the smallest positive double, not the most negative, and
                // is used here only as the "no altitude limit" marker; any other value,
                // including zero, filters on geometric altitude.
                boolean maxAltitudeOK = (sf.maxAltitudeFt == Double.MIN_VALUE);
                if (!maxAltitudeOK) {
                    // filter on the geometric altitude
                    maxAltitudeOK = (aircraft.alt_geom <= sf.maxAltitudeFt);
                }
                if (icaoOK && maxAltitudeOK) {
                    String uid = cotEvent.getUID();
                    MapView mv = MapView.getMapView();
                    // The label lookup is skipped when no map view exists, but the event is
                    // still sent.
                    if (mv != null) {
                        am item = mv.a(uid);
                        if (item instanceof ar) {
                            ((ar) item).setAlwaysShowText(true);
                        } else if (item == null) {
                            // The marker for this UID does not exist yet, so it is queued and
                            // selfMarkerListener turns on its label when the item_added event
                            // arrives.
                            pending.add(uid);
                        }
                    }
                    sendCotEvent(cotEvent);
                }
            } catch (Exception ex) {
                Log.d(TAG, "error parsing aircraft", ex);
            }
        }
    }
    // endregion

    /**
     * Updates the selection for GeoPoint to show as center using this class.
     * @param selection Selection to actually use, a PositionSource such as SELF_MARKER.
     */
    public void updateRangeRingSource(PositionSource selection) {
        switch (selection) {
            case SELF_MARKER: {
                ar marker = MapView.getMapView().getSelfMarker();
                // Leaves the ring where it was when the self marker has no valid point.
                if (marker != null && marker.getPoint() != null && marker.getPoint().isValid()) {
                    quickWaypointCircle.a(GeoPointMetaData.wrap(marker.getPoint()));
                }
                break;
            }
            case MAP_CENTER:
                quickWaypointCircle.a(MapView.getMapView().getCenterPoint());
                break;
            case MANUAL:
                quickWaypointCircle.a(GeoPointMetaData.wrap(manualPosition));
                break;
        }
    }


    /** because the items are added asynchronously they may not exist yet when first seen.  therefore, we listen for item_added and handle the queued ones **/
    private final aj.a selfMarkerListener = new aj.a() {
        @Override
        public void onMapEvent(ai event) {
            MapView mapView = MapView.getMapView();
            if (mapView == null) return;
            ar selfMarker = mapView.getSelfMarker();
            if (selfMarker != null) {
                if (positionSource == PositionSource.SELF_MARKER) {
                    updateRangeRingSource(PositionSource.SELF_MARKER);
                }
            }
            am item = event.b();
            String uid = item.getUID();

            // remove returns true only if this UID was queued, so other map items are left
            // untouched.
            if (pending.remove(uid)) {
                am marker_model = mapView.a(uid);
                if (marker_model instanceof ar) {
                    ((ar)marker_model).setAlwaysShowText(true);
                }
            }
        }
    };

    /**
     * Builds the request for the selected server and sends it asynchronously.
     * @param position Center of the area to request aircraft for
     * @param range Range specified by the user
     * @return True if a request was built and sent, false if no request could be built.
     */
    public boolean requestAdsbApi(GeoPoint position, double range) {

        AdsbRequest httpUtils = new AdsbRequest();
        Request newRequest = null;
        //Build the request.  Pass the options for user settings (DistanceOptions, Position, etc)
        double latitude = position.getLatitude();
        double longitude = position.getLongitude();

        // The mode is read once, so the response is tagged and filtered under the mode that built
        // the request. A null adsbServerMode throws here, which the timer task catches and logs.
        final ServerMode requestMode = adsbServerMode;
        switch (requestMode) {
            case ADSBEx_Commercial:
                if (APIKEY == null || APIKEY.isEmpty()) {
                    Util.toast(API_KEY_NOT_SET_ERROR_STR, Toast.LENGTH_SHORT);
                } else {
                    newRequest = httpUtils.createLocationQuery(urlBaseCommercial, latitude, longitude, range, APIKEY);
                }
                break;

            case ADSBEx_RapidApi:
                if (APIKEY == null || APIKEY.isEmpty()) {
                    Util.toast(API_KEY_NOT_SET_ERROR_STR, Toast.LENGTH_SHORT);
                } else {
                    newRequest = httpUtils.createLocationQueryRapidApi(urlBaseRapid, latitude, longitude, range, APIKEY);
                }
                break;

            case ADSBHub:
                // adsb hub public access, we don't need a pass code
                newRequest = httpUtils.createLocationQueryADSBHubPAR(urlBaseAdsbHub, latitude, longitude, range);
                break;
        }

        //If request is null then prior checks failed to set it, do not continue
        if (newRequest == null) {
            Log.d(TAG, "Response was null, did not send any requests");
            return false;
        }

        //Else, send the request on a separate thread and process the response there.
        final Request threadReq = newRequest;
        // Each request runs on its own new thread, so the scheduler thread never blocks on the
        // network and slow responses can overlap later requests.
        new Thread(new Runnable() {
            public void run() {
                Response newResponse = httpUtils.sendRequest(threadReq);
                // A null response is dropped silently; no error broadcast is issued for a failed
                // HTTP call.
                if (newResponse == null) return;
                ResponseBody body = newResponse.body();

                if (body != null) {
                    String content = null;
                    try {
                        content = body.string();
                        Gson gson = new Gson();
                        AdsbResponse resp = gson.fromJson(content, AdsbResponse.class);
                        processAdsbResponse(resp, requestMode);
                    } catch (Exception e) {
                        Util.toast("error handling response: " + e.getMessage());
                        Log.e(TAG, "error handling response", e);
                        Log.e(TAG, "request: " + threadReq);
                        Log.e(TAG, "error body: " + content);
                    }
                } else {
                    Log.w(TAG, "null response body");
                    // Returns without closing the response when the body is null.
                    return;
                }
                // Not reached when the request fails before the body is read inside the try, only
                // after the catch completes; closing releases the connection.
                newResponse.close();
            }
        }).start();

        return true;
    }

    /** this will put the cot event into the internal dispatcher to actually be shown by ATAK **/
    public void sendCotEvent(CotEvent event) {
        //Try and distribute the CoT (Cursor on Target) Event
        if ((event != null) && (event.isValid())) {
            // send to internal points dispatcher
            CommsMapComponent.c().a(event, null);

            // Local dispatch above always happens; network broadcast is added only when enabled.
            if (broadcastCot) {
                CotMapComponent.h().b(event);
            }
        } else {
            Log.d(TAG, "Event == null or invalid");
        }
    }
}
