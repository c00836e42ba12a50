/*
 * Contract for a backend that names itself, loads its native libraries and lists SdrDevice
 * instances.
 */
package talvator.sdrprovider;

import android.content.Context;

import com.sdrtouch.core.devices.SdrDevice;

import java.util.List;

public interface SdrDeviceSource {
    String getName();

    boolean loadNativeLibraries();

    List<SdrDevice> listDevices(Context context, boolean refresh);
}
