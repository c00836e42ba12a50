/*
 * Reports a HackRF radio as an SdrDeviceSource. It finds USB devices through the HackRF filter and
 * wraps the first one found.
 */
package talvator.sdrprovider;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.sdrtouch.core.devices.SdrDevice;
import talvator.sdrprovider.HackrfResources.HackrfXmlIds;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HackRfProvider implements SdrDeviceSource {

    @Override
    public String getName() {
        return "HackRF";
    }

    @Override
    public List<SdrDevice> listDevices(Context context, boolean includeAlreadyOpened) {
        Set<UsbDevice> devices = UsbDeviceFinder.findUsbDevices(context, HackrfXmlIds.hackrf_device_filter);
        if (devices.isEmpty()) {
            return Collections.emptyList();
        } else {
            // When several HackRF devices match the filter, only the first one from the set is
            // returned, and set order is not defined.
            UsbDevice usbDevice = devices.iterator().next();
            return Collections.<SdrDevice>singletonList(new HackRfDevice(context, usbDevice));
        }
    }

    @Override
    public boolean loadNativeLibraries() {
        // Returns success without loading anything.
        return true;
    }

}
