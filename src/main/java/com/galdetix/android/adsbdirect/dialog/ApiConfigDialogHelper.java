/*
 * Keeps the server mode the API config dialog opened with next to the mode currently chosen in it,
 * and hands out a new AlertDialog builder for each given context.
 */
package com.galdetix.android.adsbdirect.dialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.galdetix.android.adsbdirect.AdsbAircraftMonitor;

/**
 * Holds the initial and in-progress server modes of the "API config" dialog.
 */
public class ApiConfigDialogHelper {
    private final AdsbAircraftMonitor.ServerMode _initialMode;
    /**
     * Starts equal to the initial mode, which never changes afterwards. It is volatile so a mode
     * set on one thread is seen by reads on another.
     */
    private volatile AdsbAircraftMonitor.ServerMode _inProgressMode;

    public ApiConfigDialogHelper(@NonNull AdsbAircraftMonitor.ServerMode initialMode) {
        _initialMode = initialMode;
        _inProgressMode = initialMode;
    }

    public AlertDialog.Builder getBuilder(@NonNull Context context) {
        return new AlertDialog.Builder(context);
    }

    public AdsbAircraftMonitor.ServerMode getInProgressMode() {
        return _inProgressMode;
    }

    public AdsbAircraftMonitor.ServerMode getInitialMode() {
        return _initialMode;
    }

    public void setInProgressMode(@NonNull AdsbAircraftMonitor.ServerMode mode) {
        _inProgressMode = mode;
    }
}
