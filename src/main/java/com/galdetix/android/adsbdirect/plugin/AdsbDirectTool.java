package com.galdetix.android.adsbdirect.plugin;

import android.content.Context;
import android.content.Intent;

import com.atak.plugins.impl.ToolbarItem;
import com.galdetix.android.adsbdirect.AdsbDirectDropDownReceiver;
import com.galdetix.android.ipc.AtakBroadcast;

/**
 * The plug-in's toolbar item; a click asks the drop-down receiver to show the pane.
 */
public class AdsbDirectTool extends ToolbarItem {

    public AdsbDirectTool(Context context) {
        super(context.getString(R.string.app_name));
    }

    @Override
    public void onClick() {
        AtakBroadcast.a().a(new Intent(AdsbDirectDropDownReceiver.SHOW_PLUGIN));
    }
}
