/*
 * Stand-in for the map host application's UTC time stamp; it prints as CoT's ISO 8601 form.
 */
package com.galdetix.coremap.maps.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CoordinatedTime {
    private final long millis;

    public CoordinatedTime() {
        this(System.currentTimeMillis());
    }

    private CoordinatedTime(long millis) {
        this.millis = millis;
    }

    public long getMilliseconds() {
        return millis;
    }

    public CoordinatedTime addMilliseconds(int milliseconds) {
        return new CoordinatedTime(millis + milliseconds);
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
