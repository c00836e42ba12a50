/*
 * Per-server-mode aircraft filter: comma-separated ICAO hex codes plus a geometric-altitude
 * ceiling.
 */
package com.galdetix.android.adsbdirect;

public class ADSBFilter {
    public String icaoFilter;
    /**
     * Double.MIN_VALUE means no altitude limit.
     */
    public double maxAltitudeFt;
}
