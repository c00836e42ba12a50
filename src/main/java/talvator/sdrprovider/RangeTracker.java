/*
 * Keeps a process-wide maximum range from the home position in nautical miles, plus a static
 * decoded-message counter and two static thread slots. updateMaxRange raises the maximum from
 * aircraft positions once HomePosition is set. trimUsbPath strips the last two segments from a
 * device path.
 */
package talvator.sdrprovider;

import android.location.Location;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks the maximum aircraft range from the home position.
 * Also holds the worker and decode thread slots and the decoded message count.
 */
public class RangeTracker {
    /**
     * Besides range tracking, this class holds the shared worker and decode thread slots.
     */
    protected static Thread workerThread;
    protected static Thread decodeThread;

    /**
     * Raised in this class only by updateMaxRange; volatile, so threads read the latest value.
     */
    public static volatile float maxRangeNm = 0f;
    public static final AtomicInteger decodedMessageCount = new AtomicInteger();

    private static final String USB_ROOT_PATH = "/dev/bus/usb";

    public static void updateMaxRange(Aircraft2 aircraft) {
        HomePosition.Coordinates home = HomePosition.coordinates;
        if (home != null) {
            float[] calculation = new float[1];
            Location.distanceBetween(
                    home.latitude,
                    home.longitude,
                    aircraft.getLatitude(),
                    aircraft.getLongitude(),
                    calculation
                    );
            // Converts meters to nautical miles at 1852 m each, so 92600 m gives 50 nm; ranges of
            // 300 nm or more are ignored.
            float range_nm = calculation[0] / 1852f;
            if (range_nm > maxRangeNm && range_nm < 300f)
                maxRangeNm = range_nm;
        }
    }

    protected static String trimUsbPath(String unfiltered) {
        unfiltered = unfiltered.trim();
        if (TextUtils.isEmpty(unfiltered)) {
            return USB_ROOT_PATH;
        }

        // Keeps all but the last two segments: "/dev/bus/usb/001/002" splits into six parts, and
        // the first four rebuild "/dev/bus/usb". An input with two or fewer parts falls back to
        // USB_ROOT_PATH.
        String[] parts = unfiltered.split("/");
        StringBuilder filtered = new StringBuilder();
        for (int i = 0; i < parts.length - 2; i++) {
            if (i == 0) {
                filtered.append(parts[i]);
            } else {
                filtered.append("/" + parts[i]);
            }
        }

        unfiltered = filtered.toString().trim();
        if (unfiltered.isEmpty()) {
            unfiltered = USB_ROOT_PATH;
        }
        return unfiltered;
    }
}
