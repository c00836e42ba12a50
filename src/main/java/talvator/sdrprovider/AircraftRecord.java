/*
 * Parses one comma-separated aircraft line into a serializable record of identity, position,
 * altitude, heading, velocity, last-seen value and message count, exposed through getters. A
 * nested enum names the two source types and maps their names back to constants.
 */
package talvator.sdrprovider;

import androidx.annotation.NonNull;

import com.galdetix.coremap.log.Log;

import java.io.Serializable;
import java.util.StringTokenizer;

public class AircraftRecord implements Serializable {
    private final static String TAG = "AircraftSubset";

    /**
     * The wrapper types mark fields that may be absent; mSeen and mMessageCount fall back to 0
     * instead.
     */
    protected String mIcao;
    protected String mIdentity;
    protected Double mLatitude;
    protected Double mLongitude;
    protected Integer mAltitude;
    protected long mSeen;
    protected Long mVelocity;
    protected Double mHeading;
    protected int mMessageCount;

    public AircraftRecord() {}

    /**
     * Reads fields by position: icao, identity, lat, lon, altitude, heading, velocity, seen,
     * count. The text null yields an empty string, null or 0, and a malformed number throws
     * NumberFormatException. StringTokenizer drops empty fields, so ",," shifts later values one
     * slot left. For example, "A1B2C3,null,52.1,4.7,35000,270.0,450,12,88" gives an empty
     * identity, altitude 35000, seen 12 and count 88.
     */
    public AircraftRecord(String adsb_csv_line) {
        StringTokenizer tokenizer = new StringTokenizer(adsb_csv_line, ",");
        int index = 0;
        while (tokenizer.hasMoreElements()) {
            String value = (String) tokenizer.nextElement();
            switch(index++) {
                case 0:
                    mIcao = value.equals("null") ? "" : value;
                    break;
                case 1:
                    mIdentity = value.equals("null") ? "" : value;
                    break;
                case 2:
                    mLatitude = value.equals("null") ? null : Double.parseDouble(value);
                    break;
                case 3:
                    mLongitude = value.equals("null") ? null : Double.parseDouble(value);
                    break;
                case 4:
                    mAltitude = value.equals("null") ? null : Integer.parseInt(value);
                    break;
                case 5:
                    mHeading = value.equals("null") ? null : Double.parseDouble(value);
                    break;
                case 6:
                    mVelocity = value.equals("null") ? null : Long.parseLong(value);
                    break;
                case 7:
                    mSeen = value.equals("null") ? 0L : Long.parseLong(value);
                    break;
                case 8:
                    mMessageCount = value.equals("null") ? 0 : Integer.parseInt(value);
                    break;
                // Each field beyond the ninth is logged and ignored.
                default:
                    Log.e(TAG, "Unexpected field encountered while parsing CSV data");
            }
        }
    }

    public Integer getAltitude() {
        return mAltitude;
    }

    public Double getHeading() {
        return mHeading;
    }

    public String getIcao() {
        return mIcao;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public long getSeen() {
        return mSeen;
    }

    /**
     * Always ADSB_CSV for records of this class.
     */
    public SourceType getSourceType() {
        return SourceType.ADSB_CSV;
    }

    public Long getVelocity() {
        return mVelocity;
    }

    public enum SourceType {
        ADSB_CSV,
        GDL90_LIB_JSON;

        /**
         * Matches names exactly, case included; any other string returns null rather than
         * throwing, so callers must check for null.
         */
        public static SourceType fromName(@NonNull final String name) {
            if (name.equals(ADSB_CSV.name())) {
                return ADSB_CSV;
            } else if (name.equals(GDL90_LIB_JSON.name())) {
                return GDL90_LIB_JSON;
            } else {
                return null;
            }
        }
    }
}
