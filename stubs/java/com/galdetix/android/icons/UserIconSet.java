/*
 * Stand-in for the map host application's installed icon set.
 */
package com.galdetix.android.icons;

public class UserIconSet {
}
