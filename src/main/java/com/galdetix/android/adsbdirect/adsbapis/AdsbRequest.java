/*
 * Builds OkHttp GET requests that ask an ADS-B server for aircraft within a distance of a point,
 * and runs them on one client created per instance. Each create method formats the URL and adds
 * the header its service expects, and sendRequest executes whichever request was built.
 */
package com.galdetix.android.adsbdirect.adsbapis;

import com.galdetix.coremap.log.Log;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdsbRequest {

    public static String TAG = "ADSBD/AdsbRequest";

    private final OkHttpClient client;

    public static OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    public AdsbRequest() {
        this.client = getClient();
    }

    public Request createLocationQuery(String url, double lat, double lon,
                                       double dist, String adsbxKey) {
        url = String.format(Locale.US, "%s/lat/%f/lon/%f/dist/%d/",
                url, lat, lon, (int) dist);
        Log.d(TAG, url);

        Request.Builder req = new Request.Builder();
        req.url(url);

        // Set Authorization header for ADSBX queries
        req.header("api-auth", adsbxKey.trim());

        return req.build();
    }

    /**
     * Uses the same URL shape as createLocationQuery but adds no authentication header.
     */
    public Request createLocationQueryADSBHubPAR(String url, double lat, double lon,
                                       double dist) {
        url = String.format(Locale.US, "%s/lat/%f/lon/%f/dist/%d/",
                url, lat, lon, (int) dist);
        Log.d(TAG, url);

        Request.Builder req = new Request.Builder();
        req.url(url);
        return req.build();
    }

    public Request createLocationQueryRapidApi(String url, double lat, double lon,
                                       double dist, String rapidApiKey) {
        url = String.format(Locale.US, "%s/lat/%f/lon/%f/dist/%d/",
                url, lat, lon, (int) dist);
        Log.d(TAG, url);

        Request.Builder req = new Request.Builder();
        req.url(url);

        // Set Authorization header for RapidAPI queries
        req.header("x-rapidapi-host", "adsbexchange-com1.p.rapidapi.com");
        req.header("x-rapidapi-key", rapidApiKey.trim());

        return req.build();
    }

    public Request sendLocationQueryReApi(double lat, double lon,
                                           double dist, String adsbexKey) {

        // Uses a fixed host and rounds coordinates to two decimals, so 38.5, -77.25 and 25.7 give
        // circle=38.50,-77.25,25.
        String request = "https://re-api.adsbexchange.com/re-api/?circle=%.02f,%.02f,%d";
        String url = String.format(Locale.US, request, lat, lon, (int)dist);

        Log.d(TAG, "call to: " + url);

        Request.Builder req = new Request.Builder();
        req.url(url);
        req.header("re-api-key", adsbexKey);

        return req.build();
    }

    /**
     * Blocks until the response arrives, so it must not run on Android's main thread. Any
     * exception is logged and turned into a null return, so callers must check for null.
     */
    public Response sendRequest(Request request) {
        try {
            return client.newCall(request).execute();
        } catch (Exception e) {
            Log.e(TAG, "error", e);
            return null;
        }
    }
}
