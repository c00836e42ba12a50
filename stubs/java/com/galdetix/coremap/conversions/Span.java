/*
 * Stand-in for the map host application's length units, each with its size in metres.
 */
package com.galdetix.coremap.conversions;

public enum Span {
    METER(1.0),
    FOOT(0.3048);

    final double meters;

    Span(double meters) {
        this.meters = meters;
    }
}
