/*
 * Stand-in for the map host application's CoT network output (h() is the instance, b() sends).
 * The stand-in host has no network: it keeps and logs each event sent.
 */
package com.galdetix.android.cot;

import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CotMapComponent {
    private static final CotMapComponent INSTANCE = new CotMapComponent();
    private final List<CotEvent> sent = new CopyOnWriteArrayList<>();

    public static CotMapComponent h() {
        return INSTANCE;
    }

    public void b(CotEvent event) {
        sent.add(event);
        Log.i("CotMapComponent", "sent to network: " + event);
    }

    public List<CotEvent> getSentEvents() {
        return sent;
    }
}
