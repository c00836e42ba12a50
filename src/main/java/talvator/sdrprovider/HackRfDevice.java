/*
 * Holds the Android context and USB device of one HackRF radio as an SdrDevice, both fixed at
 * construction.
 */
package talvator.sdrprovider;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.sdrtouch.core.devices.SdrDevice;

/**
 * A HackRF radio attached over USB.
 */
public class HackRfDevice extends SdrDevice {
    private final Context context;
    private final UsbDevice usbDevice;

    public HackRfDevice(Context context, UsbDevice usbDevice) {
        this.context = context;
        this.usbDevice = usbDevice;
    }
}
