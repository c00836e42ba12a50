/*
 * Stand-in for the map host application's in-process broadcasts: an intent reaches, on the main
 * thread, each receiver registered with a filter that matches its action.
 */
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AtakBroadcast {
    private static final AtakBroadcast INSTANCE = new AtakBroadcast();
    private final Map<BroadcastReceiver, DocumentedIntentFilter> receivers = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class DocumentedIntentFilter extends IntentFilter {
        public DocumentedIntentFilter() {
        }

        public DocumentedIntentFilter(String action) {
            super(action);
        }
    }

    public static AtakBroadcast a() {
        return INSTANCE;
    }

    public static AtakBroadcast getInstance() {
        return INSTANCE;
    }

    public void a(BroadcastReceiver receiver, DocumentedIntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void a(final Intent intent) {
        for (final Map.Entry<BroadcastReceiver, DocumentedIntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().hasAction(intent.getAction())) {
                handler.post(() -> {
                    // a receiver unregistered meanwhile no longer gets it
                    if (receivers.get(entry.getKey()) == entry.getValue()) {
                        MapView mapView = MapView.getMapView();
                        Context context = mapView == null ? null : mapView.getContext();
                        entry.getKey().onReceive(context, intent);
                    }
                });
            }
        }
    }

    public void sendBroadcast(Intent intent) {
        a(intent);
    }
}
