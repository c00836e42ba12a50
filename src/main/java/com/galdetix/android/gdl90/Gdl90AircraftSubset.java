/*
 * Builds an aircraft record from the JSON that Gdl90Jni broadcasts for decoded messages. The
 * constructor parses the outer DTO and, only for ownship or traffic report ids, parses its message
 * string as an ownship report. It copies address, altitude, track, callsign, position and
 * horizontal velocity into the inherited fields. A null string, a null parse or any other id
 * leaves those fields at their defaults.
 */
package com.galdetix.android.gdl90;

import talvator.sdrprovider.AircraftRecord;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Gdl90AircraftSubset extends AircraftRecord {

    private final Gson _gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    @Override
    public SourceType getSourceType() {
        return SourceType.GDL90_LIB_JSON;
    }

    /**
     *  Address types of a GDL90 traffic or ownship report.
     */
    private enum ADDRESS_TYPE {
        ADSB_ICAO_ADDRESS,
        ADSB_SELFASSIGNED_ADDRESS,
        TISB_ICAO_ADDRESS,
        TISB_TRACK_FILE_ID,
        SURFACE_VEHICLE,
        GROUND_STATION_BEACON,
        OTHER;

        /**
         * Codes 0 to 5 map in declaration order; anything else, such as 6 or -1, falls to OTHER.
         */
        public static ADDRESS_TYPE getFromInt(int i) {
            switch (i) {
                case 0:
                    return ADSB_ICAO_ADDRESS;
                case 1:
                    return ADSB_SELFASSIGNED_ADDRESS;
                case 2:
                    return TISB_ICAO_ADDRESS;
                case 3:
                    return TISB_TRACK_FILE_ID;
                case 4:
                    return SURFACE_VEHICLE;
                case 5:
                    return GROUND_STATION_BEACON;
            }
            return OTHER;
        }
    }

    public Gdl90AircraftSubset(String rawJson) {

        if (rawJson != null) {
            final JniTypes.GDL90ApiSuccessDto message = _gson.fromJson(rawJson, JniTypes.GDL90ApiSuccessDto.class);
            if (message != null) {
                // Both ids are parsed as an ownship report because Gdl90Jni fills both report
                // types from the same set of fields.
                if (message.id == JniTypes.GDL90MessageType.GDL90MessageType_OwnshipReport.value ||
                        message.id == JniTypes.GDL90MessageType.GDL90MessageType_TrafficReport.value) {

                    // ownship and traffic report *should* be equal and have the same data set
                    final JniTypes.GDL90OwnshipReport report = _gson.fromJson(message.message, JniTypes.GDL90OwnshipReport.class);

                    ADDRESS_TYPE adType = ADDRESS_TYPE.getFromInt(report.addressType);

                    switch (adType) {
                        case ADSB_ICAO_ADDRESS:
                        case ADSB_SELFASSIGNED_ADDRESS:
                        case TISB_ICAO_ADDRESS:
                        case TISB_TRACK_FILE_ID:
                            // Formats the address as zero-padded lowercase hex of at least six
                            // digits, e.g. 0xABC gives "000abc"; surface vehicles, beacons and
                            // OTHER get an empty string.
                            mIcao = String.format("%06x", report.participantAddress);
                            break;
                        default:
                            mIcao = "";
                            break;
                    }

                    mAltitude = report.altitude;
                    mHeading = report.trackHeading;
                    // Builds a string from the char array, drops every dash and trims surrounding
                    // spaces, e.g. "N12-3  " becomes "N123".
                    mIdentity = String.valueOf(report.callsign).replace("-", "").trim();
                    mLatitude = report.latitude;
                    mLongitude = report.longitude;
                    mVelocity = report.horizontalVelocity;
                }
            }
        }
    }
}
