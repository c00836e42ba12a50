/*
 * Static helpers for the plugin's UI: toasts, map corner lookup, dispatch to the UI thread,
 * labelling views from plugin resources and filling spinners. The map helpers all go through
 * MapView.getMapView(), so they need the map view to exist. Prefs uses MILLIS_PER_SEC to convert
 * the polling interval.
 */
package com.galdetix.android.adsbdirect.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.gui.PluginSpinner;
import com.galdetix.android.maps.MapView;
import com.galdetix.app.ATAKActivity;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;

public class Util {
    private static final String TAG = "ADSBD/Util";
    public static final String TAG_PREFIX = "ADSBD/";
    /**
     * 1000 * 60 is computed as an int and widened to long; 60000 fits easily.
     */
    public static final long MILLIS_PER_MIN = 1000 * 60;
    public static final long MILLIS_PER_SEC = 1000;

    /**
     * Bound to the main looper, so toast can be called from any thread.
     */
    private static final Handler _handler = new Handler(Looper.getMainLooper());

    public static void toast(String str) {
        toast(str, Toast.LENGTH_SHORT);
    }

    public static void toast(final String str, final int duration) {
        // Posting at the front runs the toast ahead of other queued main-thread work; exceptions,
        // such as a missing map view, are only logged.
        _handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(MapView.getMapView().getContext(),
                            str, duration).show();
                } catch (Exception e) {
                    Log.e(TAG, "bad toast attempt", e);
                }
            }
        });
    }

    public static GeoPoint[] getMapCorners() {
        // Corners go clockwise from the top-left in screen pixels: top-left, top-right,
        // bottom-right, bottom-left.
        GeoPoint[] points = new GeoPoint[4];
        // Measured sizes are 0 before layout, and then all four points come from pixel (0, 0).
        int width = MapView.getMapView().getMeasuredWidth();
        int height = MapView.getMapView().getMeasuredHeight();

        points[0] = MapView.getMapView().inverse(0, 0).get();
        points[1] = MapView.getMapView().inverse(width, 0).get();
        points[2] = MapView.getMapView().inverse(width, height).get();
        points[3] = MapView.getMapView().inverse(0, height).get();

        return points;
    }

    /**
     * The map view's context must be an ATAKActivity; any other context throws ClassCastException.
     */
    public static void runOnUIThread(@NonNull Runnable r) {
        ((ATAKActivity) MapView.getMapView()
                .getContext()).runOnUiThread(r);
    }

    public static void setFieldText(View parent, int id,
            Integer textResId, Integer descriptionResId) {
        // Plugin views are inflated from the plugin context, so their strings resolve there.
        Context pluginContext = parent.getContext();

        // Either resource id may be null to leave that attribute unchanged; both set the same
        // view.
        if (textResId != null)
            ((TextView) parent.findViewById(id)).setText(
                    pluginContext.getString(textResId));
        if (descriptionResId != null)
            ((TextView) parent.findViewById(
                    id)).setContentDescription(
                            pluginContext.getString(descriptionResId));
    }

    /**
     * Automatically populate and select a menu in the given spinner
     *
     * @param spinner Plugin spinner
     * @param items Array of menu items
     * @param select Item to select by default or null
     * @param context Context
     */
    public static void setupSpinner(PluginSpinner spinner, String[] items,
            String select, Context context) {
        // The closed spinner uses the plugin's white text layout, while drop-down rows use the
        // platform's standard layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.spinner_text_white_view, items);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (select != null) {
            // The loop does not stop at a match, so with duplicate items the last one is selected;
            // with no match, setSelection is not called.
            for (int i = 0; i < items.length; i++) {
                if (select.equals(items[i]))
                    spinner.setSelection(i);
            }
        }
    }
}
