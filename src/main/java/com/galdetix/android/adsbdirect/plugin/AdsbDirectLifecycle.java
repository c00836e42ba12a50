/*
 * Registers the plugin with the host by handing AbstractPlugin a tool built on the plugin's own
 * context and a map component built on the map view's context, then starts the native loader with
 * the plugin context. onStart and onStop only defer to AbstractPlugin.
 */
package com.galdetix.android.adsbdirect.plugin;

import android.content.Context;

import com.atak.plugins.impl.AbstractPlugin;
import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.adsbdirect.AdsbDirectMapComponent;
import com.galdetix.android.maps.MapView;

import gov.tak.api.plugin.IServiceController;

public class AdsbDirectLifecycle extends AbstractPlugin {

    private final Context _pluginContext;

    public AdsbDirectLifecycle(IServiceController tool) {
        super(tool,
                new AdsbDirectTool(((PluginContextProvider) tool.getService(PluginContextProvider.class)).getPluginContext()),
                new AdsbDirectMapComponent(MapView.getMapView().getContext()));
        // The context is fetched a second time because Java allows no field assignment before the
        // super call finishes.
        _pluginContext = ((PluginContextProvider) tool.getService(PluginContextProvider.class)).getPluginContext();

        // initialize the native loader
        PluginNativeLoader.init(_pluginContext);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
