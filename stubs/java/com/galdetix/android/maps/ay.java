/*
 * Stand-in for the map host application's self marker: the point marker of this device.
 */
package com.galdetix.android.maps;

public class ay extends ar {
    public ay(String uid) {
        super(uid);
    }
}
