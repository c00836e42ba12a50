/*
 * Stand-in for the map host application's toolbar item: a title and what a click does.
 */
package com.atak.plugins.impl;

public abstract class ToolbarItem {
    private final String title;

    protected ToolbarItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract void onClick();
}
