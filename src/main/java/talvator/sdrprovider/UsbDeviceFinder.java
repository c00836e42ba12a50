/*
 * Finds attached USB devices whose vendor and product IDs are listed as usb-device entries in an
 * XML resource. findUsbDevices parses the resource into a set of (vendor, product) pairs, then
 * checks each device the UsbManager reports against that set. Pair equality compares both members,
 * so a device matches only when both its IDs match one entry. When the UsbManager class cannot be
 * loaded, the result is an empty set and the system service is never requested.
 */
package talvator.sdrprovider;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Xml;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class UsbDeviceFinder {

    /**
     * Computed once, when the class is first loaded.
     */
    public static final boolean USB_HOST_AVAILABLE = isUsbManagerAvailable();

    private UsbDeviceFinder() {
    }

    /**
     * Loops through installed devices and returns any that match the vendor and product IDs
     * described in usbResourceXml
     * <p>
     * return a set of matching devices, or empty if none found or if UsbManager is not available
     */
    public static Set<UsbDevice> findUsbDevices(Context context, int usbResourceXml) {
        Set<UsbDevice> matches = new HashSet<>();
        if (USB_HOST_AVAILABLE) {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashSet<Pair<Integer, Integer>> vendorIdDeviceIdPairs = parseVendorProductPairs(context.getResources(), usbResourceXml);
            for (Map.Entry<String, UsbDevice> entry : usbManager.getDeviceList().entrySet()) {
                UsbDevice device = entry.getValue();
                Pair<Integer, Integer> deviceVendorDeviceIdPair = new Pair<>(device.getVendorId(), device.getProductId());
                if (vendorIdDeviceIdPairs.contains(deviceVendorDeviceIdPair)) {
                    matches.add(device);
                }
            }
        }
        return matches;
    }

    /**
     * Returns a set of vendor:product pairs of the USB products declared in a usb_devices resource XML file.
     */
    private static HashSet<Pair<Integer, Integer>> parseVendorProductPairs(Resources resources, int usbResourceXml) {
        HashSet<Pair<Integer, Integer>> vendorDevices = new HashSet<>();
        try (XmlResourceParser xml = resources.getXml(usbResourceXml)) {
            // The parser starts at START_DOCUMENT; this first step moves it onto the first real
            // event before the loop reads event types.
            xml.next();
            int eventType;
            while ((eventType = xml.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xml.getName().equals("usb-device")) {
                    AttributeSet attributes = Xml.asAttributeSet(xml);
                    String vendorIdText = attributes.getAttributeValue(null, "vendor-id");
                    String productIdText = attributes.getAttributeValue(null, "product-id");
                    // IDs may be hexadecimal with a "0x" prefix or plain decimal: "0x1f" and "31"
                    // both give 31.
                    Integer vendorId = parseId(vendorIdText);
                    Integer deviceId = parseId(productIdText);
                    vendorDevices.add(new Pair<>(vendorId, deviceId));
                }
                // Advances after every event, matching or not, so the loop ends once END_DOCUMENT
                // is reached.
                xml.next();
            }
        } catch (Exception e) {
            // Any failure, such as a missing attribute or a non-numeric ID, ends parsing early,
            // and the pairs read before it are still returned.
            e.printStackTrace();
        }
        return vendorDevices;
    }

    /**
     * Check if UsbManager can be loaded.
     */
    private static boolean isUsbManagerAvailable() {
        try {
            // Loading the class by name tests whether this platform provides the USB host API
            // without touching the service.
            Class.forName("android.hardware.usb.UsbManager"); // thrown if not available
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Integer parseId(String text) {
        if (text.startsWith("0x")) {
            return Integer.valueOf(text.substring(2), 16);
        } else {
            return Integer.valueOf(text, 10);
        }
    }
}
