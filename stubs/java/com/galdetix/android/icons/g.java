/*
 * Stand-in for the map host application's icon set store (a(Context) opens it, a(uid, ...) looks a
 * set up). The stand-in host has no icon sets installed, so every lookup finds none.
 */
package com.galdetix.android.icons;

import android.content.Context;

public class g {
    private g() {
    }

    public static g a(Context context) {
        return new g();
    }

    public UserIconSet a(String uid, boolean withIcons, boolean withDefaults) {
        return null;
    }
}
