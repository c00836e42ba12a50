/*
 * Stand-in for the map host application's unit conversion.
 */
package com.galdetix.coremap.conversions;

public class SpanUtilities {
    private SpanUtilities() {
    }

    public static double convert(double value, Span from, Span to) {
        return value * from.meters / to.meters;
    }
}
