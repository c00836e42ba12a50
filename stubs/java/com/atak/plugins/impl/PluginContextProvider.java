/*
 * Stand-in for the map host application's service that hands a plug-in its own context.
 */
package com.atak.plugins.impl;

import android.content.Context;

public interface PluginContextProvider {
    Context getPluginContext();
}
