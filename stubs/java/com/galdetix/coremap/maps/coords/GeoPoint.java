/*
 * Stand-in for the map host application's geographic point: degrees, an altitude in metres (NaN
 * when unknown) and circular and linear errors. toString and parseGeoPoint round-trip.
 */
package com.galdetix.coremap.maps.coords;

public class GeoPoint {
    public static final GeoPoint ZERO_POINT = new GeoPoint(0, 0);
    private static final double EARTH_RADIUS_M = 6371008.8;

    public enum AltitudeReference {
        HAE
    }

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final double ce;
    private final double le;

    public GeoPoint(double latitude, double longitude) {
        this(latitude, longitude, Double.NaN);
    }

    public GeoPoint(double latitude, double longitude, double altitude) {
        this(latitude, longitude, altitude, AltitudeReference.HAE, Double.NaN, Double.NaN);
    }

    public GeoPoint(double latitude, double longitude, double altitude,
            AltitudeReference reference, double ce, double le) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.ce = ce;
        this.le = le;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getCE() {
        return ce;
    }

    public double getLE() {
        return le;
    }

    public boolean isAltitudeValid() {
        return !Double.isNaN(altitude);
    }

    public boolean isValid() {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    /** Great-circle distance in metres. */
    public double distanceTo(GeoPoint other) {
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Reads "lat,lon" or "lat,lon,altitude"; other text throws IllegalArgumentException. */
    public static GeoPoint parseGeoPoint(String text) {
        String[] parts = text.split(",");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("not a point: " + text);
        }
        double alt = parts.length == 3 ? Double.parseDouble(parts[2].trim()) : Double.NaN;
        return new GeoPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), alt);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude + (isAltitudeValid() ? "," + altitude : "");
    }
}
