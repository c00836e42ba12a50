/*
 * Exercises the SDR page of the plug-in: the receiver switch and its permission flow, the settings
 * dialog with altitude, ID and callsign-mapping options, and the Clear button. Before the harness
 * starts, start deletes the callsign mapping file and clears AircraftImporter's aircraft, so each
 * test begins with no mappings and no received aircraft. It then opens the pane on the SDR tab.
 * Traffic comes in through report, which encodes a GDL90 traffic report and sends it to the port
 * from Prefs, and the tests then wait on the main loop for the aircraft to appear.
 */
package com.galdetix.android.adsbdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galdetix.android.adsbdirect.plugin.PluginHarness;
import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.cot.CotMapComponent;
import com.galdetix.android.gdl90.Gdl90Encoder;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.rtlsdr.activities.ADSBPermissionsActivity;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.sdrtouch.rtlsdr.DeviceOpenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import talvator.sdrprovider.AdsbSettingsDialog;
import talvator.sdrprovider.AircraftImporter;
import talvator.sdrprovider.RollingAverage;
import talvator.sdrprovider.StopFlags;

/**
 * The SDR page: receiver switch, settings dialog and clear button.
 */
@RunWith(RobolectricTestRunner.class)
public class SdrPageTest {
    /**
     * Callsign mappings are kept in this file, one icao,callsign per line, and it is deleted
     * before and after each test.
     */
    private final File mappingFile = FileSystemUtils.getItem("tools/adsb/icao_callsign_map.csv");
    private PluginHarness host;

    @Before
    public void start() {
        mappingFile.delete();
        AircraftImporter.clearAircraft();
        host = PluginHarness.started();
        host.openPane();
        host.click("SDR");
    }

    @After
    public void stop() {
        host.stop();
        mappingFile.delete();
    }

    private void report(int address, int altitudeFt, String callsign) throws IOException {
        // Every report uses the same position, speed and track, so only the address, altitude and
        // callsign differ between reports.
        Gdl90Encoder.send(Prefs.getGdl90PortPref(), Gdl90Encoder.frame(Gdl90Encoder.report(
                Gdl90Encoder.TRAFFIC, address, 44.5, -88.25, altitudeFt, 120, 90, callsign), true));
    }

    private AlertDialog openSettings() {
        host.click("Settings");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private <T extends Activity> T launched(Class<T> type) {
        // Returns the first launched activity of the given type, or null; harness idle adds
        // activities as they are started.
        return host.launched.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    @Test
    public void switchStartsPermissionsAndReceiverAndAPermissionErrorTurnsItOff() {
        Switch receiver = host.view(R.id.adsbEnable);
        receiver.performClick();
        host.idle();
        ADSBPermissionsActivity permissions = launched(ADSBPermissionsActivity.class);
        assertNotNull(permissions);
        // Turning the switch on launches both the permissions activity and the device-open
        // activity, and no stop has been requested yet.
        assertNotNull(launched(DeviceOpenActivity.class));
        assertFalse(StopFlags.stopRequested);

        String[] asked = {"android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "android.permission.FOREGROUND_SERVICE"};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // asked on create, then twice again; the third refusal brings the dialog
        permissions.onRequestPermissionsResult(315, asked, denied);
        permissions.onRequestPermissionsResult(315, asked, denied);
        // After two refusals no dialog has been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        permissions.onRequestPermissionsResult(315, asked, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();

        // Accepting the dialog after the third refusal turns the switch off, requests a stop and
        // finishes the permissions activity.
        assertFalse(receiver.isChecked());
        assertTrue(StopFlags.stopRequested);
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void settingsDialogFiltersMapsAndRelaysAircraft() throws IOException {
        AlertDialog dialog = openSettings();
        ((Switch) dialog.findViewById(R.id.reBroadcast)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.dialog_altitude_checkbox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.dialog_altitude_text)).setText("10000");
        dialog.findViewById(R.id.dialog_id_button).performClick();
        AlertDialog ids = ShadowAlertDialog.getLatestAlertDialog();
        // The ID button opens a second dialog whose text field takes the comma-separated entries
        // N1 and MAP that callsigns are checked against.
        PluginHarness.findByClass(ids.getWindow().getDecorView(), EditText.class).setText("N1, MAP");
        ids.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        ((CheckBox) dialog.findViewById(R.id.dialog_id_checkbox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.dialog_new_icao)).setText("cc3333");
        ((EditText) dialog.findViewById(R.id.dialog_new_callsign)).setText("MAPPED");
        // The mapping cc3333 to MAPPED is added before the main dialog is saved.
        dialog.findViewById(R.id.dialog_add_button).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();

        int sent = CotMapComponent.h().getSentEvents().size();
        // AA1111 at 12000 ft is over the 10000 limit. DD4444's callsign OTHER matches neither N1
        // nor MAP. BB2222 passes both checks, and CC3333 has no callsign but its mapping MAPPED
        // matches MAP.
        report(0xAA1111, 12000, "N1HIGH");
        report(0xBB2222, 5000, "N1LOW");
        report(0xDD4444, 5000, "OTHER");
        report(0xCC3333, 5000, "");
        assertTrue(host.waitFor(() -> host.mapView.a("bb2222") != null && host.mapView.a("cc3333") != null, 5000));
        host.runFor(300);
        assertNull(host.mapView.a("aa1111"));
        assertNull(host.mapView.a("dd4444"));
        assertEquals("MAPPED", host.mapView.a("cc3333").getTitle());
        // With rebroadcast on, the two aircraft that were kept add two sent events.
        assertEquals(sent + 2, CotMapComponent.h().getSentEvents().size());
    }

    @Test
    public void mappingsAddedAndDeletedAreKeptInTheMappingFile() throws IOException {
        AlertDialog dialog = openSettings();
        for (String[] mapping : new String[][]{{"ab1234", "CS1"}, {"cd5678", "CS2"}}) {
            ((EditText) dialog.findViewById(R.id.dialog_new_icao)).setText(mapping[0]);
            ((EditText) dialog.findViewById(R.id.dialog_new_callsign)).setText(mapping[1]);
            dialog.findViewById(R.id.dialog_add_button).performClick();
        }
        // Each add appends an icao,callsign line to the file at once, in the order added.
        assertEquals(Arrays.asList("ab1234,CS1", "cd5678,CS2"), Files.readAllLines(mappingFile.toPath()));
        ListView list = dialog.findViewById(R.id.callsign_map);
        assertEquals(2, list.getAdapter().getCount());

        // A long click on row 0 asks for confirmation. Accepting removes ab1234 from the file, and
        // a fresh dialog reads back only cd5678.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(Arrays.asList("cd5678,CS2"), Files.readAllLines(mappingFile.toPath()));
        assertEquals(Arrays.asList("cd5678,CS2"), new AdsbSettingsDialog(host.pluginContext, host.mapView).getMappings());
    }

    @Test
    public void blankSeparatorlessOrCallsignlessMappingLinesKeepTheLinesAfterThem() throws IOException {
        // The file has a blank line, a line with no comma and a line with an empty callsign
        // between two valid lines.
        Files.write(mappingFile.toPath(), Arrays.asList("ab1234,CS1", "", "NOSEPARATOR", "ef9012,", "cd5678,CS2"));
        AlertDialog dialog = openSettings();
        ListView list = dialog.findViewById(R.id.callsign_map);
        // Every line becomes a row, the blank one included, and row 3 (ef9012 with nothing after
        // the comma) shows an empty callsign.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.dialog_callsign_row)).getText().toString());

        ((EditText) dialog.findViewById(R.id.dialog_new_icao)).setText("aa0001");
        ((EditText) dialog.findViewById(R.id.dialog_new_callsign)).setText("CS3");
        dialog.findViewById(R.id.dialog_add_button).performClick();
        // A new mapping is appended after all existing lines, which are written back unchanged.
        assertEquals(Arrays.asList("ab1234,CS1", "", "NOSEPARATOR", "ef9012,", "cd5678,CS2", "aa0001,CS3"),
                Files.readAllLines(mappingFile.toPath()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        // After saving, cd5678, which follows the malformed lines, still maps to CS2, while ef9012
        // with no callsign maps to itself.
        assertEquals("CS2", AircraftImporter.mapCallsign("cd5678"));
        assertEquals("ef9012", AircraftImporter.mapCallsign("ef9012"));
    }

    @Test
    public void clearButtonRemovesTheReceivedAircraft() throws IOException {
        RollingAverage.clear();
        RollingAverage.add(10);
        RollingAverage.add(20);
        report(0xAB1234, 5000, "N123AB");
        assertTrue(host.waitFor(() -> host.mapView.a("ab1234") != null, 5000));
        ListView list = host.view(R.id.aircraft);
        assertEquals(1, list.getAdapter().getCount());
        // The rate label shows the mean of the added samples: (10 + 20) / 2 = 15.0 msg/s.
        assertEquals("15.0 msg/s", ((TextView) host.view(R.id.rx)).getText().toString());

        host.click("Clear");
        // Clear removes the ab1234 entry from the map and empties the aircraft list.
        assertNull(host.mapView.a("ab1234"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
