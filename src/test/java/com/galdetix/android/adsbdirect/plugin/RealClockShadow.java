package com.galdetix.android.adsbdirect.plugin;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric simulates SystemClock: sleep returns at once and moves the simulated uptime ahead,
 * so the plug-in's once-a-second loops spin and uptime races. Here sleep really sleeps and leaves
 * the clock alone; PluginHarness moves the clock along with real time.
 */
@Implements(SystemClock.class)
public class RealClockShadow extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
