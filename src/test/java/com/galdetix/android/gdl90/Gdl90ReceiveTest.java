/*
 * Sends frames built by Gdl90Encoder to the plug-in's GDL90 UDP listener and checks what comes
 * out: map markers, the SDR tab's aircraft list, success and error broadcasts, and a move to a new
 * port through the settings dialog. Decoding runs apart from the test thread, so each check polls
 * with host.waitFor for up to five seconds. The aircraft store is cleared before each host starts,
 * so markers from an earlier test cannot satisfy a later one.
 */
package com.galdetix.android.gdl90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.adsbdirect.plugin.PluginHarness;
import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.ar;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import talvator.sdrprovider.AircraftImporter;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Gdl90ReceiveTest {
    private PluginHarness host;

    @Before
    public void start() {
        AircraftImporter.clearAircraft();
        host = PluginHarness.started();
    }

    @After
    public void stop() {
        host.stop();
    }

    private ar marker(String uid) {
        // A marker's uid is its ICAO address as six lower-case hex digits, so 0xAB1234 becomes
        // "ab1234". The cast assumes the map item is an ar.
        return (ar) host.mapView.a(uid);
    }

    @Test
    public void trafficAndOwnshipReportsBecomeMarkersThatMove() throws IOException {
        // The listener port comes from the saved preference.
        int port = Prefs.getGdl90PortPref();
        Gdl90Encoder.send(port, Gdl90Encoder.frame(Gdl90Encoder.report(Gdl90Encoder.TRAFFIC, 0xAB1234,
                44.5, -88.25, 5000, 120, 90, "N123AB"), true));
        Gdl90Encoder.send(port, Gdl90Encoder.frame(Gdl90Encoder.report(Gdl90Encoder.OWNSHIP, 0x00C0DE,
                44.0, -88.0, 2500, 80, 180, "OWN1"), true));
        assertTrue(host.waitFor(() -> marker("ab1234") != null && marker("00c0de") != null, 5000));

        ar traffic = marker("ab1234");
        assertEquals("N123AB", traffic.getTitle());
        assertEquals(44.5, traffic.getPoint().getLatitude(), 1e-4);
        assertEquals(-88.25, traffic.getPoint().getLongitude(), 1e-4);
        // Altitude is compared in metres: 5000 ft times 0.3048 is 1524. Speed is compared in
        // metres per second: 120 kt divided by 1.9438 is about 61.7, rounded to 62.
        assertEquals(5000 * 0.3048, traffic.getPoint().getAltitude(), 0.1);
        assertEquals(90, traffic.getTrackHeading(), 0.01);
        assertEquals(Math.round(120 / 1.9438444924574), traffic.getTrackSpeed(), 0.01);
        assertEquals("OWN1", marker("00c0de").getTitle());
        assertEquals(180, marker("00c0de").getTrackHeading(), 0.01);

        host.openPane();
        host.click("SDR");
        ListView list = host.view(R.id.aircraft);
        // The list holds both aircraft, ownship included.
        assertEquals(2, list.getAdapter().getCount());
        TextView callsign = list.getAdapter().getView(0, null, list).findViewById(R.id.ac_callsign);
        // The first row's callsign is drawn in the heading_yellow colour from the plug-in's
        // resources.
        assertEquals(host.pluginContext.getColor(R.color.heading_yellow), callsign.getCurrentTextColor());

        // A second report for the same address moves the existing marker instead of adding a new
        // one.
        Gdl90Encoder.send(port, Gdl90Encoder.frame(Gdl90Encoder.report(Gdl90Encoder.TRAFFIC, 0xAB1234,
                44.6, -88.30, 5100, 120, 90, "N123AB"), true));
        assertTrue(host.waitFor(() -> Math.abs(marker("ab1234").getPoint().getLatitude() - 44.6) < 1e-4, 5000));
        assertEquals(-88.30, marker("ab1234").getPoint().getLongitude(), 1e-4);
    }

    @Test
    public void theSpecificationsHeartbeatExampleIsDecoded() throws IOException {
        List<Intent> decoded = new java.util.ArrayList<>();
        android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                decoded.add(intent);
            }
        };
        // The receiver is registered through AtakBroadcast for the success action and removed once
        // a broadcast has arrived.
        AtakBroadcast.a().a(receiver, new AtakBroadcast.DocumentedIntentFilter(Gdl90Jni.GDL90_IPC_RECEIVER_ACTION_SUCCESS));
        // A raw heartbeat frame is sent as literal bytes, not built with Gdl90Encoder.
        Gdl90Encoder.send(Prefs.getGdl90PortPref(), new byte[]{0x7E, 0x00, (byte) 0x81, 0x41, (byte) 0xDB,
                (byte) 0xD0, 0x08, 0x02, (byte) 0xB3, (byte) 0x8B, 0x7E});
        assertTrue(host.waitFor(() -> !decoded.isEmpty(), 5000));
        AtakBroadcast.a().a(receiver);
        // The success intent carries JSON in its extra, and its message field is JSON again, so it
        // is parsed twice.
        JniTypes.GDL90ApiSuccessDto success = new Gson().fromJson(
                decoded.get(0).getStringExtra(Gdl90Jni.GDL90_IPC_EXTRA_KEY), JniTypes.GDL90ApiSuccessDto.class);
        assertEquals(0, success.id);
        JniTypes.GDL90Heartbeat heartbeat = new Gson().fromJson(success.message, JniTypes.GDL90Heartbeat.class);
        assertEquals(0x81, heartbeat.status1);
        assertEquals(0x41, heartbeat.status2);
        // The timestamp bytes arrive low byte first: 0xDB then 0xD0 read as 0xD0DB.
        assertEquals(0xD0DB, heartbeat.timestamp);
        assertEquals(1, heartbeat.uplinkMessageCount);
        assertEquals(2, heartbeat.basicLongMessageCount);
    }

    @Test
    public void aBadCrcIsReportedAndPlacesNothing() throws IOException {
        List<Intent> errors = new java.util.ArrayList<>();
        // The error receiver is registered on the plug-in's context, not through AtakBroadcast.
        host.pluginContext.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                errors.add(intent);
            }
        }, new IntentFilter(Gdl90Jni.GDL90_IPC_RECEIVER_ACTION_ERROR), android.content.Context.RECEIVER_NOT_EXPORTED);

        Gdl90Encoder.send(Prefs.getGdl90PortPref(), Gdl90Encoder.frame(Gdl90Encoder.report(Gdl90Encoder.TRAFFIC,
                0xAB1234, 44.5, -88.25, 5000, 120, 90, "N123AB"), false));
        assertTrue(host.waitFor(() -> !errors.isEmpty(), 5000));
        JniTypes.GDL90ApiErrorDto error = new Gson().fromJson(
                errors.get(0).getStringExtra(Gdl90Jni.GDL90_IPC_EXTRA_KEY), JniTypes.GDL90ApiErrorDto.class);
        // The error names the CRC failure and still carries the message id, 20 for traffic.
        assertEquals(JniTypes.GDL90StreamProcessingError.GDL90StreamProcessingErrorCRCError, error.error);
        assertEquals(Gdl90Encoder.TRAFFIC, error.message.id);
        // The extra 300 ms gives a wrongly placed marker time to appear before the test asserts
        // there is none.
        host.runFor(300);
        assertNull(marker("ab1234"));
    }

    @Test
    public void theSettingsDialogMovesTheListenerToANewPort() throws IOException {
        int oldPort = Prefs.getGdl90PortPref();
        // Any port other than the old one would do; the test uses the port seven above it.
        int newPort = oldPort + 7;
        host.openPane();
        host.click("SDR");
        host.click("Settings");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.gdl90_port_text)).setText(String.valueOf(newPort));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(newPort, Prefs.getGdl90PortPref());

        // One report goes to each port, and only the report on the new port must arrive. The old
        // port gets 300 ms more to show that it is no longer heard.
        Gdl90Encoder.send(oldPort, Gdl90Encoder.frame(Gdl90Encoder.report(Gdl90Encoder.TRAFFIC, 0x111111,
                44.5, -88.25, 5000, 120, 90, "OLD"), true));
        Gdl90Encoder.send(newPort, Gdl90Encoder.frame(Gdl90Encoder.report(Gdl90Encoder.TRAFFIC, 0x222222,
                44.5, -88.25, 5000, 120, 90, "NEW"), true));
        assertTrue(host.waitFor(() -> marker("222222") != null, 5000));
        host.runFor(300);
        assertNull(marker("111111"));
    }
}
