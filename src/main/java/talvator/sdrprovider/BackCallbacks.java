/*
 * Casts an object to OnBackInvokedCallback; any other type throws ClassCastException.
 */
package talvator.sdrprovider;

import android.window.OnBackInvokedCallback;

public final class BackCallbacks {
  public static OnBackInvokedCallback asBackCallback(Object callback) {
    return (OnBackInvokedCallback) callback;
  }
}
