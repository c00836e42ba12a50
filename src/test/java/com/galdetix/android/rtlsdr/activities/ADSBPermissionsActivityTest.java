/*
 * Starts ADSBPermissionsActivity under Robolectric with its permissions granted and checks both
 * ways out of its battery-exemption request. In one, the activity just finishes. In the other, it
 * finishes and sends an error broadcast because a permission was withdrawn meanwhile. A receiver
 * set up before each test collects errorAction broadcasts into errors.
 */
package com.galdetix.android.rtlsdr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADSBPermissionsActivityTest {
    /**
     * Both permissions are granted before each test, and the second test withdraws
     * FOREGROUND_SERVICE.
     */
    private static final String[] PERMISSIONS = {"android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
            "android.permission.FOREGROUND_SERVICE"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> errors = new ArrayList<>();

    @Before
    public void listen() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent);
            }
        }, new IntentFilter(ADSBPermissionsActivity.errorAction), Context.RECEIVER_NOT_EXPORTED);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /**
     * Takes the activity's next start-for-result and checks that it is the battery-exemption
     * request for this package, with data "package:" plus the package name and the activity's
     * request code. It fails if any other activity was started.
     */
    private ShadowActivity.IntentForResult batteryRequest(ADSBPermissionsActivity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ADSBPermissionsActivity.ignoreBatteryOptimizationsAction, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        assertEquals(ADSBPermissionsActivity.batteryRequestCode, request.requestCode);
        return request;
    }

    @Test
    public void withItsPermissionsItAsksForTheBatteryExemptionThenFinishes() {
        ADSBPermissionsActivity activity = Robolectric.buildActivity(ADSBPermissionsActivity.class).setup().get();
        ShadowActivity.IntentForResult request = batteryRequest(activity);
        // Delivering the result and then idling the main looper runs the activity's handling, and
        // any broadcast it sends, before the asserts.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void permissionsGoneWhenTheBatteryRequestReturnsReportAnError() {
        ADSBPermissionsActivity activity = Robolectric.buildActivity(ADSBPermissionsActivity.class).setup().get();
        ShadowActivity.IntentForResult request = batteryRequest(activity);
        // The permission is withdrawn before the result arrives, so the activity finds it missing
        // on return and exactly one error is sent.
        shadowOf(app).denyPermissions(PERMISSIONS[1]);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, errors.size());
    }
}
