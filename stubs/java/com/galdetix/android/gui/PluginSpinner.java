/*
 * Stand-in for the map host application's spinner for plug-in pages.
 */
package com.galdetix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class PluginSpinner extends Spinner {
    public PluginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
