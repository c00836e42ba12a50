/*
 * Stand-in for the map host application's map group: holds items and child groups, and fires
 * "item_added" and "item_removed" on the map's event dispatcher.
 */
package com.galdetix.android.maps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ak {
    private final String name;
    private final List<am> items = new CopyOnWriteArrayList<>();
    private final List<ak> groups = new CopyOnWriteArrayList<>();

    public ak(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The child group with this name, or null. */
    public ak c(String childName) {
        for (ak group : groups) {
            if (group.name.equals(childName)) {
                return group;
            }
        }
        return null;
    }

    public void addGroup(ak group) {
        groups.add(group);
    }

    public List<ak> getGroups() {
        return groups;
    }

    public List<am> getItems() {
        return items;
    }

    /** Adds an item. */
    public void d(am item) {
        if (items.contains(item)) {
            return;
        }
        item.removeFromGroup();
        items.add(item);
        item.setGroup(this);
        MapView.getMapView().getMapEventDispatcher().dispatch(new ai("item_added", item));
    }

    /** Removes an item. */
    public void g(am item) {
        if (items.remove(item)) {
            item.setGroup(null);
            MapView.getMapView().getMapEventDispatcher().dispatch(new ai("item_removed", item));
        }
    }
}
