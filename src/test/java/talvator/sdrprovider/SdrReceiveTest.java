/*
 * Runs an end-to-end Robolectric test. It writes encoded samples for two aircraft to a temporary
 * file, names the file in the sdr.iqfile property, starts the plug-in through PluginHarness and
 * switches ADS-B on from the SDR pane. It then waits for both aircraft markers and checks their
 * decoded position, altitude, track and speed, as well as the pane's count, range and rate.
 * Finally it switches off and waits until no pipeline thread is alive and the port is free.
 */
package talvator.sdrprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.adsbdirect.plugin.PluginHarness;
import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SdrReceiveTest {
    /**
     * Thread names of the receive chain; chainRunning is true while any live thread carries one of
     * them.
     */
    private static final List<String> CHAIN = Arrays.asList("SdrWorkerThread", "ComputeMagnitudeVectorThread",
            "DemodulateModeSThread", "DecodeAdsbFramesThread", "MovingAverage", "rtl_tcp");
    private PluginHarness host;

    @After
    public void stop() {
        host.stop();
        // Cleared so the property does not outlive this test.
        System.clearProperty("sdr.iqfile");
    }

    private static boolean chainRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && CHAIN.contains(t.getName()));
    }

    private static boolean portFree() {
        // Binding succeeds only when nothing holds the port, and the socket closes again at once.
        try (ServerSocket socket = new ServerSocket(10121)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private ar marker(String icao, String callsign) {
        ar marker = (ar) host.mapView.a(icao);
        // Returns null until one marker has both the callsign as its title and a valid point, so
        // waiting on it waits for both.
        return marker != null && callsign.equals(marker.getTitle()) && marker.getPoint().isValid() ? marker : null;
    }

    @Test
    public void dongleSamplesPutAircraftOnTheMapUntilSwitchedOff() throws IOException {
        // The second aircraft sends its odd position before its even one, so both orders of a CPR
        // pair are exercised. The closing 100 ms of silence follows the last frame.
        ModeSEncoder iq = new ModeSEncoder().silence(200)
                .frame(ModeSEncoder.identification(0xA1B2C3, 3, "UAL123"))
                .frame(ModeSEncoder.position(0xA1B2C3, 52.10, 4.20, 12000, false))
                .frame(ModeSEncoder.position(0xA1B2C3, 52.10, 4.20, 12000, true))
                .frame(ModeSEncoder.velocity(0xA1B2C3, 0, -250, 0))
                .frame(ModeSEncoder.identification(0x4840D6, 2, "KLM1023"))
                .frame(ModeSEncoder.position(0x4840D6, 52.50, 4.80, 30000, true))
                .frame(ModeSEncoder.position(0x4840D6, 52.50, 4.80, 30000, false))
                .frame(ModeSEncoder.velocity(0x4840D6, 300, 0, -640))
                .silence(100_000);
        File file = File.createTempFile("adsb", ".iq");
        file.deleteOnExit();
        Files.write(file.toPath(), iq.toByteArray());
        System.setProperty("sdr.iqfile", file.getPath());

        AircraftImporter.clearAircraft();
        host = PluginHarness.started();
        host.mapView.getSelfMarker().setPoint(new GeoPoint(52.0, 4.0));
        host.openPane();
        host.click("SDR");
        host.view(R.id.adsbEnable).performClick();

        assertTrue(host.waitFor(() -> marker("A1B2C3", "UAL123") != null && marker("4840D6", "KLM1023") != null
                && RollingAverage.average() > 0, 20000));
        ar ual = marker("A1B2C3", "UAL123");
        assertEquals(52.10, ual.getPoint().getLatitude(), 1e-4);
        assertEquals(4.20, ual.getPoint().getLongitude(), 1e-4);
        // 12000 ft is 3657.6 m, and 250 kt due south is heading 180 at about 128.6 m/s.
        assertEquals(12000 * 0.3048, ual.getPoint().getAltitude(), 1);
        assertEquals(180, ual.getTrackHeading(), 0.5);
        assertEquals(250 / 1.9438444924574, ual.getTrackSpeed(), 1);
        ar klm = marker("4840D6", "KLM1023");
        assertEquals(52.50, klm.getPoint().getLatitude(), 1e-4);
        assertEquals(4.80, klm.getPoint().getLongitude(), 1e-4);
        assertEquals(90, klm.getTrackHeading(), 0.5);

        host.runFor(1200);
        assertEquals(2, ((ListView) host.view(R.id.aircraft)).getAdapter().getCount());
        assertEquals("2 aircraft", ((TextView) host.view(R.id.numAircraft)).getText().toString());
        // The second aircraft, about 42 NM from the self marker, is farther away than the first,
        // which is about 9.5 NM away.
        double farthest = new GeoPoint(52.0, 4.0).distanceTo(new GeoPoint(52.5, 4.8)) / 1852;
        assertEquals(String.format(Locale.US, "max %.1f NM", farthest), ((TextView) host.view(R.id.maxRange)).getText().toString());
        String rate = ((TextView) host.view(R.id.rx)).getText().toString();
        assertTrue(rate, Double.parseDouble(rate.replace(" msg/s", "")) > 0);

        // A second click switches reception off. The wait then needs every chain thread stopped
        // and port 10121 released within 5 s.
        host.view(R.id.adsbEnable).performClick();
        assertTrue(host.waitFor(() -> !chainRunning() && portFree(), 5000));
    }
}
