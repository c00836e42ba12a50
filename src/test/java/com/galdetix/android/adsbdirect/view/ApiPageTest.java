/*
 * Drives the plug-in's pane through PluginHarness and checks that each API-page control writes its
 * setting to Prefs and updates the pane or the map's range ring. Each test gets a freshly started
 * host with the pane already open, and stop() tears it down afterwards. Saved state outlives a
 * host, and the first test relies on that to check that the last tab shown is restored. Dialogs
 * are reached through Robolectric's latest AlertDialog, and host.idle() runs queued UI work after
 * a click before anything is asserted.
 */
package com.galdetix.android.adsbdirect.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.galdetix.android.adsbdirect.ADSBFilter;
import com.galdetix.android.adsbdirect.AdsbAircraftMonitor;
import com.galdetix.android.adsbdirect.plugin.PluginHarness;
import com.galdetix.android.adsbdirect.plugin.R;
import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.maps.am;
import com.galdetix.android.util.l;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The pane and the controls of its API monitoring page.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiPageTest {
    private PluginHarness host;

    @Before
    public void start() {
        // openPane() shows the pane before every test, so views inside it can be looked up by id.
        host = PluginHarness.started();
        host.openPane();
    }

    @After
    public void stop() {
        // One test replaces the host partway through; because it reassigns the field, this stops
        // the second host, not the first.
        host.stop();
    }

    private void select(int spinnerId, String value) {
        // Picks the entry whose text is value on the spinner with this id, through the harness.
        host.select(host.view(spinnerId), value);
    }

    /**
     * Returns the first item of class l in the plug-in's map group, or null when there is none.
     * The checkbox test relies on that null to show that the ring is removed, not just hidden.
     */
    private l rangeRing() {
        for (am item : AdsbDirectFragment.getMapGroup().getItems()) {
            if (item instanceof l) {
                return (l) item;
            }
        }
        return null;
    }

    @Test
    public void toolbarItemOpensThePaneOnTheLastTabShown() {
        TextView currentApi = host.view(R.id.current_api_text);
        assertTrue(currentApi.isShown());
        // The label shows the saved server mode's value, and direct mode starts switched off.
        assertEquals(Prefs.getServerMode().getValue(), currentApi.getText().toString());
        assertFalse(((Switch) host.view(R.id.adsbDirectEnable)).isChecked());

        // Switching to the SDR tab hides the API page, so isShown turns false for its views.
        host.click("SDR");
        assertTrue(host.view(R.id.adsbEnable).isShown());
        assertFalse(currentApi.isShown());

        host.stop();
        // A new host started after the first one stops reopens on the SDR tab, so the last tab
        // shown is kept beyond the host's lifetime.
        host = PluginHarness.started();
        host.openPane();
        assertTrue(host.view(R.id.adsbEnable).isShown());
        host.click("API");
        assertTrue(host.view(R.id.current_api_text).isShown());
    }

    @Test
    public void configDialogSavesTheSettingsOfTheModeChosen() {
        host.view(R.id.settings_button).performClick();
        host.idle();
        // The dialog is taken as the newest AlertDialog only after idle() has run the click's
        // queued work.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing ADSBHub hides the API key field and shows an info text in its place.
        host.select(dialog.findViewById(R.id.adsb_mode_spinner), "ADSBHub");
        assertFalse(dialog.findViewById(R.id.api_key_text).isShown());
        assertTrue(dialog.findViewById(R.id.api_info_text).isShown());

        EditText url = dialog.findViewById(R.id.api_url_base_text);
        url.setText("http://localhost:1/hub");
        // The preview is the base URL followed by the lat and lon of the map position at six
        // decimals and a dist segment. Here 44.01 and -88.58 become 44.010000 and -88.580000.
        assertEquals("http://localhost:1/hub/lat/44.010000/lon/-88.580000/dist/120/",
                ((TextView) dialog.findViewById(R.id.full_url_display)).getText().toString());
        dialog.findViewById(R.id.reset_button).performClick();
        // Reset puts back the ADSBHub URL from Prefs.DEFAULTS, so the URL is typed again before
        // saving.
        assertEquals(Prefs.DEFAULTS.getString(Prefs.KEY_URL_ADSBHUB), url.getText().toString());
        url.setText("http://localhost:1/hub");
        ((EditText) dialog.findViewById(R.id.altitude_max_ft_edt)).setText("12000");
        ((EditText) dialog.findViewById(R.id.icao_filter_edt)).setText("abc123");
        ((CheckBox) dialog.findViewById(R.id.broadcast_checkbox)).setChecked(true);
        // Nothing is stored until the positive button is clicked; the asserts below read back the
        // saved values.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();

        assertSame(AdsbAircraftMonitor.ServerMode.ADSBHub, Prefs.getServerMode());
        assertEquals("http://localhost:1/hub", Prefs.getUrlAdsbhub());
        ADSBFilter filter = Prefs.getServerModeFilter(AdsbAircraftMonitor.ServerMode.ADSBHub);
        assertEquals(12000, filter.maxAltitudeFt, 0);
        assertEquals("abc123", filter.icaoFilter);
        assertTrue(Prefs.getBroadcast());
        // Saving also refreshes the pane's current API label.
        assertEquals("ADSBHub", ((TextView) host.view(R.id.current_api_text)).getText().toString());

        host.view(R.id.settings_button).performClick();
        host.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.altitude_max_ft_edt)).setText(".");
        ((EditText) dialog.findViewById(R.id.icao_filter_edt)).setText("def456");
        // On the second save the altitude field holds only ".", which is not a number. The stored
        // maximum altitude becomes Double.MIN_VALUE, while the ICAO filter is still saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        filter = Prefs.getServerModeFilter(AdsbAircraftMonitor.ServerMode.ADSBHub);
        assertEquals(Double.MIN_VALUE, filter.maxAltitudeFt, 0);
        assertEquals("def456", filter.icaoFilter);
    }

    @Test
    public void spinnersSaveRangeIntervalAndReferenceAndSizeTheRing() {
        // The range entry "30" is stored as 30 and sizes the ring to 30 times 1852.001, which is
        // 55560.03 metres.
        select(R.id.rangeSpinner, "30");
        assertEquals(30, Prefs.getRange(), 0);
        assertEquals(30 * 1852.001, rangeRing().getRadius(), 1e-6);

        // A rate entry of "5" is stored as 5000 milliseconds.
        select(R.id.rateSpinner, "5");
        assertEquals(5000, Prefs.getUpdateIntervalMillis());
        // Values written straight to Prefs, one float and one int, read back unchanged.
        Prefs.putFloat(Prefs.KEY_RANGE, 50);
        assertEquals(50, Prefs.getRange(), 0);
        Prefs.putInt(Prefs.GDL90_PORT_PREF, 40000);
        assertEquals(40000, Prefs.getInt(Prefs.GDL90_PORT_PREF));

        // The manual location row stays hidden until the reference source is Manual.
        assertFalse(host.view(R.id.centerLocationLayout).isShown());
        select(R.id.referenceLocationSpinner, "Manual");
        assertSame(AdsbAircraftMonitor.PositionSource.MANUAL, Prefs.getCenterPosition());
        assertTrue(host.view(R.id.centerLocationLayout).isShown());
    }

    @Test
    public void manualLocationComesFromAMapClickOrTheEntryDialog() {
        select(R.id.referenceLocationSpinner, "Manual");
        Button location = host.view(R.id.centerLocationButton);
        // After the location button is clicked, the next map tap sets the manual location.
        location.performClick();
        // The expected point comes from the same pixel (40, 60) before the tap is sent, so the
        // comparison uses the map's own screen-to-ground conversion.
        GeoPoint clicked = host.mapView.inverse(40, 60).get();
        // A down and an up at the same spot make the tap, and idle() lets the click be handled.
        host.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        host.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 60, 0));
        host.idle();
        assertEquals(clicked.getLatitude(), Prefs.getManualLocation().getLatitude(), 1e-9);
        assertEquals(clicked.getLongitude(), Prefs.getManualLocation().getLongitude(), 1e-9);
        // The ring's center follows the new location, and the button shows it with five decimals.
        assertEquals(clicked.getLatitude(), rangeRing().getCenter().get().getLatitude(), 1e-9);
        assertEquals(String.format("%.5f, %.5f", clicked.getLatitude(), clicked.getLongitude()),
                location.getText().toString());

        // A long click opens a dialog where the position is typed as "lat,lon".
        location.performLongClick();
        host.idle();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        // The entry field is found by its class in the dialog's view tree.
        PluginHarness.findByClass(entry.getWindow().getDecorView(), EditText.class).setText("45.5,-90.25");
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        // The typed text is saved as given, the map centers on it, and the button shows 45.5 and
        // -90.25 padded to five decimals.
        assertEquals("45.5,-90.25", Prefs.getManualLocation().toString());
        assertEquals(45.5, host.mapView.getCenterPoint().get().getLatitude(), 0);
        assertEquals("45.50000, -90.25000", location.getText().toString());
    }

    @Test
    public void rangeRingCheckboxShowsAndHidesTheRing() {
        // The ring checkbox starts checked, with the ring visible.
        CheckBox ring = host.view(R.id.api_location_indicator);
        assertTrue(ring.isChecked());
        assertTrue(rangeRing().isVisible());

        // Unchecking removes the ring from the map group and clears the saved flag. Checking it
        // again adds a visible ring back and sets the flag.
        ring.performClick();
        assertNull(rangeRing());
        assertFalse(Prefs.getApiIndicatorLocationShown());

        ring.performClick();
        assertTrue(rangeRing().isVisible());
        assertTrue(Prefs.getApiIndicatorLocationShown());
    }
}
