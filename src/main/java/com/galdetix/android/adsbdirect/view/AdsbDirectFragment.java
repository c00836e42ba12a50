/*
 * Builds the plugin's main ADS-B panel and ties its controls to one AdsbAircraftMonitor that the
 * fragment creates and owns. The constructor creates the monitor and registers a broadcast
 * receiver for blip and monitoring-ended intents. onViewCreated finds each view, restores its
 * state from Prefs and attaches listeners that save changes and push them into the monitor or its
 * range circle. The configuration dialog tracks the server mode being edited in an
 * ApiConfigDialogHelper and writes preferences only when OK is pressed. onDestroy stops and
 * disposes the monitor and unregisters the receiver. Methods that touch views assume onViewCreated
 * has already run.
 */
package com.galdetix.android.adsbdirect.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import atak.core.eg;

import com.galdetix.android.adsbdirect.ADSBFilter;
import com.galdetix.android.adsbdirect.AdsbAircraftMonitor;
import com.galdetix.android.adsbdirect.AdsbDirectDropDownReceiver;
import com.galdetix.android.adsbdirect.QuickTaskTool;
import com.galdetix.android.adsbdirect.dialog.ApiConfigDialogHelper;
import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.adsbdirect.util.Util;
import com.galdetix.android.gui.PluginSpinner;
import com.galdetix.android.hashtags.a;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.q;
import com.galdetix.android.overlay.b;
import com.galdetix.android.preference.c;
import com.galdetix.app.m;
import com.galdetix.coremap.conversions.CoordinateFormat;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import java.util.Locale;
import java.util.Set;

/**
 * Plugin layouts and drawables are loaded through pluginContext, while dialogs and unit formatting
 * use the map view's context, so the two contexts are not interchangeable.
 */
public class AdsbDirectFragment extends Fragment {
    public static final String TAG = AdsbDirectFragment.class.getSimpleName();

    /**
     * These three placeholders serve only the full-URL preview in the config dialog, so the user
     * sees how a base URL will be extended before saving it.
     */
    public static final double latPlaceholder = 44.01;
    public static final double lonPlaceholder = -88.58;
    public static final int distPlaceholder = 120;

    public static final int MAX_SENSOR_RANGE = 120;

    //broadcast communications
    public static final String ACTION_BLIP_ACTION = "com.galdetix.adsbdirect.ACTION_BLIP";
    /**
     * Both actions go into the filter registered in the constructor; actionReceiver maps the first
     * to actionBlip and the second to stopping the monitor and unchecking the switch.
     */
    public static final String ADSB_MONITORING_ENDED = "com.galdetix.adsbdirect.ADSB_MONITORING_ENDED_DUE_TO_ERROR";

    /**
     * Kept from construction; none of the shown methods read it.
     */
    private final AdsbDirectDropDownReceiver ddr;
    private final Context pluginContext;
    /**
     * Built from the map view's context and used to format the monitor's manual position as the
     * text of centerLocationButton.
     */
    protected c _unitPrefs;
    /**
     * Only its display name is used, passed to the coordinate-entry dialog in _enterCoord.
     */
    protected CoordinateFormat _cFormat = CoordinateFormat.MGRS;
    private ImageButton adsbDirectButtonClear;
    private CheckBox apiLocationIndicator;
    private TextView currentApiText;
    private ImageButton settingsbutton;
    private AdsbAircraftMonitor aircraftMonitor;
    private Switch onButton;

    /**
     * actionBlip swaps this view between the selected and unselected drawables; it stays null
     * until onViewCreated runs, which is why actionBlip checks it.
     */
    protected ImageView actionimage;

    /**
     * Holds the manual-position controls; setObjectVisibility shows it only while the reference
     * spinner reads MANUAL.
     */
    private LinearLayout centerLocationLayout;
    private Button centerLocationButton;
    private PluginSpinner referenceLocationSpinner;
    protected PluginSpinner rangeSpinner;
    protected PluginSpinner intervalSpinner;

    /**
     * Looks up the root child named "ADSB". If none is found, it creates a group with that name
     * and passes it, wrapped in an overlay, to the overlay manager.
     * updateApiLocationCircleVisibility goes through this method to add and remove the range
     * circle.
     */
    public static ak getMapGroup() {
        ak mapGroup = MapView.getMapView().getRootGroup().c("ADSB");
        if (mapGroup == null) {
            mapGroup = new q("ADSB");
            MapView.getMapView().getMapOverlayManager().f(new b(MapView.getMapView(), mapGroup));
        }
        return mapGroup;
    }

    /**
     * Runs before any view exists, so it only prepares non-view state: the unit formatter, the
     * monitor and the broadcast registration.
     */
    public AdsbDirectFragment(MapView mapView, Context context, AdsbDirectDropDownReceiver ddr) {
        this.ddr = ddr;
        pluginContext = context;
        _unitPrefs = new c(MapView.getMapView().getContext());

        // If an existing monitor is running, stop it
        if (aircraftMonitor != null) {
            aircraftMonitor.endMonitoring();
        } else {
            // Instantiate the AdsbAircraftMonitor
            aircraftMonitor = new AdsbAircraftMonitor();
        }

        //setup the broadcast listener
        AtakBroadcast.DocumentedIntentFilter toggleActionFilter = new AtakBroadcast.DocumentedIntentFilter();
        // The filter contains exactly these two actions, matching the two branches in
        // actionReceiver.onReceive.
        toggleActionFilter.addAction(ACTION_BLIP_ACTION);
        toggleActionFilter.addAction(ADSB_MONITORING_ENDED);
        // Java runs field initializers before the constructor body, so actionReceiver is already
        // assigned here even though it is declared further down. onDestroy removes this
        // registration.
        AtakBroadcast.a().a(actionReceiver, toggleActionFilter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates with pluginContext and not with the supplied inflater, so the layout's resource
        // IDs resolve against the plugin's resources.
        return LayoutInflater.from(pluginContext).inflate(
                R.layout.adsb_direct_layout, container, false);
    }

    /**
     * Stops the monitor only if it is running, then disposes it and unregisters the receiver,
     * matching the constructor's setup. The monitor must not be used after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (aircraftMonitor.isMonitoring()) {
            aircraftMonitor.endMonitoring();
        }

        aircraftMonitor.dispose();
        AtakBroadcast.a().a(actionReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The clear button removes every map item tagged "#adsbdirect". Aircraft markers only,
        // whatever the monitor's state; monitoring itself is not stopped.
        adsbDirectButtonClear = view.findViewById(R.id.adsbDirectButtonClear);
        adsbDirectButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove every map item tagged with #adsbdirect
                for (a content : (Set<a>) (Set) com.galdetix.android.hashtags.b.a().a("#adsbdirect")) {
                    // The tag lookup returns a set of hashtag entries, and only those that are
                    // also am instances get removeFromGroup; every other tagged entry is left
                    // alone.
                    if ((Object) content instanceof am) {
                        ((am) (Object) content).removeFromGroup();
                    }
                }
            }
        });

        // Setup listening to api location indicator checkbox events
            apiLocationIndicator = view.findViewById(R.id.api_location_indicator);
        // Each toggle both applies the change to the map and persists it, so the next
        // onViewCreated restores the same state.
        apiLocationIndicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateApiLocationCircleVisibility(isChecked);
                Prefs.putApiIndicatorLocationShown(isChecked);
            }
        });

        //get and set initial visibility for api location indicator
        boolean shown = Prefs.getApiIndicatorLocationShown();
        // If this changes the checked state, the listener above fires and repeats the next two
        // steps; the explicit call below covers the case where the state is unchanged and the
        // listener stays silent.
        apiLocationIndicator.setChecked(shown);
        updateApiLocationCircleVisibility(shown);

        // Setup current API text
        currentApiText = view.findViewById(R.id.current_api_text);
        // Shows the saved server mode's display text; the dialog's OK handler later replaces it
        // with the newly chosen mode.
        currentApiText.setText(Prefs.getServerMode().getValue());

        // Setup listening to settings button click
        settingsbutton = view.findViewById(R.id.settings_button);
        settingsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editConfigDialog();
            }
        });

        onButton = view.findViewById(R.id.adsbDirectEnable);
        // A click listener is used rather than a checked-change listener, because setChecked calls
        // in onVisibilityChanged, endMonitoring and the receiver do not fire click listeners.
        // Syncing the switch therefore never starts or stops monitoring by itself.
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state when the click is delivered, so checked
                // means the user just turned it on.
                if (onButton.isChecked()) {
                    aircraftMonitor.beginMonitoring(); //turn it on
                } else {
                    aircraftMonitor.endMonitoring(); //turn it off
                }
            }
        });

        //setup the action image
        actionimage = view.findViewById(R.id.action_image);

        // Setup center location
        centerLocationLayout = view.findViewById(R.id.centerLocationLayout);
        centerLocationButton = view.findViewById(R.id.centerLocationButton);
        referenceLocationSpinner = view.findViewById(R.id.referenceLocationSpinner);
        // Initialize the center position spinner
        AdsbAircraftMonitor.PositionSource selectedSource = Prefs.getCenterPosition();
        // Preselects the stored reference source by its display value.
        Util.setupSpinner(referenceLocationSpinner, AdsbAircraftMonitor.PositionSource.values, selectedSource.getValue(), pluginContext);
        // Pushes the stored source into the monitor before the listener below is attached, so the
        // range circle starts from the saved setting.
        aircraftMonitor.updateRangeRingSource(selectedSource);

        // Persists the choice as its display text under "adsbdirect.center_position", toggles the
        // manual-location controls and passes the parsed source to the monitor.
        // setObjectVisibility runs only from here, so the manual controls' visibility depends on
        // this callback.
        referenceLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the newly selected item as a String
                String selectedItem = referenceLocationSpinner.getSelectedItem().toString();

                // Store the new selection in preferences
                Prefs.edit().putString("adsbdirect.center_position", selectedItem).apply();

                // Update any UI that depends on this selection
                setObjectVisibility();

                // Let the aircraft monitor handle the map visualization update
                AdsbAircraftMonitor.PositionSource newSelection = AdsbAircraftMonitor.PositionSource.fromValue(selectedItem);
                // fromValue turns the stored display text back into the enum value the monitor
                // expects.
                aircraftMonitor.updateRangeRingSource(newSelection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // A short press picks the center on the map, and a long press opens typed coordinate
        // entry. Both save "adsbdirect.manual_location" and move the range circle.
        centerLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _pickCoordOnMap();
            }
        });
        centerLocationButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                _enterCoord();
                return true;
            }
        });
        // The button text starts from the monitor's manualPosition, and both coordinate paths
        // later relabel it.
        centerLocationButton.setText(_unitPrefs.a(GeoPointMetaData.wrap(aircraftMonitor.manualPosition), true));

        // Setup range spinner
        String rangeValue = String.valueOf((int) (Prefs.getRange()));
        // The stored range is cast to int before becoming text, so 120.0 becomes "120", the form
        // used to preselect the spinner entry.
        rangeSpinner = view.findViewById(R.id.rangeSpinner);
        Util.setupSpinner(rangeSpinner, AdsbAircraftMonitor.DistanceOptions.values, rangeValue, pluginContext);

        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedRange = rangeSpinner.getSelectedItem().toString();
                // The selection is saved as its display string; the parsing below works from that
                // same text.
                Prefs.edit().putString("adsbdirect.range", selectedRange).apply();

                // Update the circle on map based on selected range
                double range = Prefs.getRange(); // Default value
                // If the item text is not numeric, range keeps the value Prefs.getRange() returned
                // on the line above.
                try {
                    range = Double.parseDouble(rangeSpinner.getSelectedItem().toString());
                } catch (Exception e) {
                    // Use default value if parsing fails
                }
                // The selection is in nautical miles and the circle radius is in meters. For
                // example, picking 60 gives 60 × 1852.001 = 111120.06 m. Only the circle changes
                // here; a restart is not requested.
                aircraftMonitor.quickWaypointCircle.a(range * 1852.001); // Convert nautical miles to meters
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No implementation needed
            }
        });

        // Setup update interval spinner
        String intervalValue = String.valueOf((int) (Prefs.getUpdateInterval()));
        // Preselected the same way as the range spinner, from the stored interval cast to int and
        // turned into text.
        intervalSpinner = view.findViewById(R.id.rateSpinner);
        Util.setupSpinner(intervalSpinner, AdsbAircraftMonitor.UpdateIntervals.values, intervalValue, pluginContext);
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedInterval = intervalSpinner.getSelectedItem().toString();
                // Must be computed before the put below. Comparing afterwards would always find
                // the values equal. For example, with "5" stored, selecting "10" sets changed to
                // true; reselecting "5" leaves it false.
                boolean changed = !selectedInterval.equals(String.valueOf((int) Prefs.getUpdateInterval()));
                Prefs.edit().putString("adsbdirect.update_interval", selectedInterval).apply();
                // A new interval applies only after a restart, so the prompt appears only when it
                // changed while monitoring is running.
                if (changed && aircraftMonitor.isMonitoring()) {
                    promptRestart("Update Interval");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No implementation needed
            }
        });

        // Tab index 0 is the main view. Its default is 0, so on a first run the switch is synced
        // straight away.
        int lastTab = Prefs.getSharedPrefs().getInt("com.galdetix.android.adsbdirect.LAST_ACTIVE_TAB",0);
        if (lastTab == 0) { //main tab view
            // Brings the switch in line with the monitor, which may already be running from an
            // earlier view.
            onVisibilityChanged(true);
        }
    }

    /**
     * Uses onButton, so it must only be called after onViewCreated. Only the visible case does
     * anything, and it copies the monitor's running state into the switch without firing the click
     * listener.
     */
    public void onVisibilityChanged(boolean visible) {
        Log.d(TAG, "onDropDownVisible(" + visible + ")");

        if (visible) { //become visible
            //sync the on/off switch with the monitor state
            onButton.setChecked(aircraftMonitor.isMonitoring());
        }
    }

    /**
     * Builds the API settings dialog. The fields are filled from the current mode, changing the
     * mode spinner reloads them for the new mode, and OK writes the values through one
     * SharedPreferences editor.
     */
    protected void editConfigDialog() {
        View dialogView = LayoutInflater.from(pluginContext).inflate(R.layout.edit_config_dialog, null);

        //store the server mode being edited
        ApiConfigDialogHelper apiHelper = new ApiConfigDialogHelper(Prefs.getServerMode());

        //setup the API key field
        EditText editTextApiKey = dialogView.findViewById(R.id.api_key_text);
        TextView apiKeyLabel = dialogView.findViewById(R.id.api_key_label);
        TextView apiInfoText = dialogView.findViewById(R.id.api_info_text);

        //setup the api altitude max text field
        EditText editAltMaxFt = dialogView.findViewById(R.id.altitude_max_ft_edt);
        //setup the api icao filter field
        EditText editIcaoFilter = dialogView.findViewById(R.id.icao_filter_edt);
        // Double.MIN_VALUE serves as the "no altitude limit" marker, so a stored filter with that
        // value shows an empty altitude field rather than a number.
        ADSBFilter filter = Prefs.getServerModeFilter(Prefs.getServerMode());
        if (filter != null) {
            editAltMaxFt.setText((filter.maxAltitudeFt != Double.MIN_VALUE) ? String.valueOf(filter.maxAltitudeFt) : "");
            editIcaoFilter.setText((filter.icaoFilter != null) ? filter.icaoFilter : "");
        }

        //use the updated apikey
        editTextApiKey.setText(aircraftMonitor.APIKEY);

        //setup the full url
        TextView tvFullUrlDisplay = dialogView.findViewById(R.id.full_url_display);

        //setup api base url configuration option
        EditText editApiUrlBase = dialogView.findViewById(R.id.api_url_base_text);
        // The base URL shown comes from the monitor's field for its active mode. Each mode keeps
        // its own base URL field.
        switch (aircraftMonitor.adsbServerMode) {
            case ADSBEx_RapidApi:
                editApiUrlBase.setText(aircraftMonitor.urlBaseRapid);
                break;
            case ADSBEx_Commercial:
                editApiUrlBase.setText(aircraftMonitor.urlBaseCommercial);
                break;
            case ADSBHub:
                editApiUrlBase.setText(aircraftMonitor.urlBaseAdsbHub);
                break;
        }
        //add a text watcher for the base url
        editApiUrlBase.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //get the url string from editApiUrlBase
                String urlbasestr = s.toString().trim();
                // Rebuilds the preview on every edit. The watcher is attached after the initial
                // setText above, so the preview first fills on a later change, such as a mode
                // selection or reset writing this field.
                setFullUrlText(apiHelper.getInProgressMode(), urlbasestr, tvFullUrlDisplay);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set up the reset button
        Button resetButton = dialogView.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to the default for the mode being edited, not the saved mode, and only
                // rewrites the field. Nothing is stored unless OK is pressed.
                switch (apiHelper.getInProgressMode()) {
                    case ADSBEx_RapidApi:
                        editApiUrlBase.setText(Prefs.DEFAULTS.getString("adsbdirect.url_rapid"));
                        break;
                    case ADSBEx_Commercial:
                        editApiUrlBase.setText(Prefs.DEFAULTS.getString("adsbdirect.url"));
                        break;
                    case ADSBHub:
                        editApiUrlBase.setText(Prefs.DEFAULTS.getString("adsbhub.soarin.takhq.com"));
                        break;
                }
            }
        });

        //setup the adsb mode option
        PluginSpinner spinner = dialogView.findViewById(R.id.adsb_mode_spinner);
        // Preselects the monitor's active mode. From then on apiHelper holds the mode being
        // edited, which reset and the URL preview read.
        Util.setupSpinner(spinner, AdsbAircraftMonitor.ServerMode.values, aircraftMonitor.adsbServerMode.getValue(), pluginContext);
        //on mode selection, load the base url and filters of that mode and show the api key fields only for modes that use a key
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = spinner.getSelectedItem().toString();

                // Stays null if the text matches none of the three modes, in which case the filter
                // fields below are left untouched.
                AdsbAircraftMonitor.ServerMode inProgressApiMode = null;
                if (selectedText.equals(AdsbAircraftMonitor.ServerMode.ADSBEx_RapidApi.getValue())) {
                    inProgressApiMode = AdsbAircraftMonitor.ServerMode.ADSBEx_RapidApi;
                    //update the apiHelper with the inProgressApiMode
                    apiHelper.setInProgressMode(inProgressApiMode);
                    //here, we check if the urlBaseRapid is null, if it is, we set it to the default
                    if (aircraftMonitor.urlBaseRapid == null || aircraftMonitor.urlBaseRapid.isEmpty()) {
                        // This fills the monitor's own field with the preference value, not just
                        // the dialog, so it remains set even if the dialog is cancelled.
                        aircraftMonitor.urlBaseRapid = Prefs.getUrlBaseRapid();
                    }
                    //update the api base url text field
                    editApiUrlBase.setText(aircraftMonitor.urlBaseRapid);
                    //change the visibility of the api key field and label
                    editTextApiKey.setVisibility(View.VISIBLE);
                    apiKeyLabel.setVisibility(View.VISIBLE);
                    // Key-based modes show the API key field and label and hide the info text.
                    apiInfoText.setVisibility(View.GONE);
                } else if (selectedText.equals(AdsbAircraftMonitor.ServerMode.ADSBEx_Commercial.getValue())) {
                    inProgressApiMode = AdsbAircraftMonitor.ServerMode.ADSBEx_Commercial;
                    //update the apiHelper with the inProgressApiMode
                    apiHelper.setInProgressMode(inProgressApiMode);
                    //here, we check if the urlBaseCommercial is null, if it is, we set it to the default
                    if (aircraftMonitor.urlBaseCommercial == null || aircraftMonitor.urlBaseCommercial.isEmpty()) {
                        aircraftMonitor.urlBaseCommercial = Prefs.getUrlBaseCommercial();
                    }
                    //update the api base url text field
                    editApiUrlBase.setText(aircraftMonitor.urlBaseCommercial);
                    //change the visibility of the api key field and label
                    editTextApiKey.setVisibility(View.VISIBLE);
                    apiKeyLabel.setVisibility(View.VISIBLE);
                    apiInfoText.setVisibility(View.GONE);
                } else if (selectedText.equals(AdsbAircraftMonitor.ServerMode.ADSBHub.getValue())) {
                    inProgressApiMode = AdsbAircraftMonitor.ServerMode.ADSBHub;
                    //update the apiHelper with the inProgressApiMode
                    apiHelper.setInProgressMode(inProgressApiMode);
                    //here, we check if the urlBaseAdsbHub is null, if it is, we set it to the default
                    if (aircraftMonitor.urlBaseAdsbHub == null || aircraftMonitor.urlBaseAdsbHub.isEmpty()) {
                        aircraftMonitor.urlBaseAdsbHub = Prefs.getUrlAdsbhub();
                    }
                    //update the api base url text field
                    editApiUrlBase.setText(aircraftMonitor.urlBaseAdsbHub);
                    //change the visibility of the api key field and label
                    editTextApiKey.setVisibility(View.GONE);
                    // ADSBHub hides the key field and label and instead shows the disclaimer text
                    // in the info view.
                    apiKeyLabel.setVisibility(View.GONE);
                    apiInfoText.setVisibility(View.VISIBLE);
                    apiInfoText.setText(R.string.adsbhub_disclaimer_text);
                }

                //get the filters for this inProgressApiMode
                if (inProgressApiMode != null) {
                    // Loads the filter stored for the newly selected mode. With none stored, both
                    // fields are cleared so the previous mode's values do not carry over into this
                    // one.
                    ADSBFilter iprFilter = Prefs.getServerModeFilter(inProgressApiMode);
                    if (iprFilter != null) {
                        //update the altitude and icao filter fields
                        editAltMaxFt.setText((iprFilter.maxAltitudeFt != Double.MIN_VALUE) ? String.valueOf(iprFilter.maxAltitudeFt) : "");
                        editIcaoFilter.setText((iprFilter.icaoFilter != null) ? iprFilter.icaoFilter : "");
                    } else {
                        editAltMaxFt.setText("");
                        editIcaoFilter.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //setup the broadcast checkbox
        CheckBox checkboxBroadcast = dialogView.findViewById(R.id.broadcast_checkbox);
        // Starts from the monitor's current broadcast flag; OK writes a new value only if this
        // changes.
        checkboxBroadcast.setChecked(aircraftMonitor.broadcastCot);

        // Build the dialog with the custom layout
        AlertDialog.Builder apiConfigDialog = apiHelper.getBuilder(MapView.getMapView().getContext())
                .setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Every put below goes into this one editor and is committed by the single
                        // apply at the end, so a press of OK writes them together.
                        SharedPreferences.Editor editor = Prefs.edit();

                        //save the altitude and icao filters
                        ADSBFilter adsbFilter = new ADSBFilter();

                        //save off the in progress server config
                        final String serverMode = spinner.getSelectedItem().toString();
                        // The mode is written only when it differs from the monitor's active mode.
                        // The filter, key and URL below are still handled for whichever mode is
                        // selected.
                        if (!serverMode.equals(aircraftMonitor.adsbServerMode.getValue())) {
                            editor.putString("adsbdirect.server_mode", serverMode);
                        }
                        //update the current api text
                        Util.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the UI thread to relabel the main panel's API text
                                // with the selected mode.
                                currentApiText.setText(serverMode);
                            }
                        });

                        // The ICAO text is stored exactly as typed, without trimming, and an empty
                        // string is allowed.
                        adsbFilter.icaoFilter = editIcaoFilter.getText().toString();
                        String altMaxFt = editAltMaxFt.getText().toString();
                        //check if altitude max is empty here
                        if (altMaxFt.trim().isEmpty()) {
                            // An empty field is saved as Double.MIN_VALUE so the field reads back
                            // as empty. A non-numeric entry is saved the same way.
                            adsbFilter.maxAltitudeFt = Double.MIN_VALUE; //use the smallest double to indicate no filter
                        } else {
                            try {
                                // For example, "18000" is saved as 18000.0.
                                adsbFilter.maxAltitudeFt = Double.parseDouble(altMaxFt);
                            } catch (NumberFormatException e) {
                                adsbFilter.maxAltitudeFt = Double.MIN_VALUE;
                            }
                        }
                        //put the ADSBFilter
                        AdsbAircraftMonitor.ServerMode inProgressApiServerMode = AdsbAircraftMonitor.ServerMode.fromValue(serverMode);
                        // The filter is stored under the selected mode, so each mode keeps its own
                        // limits; if fromValue finds no mode, nothing is saved.
                        if (inProgressApiServerMode != null) {
                            Prefs.putServerModeFilter(adsbFilter, inProgressApiServerMode);
                        }

                        // Save off the API key
                        final String apiKey = editTextApiKey.getText().toString().trim();
                        // The key is trimmed before comparison, so a value that differs from the
                        // monitor's only by surrounding spaces is not rewritten.
                        if (!apiKey.equals(aircraftMonitor.APIKEY)) {
                            editor.putString("adsbdirect.apikey", apiKey);
                        }

                        //save off the base url
                        String urlBase = editApiUrlBase.getText().toString().trim();
                        // Only the selected mode's URL key is written, and only when the trimmed
                        // text differs from the monitor's field for that mode; the other modes'
                        // URLs stay as they are.
                        if (serverMode.equals(AdsbAircraftMonitor.ServerMode.ADSBEx_RapidApi.getValue())) {
                            if (!urlBase.equals(aircraftMonitor.urlBaseRapid)) {
                                editor.putString("adsbdirect.url_rapid", urlBase);
                            }
                        } else if (serverMode.equals(AdsbAircraftMonitor.ServerMode.ADSBEx_Commercial.getValue())) {
                            if (!urlBase.equals(aircraftMonitor.urlBaseCommercial)) {
                                editor.putString("adsbdirect.url", urlBase);
                            }
                        } else if (serverMode.equals(AdsbAircraftMonitor.ServerMode.ADSBHub.getValue())) {
                            if (!urlBase.equals(aircraftMonitor.urlBaseAdsbHub)) {
                                editor.putString("adsbhub.soarin.takhq.com", urlBase);
                            }
                        }

                        // Update the broadcastCot with changed status
                        if (checkboxBroadcast.isChecked() != aircraftMonitor.broadcastCot) {
                            editor.putBoolean("adsbdirect.broadcast", checkboxBroadcast.isChecked());
                        }

                        // apply commits the batched edits; the filter saved through
                        // Prefs.putServerModeFilter above is written by its own call.
                        editor.apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel writes no preferences, though an emptied base URL may already
                        // have been refilled on the monitor by the mode handler.
                        dialog.cancel();
                    }
                });

        // Show the dialog
        apiConfigDialog.create().show();
    }

    /**
     * Shows the full url built from the base url and placeholder lat, lon and dist values.
     *
     * @param inProgressServerConfig the server mode being edited
     * @param urlBaseString the base url
     * @param tvFullUrlDisplay the view that shows the full url
     */
    private void setFullUrlText(@NonNull AdsbAircraftMonitor.ServerMode inProgressServerConfig, @NonNull String urlBaseString, @NonNull TextView tvFullUrlDisplay) {
        // With Locale.US, %f always prints six decimals with a dot, so a base "B" renders as
        // "B/lat/44.010000/lon/-88.580000/dist/120/". Only the base string varies between modes.
        tvFullUrlDisplay.setText(String.format(Locale.US, "%s/lat/%f/lon/%f/dist/%d/",
                urlBaseString,
                latPlaceholder,
                lonPlaceholder,
                distPlaceholder));
    }

    /**
     * Lets the user tap a point on the map; the callback ends the tool first and then applies the
     * point.
     */
    protected void _pickCoordOnMap() {
        QuickTaskTool.begin(new QuickTaskTool.QuickTaskToolCallback() {
            @Override
            public void onTaskComplete(GeoPoint gp) {
                // The tool is ended before the point is stored and applied.
                QuickTaskTool.end();

                // Update Center View to be the above location point
                Prefs.edit().putString("adsbdirect.manual_location", gp.toString()).apply();
                GeoPointMetaData gpm = GeoPointMetaData.wrap(gp);
                centerLocationButton.setText(_unitPrefs.a(gpm, true));
                // Moves the range circle's center to the picked point; its radius is not changed.
                aircraftMonitor.quickWaypointCircle.a(gpm);
            }
        });
    }

    /**
     * Opens coordinate entry seeded with the monitor's manual position, the map center and the
     * display name of _cFormat.
     */
    protected void _enterCoord() {
        final Context context = MapView.getMapView().getContext();
        final eg dialog = eg.a(context);
        final String title = context.getString(
                m.o.point_dropper_text19);
        final GeoPointMetaData currentPos = GeoPointMetaData.wrap(aircraftMonitor.manualPosition);

        dialog.a(title, currentPos, true,
                MapView.getMapView().getCenterPoint(),
                _cFormat.getDisplayName(), false,
                new eg.b() {
                    @Override
                    public void a(String title, String description,
                                  GeoPointMetaData geo, String what) {

                        // On confirm, the point is saved under the same key as in _pickCoordOnMap,
                        // the button is relabelled, the circle is moved and the map pans to the
                        // point, in that order.
                        Prefs.edit().putString("adsbdirect.manual_location", geo.get().toString()).apply();
                        centerLocationButton.setText(eg.a(context).a(title, geo));
                        aircraftMonitor.quickWaypointCircle.a(geo);
                        MapView.getMapView().getMapController().panTo(geo.get(), true);
                    }
                });
    }

    /**
     * Method for handling the action image when hitting a flight
     */
    public void actionBlip() {
        ((Activity)MapView.getMapView().getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionimage != null) {
                    actionimage.setImageDrawable(pluginContext.getDrawable(R.drawable.item_selected));
                }
            }
        });
        // Posted on the map view so the revert runs on its UI thread after the delay.
        MapView.getMapView().postDelayed(new Runnable() {
            public void run() {
                if (actionimage != null)
                    actionimage.setImageDrawable(pluginContext.getDrawable(R.drawable.item_unselected));
            }
        }, 500);
    }

    /**
     * Handles the two actions registered in the constructor; intents without an action are
     * ignored.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(ACTION_BLIP_ACTION)) {
                actionBlip();
            } else if (action.equals(ADSB_MONITORING_ENDED)) {
                // The monitor is stopped here, then the switch is unchecked on the UI thread.
                // setChecked does not fire the click listener, so endMonitoring is not called a
                // second time.
                aircraftMonitor.endMonitoring();
                Util.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null until onViewCreated runs, so an early broadcast only stops the
                        // monitor.
                        if (onButton != null) {
                            onButton.setChecked(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * The manual coordinate controls only matter when the reference source is MANUAL; every other
     * choice hides the whole layout.
     */
    private void setObjectVisibility() {
        String val = referenceLocationSpinner.getSelectedItem().toString();
        if (val.equals(AdsbAircraftMonitor.PositionSource.MANUAL.getValue())) {
            centerLocationLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            centerLocationLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Updates the visibility of the API location circle
     * @param isVisible boolean indicating if the API location circle should be visible on the map screen
     */
    public void updateApiLocationCircleVisibility(boolean isVisible) {
        // Showing the circle adds it to the "ADSB" group, makes it visible and registers the
        // monitor for map-move events. Hiding undoes these three steps in reverse order, so the
        // monitor hears map moves only while the circle is shown.
        if (isVisible) {
            getMapGroup().d(aircraftMonitor.quickWaypointCircle);
            aircraftMonitor.quickWaypointCircle.setVisible(true);
            MapView.getMapView().addOnMapMovedListener(aircraftMonitor);
        } else {
            aircraftMonitor.quickWaypointCircle.setVisible(false);
            getMapGroup().g(aircraftMonitor.quickWaypointCircle);
            MapView.getMapView().removeOnMapMovedListener(aircraftMonitor);
        }
    }

    /**
     * Does nothing unless the monitor is running. onButton is used without a null check, so this
     * must be called after onViewCreated.
     */
    public void endMonitoring() {
        if (aircraftMonitor.isMonitoring()) {
            aircraftMonitor.endMonitoring();
            Util.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onButton.setChecked(false);
                }
            });
        }
    }

    /**
     * For example, passing "Update Interval" gives the title "Update Interval Changed". Yes stops
     * the monitor if it is running and then starts it again. No leaves it running with the old
     * interval, although the new one is already saved.
     */
    protected void promptRestart(String configName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapView.getMapView().getContext());
        builder.setTitle(configName + " Changed");
        builder.setMessage("Do you want to restart the service to apply these changes?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (aircraftMonitor.isMonitoring()) {
                    aircraftMonitor.endMonitoring();
                }
                aircraftMonitor.beginMonitoring();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the plugin context that this fragment uses to inflate layouts and load drawables.
     */
    public Context getPluginContext() {
        return this.pluginContext;
    }
}
