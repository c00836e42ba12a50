/*
 * Shows an ADS-B settings dialog and keeps an ICAO-to-callsign list in a CSV file, one
 * "icao,callsign" line per entry. The constructor reads the relay, altitude filter and ID filter
 * settings from the default SharedPreferences and loads the file into an in-memory list. show()
 * reloads that list and builds the dialog around it, and each add or delete rewrites the whole
 * file at once. The ID filter list is written when its own sub-dialog is confirmed, while the
 * other settings are written when the main OK is pressed. That OK handler then passes every value
 * to an optional listener and applies the GDL90 port last.
 */
package talvator.sdrprovider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.adsbdirect.util.Util;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to show and edit the ADS-B settings and the ICAO to callsign mappings.
 */

public class AdsbSettingsDialog {

    private static final String SEPARATOR = ",";
    private static final String LOG_TAG = "ADS-B Dialog";
    /**
     * dialogContext comes from the map view and backs the ID filter sub-dialog; context is the
     * caller's and is used for the layout inflater, the list adapter and the title view.
     */
    private final Context dialogContext;
    private final Context context;
    /**
     * Set by the port field's text watcher on every edit and read only by applyGdl90Port; it stays
     * null until show() first sets the field's text.
     */
    private String portInput;
    private final MapView mapView;
    private final SharedPreferences prefs;

    /**
     * Each entry is one raw file line, normally "icao,callsign"; the list adapter is given this
     * same list object, and notifyDataSetChanged is called after each add or remove.
     */
    private final ArrayList<String> mappings;

    // The associated file path for mappings in ADS-B icao <-> callsign mapping
    private final String mappingFilePath;
    private AircraftRowAdapter adapter;
    /**
     * Inflated anew on each show(); the button handlers look up their fields through it, so they
     * act on the most recently shown dialog.
     */
    private View dialogView;

    // Settings that need to be tracked
    private boolean relayEnabled = false;
    /**
     * These initial values are also the fallbacks the constructor passes to SharedPreferences when
     * a key is absent, so idFilterList stays null until a list has been saved.
     */
    private boolean altitudeFilterEnabled = false;
    private int altitudeThreshold = 0;
    private boolean idFilterEnabled = false;
    private String idFilterList = null;

    /**
     * Optional; when it is null, OK still saves the preferences but notifies no one.
     */
    private SettingsDismissListener settingsListener = null;

    /**
     * Reads the stored settings, makes sure the mapping file's folder exists and loads the
     * mappings, so the getters hold valid values before show() is ever called.
     */
    public AdsbSettingsDialog(Context context, MapView mapView) {
        this.mapView = mapView;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.mapView.getContext());
        this.context = context;
        dialogContext = this.mapView.getContext();

        // Read settings from SharedPreferences - or use default values if not available
        relayEnabled = prefs.getBoolean("adsb.relay", relayEnabled);
        altitudeFilterEnabled = prefs.getBoolean("adsb.filter_altitude", altitudeFilterEnabled);
        altitudeThreshold = prefs.getInt("adsb.filter_altitude_value", altitudeThreshold);
        idFilterEnabled = prefs.getBoolean("adsb.filter_id", idFilterEnabled);
        idFilterList = prefs.getString("adsb.filter_list_id", idFilterList);

        mappings = new ArrayList<>();
        // Initialize the mappings from file - the user can change it with the provided dialog options
        File mappingFile = FileSystemUtils.getItem("tools/adsb/icao_callsign_map.csv");
        mappingFilePath = mappingFile.toString();
        File mappingFileDirectory = mappingFile.getParentFile();
        // mkdirs returns false also when the folder already exists, so this debug entry appears in
        // that case too and does not by itself mean the folder is missing.
        if (mappingFileDirectory != null && !mappingFileDirectory.mkdirs()) {
            Log.d(LOG_TAG, "could not make directory: " + mappingFileDirectory);
        }

        loadMappings();
    }

    /**
     * Exposes the string that joins the ICAO and callsign halves of each stored line.
     */
    public static String getSeparator() {
        return SEPARATOR;
    }

    /**
     * Replaces the in-memory list with the file's lines in file order. A missing file leaves the
     * list empty. A line without a separator is kept and logged with an empty callsign.
     */
    private void loadMappings() {
        mappings.clear();
        try (BufferedReader mapReader = new BufferedReader(new FileReader(mappingFilePath))) {
            String mapLine;
            String[] mappingResults;
            while ((mapLine = mapReader.readLine()) != null) {
                mappings.add(mapLine);
                // Example: "A1B2C3,FLT01" logs ICAO A1B2C3 and callsign FLT01; the split result is
                // only logged, and the stored entry is always the whole line.
                mappingResults = mapLine.split(SEPARATOR);
                Log.d(LOG_TAG, "ICAO = " + mappingResults[0] + " / Callsign = " + (mappingResults.length > 1 ? mappingResults[1] : ""));
            }
        } catch (FileNotFoundException ex) {
            Log.e(LOG_TAG, "Error: Unable to find file " + mappingFilePath);
        } catch (IOException ioEx) {
            Log.e(LOG_TAG, "Error: IOException when reading " + mappingFilePath);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error: Exception encountered while reading " + mappingFilePath, ex);
        }
    }

    /**
     * Parses the port text captured by the watcher and stores it through Prefs only when it
     * differs from the stored port. Text that is not a number, including an empty field, is
     * rejected with a toast, and the stored port stays as it was.
     */
    private void applyGdl90Port() {
        try {
            int gdl90PortPref = Prefs.getGdl90PortPref();
            int gdl90Port = Integer.parseInt(portInput);
            if (gdl90Port != gdl90PortPref) {
                Prefs.updateGDL90PortPref(gdl90Port);
            }
        } catch (NumberFormatException e) {
            Log.d(LOG_TAG, "updateGdl90PortPrefAndBroadcast threw an exception", e);
            Util.toast("Invalid GDL90 port, please correct");
        }

    }

    /**
     * Save to file the current set of mappings
     */
    private void saveMappings() {
        try {
            // The writer is not opened in append mode, so afterwards the file holds exactly the
            // in-memory list, one entry per line in list order.
            FileWriter fw = new FileWriter(mappingFilePath);
            BufferedWriter bw = new BufferedWriter(fw);
            PrintWriter out = new PrintWriter(bw);

            for (int i = 0; i < mappings.size(); i++) {
                out.println(mappings.get(i));
            }
            out.close();
            bw.close();
            fw.close();
        } catch (Exception ioEx) {
            Log.e(LOG_TAG, "Error: Exception while appending mapping file entry", ioEx);
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setSettingsListener(SettingsDismissListener listener) {
        settingsListener = listener;
    }

    /**
     * Synchronized on this object so two calls cannot build a dialog at the same time; each call
     * inflates a fresh view and shows a new dialog.
     */
    public synchronized void show() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapView.getContext());

        // Reload mappings from file to ensure we have any updates first
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs before the adapter is built further down, so the list view starts from the file's
        // current contents.
        loadMappings();

        dialogView = inflater.inflate(R.layout.adsb_dialog, null);

        // Set up the starting states of the dialog controls that the user can change
        ((Switch) dialogView.findViewById(R.id.reBroadcast)).setChecked(relayEnabled);
        ((CheckBox) dialogView.findViewById(R.id.dialog_altitude_checkbox)).setChecked(altitudeFilterEnabled);
        ((EditText) dialogView.findViewById(R.id.dialog_altitude_text)).setText(altitudeThreshold + "");
        ((CheckBox) dialogView.findViewById(R.id.dialog_id_checkbox)).setChecked(idFilterEnabled);
        // The ID button opens a sub-dialog with one pre-checked box per saved ID, plus a text
        // field for more comma-separated IDs.
        dialogView.findViewById(R.id.dialog_id_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout layout = new LinearLayout(dialogContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                ScrollView scrollView = new ScrollView(dialogContext);
                scrollView.setFillViewport(true);
                // Weights of 10 and 1 split the height between the scrolling checkbox list and the
                // text field; both heights are zero so the weights alone decide.
                LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 10);
                layout.addView(scrollView, scrollViewParams);

                // One checkbox per ID currently in the filter list
                LinearLayout checkBoxLayout = new LinearLayout(dialogContext);
                checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(checkBoxLayout);

                if (idFilterList != null) {
                    // The pattern also absorbs spaces around each comma, so "AB1 , CD2" gives two
                    // boxes, AB1 and CD2.
                    for (String displayName : idFilterList.split("\\s*,\\s*")) {
                        CheckBox checkBox = new CheckBox(dialogContext);
                        checkBox.setText(displayName);
                        checkBox.setTextColor(0xffffffff);
                        checkBox.setChecked(true);
                        checkBoxLayout.addView(checkBox);
                    }
                }

                EditText editText = new EditText(dialogContext);
                editText.setHint("ID filters (CSV)");
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                layout.addView(editText, textParams);

                AlertDialog dialog = new AlertDialog.Builder(dialogContext)
                        .setMessage("ID Filter List")
                        .setView(layout)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilds the list from scratch: each checked box in order
                                // followed by a comma, then any typed text. Example: saved
                                // "AB1,CD2" with CD2 unchecked and "EF3, GH4" typed gives
                                // "AB1,EF3,GH4" once whitespace is removed.
                                StringBuilder filterList = new StringBuilder();
                                for (int i = 0; i < checkBoxLayout.getChildCount(); i++) {
                                    View view = checkBoxLayout.getChildAt(i);
                                    // An exact class comparison, so only plain CheckBox children
                                    // are read.
                                    if (view.getClass() == CheckBox.class) {
                                        CheckBox checkBox = (CheckBox) view;
                                        if (checkBox.isChecked()) {
                                            filterList.append(checkBox.getText().toString());
                                            filterList.append(",");
                                        }
                                    }
                                }
                                if (editText.getText().length() > 0) {
                                    filterList.append(editText.getText());
                                }
                                // Remove whitespace before saving, in case user entered a
                                // CSV ID list with whitespace
                                idFilterList = filterList.toString().replaceAll("\\s", "");
                                // The field and the preference change together here; cancelling
                                // the sub-dialog changes neither.
                                prefs.edit().putString("adsb.filter_list_id", idFilterList).apply();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create();
                // ADJUST_PAN pans the window so the focused text field stays visible above the
                // soft keyboard.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                dialog.show();
            }
        });
        adapter = new AircraftRowAdapter(context, R.id.callsign_map, mappings);
        ListView mappingListView = dialogView.findViewById(R.id.callsign_map);
        mappingListView.setAdapter(adapter);
        adapter.setNotifyOnChange(true);

        // Add button click event
        dialogView.findViewById(R.id.dialog_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read the new ICAO / callsign pair
                EditText hexText = dialogView.findViewById(R.id.dialog_new_icao);
                EditText callSignText = dialogView.findViewById(R.id.dialog_new_callsign);

                // Both fields are cleared before the check, so a half-filled pair is discarded
                // rather than left for correction.
                String icao = hexText.getText().toString();
                String callSign = callSignText.getText().toString();

                hexText.setText("");
                callSignText.setText("");

                if (icao.isEmpty() || callSign.isEmpty()) {
                    return;
                }

                // Example: ICAO "A1B2C3" and callsign "FLT01" append "A1B2C3,FLT01", after which
                // the whole file is rewritten and the list view refreshed.
                mappings.add(icao + SEPARATOR + callSign);
                saveMappings();
                adapter.notifyDataSetChanged();
            }
        });

        mappingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> l, View v, final int position, long id) {
                // position indexes mappings directly, so the list view's rows must stay in the
                // same order as this list.
                final String mapping = mappings.get(position);

                AlertDialog.Builder dialog = new AlertDialog.Builder(mapView.getContext());
                dialog.setTitle("Delete?");
                dialog.setMessage("Delete mapping: " + mapping + "?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Log.d(LOG_TAG, "Delete Confirmed");
                                        // Removes by the index captured at long-press time; the
                                        // confirmation dialog cannot be cancelled, so either Yes
                                        // or No must be chosen.
                                        mappings.remove(position);
                                        saveMappings();
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Log.d(LOG_TAG, "Delete Cancelled");
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                return true;
            }
        });


        TextView title = new TextView(context);
        title.setText("ADS-B Settings");
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        alertDialogBuilder.setCustomTitle(title);

        EditText gdl90PortEditText = dialogView.findViewById(R.id.gdl90_port_text);
        gdl90PortEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                portInput = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set after the watcher is attached so onTextChanged fills portInput with the stored port;
        // otherwise an untouched field would leave portInput null and OK would report an invalid
        // port.
        gdl90PortEditText.setText(String.valueOf(Prefs.getGdl90PortPref()));

        alertDialogBuilder.setCancelable(false);  // Don't allow back button canceling
        alertDialogBuilder
                .setView(dialogView)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Each setting is read from this dialog's view, copied into its
                                // field and committed with its own apply() call.
                                Switch reBroadcastSwitch = dialogView.findViewById(R.id.reBroadcast);
                                relayEnabled = reBroadcastSwitch.isChecked();
                                Log.d(LOG_TAG, "Relay = " + relayEnabled);
                                prefs.edit().putBoolean("adsb.relay", relayEnabled).apply();

                                CheckBox altitudeCheckbox = dialogView.findViewById(R.id.dialog_altitude_checkbox);
                                altitudeFilterEnabled = altitudeCheckbox.isChecked();
                                Log.d(LOG_TAG, "AltitudeFilter = " + altitudeFilterEnabled);
                                prefs.edit().putBoolean("adsb.filter_altitude", altitudeFilterEnabled).apply();

                                EditText altitudeText = dialogView.findViewById(R.id.dialog_altitude_text);
                                try {
                                    altitudeThreshold = Integer.parseInt(altitudeText.getText().toString());
                                } catch (NumberFormatException e) {
                                    // On a bad number the previous threshold is kept and written
                                    // back unchanged, and the remaining settings are still saved.
                                    Toast.makeText(mapView.getContext(), "invalid number", Toast.LENGTH_SHORT).show();
                                }
                                Log.d(LOG_TAG, "AltitudeFilter Threshold = " + altitudeThreshold);
                                prefs.edit().putInt("adsb.filter_altitude_value", altitudeThreshold).apply();

                                CheckBox idCheckbox = dialogView.findViewById(R.id.dialog_id_checkbox);
                                idFilterEnabled = idCheckbox.isChecked();
                                Log.d(LOG_TAG, "IdFilter = " + idFilterEnabled);
                                prefs.edit().putBoolean("adsb.filter_id", idFilterEnabled).apply();

                                // idFilterList is saved above when it's updated

                                if (settingsListener != null) {
                                    // The listener receives the live mappings list itself, and it
                                    // runs before the GDL90 port is applied.
                                    settingsListener.onDismissSettingsDialog(relayEnabled, altitudeFilterEnabled,
                                            altitudeThreshold, mappings, idFilterEnabled, idFilterList);
                                }
                                applyGdl90Port();
                            }
                        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    // Exposed methods to get any settings that may have been modified by the user

    public boolean isAltitudeFilterEnabled() {
        return altitudeFilterEnabled;
    }

    public int getAltitudeThreshold() {
        return altitudeThreshold;
    }


    public List<String> getMappings() {
        // Returns a copy, so callers cannot change the list the dialog edits and saves.
        return new ArrayList<>(mappings);
    }

    public boolean isIdFilterEnabled() {
        return idFilterEnabled;
    }

    public String getIdFilterList() {
        // Reads the stored preference and falls back to the field only when the key is absent.
        return prefs.getString("adsb.filter_list_id", idFilterList);
    }

    public boolean isRelayEnabled() {
        return relayEnabled;
    }

    /**
     * Listener interface for received updates when the dialog is dismissed
     */
    public interface SettingsDismissListener {

        /**
         * Client will receive all the updated values when the dialog is dismissed
         *
         * @param relay             Is rebroadcast back out enabled?
         * @param altitudeFilter    Should altitude filtering happen?
         * @param altitudeThreshold If so, what is the threshold value
         * @param newMappings       The current hex-callsign mappings
         * @param idFilter          Should ID filtering be enabled?
         * @param csvIdList         Filter ID list, in CSV
         */
        void onDismissSettingsDialog(boolean relay, boolean altitudeFilter, int altitudeThreshold,
                                     ArrayList<String> newMappings, boolean idFilter, String csvIdList);
    }
}
