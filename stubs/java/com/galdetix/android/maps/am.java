/*
 * Stand-in for the map host application's map item: a uid, a title, the group that holds it and a
 * table of meta data. Items carry hashtags in their "remarks" meta data.
 */
package com.galdetix.android.maps;

import com.galdetix.android.hashtags.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class am implements a {
    private final String uid;
    private final Map<String, Object> meta = new ConcurrentHashMap<>();
    private volatile String title;
    private volatile ak group;

    public am(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ak getGroup() {
        return group;
    }

    void setGroup(ak group) {
        this.group = group;
    }

    public void removeFromGroup() {
        ak g = group;
        if (g != null) {
            g.g(this);
        }
    }

    private <T> T getMeta(String key, T fallback, Class<T> type) {
        Object value = meta.get(key);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    private void setMeta(String key, Object value) {
        if (value == null) {
            meta.remove(key);
        } else {
            meta.put(key, value);
        }
    }

    public boolean getMetaBoolean(String key, boolean fallback) {
        return getMeta(key, fallback, Boolean.class);
    }

    public void setMetaBoolean(String key, boolean value) {
        setMeta(key, value);
    }

    public String getMetaString(String key, String fallback) {
        return getMeta(key, fallback, String.class);
    }

    public void setMetaString(String key, String value) {
        setMeta(key, value);
    }

    public long getMetaLong(String key, long fallback) {
        return getMeta(key, fallback, Long.class);
    }

    public void setMetaLong(String key, long value) {
        setMeta(key, value);
    }

    public void setMetaDouble(String key, double value) {
        setMeta(key, value);
    }

    public void setMetaInteger(String key, int value) {
        setMeta(key, value);
    }

    public void removeMetaData(String key) {
        meta.remove(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + uid + " \"" + title + "\" " + meta;
    }
}
