/*
 * Drives the API monitoring page end to end against a local AdsbDataServer that answers queries
 * from a temporary JSON file, and checks the CoT events that monitoring produces. Each test opens
 * the API page through PluginHarness and saves a server configuration with configure. It then
 * picks a reference location and range and flips the enable switch with toggleMonitoring. Results
 * are read from the dispatched list, the sent-events list and the server's recorded request lines;
 * both event lists are cleared in start. Some tests rewrite the file mid-run, and later answers
 * then carry the new contents.
 */
package com.galdetix.android.adsbdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.galdetix.android.adsbdirect.adsbapis.Aircraft;
import com.galdetix.android.adsbdirect.plugin.PluginHarness;
import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.cot.CotMapComponent;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import adsbserver.AdsbDataServer;

/**
 * The API monitoring job against the replacement ADS-B data server.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    // around 44N 88W: A 10 NM north, B 40 NM north, C 100 NM north
    private static final String AIRCRAFT = "["
            + "{\"hex\":\"a12345\",\"flight\":\"UAL123 \",\"r\":\"N123AB\",\"t\":\"B738\",\"lat\":44.166667,"
            + "\"lon\":-88.0,\"alt_geom\":5000,\"alt_baro\":4900,\"gs\":100,\"track\":90,\"category\":\"A3\","
            + "\"squawk\":\"1200\",\"nac_p\":9},"
            + "{\"hex\":\"a54321\",\"flight\":\"DAL9\",\"r\":\"N9\",\"t\":\"A320\",\"lat\":44.666667,\"lon\":-88.0,"
            + "\"alt_geom\":30000,\"alt_baro\":29900,\"gs\":400,\"track\":180,\"category\":\"A5\"},"
            + "{\"hex\":\"c01234\",\"flight\":\"ACA7\",\"r\":\"CGABC\",\"t\":\"E190\",\"lat\":45.666667,\"lon\":-88.0,"
            + "\"alt_geom\":20000,\"gs\":300,\"track\":0,\"category\":\"A3\"}]";
    /**
     * Path prefix the server answers under; it is appended to baseUrl and is also the start of the
     * request line expected in the map-centre test.
     */
    private static final String BASE = "/adsb/v2";

    /**
     * The list is taken once per test instance and cleared in start, so counts never include
     * events left from earlier tests.
     */
    private final List<CotEvent> dispatched = CommsMapComponent.c().getDispatchedEvents();
    private File aircraftFile;
    private AdsbDataServer server;
    private String baseUrl;
    private PluginHarness host;

    @Before
    public void start() throws IOException {
        aircraftFile = File.createTempFile("aircraft", ".json");
        Files.writeString(aircraftFile.toPath(), AIRCRAFT);
        // The server answers from aircraftFile, so tests that rewrite the file before or during
        // monitoring change what later queries return.
        server = new AdsbDataServer(0, aircraftFile);
        // The URL is built from the port the server reports rather than a fixed one, and configure
        // types it into the configuration dialog.
        baseUrl = "http://localhost:" + server.getPort() + BASE;
        dispatched.clear();
        // The sent-events list is emptied here too, so broadcast counts start from zero in every
        // test.
        CotMapComponent.h().getSentEvents().clear();
        host = PluginHarness.started();
        // Centring on 44N 88W makes the Map Center reference put lat/44.000000/lon/-88.000000 in
        // the request path, and places A, B and C at 10, 40 and 100 NM.
        host.mapView.getMapController().panTo(new GeoPoint(44.0, -88.0), false);
    }

    @After
    public void stop() {
        host.stop();
        server.stop();
        aircraftFile.delete();
    }

    private void openApiPage() {
        host.openPane();
        host.click("API");
        select(R.id.rateSpinner, "1");
    }

    private void select(int spinnerId, String value) {
        host.select(host.view(spinnerId), value);
    }

    /** Fills in and saves the API configuration dialog. */
    private void configure(String mode, String key, String maxAltitude, String icaoFilter, boolean broadcast) {
        host.view(R.id.settings_button).performClick();
        host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner modes = dialog.findViewById(R.id.adsb_mode_spinner);
        // The spinner is expected to list ServerMode.values in order, so the mode's index in that
        // array is its item; an unknown name gives -1.
        modes.setSelection(Arrays.asList(AdsbAircraftMonitor.ServerMode.values).indexOf(mode));
        host.idle();
        ((EditText) dialog.findViewById(R.id.api_url_base_text)).setText(baseUrl);
        ((EditText) dialog.findViewById(R.id.api_key_text)).setText(key);
        ((EditText) dialog.findViewById(R.id.altitude_max_ft_edt)).setText(maxAltitude);
        ((EditText) dialog.findViewById(R.id.icao_filter_edt)).setText(icaoFilter);
        ((CheckBox) dialog.findViewById(R.id.broadcast_checkbox)).setChecked(broadcast);
        // Saving with the positive button stores the values, and idle runs the main loop so the
        // saved configuration applies before the caller goes on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    private void toggleMonitoring() {
        host.view(R.id.adsbDirectEnable).performClick();
        host.idle();
    }

    private long count(List<CotEvent> events, String hex) {
        // Event UIDs are ICAO plus the hex in upper case, so callers pass A12345 for the file's
        // a12345.
        return events.stream().filter(e -> e.getUID().equals("ICAO" + hex)).count();
    }

    private String event(String hex) {
        // Takes the first matching event and throws NoSuchElementException if there is none, so
        // callers wait for a count first.
        return dispatched.stream().filter(e -> e.getUID().equals("ICAO" + hex)).findFirst().get().toString();
    }

    /** Waits for this many more queries to be answered. */
    private void waitForQueries(int more) {
        // The target is fixed before waiting: with 3 requests recorded and more = 2, it waits for
        // 5. The 300 ms run afterwards lets the answers be handled on the main loop.
        int target = server.getRequests().size() + more;
        assertTrue(host.waitFor(() -> server.getRequests().size() >= target, 5000));
        host.runFor(300);
    }

    @Test
    public void mapCentreQueriesDispatchTheAircraftInRangeUntilSwitchedOff() {
        openApiPage();
        configure("ADSBHub", "", "", "", false);
        select(R.id.referenceLocationSpinner, "Map Center");
        select(R.id.rangeSpinner, "15");
        toggleMonitoring();

        // Waiting for two events from A shows that the queries repeat, not just that one was
        // answered.
        assertTrue(host.waitFor(() -> count(dispatched, "A12345") >= 2, 5000));
        // Range 15 from 44N keeps only A at 10 NM; B at 40 NM and C at 100 NM are outside.
        assertEquals(0, count(dispatched, "A54321") + count(dispatched, "C01234"));
        // The first request's path carries the map centre to six decimals, followed by the range.
        assertTrue(server.getRequests().get(0).startsWith("GET " + BASE + "/lat/44.000000/lon/-88.000000/dist/15/"));
        String a = event("A12345");
        assertTrue(a, a.contains("type=\"a-n-A-C-F\""));
        // The callsign joins the trimmed flight, the registration and the category with dashes.
        assertTrue(a, a.contains("callsign=\"UAL123-N123AB-A3\""));
        // A ground speed of 100 knots becomes 100 × 0.5144 = 51.44 in speed, and track 90 becomes
        // course 90.00.
        assertTrue(a, a.contains("course=\"90.00\" speed=\"51.44\""));
        assertTrue(a, a.contains("#adsbdirect</remarks>"));
        assertTrue(a, a.contains("<point lat=\"44.166667\" lon=\"-88.0\""));

        // Range 60 brings in B at 40 NM while C at 100 NM stays out, without monitoring being
        // restarted.
        select(R.id.rangeSpinner, "60");
        assertTrue(host.waitFor(() -> count(dispatched, "A54321") > 0, 5000));
        assertEquals(0, count(dispatched, "C01234"));

        toggleMonitoring();
        // After switching off, 500 ms lets a query already under way finish; the request count
        // must then stay flat for the next 2 seconds.
        host.runFor(500);
        int queries = server.getRequests().size();
        host.runFor(2000);
        assertEquals(queries, server.getRequests().size());
    }

    @Test
    public void eachQueryBlipsTheActionImage() {
        openApiPage();
        configure("ADSBHub", "", "", "", false);
        ImageView action = host.view(R.id.action_image);
        toggleMonitoring();
        // Each query sets item_selected on the action image and later sets item_unselected, and
        // the two are waited for in that order.
        assertTrue(host.waitFor(() -> shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.item_selected, 3000));
        assertTrue(host.waitFor(() -> shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.item_unselected, 3000));
    }

    @Test
    public void withNoFilterSavedEveryAircraftIsSentInDotDecimalsAndAnUnknownAltitudeStaysUnknown() throws IOException {
        // A has no altitude, and B has neither ground speed nor track.
        Files.writeString(aircraftFile.toPath(), "[{\"hex\":\"a12345\",\"lat\":44.166667,\"lon\":-88.0,"
                + "\"gs\":100,\"track\":90},{\"hex\":\"a54321\",\"lat\":44.666667,\"lon\":-88.0}]");
        Locale locale = Locale.getDefault();
        // Under a German default locale, locale-formatted numbers would use a comma, so the
        // expected 90.00 and 51.44 show that events are written with dot decimals.
        Locale.setDefault(Locale.GERMANY);
        try {
            openApiPage();
            // Writing the mode and URL straight into Prefs skips the dialog, so no altitude or
            // ICAO filter is ever saved.
            Prefs.edit().putString(Prefs.KEY_SERVER_MODE, "ADSBHub").putString(Prefs.KEY_URL_ADSBHUB, baseUrl).apply();
            toggleMonitoring();
            assertTrue(host.waitFor(() -> count(dispatched, "A12345") > 0, 5000));
            String a = event("A12345");
            assertTrue(a, a.contains("course=\"90.00\" speed=\"51.44\""));
            // A missing alt_geom leaves hae at Aircraft.UNKNOWN.
            assertTrue(a, a.contains("hae=\"" + Aircraft.UNKNOWN + "\""));
            assertTrue(host.waitFor(() -> count(dispatched, "A54321") > 0, 5000));
            // B has no gs in the file, and its event carries speed 9999999.00.
            assertTrue(event("A54321"), event("A54321").contains("speed=\"9999999.00\""));
        } finally {
            // Restored in finally so the default locale does not leak into other tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void selfMarkerAndManualPointAreQueriedAround() {
        // The self marker sits on C's position, 100 NM north of the map centre.
        host.mapView.getSelfMarker().setPoint(new GeoPoint(45.666667, -88.0));
        openApiPage();
        configure("ADSBHub", "", "", "", false);
        select(R.id.rangeSpinner, "15");
        select(R.id.referenceLocationSpinner, "Self Marker");
        toggleMonitoring();
        assertTrue(host.waitFor(() -> count(dispatched, "C01234") > 0, 5000));
        // With Self Marker as the reference and range 15, only C at 0 NM is in range, while A lies
        // 90 NM away.
        assertEquals(0, count(dispatched, "A12345"));

        select(R.id.referenceLocationSpinner, "Manual");
        // A long click on the centre button opens an entry dialog whose first text field takes
        // lat,lon; 44.666667,-88.0 is B's position.
        host.view(R.id.centerLocationButton).performLongClick();
        host.idle();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        PluginHarness.findByClass(entry.getWindow().getDecorView(), EditText.class).setText("44.666667,-88.0");
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(host.waitFor(() -> count(dispatched, "A54321") > 0, 5000));
    }

    @Test
    public void keyedServersGetTheirKeyHeadersAndNoKeyEndsMonitoring() {
        openApiPage();
        configure("ADSBEx Commercial", "commercial-key", "", "", false);
        toggleMonitoring();
        // The commercial mode sends its key as api-auth, and the match is on text in the recorded
        // request.
        assertTrue(host.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("api-auth=commercial-key")), 5000));
        toggleMonitoring();

        configure("ADSBEx RapidApi", "rapid-key", "", "", false);
        toggleMonitoring();
        // The RapidApi mode sends its key as x-rapidapi-key instead.
        assertTrue(host.waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("x-rapidapi-key=rapid-key")), 5000));
        toggleMonitoring();

        configure("ADSBEx RapidApi", "", "", "", false);
        // With an empty key saved, 1500 ms lets any queries from the earlier run finish before the
        // count is taken.
        host.runFor(1500);
        int queries = server.getRequests().size();
        toggleMonitoring();
        Switch monitoring = host.view(R.id.adsbDirectEnable);
        // Starting with no key turns the switch back off and shows API_KEY_NOT_SET_ERROR_STR, and
        // no further query is sent.
        assertTrue(host.waitFor(() -> !monitoring.isChecked(), 5000));
        assertTrue(ShadowToast.showedToast(AdsbAircraftMonitor.API_KEY_NOT_SET_ERROR_STR));
        host.runFor(1500);
        assertEquals(queries, server.getRequests().size());
    }

    @Test
    public void savedFiltersDropAircraftAndBroadcastSendsToTheNetwork() {
        openApiPage();
        // Range 60 is picked first, so both A and B are in range and only the saved filters can
        // drop one of them.
        select(R.id.rangeSpinner, "60");
        configure("ADSBHub", "", "10000", "", true);
        toggleMonitoring();
        waitForQueries(2);
        // Max altitude 10000 keeps A at 5000 ft and drops B at 30000 ft; with broadcast on, A also
        // shows up among the sent events.
        assertTrue(count(dispatched, "A12345") > 0);
        assertTrue(count(CotMapComponent.h().getSentEvents(), "A12345") > 0);
        assertEquals(0, count(dispatched, "A54321"));

        configure("ADSBHub", "", "", "a54321", false);
        // Cleared after the new filter is saved, so A's earlier events do not count against it.
        dispatched.clear();
        int sent = CotMapComponent.h().getSentEvents().size();
        waitForQueries(2);
        // The ICAO filter a54321 keeps only B. Broadcast is now off, so the sent-events size must
        // not grow.
        assertTrue(count(dispatched, "A54321") > 0);
        assertEquals(0, count(dispatched, "A12345"));
        assertEquals(sent, CotMapComponent.h().getSentEvents().size());
    }

    @Test
    public void aKnownCraftRowOverridesTheEvent() throws IOException {
        File knownCraft = FileSystemUtils.getItem("tools/adsbdirect/known_craft.csv");
        // The header line comes first. A's row leaves TYPE blank and sets the callsign, CoT type
        // and icon path, which replace what the API answer gives.
        Files.writeString(knownCraft.toPath(), "HEX,CALLSIGN,TYPE,COT,ICON\nA12345,MEDEVAC1,,a-f-A-M-H,air/medevac.png\n");
        try {
            openApiPage();
            configure("ADSBHub", "", "", "", false);
            toggleMonitoring();
            assertTrue(host.waitFor(() -> count(dispatched, "A12345") > 0, 5000));
            String a = event("A12345");
            assertTrue(a, a.contains("type=\"a-f-A-M-H\""));
            assertTrue(a, a.contains("callsign=\"MEDEVAC1\""));
            assertTrue(a, a.contains("<usericon iconsetpath=\"air/medevac.png\"/>"));
        } finally {
            // Deleted in finally so the override does not reach later tests.
            knownCraft.delete();
        }
    }

    @Test
    public void anAnswerThatIsNotJsonIsReportedAndMonitoringGoesOn() throws IOException {
        Files.writeString(aircraftFile.toPath(), "no aircraft here");
        openApiPage();
        configure("ADSBHub", "", "", "", false);
        toggleMonitoring();
        waitForQueries(2);
        // A body that is not JSON is reported in a toast starting with "error handling response",
        // and the switch stays on.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error handling response"));
        assertTrue(((Switch) host.view(R.id.adsbDirectEnable)).isChecked());

        Files.writeString(aircraftFile.toPath(), AIRCRAFT);
        // Restoring the file lets the next answer through, which shows monitoring went on without
        // a restart.
        assertTrue(host.waitFor(() -> count(dispatched, "A12345") > 0, 5000));
        assertFalse(dispatched.isEmpty());
    }

    @Test
    public void clearButtonRemovesTheAircraftMonitoringPutOnTheMap() {
        ar other = new ar("other");
        // The object built with "other" is added before monitoring starts, so the last assertion
        // can show that Clear keeps what monitoring did not add.
        host.mapView.getRootGroup().c("Self").d(other);
        openApiPage();
        configure("ADSBHub", "", "", "", false);
        select(R.id.rangeSpinner, "60");
        toggleMonitoring();
        assertTrue(host.waitFor(() -> host.mapView.a("ICAOA54321") != null, 5000));
        toggleMonitoring();
        host.runFor(500);
        am a = host.mapView.a("ICAOA12345");
        // After switching off, A's entry stays, titled with the joined callsign and with its label
        // shown.
        assertEquals("UAL123-N123AB-A3", a.getTitle());
        assertTrue(a.toString(), a.toString().contains("(label shown)"));

        // Clear removes both ICAO entries that monitoring created and leaves "other" in place.
        host.view(R.id.adsbDirectButtonClear).performClick();
        assertNull(host.mapView.a("ICAOA12345"));
        assertNull(host.mapView.a("ICAOA54321"));
        assertSame(other, host.mapView.a("other"));
    }
}
