/*
 * Fills list rows for aircraft map items. Each row shows the title, latitude, longitude and
 * altitude in feet, with text colored by the item's sourceType metadata. Rows are inflated once
 * and then reused, with their four TextViews cached in a tag holder so later binds skip the
 * lookups.
 */
package talvator.sdrprovider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.maps.conversion.EGM96;

import java.util.ArrayList;

public class AircraftListAdapter extends ArrayAdapter<ar> {

    /**
     * Meters-to-feet factor applied to the altitude before it is displayed.
     */
    private static final double FEET_PER_METER = 3.2808399;

    /**
     * Caches a row's four TextViews and is stored as the row view's tag, so a recycled view can be
     * rebound without findViewById.
     */
    static class ViewHolder {
        TextView callsignView;
        TextView latView;
        TextView lonView;
        TextView altView;
    }

    public AircraftListAdapter(Context context, int textViewResourceId, ArrayList<ar> items) {
        super(context, textViewResourceId, items);
    }

    /**
     * Reuses the passed row when there is one and otherwise inflates item_marker; a null item
     * hides the row rather than removing it.
     */
    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            view = vi.inflate(R.layout.item_marker, parent, false);

            holder = new ViewHolder();
            holder.callsignView = view.findViewById(R.id.ac_callsign);
            holder.latView      = view.findViewById(R.id.ac_lat);
            holder.lonView      = view.findViewById(R.id.ac_lon);
            holder.altView      = view.findViewById(R.id.ac_alt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ar marker = getItem(position);
        if (marker != null) {
            view.setVisibility(View.VISIBLE);
            // Items without sourceType metadata count as ADSB_CSV; an unknown name makes fromName
            // return null, which takes the white branch below.
            AircraftRecord.SourceType source_type = AircraftRecord.SourceType.fromName(
                    marker.getMetaString("sourceType", AircraftRecord.SourceType.ADSB_CSV.name())
            );
            // All four text colors are set on every bind, because a recycled row may still carry
            // the other source's color.
            if (source_type == AircraftRecord.SourceType.GDL90_LIB_JSON) {
                holder.callsignView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.heading_yellow)));
                holder.latView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.heading_yellow)));
                holder.lonView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.heading_yellow)));
                holder.altView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.heading_yellow)));
            } else {
                holder.callsignView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.white)));
                holder.latView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.white)));
                holder.lonView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.white)));
                holder.altView.setTextColor(ColorStateList.valueOf(getContext().getColor(R.color.white)));
            }
            holder.callsignView.setText(marker.getTitle());

            // Coordinates appear only when the hasLocation flag is set, and dashes otherwise, even
            // if the point holds values; for example, latitude 47.123456 shows as 47.1235.
            if (marker.getMetaBoolean("hasLocation", false)) {
                holder.latView.setText(String.format(LocaleUtil.US, "%6.4f", marker.getPoint().getLatitude()));
                holder.lonView.setText(String.format(LocaleUtil.US, "%7.4f", marker.getPoint().getLongitude()));
            } else {
                holder.latView.setText("---");
                holder.lonView.setText("---");
            }

            if (marker.getPoint().isAltitudeValid()) {
                // The altitude from EGM96.getHAE, in meters, is converted to feet; for example,
                // 1000 m times 3.2808399 gives 3280.84, which %6.0f prints as "  3281".
                double meters = EGM96.getHAE(marker.getPoint());
                double feet = meters * FEET_PER_METER;
                holder.altView.setText(String.format(LocaleUtil.US, "%6.0f", feet));
            } else {
                holder.altView.setText("---");
            }
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }
}
