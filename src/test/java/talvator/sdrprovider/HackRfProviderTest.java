/*
 * Adds fake USB devices to Robolectric's UsbManager and checks that HackRfProvider lists only the
 * one that matches its vendor and product ids.
 */
package talvator.sdrprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sdrtouch.core.devices.SdrDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HackRfProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a UsbDevice with no configurations and a fixed serial, and adds it with permission
     * granted. Devices stay attached for the rest of the test, so the second listing sees both.
     */
    private void attach(String name, int vendorId, int productId) {
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "radio", "1.0",
                new UsbConfiguration[0], "serial", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    @Test
    public void aHackRfOnUsbIsListedAndOtherDevicesAreNot() {
        attach("/dev/bus/usb/001/002", 0x0bda, 0x2838);
        // With only the 0x0bda:0x2838 device attached, nothing is listed.
        assertTrue(new HackRfProvider().listDevices(context, false).isEmpty());

        attach("/dev/bus/usb/001/003", 0x1d50, 0x6089);
        // Once the 0x1d50:0x6089 device is added, exactly one device comes back, and it is a
        // HackRfDevice.
        List<SdrDevice> devices = new HackRfProvider().listDevices(context, false);
        assertEquals(1, devices.size());
        assertTrue(devices.get(0) instanceof HackRfDevice);
    }
}
