/*
 * Stand-in for the map host application's coordinate entry dialog: a text field seeded with the
 * current point ("lat,lon"); OK hands the point typed to the callback (b). a(title, point) formats
 * a point for display.
 */
package atak.core;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.util.Locale;

public class eg {
    public interface b {
        void a(String title, String description, GeoPointMetaData point, String what);
    }

    private final Context context;

    private eg(Context context) {
        this.context = context;
    }

    public static eg a(Context context) {
        return new eg(context);
    }

    public void a(final String title, GeoPointMetaData current, boolean editable,
            GeoPointMetaData center, final String format, boolean withAltitude, final b callback) {
        final EditText entry = new EditText(context);
        entry.setText(current.get().toString());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(entry)
                .setPositiveButton("OK", (dialog, which) -> {
                    try {
                        GeoPoint point = GeoPoint.parseGeoPoint(entry.getText().toString());
                        callback.a(title, "", GeoPointMetaData.wrap(point), format);
                    } catch (IllegalArgumentException ignored) {
                        // not a point: nothing is entered
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public String a(String title, GeoPointMetaData point) {
        return String.format(Locale.US, "%.5f, %.5f", point.get().getLatitude(), point.get().getLongitude());
    }
}
