/*
 * Stand-in for the map host application's internal CoT dispatcher (c() is the instance, a()
 * dispatches). It keeps and logs each event dispatched.
 */
package com.galdetix.comms;

import android.os.Bundle;

import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommsMapComponent {
    private static final CommsMapComponent INSTANCE = new CommsMapComponent();
    private final List<CotEvent> dispatched = new CopyOnWriteArrayList<>();

    public static CommsMapComponent c() {
        return INSTANCE;
    }

    public void a(CotEvent event, Bundle extras) {
        dispatched.add(event);
        Log.i("CommsMapComponent", "dispatched: " + event);
    }

    public List<CotEvent> getDispatchedEvents() {
        return dispatched;
    }
}
