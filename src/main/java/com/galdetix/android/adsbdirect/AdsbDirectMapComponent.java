package com.galdetix.android.adsbdirect;

import android.content.Context;

import com.atak.plugins.impl.MapComponent;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.adsbdirect.util.FileUtil;
import com.galdetix.android.gdl90.GDL90IpListener;
import com.galdetix.android.gdl90.Gdl90Jni;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import talvator.sdrprovider.AdsbSettingsDialog;
import talvator.sdrprovider.AircraftImporter;
import talvator.sdrprovider.StopFlags;

/**
 * The plug-in's map component. On create it loads the preferences, the known craft file and the
 * icon set, registers the drop-down receiver and starts the aircraft importer and the GDL90
 * listener; on destroy it undoes all of it and stops the SDR receiver.
 */
public class AdsbDirectMapComponent implements MapComponent {
    private final Context context;
    private AdsbDirectDropDownReceiver dropDown;
    private AircraftImporter importer;
    private GDL90IpListener gdl90Listener;

    /**
     * @param context the map view's context
     */
    public AdsbDirectMapComponent(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Context pluginContext, MapView view) {
        Prefs.init(context);
        FileUtil.copyKnownCraftDBtoFileSystem(pluginContext);
        FileUtil.loadIconset(context, pluginContext);

        AdsbSettingsDialog settings = new AdsbSettingsDialog(pluginContext, view);
        dropDown = new AdsbDirectDropDownReceiver(view, pluginContext, settings);
        AtakBroadcast.a().a(dropDown,
                new AtakBroadcast.DocumentedIntentFilter(AdsbDirectDropDownReceiver.SHOW_PLUGIN));

        importer = new AircraftImporter(view, settings.isRelayEnabled());
        importer.start();

        gdl90Listener = new GDL90IpListener(new Gdl90Jni(pluginContext), pluginContext);
        gdl90Listener.beginListen(Prefs.getGdl90PortPref());
    }

    @Override
    public void onDestroy(Context pluginContext, MapView view) {
        StopFlags.stop();
        AtakBroadcast.a().a(dropDown);
        dropDown.dispose();
        importer.dispose();
        importer.interrupt();
        gdl90Listener.dispose();
    }
}
