/*
 * Builds and drives the plug-in's pane over the map activity. On the first SHOW_PLUGIN it creates
 * the pane with one button per tab, puts the SDR page and the API fragment into the same pager,
 * and then shows the remembered tab. On the SDR page, the switch starts or stops the receiver
 * through StopFlags, and refreshAircraft refills the list and counters from AircraftImporter on
 * each UPDATE_RX and whenever the SDR tab is shown. The dialog's settings go to AircraftImporter's
 * static setters, both at construction and on every dismissal.
 */
package com.galdetix.android.adsbdirect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atak.core.akb;

import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.adsbdirect.view.AdsbDirectFragment;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ar;
import com.galdetix.android.rtlsdr.activities.ADSBPermissionsActivity;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;

import talvator.sdrprovider.AdsbSettingsDialog;
import talvator.sdrprovider.AircraftImporter;
import talvator.sdrprovider.AircraftListAdapter;
import talvator.sdrprovider.RollingAverage;
import talvator.sdrprovider.StopFlags;

import java.util.ArrayList;

/**
 * Shows the plug-in's pane over the map. Tab 0 is the API monitoring page (AdsbDirectFragment),
 * tab 1 the SDR receiver page; the last tab shown is kept in the preferences.
 */
public class AdsbDirectDropDownReceiver extends BroadcastReceiver implements akb {
    /**
     * onReceive ignores every action except this one; AdsbDirectTool's click sends it.
     */
    public static final String SHOW_PLUGIN = "com.galdetix.android.adsbdirect.SHOW_PLUGIN";
    private static final String UPDATE_RX = "com.galdetix.android.adsb.UPDATE_RX";
    private static final String TAG = "ADSBD/AdsbDirectDropDownReceiver";
    /**
     * Each index is the position that showTab takes, so 0 must stay the API page and 1 the SDR
     * page.
     */
    private static final String[] TABS = {"API", "SDR"};

    private final MapView mapView;
    private final Context pluginContext;
    private final AdsbSettingsDialog settings;
    /**
     * The adapter keeps this list; refreshAircraft clears and refills it in place rather than
     * replacing it.
     */
    private final ArrayList<ar> aircraft = new ArrayList<>();
    /**
     * These view fields stay null until the first SHOW_PLUGIN builds the pane, so code that can
     * run earlier checks them first.
     */
    private View pane;
    private View sdrPage;
    private AdsbDirectFragment apiPage;
    private AircraftListAdapter aircraftAdapter;
    private Switch adsbEnable;
    private TextView numAircraft;
    private TextView maxRange;
    private TextView rx;

    /**
     * The settings dialog's values go to AircraftImporter now and each time the dialog closes.
     */
    private final AdsbSettingsDialog.SettingsDismissListener applySettings =
            new AdsbSettingsDialog.SettingsDismissListener() {
                @Override
                public void onDismissSettingsDialog(boolean relay, boolean altitudeFilter,
                        int altitudeThreshold, ArrayList<String> newMappings, boolean idFilter,
                        String csvIdList) {
                    AircraftImporter.setSendCot(relay);
                    AircraftImporter.setAltitudeFilterEnabled(altitudeFilter);
                    AircraftImporter.setAltitudeFilterLimit(altitudeThreshold);
                    AircraftImporter.setCallsignMap(newMappings);
                    AircraftImporter.setIdFilterEnabled(idFilter);
                    AircraftImporter.setIdFilter(csvIdList);
                }
            };

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This can arrive before any pane exists; refreshAircraft returns early in that case.
            refreshAircraft();
        }
    };

    // ADSBPermissionsActivity reports failure with a system broadcast
    private final BroadcastReceiver permissionErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the switch was on, unchecking it fires its listener, which calls StopFlags.stop.
            if (adsbEnable != null) {
                adsbEnable.setChecked(false);
            }
        }
    };

    public AdsbDirectDropDownReceiver(MapView mapView, Context pluginContext, AdsbSettingsDialog settings) {
        this.mapView = mapView;
        this.pluginContext = pluginContext;
        this.settings = settings;

        // The listener is set first so that later dismissals reach the importer, and the call
        // below applies the current values once, with a fresh copy of the mappings, before the
        // dialog is ever opened.
        settings.setSettingsListener(applySettings);
        applySettings.onDismissSettingsDialog(settings.isRelayEnabled(), settings.isAltitudeFilterEnabled(),
                settings.getAltitudeThreshold(), new ArrayList<>(settings.getMappings()),
                settings.isIdFilterEnabled(), settings.getIdFilterList());

        AtakBroadcast.a().a(updateReceiver, new AtakBroadcast.DocumentedIntentFilter(UPDATE_RX));
        // dispose unregisters it through the same pluginContext.
        pluginContext.registerReceiver(permissionErrorReceiver,
                new IntentFilter(ADSBPermissionsActivity.errorAction), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SHOW_PLUGIN.equals(intent.getAction())) {
            return;
        }
        // The pane is built only once; each later show just switches the tab.
        if (pane == null) {
            createPane();
        }
        showTab(Prefs.getLastActiveTabPos(0));
    }

    private void createPane() {
        // The pane is inflated with the plug-in's resources and no parent, then laid over the
        // whole activity content.
        pane = LayoutInflater.from(pluginContext).inflate(R.layout.main_layout_paged, null);
        // These casts need the map view's context to be an Activity, and a FragmentActivity below,
        // or they throw ClassCastException.
        Activity activity = (Activity) mapView.getContext();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pane);

        LinearLayout tabs = pane.findViewById(R.id.tools_tab_layout);
        for (int i = 0; i < TABS.length; i++) {
            // A final copy, so each click lambda keeps its own tab index.
            final int position = i;
            Button tab = new Button(pluginContext);
            tab.setText(TABS[i]);
            tab.setOnClickListener(v -> showTab(position));
            // A width of 0 with weight 1 gives each button an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        ViewGroup pager = pane.findViewById(R.id.tools_pager);
        // The page is inflated against the pager for its layout params but attached by hand, so it
        // comes before the fragment's view.
        sdrPage = LayoutInflater.from(pluginContext).inflate(R.layout.adsb_layout, pager, false);
        pager.addView(sdrPage);
        setUpSdrPage();

        // commitNow adds the fragment synchronously, so its view already exists when showTab calls
        // requireView right after createPane.
        apiPage = new AdsbDirectFragment(mapView, pluginContext, this);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(R.id.tools_pager, apiPage).commitNow();
    }

    private void showTab(int position) {
        // The position is stored first, so the next SHOW_PLUGIN reopens this tab; for example, 1
        // hides the API view, shows the SDR page and refreshes it.
        Prefs.putLastActiveTabPos(position);
        apiPage.requireView().setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        sdrPage.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        if (position == 0) {
            apiPage.onVisibilityChanged(true);
        } else {
            // The list is refreshed at once instead of waiting for the next UPDATE_RX.
            refreshAircraft();
        }
    }

    private void setUpSdrPage() {
        adsbEnable = sdrPage.findViewById(R.id.adsbEnable);
        // Setting the switch from code also fires this listener, so permissionErrorReceiver and
        // the catch in startSdr stop the receiver by unchecking it.
        adsbEnable.setOnCheckedChangeListener((button, on) -> {
            if (on) {
                startSdr();
            } else {
                StopFlags.stop();
            }
        });
        sdrPage.findViewById(R.id.adsbSettings).setOnClickListener(v -> settings.show());
        sdrPage.findViewById(R.id.buttonClear).setOnClickListener(v -> {
            // The importer's store is emptied and then reread, so the list clears at once.
            AircraftImporter.clearAircraft();
            refreshAircraft();
        });
        numAircraft = sdrPage.findViewById(R.id.numAircraft);
        maxRange = sdrPage.findViewById(R.id.maxRange);
        rx = sdrPage.findViewById(R.id.rx);
        aircraftAdapter = new AircraftListAdapter(pluginContext, R.layout.item_marker, aircraft);
        ((ListView) sdrPage.findViewById(R.id.aircraft)).setAdapter(aircraftAdapter);
    }

    private void startSdr() {
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
        pluginContext.startActivity(new Intent(pluginContext, ADSBPermissionsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // StopFlags.start runs straight after the launch without waiting for the activity; if it
        // fails, the switch is unchecked to match the actual state.
        try {
            StopFlags.start(pluginContext);
        } catch (Exception e) {
            Log.e(TAG, "could not start the SDR receiver", e);
            adsbEnable.setChecked(false);
        }
    }

    private void refreshAircraft() {
        if (sdrPage == null) {
            return;
        }
        aircraft.clear();
        AircraftImporter.collectAircraft(aircraft, true);
        aircraftAdapter.notifyDataSetChanged();
        // For example, 3 aircraft and a max distance of 12.345 give "3 aircraft" and "max 12.3
        // NM"; the US locale keeps "." as the decimal separator.
        numAircraft.setText(String.format(LocaleUtil.US, "%d aircraft", aircraft.size()));
        maxRange.setText(String.format(LocaleUtil.US, "max %.1f NM", AircraftImporter.getMaxDistance()));
        rx.setText(String.format(LocaleUtil.US, "%.1f msg/s", RollingAverage.average()));
    }

    @Override
    public void dispose() {
        AtakBroadcast.a().a(updateReceiver);
        pluginContext.unregisterReceiver(permissionErrorReceiver);
        // apiPage and pane are null if the pane was never shown, so only what was built is
        // removed; the state-loss commit lets removal run even after the activity has saved its
        // state.
        if (apiPage != null) {
            ((FragmentActivity) mapView.getContext()).getSupportFragmentManager().beginTransaction()
                    .remove(apiPage).commitNowAllowingStateLoss();
        }
        // This detaches the pane from the content view it was added to.
        if (pane != null) {
            ((ViewGroup) pane.getParent()).removeView(pane);
        }
    }
}
