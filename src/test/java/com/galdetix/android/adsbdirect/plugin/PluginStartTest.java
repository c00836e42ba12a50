/*
 * Checks what starting the plug-in through PluginHarness sets up and what stopping it removes: the
 * known-craft CSV and icon zip in the tool folder, one icon-set install intent naming the zip, the
 * GDL90 UDP port, the AircraftImporter thread and the toolbar title. known_craft.csv is deleted
 * first, so finding it after start shows that start wrote it.
 */
package com.galdetix.android.adsbdirect.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import talvator.sdrprovider.AircraftImporter;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    private static boolean bound(int port) {
        // Binding succeeds only when the port is free, so a SocketException is read as the port
        // being bound; the socket opened here is closed again by try-with-resources.
        try (DatagramSocket socket = new DatagramSocket(port)) {
            return false;
        } catch (SocketException e) {
            return true;
        }
    }

    private static boolean importerRunning() {
        // Scans every live thread for an AircraftImporter instance.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof AircraftImporter && t.isAlive());
    }

    @Test
    public void startLoadsEverythingAndStopUndoesIt() {
        File toolDir = FileSystemUtils.getItem("tools/adsbdirect");
        new File(toolDir, "known_craft.csv").delete();
        // The receiver only collects what it gets, so installs holds the install broadcasts made
        // during start.
        List<Intent> installs = new ArrayList<>();
        BroadcastReceiver installer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                installs.add(intent);
            }
        };
        AtakBroadcast.a().a(installer, new AtakBroadcast.DocumentedIntentFilter("com.galdetix.android.icons.ADD_ICONSET"));

        PluginHarness host = PluginHarness.started();
        AtakBroadcast.a().a(installer);
        String title = host.pluginContext.getString(R.string.app_name);
        // Read after start, so this is the port the plug-in listened on.
        int port = Prefs.getGdl90PortPref();

        assertTrue(new File(toolDir, "known_craft.csv").isFile());
        assertTrue(new File(toolDir, "PS_AIR_ICONS.zip").isFile());
        assertEquals(1, installs.size());
        assertEquals(new File(toolDir, "PS_AIR_ICONS.zip").getPath(), installs.get(0).getStringExtra("filepath"));
        assertTrue(bound(port));
        assertTrue(importerRunning());
        assertNotNull(PluginHarness.findByText(host.activity.getToolbar(), title));

        host.stop();
        // The importer thread may take time to end, so this waits up to 2 seconds before the port
        // is checked.
        assertTrue(host.waitFor(() -> !importerRunning(), 2000));
        assertFalse(bound(port));
        assertNull(PluginHarness.findByText(host.activity.getToolbar(), title));
        // the port preference no longer rebinds a listener
        Prefs.updateGDL90PortPref(port + 1);
        // idle runs the main loop, so any listener reacting to the changed preference has its turn
        // before port + 1 is checked.
        host.idle();
        assertFalse(bound(port + 1));
    }
}
