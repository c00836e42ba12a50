/*
 * Stand-in for the map host application's coordinate display formats.
 */
package com.galdetix.coremap.conversions;

public enum CoordinateFormat {
    MGRS("MGRS");

    private final String displayName;

    CoordinateFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
