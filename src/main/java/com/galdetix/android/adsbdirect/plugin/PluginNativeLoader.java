package com.galdetix.android.adsbdirect.plugin;

import android.content.Context;

import com.galdetix.coremap.log.Log;

/**
 * Records the folder that holds the plug-in's native libraries.
 */
public class PluginNativeLoader {
    private static final String TAG = "ADSBD/PluginNativeLoader";

    private static String nativeLibraryDir;

    private PluginNativeLoader() {
    }

    /**
     * Only the first call records the folder.
     */
    public static synchronized void init(Context context) {
        if (nativeLibraryDir == null) {
            nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            Log.d(TAG, "native libraries in " + nativeLibraryDir);
        }
    }
}
