/*
 * Stand-in for the map host application's map event dispatcher: listeners by event type (c() adds,
 * b() removes one from every type), called on the thread that fires the event.
 */
package com.galdetix.android.maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class aj {
    public interface a {
        void onMapEvent(ai event);
    }

    private final Map<String, List<a>> listeners = new ConcurrentHashMap<>();

    public void c(String type, a listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void b(a listener) {
        for (List<a> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void dispatch(ai event) {
        List<a> list = listeners.get(event.a());
        if (list != null) {
            for (a listener : list) {
                listener.onMapEvent(event);
            }
        }
    }
}
