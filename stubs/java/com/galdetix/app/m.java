/*
 * Stand-in for the map host application's resource ids (o holds its string ids); a framework
 * string serves for each.
 */
package com.galdetix.app;

public final class m {
    private m() {
    }

    public static final class o {
        private o() {
        }

        public static final int point_dropper_text19 = android.R.string.untitled;
    }
}
