/*
 * Fills each list row with an ICAO and a callsign by splitting the row's string on commas. An
 * existing row view is reused when one is passed in, and a null item hides its row.
 */
package talvator.sdrprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdetix.android.adsbdirect.plugin.R;

import java.util.ArrayList;

public class AircraftRowAdapter extends ArrayAdapter<String> {
    public AircraftRowAdapter(Context context, int tvResId, ArrayList<String> aircraftList) {
        super(context, tvResId, aircraftList);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        // The string is split on commas, and only the first two fields are shown. Because split
        // drops trailing empty strings, "A1B2C3," yields one field and a blank callsign.
        String data = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_row, parent, false);
        }

        // The view is set back to VISIBLE in the other branch, because a reused view may have been
        // hidden by an earlier null item.
        if (data == null) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // row data is "icao,callsign"
            String[] values = data.split(",");
            final TextView textViewIcao = convertView.findViewById(R.id.dialog_icao_row);
            final TextView textViewCallsign = convertView.findViewById(R.id.dialog_callsign_row);
            textViewIcao.setText(values[0]);
            textViewCallsign.setText(values.length > 1 ? values[1] : "");
        }

        return convertView;
    }
}
