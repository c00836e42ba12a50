/*
 * Casts any object to ImageDecoder.OnHeaderDecodedListener: null stays null, a non-listener throws
 * ClassCastException.
 */
package atak.core;

import android.graphics.ImageDecoder;

public final class HeaderListenerCast {

    public static ImageDecoder.OnHeaderDecodedListener toHeaderDecodedListener(Object obj) {
        return (ImageDecoder.OnHeaderDecodedListener) obj;
    }
}
