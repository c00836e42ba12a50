/*
 * Wraps the native gdl90 decoding library, which is loaded when the class is first used. init and
 * dispose bracket the library's lifetime, and processMessage feeds it raw bytes from the UDP
 * listener. The public receive methods are the native callbacks. Each copies its arguments into
 * the matching JniTypes object and hands it to sendSuccessIntent, which serializes it to JSON and
 * broadcasts it with the success action. receiveErrorMessage builds an error DTO and broadcasts it
 * with the error action, and receivers read the JSON string from GDL90_IPC_EXTRA_KEY.
 */
package com.galdetix.android.gdl90;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.coremap.log.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Gdl90Jni {

    public static final String TAG = Gdl90Jni.class.getSimpleName();
    /**
     * Receivers filter on these action strings; the success payload has the shape that
     * Gdl90AircraftSubset parses.
     */
    public static final String GDL90_IPC_RECEIVER_ACTION_SUCCESS = "com.galdetix.android.gdl90.adsb.GDL90IpcReceiver" + ".GDL90_SUCCESS_MESSAGE";
    public static final String GDL90_IPC_RECEIVER_ACTION_ERROR = "com.galdetix.android.gdl90.adsb.GDL90IpcReceiver" + ".GDL90_ERROR_MESSAGE";
    /**
     * Every broadcast puts its whole JSON payload under this one extra key.
     */
    public static final String GDL90_IPC_EXTRA_KEY = "com.galdetix.android.gdl90.adsb.GDL90IpcReceiver.MESSAGE_EXTRA";
    public static final String APP_PKG = "com.galdetix.android.adsbdirect.plugin";

    private final Context _appContext;

    private final Gson _gson;

    /**
     * Holds the result of initGdl90Lib and is written by init; in this class it is only logged,
     * never checked before other native calls.
     */
    private volatile boolean _initedJni;

    /**
     *  Initialize GDL90Jni object
     */
    public Gdl90Jni(@NonNull Context appContext) {
        _appContext = appContext;
        // Lets NaN or infinite double fields serialize as NaN or Infinity instead of making toJson
        // throw, as Gson does by default.
        _gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }

    static {
        // load the native shared library when the class is loaded
        //   refers libgdl90.so
        System.loadLibrary("gdl90");
    }

    //
    //  Native JNI methods definition (Java_<pkg_part_1>_<pkg_part_2>_<..N>_<class>_<method_name>)
    //

    /**
     * Get last inserted tcp&udp error message
    */
    native void getLastError();

    /**
     * Get last successful message
     */
    native void getLastSuccessful();

    /**
     * This method will be used when another thread receives a gdl90 udp or tcp message
     *
     * @param data The GDL90 message data
     * @param length The length of the message data
     * @return the result reported by the native library
     */
    native boolean processMessage(byte[] data, int length);

    /**
     * Initialize gdl90 library - must be called before usage.
     * @return true if initialization succeeded, false otherwise
     */
    native boolean initGdl90Lib();

    /**
     * Dispose and clean up all allocated native objects - should be called after native object is no longer
     * used.
     */
    native void disposeGdl90Lib();

    /**
     * Initialize JNI subsystem for use
     */
    public void init() {
        // initialize lib
        _initedJni = initGdl90Lib();
        // A failed init is only logged; GDL90IpListener calls init from its constructor and goes
        // on to call processMessage regardless.
        Log.d(TAG, "initialized gdl90lib return: " + _initedJni);
    }

    /**
     * Clean up and remove all JNI related resources for use
     */
    public void dispose() {
        // GDL90IpListener calls this only after its listen thread has been joined, so no native
        // decode is still in flight.
        disposeGdl90Lib();
    }

    //
    //  Callback methods for JNI to Java interop
    //

    public void receiveErrorMessage(int id, int[] data, int dataLength, int error) {
        // Rebuilds the message that failed, so the error JSON carries both the mapped error value
        // and the raw id, data and length.
        final JniTypes.GDL90Message originalMessage = new JniTypes.GDL90Message();
        originalMessage.id = id;
        originalMessage.data = data;
        originalMessage.dataLength = dataLength;

        final JniTypes.GDL90StreamProcessingError errorEnum = JniTypes.GDL90StreamProcessingError.getFromInt(error);
        // Unlike sendSuccessIntent, the error DTO holds the message as an object, so it serializes
        // nested rather than as an escaped string, and nothing here catches exceptions from toJson
        // or sendBroadcast.
        final JniTypes.GDL90ApiErrorDto errorObject = new JniTypes.GDL90ApiErrorDto();
        errorObject.error = errorEnum;
        errorObject.message = originalMessage;

        final String jsonified = this._gson.toJson(errorObject);

        Intent errorIntent = new Intent(GDL90_IPC_RECEIVER_ACTION_ERROR);
        errorIntent.putExtra(GDL90_IPC_EXTRA_KEY, jsonified);

        // Errors go out through the app context's sendBroadcast while successes go through
        // AtakBroadcast, so the two actions travel different broadcast paths.
        _appContext.sendBroadcast(errorIntent);
    }

    /**
     * Called with every traffic-report field decoded natively; each argument is copied unchanged,
     * with no unit conversion, into a GDL90TrafficReport.
     */
    public void receiveGdl90TrafficReport(int id, int alertStatus, int addressType, long participantAddress,
                                          double latitude, double longitude, int altitude, int trackHeadingType, int reportStatus,
                                          int airGroundState, int navigationIntegrityCategory, int navigationAccuracyCategoryForPosition,
                                          long horizontalVelocity, int verticalVelocity, double trackHeading,
                                          int emitterCategory, char[] callsign, int emergencyPriorityCode, int spare, int hasValidAltitude,
                                          int hasValidHorizontalVelocity, int hasValidVerticalVelocity, int hasValidPosition) {

        JniTypes.GDL90TrafficReport trafficReport = new JniTypes.GDL90TrafficReport();

        trafficReport.id = id;
        trafficReport.alertStatus = alertStatus;
        trafficReport.addressType = addressType;
        trafficReport.participantAddress = participantAddress;
        trafficReport.latitude = latitude;
        trafficReport.longitude = longitude;
        trafficReport.altitude = altitude;
        trafficReport.trackHeadingType = trackHeadingType;
        trafficReport.reportStatus = reportStatus;
        trafficReport.airGroundState = airGroundState;
        trafficReport.navigationIntegrityCategory = navigationIntegrityCategory;
        trafficReport.navigationAccuracyCategoryForPosition = navigationAccuracyCategoryForPosition;
        trafficReport.horizontalVelocity = horizontalVelocity;
        trafficReport.verticalVelocity = verticalVelocity;
        trafficReport.trackHeading = trackHeading;
        trafficReport.emitterCategory = emitterCategory;
        // The char array is stored as given; Gson writes a char array as a JSON array of
        // one-character strings.
        trafficReport.callsign = callsign;
        trafficReport.emergencyPriorityCode = emergencyPriorityCode;
        trafficReport.spare = spare;
        trafficReport.hasValidAltitude = hasValidAltitude;
        trafficReport.hasValidHorizontalVelocity = hasValidHorizontalVelocity;
        trafficReport.hasValidVerticalVelocity = hasValidVerticalVelocity;
        trafficReport.hasValidPosition = hasValidPosition;

        // Passing the id separately puts it on the wrapper, letting a receiver choose the class
        // for the inner JSON before parsing it.
        sendSuccessIntent(id, trafficReport);
    }

    public void receiveGdl90OwnshipReport(int id, int alertStatus, int addressType, long participantAddress, double latitude,
                                          double longitude, int altitude, int trackHeadingType, int reportStatus,
                                          int airGroundState, int navigationIntegrityCategory, int navigationAccuracyCategoryForPosition,
                                          long horizontalVelocity, int verticalVelocity, double trackHeading,
                                          int emitterCategory, char[] callsign, int emergencyPriorityCode, int spare, int hasValidAltitude,
                                          int hasValidHorizontalVelocity, int hasValidVerticalVelocity, int hasValidPosition) {

        // The variable has the supertype GDL90TrafficReport, so GDL90OwnshipReport extends it.
        // Because toJson on an Object uses the runtime class, any ownship-only fields are still
        // written.
        JniTypes.GDL90TrafficReport ownshipReport = new JniTypes.GDL90OwnshipReport();

        ownshipReport.id = id;
        ownshipReport.alertStatus = alertStatus;
        ownshipReport.addressType = addressType;
        ownshipReport.participantAddress = participantAddress;
        ownshipReport.latitude = latitude;
        ownshipReport.longitude = longitude;
        ownshipReport.altitude = altitude;
        ownshipReport.trackHeadingType = trackHeadingType;
        ownshipReport.reportStatus = reportStatus;
        ownshipReport.airGroundState = airGroundState;
        ownshipReport.navigationIntegrityCategory = navigationIntegrityCategory;
        ownshipReport.navigationAccuracyCategoryForPosition = navigationAccuracyCategoryForPosition;
        ownshipReport.horizontalVelocity = horizontalVelocity;
        ownshipReport.verticalVelocity = verticalVelocity;
        ownshipReport.trackHeading = trackHeading;
        ownshipReport.emitterCategory = emitterCategory;
        ownshipReport.callsign = callsign;
        ownshipReport.emergencyPriorityCode = emergencyPriorityCode;
        ownshipReport.spare = spare;
        ownshipReport.hasValidAltitude = hasValidAltitude;
        ownshipReport.hasValidHorizontalVelocity = hasValidHorizontalVelocity;
        ownshipReport.hasValidVerticalVelocity = hasValidVerticalVelocity;
        ownshipReport.hasValidPosition = hasValidPosition;

        sendSuccessIntent(id, ownshipReport);
    }

    /**
     * Unlike the long report below, the basic report also carries a flag telling whether its
     * reception time is valid; the payload stays an int array.
     */
    public void receiveGdl90BasicReport(int id, long timeOfReception, int[] payload, int hasValidTor) {

        JniTypes.GDL90BasicReport info = new JniTypes.GDL90BasicReport();

        info.id = id;
        info.timeOfReception = timeOfReception;
        info.payload = payload;
        info.hasValidTor = hasValidTor;

        sendSuccessIntent(id, info);
    }

    public void receiveGdl90LongReport(int id, long timeOfReception, int[] payload) {

        JniTypes.GDL90LongReport info = new JniTypes.GDL90LongReport();

        info.id = id;
        info.timeOfReception = timeOfReception;
        info.payload = payload;

        sendSuccessIntent(id, info);
    }

    /**
     * Copies both status values, the timestamp and the two message counts into a heartbeat object.
     */
    public void receiveGdl9Heartbeat(int id, int status1, int status2, long timestamp, int uplinkMessageCount, int basicLongMessageCount) {

        JniTypes.GDL90Heartbeat heartbeat = new JniTypes.GDL90Heartbeat();

        heartbeat.id = id;
        heartbeat.status1 = status1;
        heartbeat.status2 = status2;
        heartbeat.timestamp = timestamp;
        heartbeat.uplinkMessageCount = uplinkMessageCount;
        heartbeat.basicLongMessageCount = basicLongMessageCount;

        sendSuccessIntent(id, heartbeat);
    }

    public void receiveGdl90UplinkData(int id, long timeOfReception, int[] payload, int hasValidTor) {

        JniTypes.GDL90UplinkData uplinkData = new JniTypes.GDL90UplinkData();

        uplinkData.id = id;
        uplinkData.timeOfReception = timeOfReception;
        uplinkData.payload = payload;
        uplinkData.hasValidTor = hasValidTor;

        sendSuccessIntent(id, uplinkData);
    }

    /**
     * The remaining callbacks follow the same pattern: copy each argument into its JniTypes object
     * and pass it with its id to sendSuccessIntent.
     */
    public void receiveGdl90Initialization(int id, int configuration1, int configuration2) {

        JniTypes.GDL90Initialization initialization = new JniTypes.GDL90Initialization();

        initialization.id = id;
        initialization.configuration1 = configuration1;
        initialization.configuration2 = configuration2;

        sendSuccessIntent(id, initialization);
    }

    public void receiveGdl90HeightAboveTerrain(int id, int heightAboveTerrain) {

        JniTypes.GDL90HeightAboveTerrain hgt = new JniTypes.GDL90HeightAboveTerrain();

        hgt.id = id;
        hgt.heightAboveTerrain = heightAboveTerrain;

        sendSuccessIntent(id, hgt);
    }

    /**
     * Copies the vertical warning, the VFOM validity flag and value, and the geometric altitude
     * unchanged; no unit conversion happens here.
     */
    public void receiveGdl90OwnshipGeometricAltitude(int id, int verticalWarning, int hasValidVFOM,
                                                     int verticalFigureOfMerit, int geoAltitude) {

        JniTypes.GDL90OwnshipGeometricAltitude geometricAltitude = new JniTypes.GDL90OwnshipGeometricAltitude();

        geometricAltitude.id = id;
        geometricAltitude.verticalWarning = verticalWarning;
        geometricAltitude.hasValidVFOM = hasValidVFOM;
        geometricAltitude.verticalFigureOfMerit = verticalFigureOfMerit;
        geometricAltitude.geoAltitude = geoAltitude;

        sendSuccessIntent(id, geometricAltitude);
    }

    /**
     * Serializes in two stages. The report becomes a JSON string stored in message, then the
     * wrapper is serialized, so the report appears escaped inside, e.g.
     * {"id":…,"message":"{\"altitude\":1500,…}"}. Readers must parse twice, as Gdl90AircraftSubset
     * does.
     */
    private void sendSuccessIntent(int id, Object message) {
        try {
            JniTypes.GDL90ApiSuccessDto successObject = new JniTypes.GDL90ApiSuccessDto();
            successObject.id = id;
            successObject.message = this._gson.toJson(message);

            final String jsonified = this._gson.toJson(successObject);

            Intent successIntent = new Intent(GDL90_IPC_RECEIVER_ACTION_SUCCESS);
            successIntent.putExtra(GDL90_IPC_EXTRA_KEY, jsonified);
            AtakBroadcast.getInstance().sendBroadcast(successIntent);

        } catch (Exception e) {
            // Failures in serialization or broadcast are logged and dropped, so they do not
            // propagate back into the native code that invoked the callback.
            Log.d(TAG, "Exception in sendsuccessintent", e);
        }
    }
}
