/*
 * Wraps the app's default SharedPreferences in static getters and setters for the plugin's
 * settings, falling back to the DEFAULTS bundle when a key is unset. init must run first, because
 * every accessor goes through the static sharedPrefs field and throws NullPointerException until
 * it is set. Typed helpers such as getRange, getCenterPosition and getManualLocation build on the
 * generic get methods, turning stored strings into enums or a GeoPoint with a second fallback when
 * that fails. Per-server-mode filters are stored as Gson JSON under each mode's own key. Writes
 * use apply, so they are queued asynchronously rather than committed before the call returns.
 */
package com.galdetix.android.adsbdirect.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.galdetix.android.adsbdirect.ADSBFilter;
import com.galdetix.android.adsbdirect.AdsbAircraftMonitor;
import com.galdetix.android.adsbdirect.util.Util;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.google.gson.Gson;

public class Prefs {
    private static final String TAG = "ADSBD/Prefs";

    public static final String PLUGIN_PACKAGE = "adsbdirect";
    public static final String PLUGIN_FULL_PACKAGE = "com.galdetix.android.adsbdirect";
    /**
     * Also serves as the prefix of KEY_ICONSET_HASH.
     */
    public static final String PREFS_KEY = "com.galdetix.android.adsbdirect.preference";
    public static final String LAST_ACTIVE_TAB = "com.galdetix.android.adsbdirect.LAST_ACTIVE_TAB";
    public static final String KEY_UPDATE_INTERVAL = "adsbdirect.update_interval";
    public static final String KEY_CENTER_POSITION = "adsbdirect.center_position";
    public static final String KEY_BROADCAST = "adsbdirect.broadcast";
    public static final String KEY_MANUAL_LOCATION = "adsbdirect.manual_location";
    public static final String KEY_SERVER_MODE = "adsbdirect.server_mode";
    public static final String KEY_API_KEY = "adsbdirect.apikey";
    public static final String KEY_RANGE = "adsbdirect.range";
    public static final String KEY_URL_ADSBEx_COMMERCIAL_BASE = "adsbdirect.url";
    public static final String KEY_URL_BASE_RAPID = "adsbdirect.url_rapid";
    public static final String KEY_URL_ADSBHUB = "adsbhub.soarin.takhq.com";
    public static final String GDL90_PORT_PREF = "adsbdirect.gdl90_port";
    public static final int GDL90_DEFAULT_PORT = 32456;
    /**
     * Written by FileUtil.loadIconset after a successful iconset copy, and compared with the
     * asset's hash on later loads.
     */
    public static final String KEY_ICONSET_HASH = PREFS_KEY + ".iconset_hash";

    public static final String API_LOCATION_CIRCLE_CHECKED =
            "api_location_circle_checked";

    /**
     * Null until init is called.
     */
    private static SharedPreferences sharedPrefs;
    private static final Gson gson = new Gson();

    /**
     * Fallback values for the generic getters; a key missing from this bundle yields the Bundle's
     * own default of false, 0 or null.
     */
    public static final Bundle DEFAULTS = new Bundle();
    static {
        // Seconds between polls; getUpdateIntervalMillis converts it to milliseconds.
        DEFAULTS.putFloat(KEY_UPDATE_INTERVAL, 10);
        DEFAULTS.putFloat(KEY_RANGE, 120);
        DEFAULTS.putString(KEY_CENTER_POSITION,
                AdsbAircraftMonitor.PositionSource.MAP_CENTER.getValue());
        DEFAULTS.putBoolean(KEY_BROADCAST, false);
        DEFAULTS.putString(KEY_MANUAL_LOCATION, "44.01,-88.58");
        DEFAULTS.putString(KEY_SERVER_MODE,
                AdsbAircraftMonitor.ServerMode.ADSBEx_RapidApi.getValue());
        DEFAULTS.putString(KEY_URL_ADSBEx_COMMERCIAL_BASE,
                "https://adsbexchange.com/api/aircraft/v2");
        DEFAULTS.putString(KEY_URL_BASE_RAPID,
                "https://adsbexchange-com1.p.rapidapi.com/v2");
        DEFAULTS.putString(KEY_URL_ADSBHUB,
                "https://data.example/adsbhub/v1.0/adsb-data");
        // getGdl90PortPref uses GDL90_DEFAULT_PORT directly rather than reading it from this
        // bundle.
        DEFAULTS.putInt(GDL90_PORT_PREF, GDL90_DEFAULT_PORT);
    }

    private Prefs() {
    }

    public static void init(Context context) {
        // Must be called before any other method in this class.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    public static boolean getBoolean(String key) {
        // A stored value wins; otherwise DEFAULTS is used, which gives false for keys it lacks.
        return sharedPrefs.getBoolean(key, DEFAULTS.getBoolean(key));
    }

    public static void putBoolean(String key, boolean value) {
        sharedPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads a value stored by putInt, or a String and parses it. A missing or non-numeric value, or
     * one that won't parse, returns the DEFAULTS value instead.
     */
    public static int getInt(String key) {
        int def = DEFAULTS.getInt(key);
        // getAll is used instead of getInt so that a value saved as a String, such as one from a
        // text preference, can be read too; an absent key gives null, which fails parseInt and
        // falls back to def.
        Object val = sharedPrefs.getAll().get(key);
        try {
            // A value of any other type, for example a Long, throws ClassCastException in the cast
            // and is caught, so def is returned.
            return val instanceof Integer ? (Integer) val : Integer.parseInt((String) val);
        } catch (Exception ignore) {
        }
        return def;
    }

    public static void putInt(String key, int value) {
        sharedPrefs.edit().putInt(key, value).apply();
    }

    /**
     * Same pattern as getInt: a value written by putFloat, or a String that parses, is returned.
     * For example, after putFloat(KEY_RANGE, 50) this returns 50.
     */
    public static float getFloat(String key) {
        float def = DEFAULTS.getFloat(key);
        Object val = sharedPrefs.getAll().get(key);
        try {
            // A stored "2.5" parses to 2.5; a null or Integer value throws and the DEFAULTS value
            // is returned.
            return val instanceof Float ? (Float) val : Float.parseFloat((String) val);
        } catch (Exception ignore) {
        }
        return def;
    }

    public static void putFloat(String key, float value) {
        sharedPrefs.edit().putFloat(key, value).apply();
    }

    public static String getString(String key) {
        // Only values stored as String are read; the DEFAULTS value applies when the key is
        // absent.
        return sharedPrefs.getString(key, DEFAULTS.getString(key));
    }

    public static void putString(String key, String value) {
        sharedPrefs.edit().putString(key, value).apply();
    }

    public static float getUpdateInterval() {
        return getFloat(KEY_UPDATE_INTERVAL);
    }

    /**
     * Get the polling interval in milliseconds
     * @return Milliseconds
     */
    public static int getUpdateIntervalMillis() {
        // The float seconds are scaled and truncated to int: the default 10 gives 10000, and 2.5
        // gives 2500.
        return (int) (getUpdateInterval() * Util.MILLIS_PER_SEC);
    }

    public static float getRange() {
        return getFloat(KEY_RANGE);
    }

    public static AdsbAircraftMonitor.PositionSource getCenterPosition() {
        AdsbAircraftMonitor.PositionSource pos = AdsbAircraftMonitor
                .PositionSource.fromValue(getString(KEY_CENTER_POSITION));
        // If the stored string maps to no PositionSource, the DEFAULTS string (map center) is
        // mapped instead.
        return pos != null ? pos : AdsbAircraftMonitor.PositionSource
                .fromValue(DEFAULTS.getString(KEY_CENTER_POSITION));
    }

    public static boolean getBroadcast() {
        return getBoolean(KEY_BROADCAST);
    }

    public static GeoPoint getManualLocation() {
        try {
            // Any exception from parsing falls back to the same coordinates as the DEFAULTS
            // string.
            return GeoPoint.parseGeoPoint(getString(KEY_MANUAL_LOCATION));
        } catch (Exception ignore) {
        }
        return new GeoPoint(44.01, -88.58);
    }

    public static AdsbAircraftMonitor.ServerMode getServerMode() {
        AdsbAircraftMonitor.ServerMode mode = AdsbAircraftMonitor
                .ServerMode.fromValue(getString(KEY_SERVER_MODE));
        // An unrecognised stored mode falls back to the ADSBEx_RapidApi mode from DEFAULTS.
        return mode != null ? mode : AdsbAircraftMonitor.ServerMode
                .fromValue(DEFAULTS.getString(KEY_SERVER_MODE));
    }

    public static String getApiKey() {
        // There is no DEFAULTS entry for this key, so the result is null until a key is stored.
        return getString(KEY_API_KEY);
    }

    public static String getUrlBaseCommercial() {
        return getString(KEY_URL_ADSBEx_COMMERCIAL_BASE);
    }

    public static String getUrlBaseRapid() {
        return getString(KEY_URL_BASE_RAPID);
    }

    public static String getUrlAdsbhub() {
        return getString(KEY_URL_ADSBHUB);
    }

    public static boolean getApiIndicatorLocationShown() {
        // This key has no DEFAULTS entry; it defaults to true, so the indicator shows until it is
        // unchecked.
        return sharedPrefs.getBoolean(API_LOCATION_CIRCLE_CHECKED, true);
    }

    public static void putApiIndicatorLocationShown(boolean checked) {
        sharedPrefs.edit().putBoolean(API_LOCATION_CIRCLE_CHECKED,
                checked).apply();
    }

    public static int getLastActiveTabPos(int def) {
        // The default comes from the caller rather than from DEFAULTS.
        return sharedPrefs.getInt(LAST_ACTIVE_TAB, def);
    }

    public static void putLastActiveTabPos(int pos) {
        sharedPrefs.edit().putInt(LAST_ACTIVE_TAB, pos).apply();
    }

    public static ADSBFilter getServerModeFilter(
            @NonNull AdsbAircraftMonitor.ServerMode serverMode) {
        // Each server mode keeps its own filter under getFilterKey, so switching modes brings back
        // that mode's saved filter.
        String json = sharedPrefs.getString(serverMode.getFilterKey(), null);
        if (json != null && !json.isEmpty())
            return gson.fromJson(json, ADSBFilter.class);
        // Null means no filter has been saved for this mode, and callers must handle it.
        return null;
    }

    public static void putServerModeFilter(@NonNull ADSBFilter filter,
            @NonNull AdsbAircraftMonitor.ServerMode serverMode) {
        // Serialized with the same Gson instance that getServerModeFilter uses to read it back.
        String json = gson.toJson(filter);
        sharedPrefs.edit().putString(serverMode.getFilterKey(), json).apply();
    }

    public static SharedPreferences.Editor edit() {
        // Changes made through this editor take effect only when the caller calls apply or commit.
        return sharedPrefs.edit();
    }

    /**
     * Returns the port in preferences or the default
     * @return the GDL90 port
     */
    public static int getGdl90PortPref() {
        int port = GDL90_DEFAULT_PORT;
        try {
            // SharedPreferences.getInt throws ClassCastException if a non-int value is stored
            // under this key; in that case port keeps the default.
            port = sharedPrefs.getInt(GDL90_PORT_PREF, GDL90_DEFAULT_PORT);
        } catch (Exception e) {
            Log.d(TAG, "getGdl90PortPref threw an exception", e);
        }
        return port;
    }

    /**
     * Update the Port preference
     * @param port the port to use for streaming gdl90
     */
    public static void updateGDL90PortPref(int port) {
        try {
            sharedPrefs.edit().putInt(GDL90_PORT_PREF, port).apply();
        } catch (Exception e) {
            Log.d(TAG, "getGdl90PortPref threw an exception", e);
        }
    }
}
