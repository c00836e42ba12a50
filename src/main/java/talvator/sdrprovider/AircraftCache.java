/*
 * Keeps up to 300 aircraft in one process-wide least-recently-used cache keyed by integer, and
 * lists those seen within the last minute. An aircraft whose ICAO is empty or not six characters
 * long is never stored, so the sort by ICAO compares only six-character codes.
 */
package talvator.sdrprovider;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AircraftCache {

    private final static LruCache<Integer, Aircraft2> cache = new LruCache<>(300);

    public static void putAircraft(Integer key, Aircraft2 a) {
        String icao = a.getIcao();
        if (TextUtils.isEmpty(icao) || icao.length() != 6) {
            return;
        }
        cache.put(key, a);
    }

    public static void clearCache() {
        cache.evictAll();
    }


    public static Aircraft2 getAircraft(Integer icao) {
        return cache.get(icao);
    }

    // All aircraft seen in the last minute, optionally sorted by ICAO
    public static ArrayList<Aircraft2> getRecentAircraft(boolean sort) {
        ArrayList<Aircraft2> aircraftList = new ArrayList<>();
        final Map<Integer, Aircraft2> localCache = cache.snapshot();
        long now = System.currentTimeMillis();
        for (Aircraft2 a : localCache.values()) {
            // Integer division truncates: an aircraft seen 60999 ms ago gives 60 and is kept,
            // while one seen 61000 ms ago gives 61 and is dropped.
            if ((now - a.getSeen()) / 1000L <= 60L) {
                aircraftList.add(a);
            }
        }
        if (sort && aircraftList.size() > 1) {
            Collections.sort(aircraftList, new Comparator<Aircraft2>() {
                @Override
                public int compare(Aircraft2 left, Aircraft2 right) {
                    return left.getIcao().compareTo(right.getIcao());
                }
            });
        }
        return aircraftList;
    }
}
