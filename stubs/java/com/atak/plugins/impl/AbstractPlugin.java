/*
 * Stand-in for the map host application's plug-in base. onStart creates the plug-in's map
 * component and puts its tool on the host's toolbar; onStop undoes both.
 */
package com.atak.plugins.impl;

import android.content.Context;

import com.galdetix.android.maps.MapView;
import com.galdetix.app.ATAKActivity;

import gov.tak.api.plugin.IServiceController;

public abstract class AbstractPlugin {
    private final IServiceController serviceController;
    private final ToolbarItem tool;
    private final MapComponent component;

    public AbstractPlugin(IServiceController serviceController, ToolbarItem tool, MapComponent component) {
        this.serviceController = serviceController;
        this.tool = tool;
        this.component = component;
    }

    private Context pluginContext() {
        return serviceController.getService(PluginContextProvider.class).getPluginContext();
    }

    public void onStart() {
        MapView mapView = MapView.getMapView();
        component.onCreate(pluginContext(), mapView);
        ((ATAKActivity) mapView.getContext()).addToolbarItem(tool);
    }

    public void onStop() {
        MapView mapView = MapView.getMapView();
        ((ATAKActivity) mapView.getContext()).removeToolbarItem(tool);
        component.onDestroy(pluginContext(), mapView);
    }
}
