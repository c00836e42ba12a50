/*
 * Holds the latest decoded state of one aircraft as a mutable record, filled field by field
 * through setters and read back through getters. Altitude, heading and velocity are each stored
 * with the time they were set. isReady uses those times to report whether all three are fresh and
 * the ready flag is set. Signal strength samples go into a small cache and are averaged into a
 * decibel-style figure on demand. AircraftImporter's thread takes instances from AircraftQueue and
 * hands toCsv's text to AircraftRecord, so that class receives the columns in toCsv's order.
 */
package talvator.sdrprovider;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.Locale;
import java.util.UUID;

public class Aircraft2 {

    private Integer altitude;
    private boolean altitudeHoldEnabled;
    private String altitudeSource;
    /**
     * Written only together with altitude in setAltitude, and read by isReady to judge how old the
     * altitude is.
     */
    private long altitudeTimestamp;
    private boolean autoPilotEngaged;
    private Float baroSetting;
    private Integer category;
    /**
     * The even and odd frames and cells are only stored here; setPosition picks between the two
     * cells by its odd flag.
     */
    private AdsbFrame evenMessage;
    private GridCell evenPosition;
    private Integer heading;
    /**
     * Smallest angular change between the last two non-null headings. It keeps its old value when
     * a null heading arrives or when the previous heading was null.
     */
    private int headingDelta;
    private long headingTimestamp;
    private String icao;
    private String identity; // callsign
    private Double latitude;
    private Double longitude;
    private int messageCount;
    private AdsbFrame oddMessage;
    private GridCell oddPosition;
    private boolean onApproach;
    private boolean onGround;
    /**
     * Only one of the conditions isReady checks, so setting it alone does not make the aircraft
     * ready.
     */
    private boolean ready;
    private long seen;
    private long seenLatLon;
    private Integer selectedAltitude;
    private Integer selectedHeading;
    /**
     * Capacity eight. addSignalSample gives every sample a random key, so each one is a distinct
     * entry and the least recently used, in effect the oldest, is evicted when a ninth arrives.
     */
    private final LruCache<String, Double> signalStrengthCache = new LruCache<>(8);
    private Integer squawk;
    private Integer status;
    private boolean tcasEnabled;
    private Integer trackAngle;
    private boolean uat;
    private Integer velocity;
    private long velocityTimestamp;
    private boolean verticalNavEnabled;
    private Integer verticalRate;

    public Aircraft2() {
    }

    /**
     * The address is turned into upper-case hex without zero padding, so 0xA1B2C3 gives "A1B2C3"
     * but 0x0ABCDE gives "ABCDE".
     */
    public Aircraft2(int address) {
        this.icao = Integer.toHexString(address).toUpperCase(Locale.US).trim();
    }

    public Integer getVerticalRate() {
        return verticalRate;
    }

    public boolean isAltitudeHoldEnabled() {
        return altitudeHoldEnabled;
    }

    public boolean isAutoPilotEngaged() {
        return autoPilotEngaged;
    }

    public boolean isOnApproach() {
        return onApproach;
    }

    public boolean isOnGround() {
        return onGround;
    }

    /**
     * Returns false unless the ICAO is non-empty and altitude, heading and velocity are all
     * non-null and were set no more than 30000 ms before the given time. Only then does it return
     * the ready flag.
     */
    public boolean isReady(long timestamp) {
        if (TextUtils.isEmpty(icao)) return false;
        // The comparison is strict, so an age of exactly 30000 still passes. With a timestamp of
        // 100000 and an altitudeTimestamp of 65000, the age is 35000 and the result is false.
        if (altitude == null || timestamp - altitudeTimestamp > 30000)
            return false;
        if (heading == null || timestamp - headingTimestamp > 30000)
            return false;
        if (velocity == null || timestamp - velocityTimestamp > 30000)
            return false;
        return ready;
    }

    public boolean isTcasEnabled() {
        return tcasEnabled;
    }

    public boolean isUat() {
        return uat;
    }

    public boolean isVerticalNavEnabled() {
        return verticalNavEnabled;
    }

    /**
     * Stamps the altitude with the caller's time even when the value is null, which still fails
     * isReady on the null check.
     */
    public void setAltitude(Integer altitude, long millis) {
        this.altitude = altitude;
        this.altitudeTimestamp = millis;
    }

    public void setAltitudeHoldEnabled(boolean altitudeHoldEnabled) {
        this.altitudeHoldEnabled = altitudeHoldEnabled;
    }

    public void setAltitudeSource(String altitudeSource) {
        this.altitudeSource = altitudeSource;
    }

    public void setAutoPilotEngaged(boolean autoPilotEngaged) {
        this.autoPilotEngaged = autoPilotEngaged;
    }

    public void setBaroSetting(Float baroSetting) {
        this.baroSetting = baroSetting;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setEvenMessage(AdsbFrame evenMessage) {
        this.evenMessage = evenMessage;
    }

    public void setEvenPosition(GridCell evenPosition) {
        this.evenPosition = evenPosition;
    }

    public void setHeading(Integer heading, long millis) {
        // The delta is computed before the old heading is overwritten. For example, 10 then 200
        // gives a difference of 190 and min(190, 170) = 170.
        if (heading != null && this.heading != null) {
            // The smaller way round, so going from 359 to 1 gives 2, not 358.
            int delta = Math.abs(heading - this.heading);
            this.headingDelta = Math.min(delta, 360 - delta);
        }
        this.heading = heading;
        this.headingTimestamp = millis;
    }

    public void setIcao(String icao) {
        this.icao = icao;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setOddMessage(AdsbFrame oddMessage) {
        this.oddMessage = oddMessage;
    }

    public void setOddPosition(GridCell oddPosition) {
        this.oddPosition = oddPosition;
    }

    public void setOnApproach(boolean onApproach) {
        this.onApproach = onApproach;
    }

    /**
     * Routes a cell to the odd or the even slot; the other slot is left untouched.
     */
    public void setPosition(GridCell position, boolean odd) {
        if (odd) {
            setOddPosition(position);
        } else {
            setEvenPosition(position);
        }
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * The value is never checked, so a negative or NaN sample would feed straight into
     * getSignalStrength's sum.
     */
    public void addSignalSample(final double value) {
        String sampleId = UUID.randomUUID().toString();
        signalStrengthCache.put(sampleId, value);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public Integer getAltitude() {
        return altitude;
    }

    public void setSeen(long seen) {
        this.seen = seen;
    }

    public String getAltitudeSource() {
        return altitudeSource;
    }

    public void setSeenLatLon(long seenLatLon) {
        this.seenLatLon = seenLatLon;
    }

    /**
     * Sums whatever samples the cache holds and always divides by eight, not by the sample count,
     * so fewer than eight samples read lower. snapshot gives a copy, so the loop is not disturbed
     * by later puts.
     */
    public double getSignalStrength() {
        double average = 0;
        for (Double sample : signalStrengthCache.snapshot().values())
            average += sample;
        // The 1e-5 keeps log10 finite when the cache is empty, which gives about -59.03. Eight
        // samples of 0.5 sum to 4, 4/8 = 0.5, and 10·log10(0.5) ≈ -3.01.
        return Math.log10((average + 1e-5) / 8) * 10;
    }

    public void setSelectedAltitude(Integer selectedAltitude) {
        this.selectedAltitude = selectedAltitude;
    }

    public Float getBaroSetting() {
        return baroSetting;
    }

    public void setSelectedHeading(Integer selectedHeading) {
        this.selectedHeading = selectedHeading;
    }

    public Integer getCategory() {
        return category;
    }

    public void setSquawk(Integer squawk) {
        this.squawk = squawk;
    }

    public AdsbFrame getEvenMessage() {
        return evenMessage;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public GridCell getEvenPosition() {
        return evenPosition;
    }

    public void setTcasEnabled(boolean tcasEnabled) {
        this.tcasEnabled = tcasEnabled;
    }

    public Integer getHeading() {
        return heading;
    }

    public void setTrackAngle(Integer trackAngle) {
        this.trackAngle = trackAngle;
    }

    public int getHeadingDelta() {
        return headingDelta;
    }

    public void setUat(boolean uat) {
        this.uat = uat;
    }

    public String getIcao() {
        return icao;
    }

    public void setVelocity(Integer velocity, long millis) {
        this.velocity = velocity;
        this.velocityTimestamp = millis;
    }

    public String getIdentity() {
        return identity;
    }

    public void setVerticalNavEnabled(boolean verticalNavEnabled) {
        this.verticalNavEnabled = verticalNavEnabled;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setVerticalRate(Integer verticalRate) {
        this.verticalRate = verticalRate;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Nine columns in a fixed order. Null boxed fields and a null identity appear as the text
     * "null" rather than an empty column.
     */
    public String toCsv() {
        return icao + "," +
                identity + "," +
                latitude + "," +
                longitude + "," +
                altitude + "," +
                heading + "," +
                velocity + "," +
                seen + "," +
                messageCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public AdsbFrame getOddMessage() {
        return oddMessage;
    }

    public GridCell getOddPosition() {
        return oddPosition;
    }

    public long getSeen() {
        return seen;
    }

    public long getSeenLatLon() {
        return seenLatLon;
    }

    public Integer getSelectedAltitude() {
        return selectedAltitude;
    }

    public Integer getSelectedHeading() {
        return selectedHeading;
    }

    public Integer getSquawk() {
        return squawk;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTrackAngle() {
        return trackAngle;
    }

    public Integer getVelocity() {
        return velocity;
    }

    @Override
    public String toString() {
        // The cache appears through LruCache's own toString, which gives its size and hit
        // statistics, not the stored samples.
        return "Aircraft{" +
                "mAltitude=" + altitude +
                ", mAltitudeHoldEnabled=" + altitudeHoldEnabled +
                ", mAltitudeSource='" + altitudeSource + '\'' +
                ", mAltitudeTimestamp=" + altitudeTimestamp +
                ", mAutoPilotEngaged=" + autoPilotEngaged +
                ", mBaroSetting=" + baroSetting +
                ", mCategory=" + category +
                ", mEvenMessage=" + evenMessage +
                ", mEvenPosition=" + evenPosition +
                ", mHeading=" + heading +
                ", mHeadingDelta=" + headingDelta +
                ", mHeadingTimestamp=" + headingTimestamp +
                ", mIcao='" + icao + '\'' +
                ", mIdentity='" + identity + '\'' +
                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mMessageCount=" + messageCount +
                ", mOddMessage=" + oddMessage +
                ", mOddPosition=" + oddPosition +
                ", mOnApproach=" + onApproach +
                ", mOnGround=" + onGround +
                ", mReady=" + ready +
                ", mSeen=" + seen +
                ", mSeenLatLon=" + seenLatLon +
                ", mSelectedAltitude=" + selectedAltitude +
                ", mSelectedHeading=" + selectedHeading +
                ", mSignalStrengthCache=" + signalStrengthCache +
                ", mSquawk=" + squawk +
                ", mStatus=" + status +
                ", mTcasEnabled=" + tcasEnabled +
                ", mTrackAngle=" + trackAngle +
                ", mUat=" + uat +
                ", mVelocity=" + velocity +
                ", mVelocityTimestamp=" + velocityTimestamp +
                ", mVerticalNavEnabled=" + verticalNavEnabled +
                ", mVerticalRate=" + verticalRate +
                '}';
    }
}
