/*
 * Stand-in for the map host application's hashtag index: the map items whose remarks carry a tag.
 */
package com.galdetix.android.hashtags;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;

import java.util.LinkedHashSet;
import java.util.Set;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public Set<a> a(String tag) {
        Set<a> tagged = new LinkedHashSet<>();
        collect(MapView.getMapView().getRootGroup(), tag, tagged);
        return tagged;
    }

    private static void collect(ak group, String tag, Set<a> tagged) {
        for (am item : group.getItems()) {
            if (item.getMetaString("remarks", "").contains(tag)) {
                tagged.add(item);
            }
        }
        for (ak child : group.getGroups()) {
            collect(child, tag, tagged);
        }
    }
}
