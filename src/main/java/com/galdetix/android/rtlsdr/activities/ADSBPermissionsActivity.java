/*
 * Activity that checks two permissions on creation, asks for any missing ones up to three times,
 * then falls back to a dialog that sends the user to the app's system settings page. Once
 * everything is granted it asks the system to exempt the app from battery optimizations, and it
 * finishes when that request returns. Failure reaches the rest of the app only by broadcasting
 * errorAction, either from the dialog or when the activity result arrives with permissions still
 * missing.
 */
package com.galdetix.android.rtlsdr.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.android.adsbdirect.plugin.R;

public class ADSBPermissionsActivity extends Activity {
    private final static String logTag = "ADSBPermissionActivity";
    private final static int permissionRequestCode = 868;
    /**
     * Broadcast with no extras; listeners learn only that permission handling failed.
     */
    public final static String errorAction = "com.galdetix.android.adsb.ADSBPermissionsActivity.ERROR";

    private final String[] permissions = {
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Manifest.permission.FOREGROUND_SERVICE,
    };

    public static final String ignoreBatteryOptimizationsAction = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";
    public static final int batteryRequestCode = 10000;

    /**
     * Returns false at the first denied permission; an empty array returns true.
     */
    private boolean hasAllPermissions(final String[] permissions) {
        for (final String permission : permissions) {
            int permissionCheck = checkSelfPermission(permission);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Plain instance fields, so a recreated activity starts again at zero requests.
     */
    int permissionRequestCount = 0;
    boolean batteryRequested = false;

    private void requestPermissionsOrShowDialog() {
        // The first three calls re-request; the fourth and later show the dialog instead, so after
        // three denials the next denial brings up the dialog.
        if (permissionRequestCount < 3) {
            permissionRequestCount++;
            // 1515 - 1200 evaluates to 315; onRequestPermissionsResult handles the answer without
            // checking the code.
            requestPermissions(permissions, 1515 - 1200);
        } else {
            // show dialog

            final Activity activity = this;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.permission_warning);
            // Not cancelable, so the positive button is the only way out of the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.permit_manually,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            final Intent config = new Intent();
                            config.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            final Uri uri = Uri.fromParts("package",
                                    activity.getPackageName(),
                                    null);
                            config.setData(uri);
                            activity.startActivity(config);

                            // Reported as a failure even though the user may grant permissions in
                            // settings, because this activity finishes and never sees that
                            // outcome.
                            sendBroadcast(new Intent(errorAction));

                            finish();
                        }
                    });

            builder.show();

        }
    }

    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent myIntent = new Intent(ignoreBatteryOptimizationsAction);
            myIntent.setData(Uri.parse("package:" + getPackageName()));
            // The result returns through onActivityResult with code 10000, which takes its else
            // branch: it broadcasts errorAction if permissions are missing, then finishes.
            startActivityForResult(myIntent, batteryRequestCode);
        } catch (Exception e) {
            Log.w(logTag, "Failed to disable battery optimizations.");
            finish();
        }
    }

    public synchronized void requestBatteryOptimizationOnce() {
        // Starts the request whenever batteryRequested is false; synchronized serialises callers
        // on this instance.
        if (!batteryRequested) {
            requestIgnoreBatteryOptimizations();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 868 re-runs the permission check; every other result, the battery request
        // included, ends the activity.
        if (requestCode == permissionRequestCode) {
            checkPermissions();
        } else {
            if (!hasAllPermissions(permissions)) {
                sendBroadcast(new Intent(errorAction));
            }

            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkPermissions() {
        if (hasAllPermissions(permissions)) {
            // done
            requestBatteryOptimizationOnce();
        } else {
            requestPermissionsOrShowDialog();
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // check if android permission granted
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Log.e(logTag, "permission denied: " + permissions[i]);

                requestPermissionsOrShowDialog();
                return;
            }
        }

        requestBatteryOptimizationOnce();
    }
}
