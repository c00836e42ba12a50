/*
 * Builds a new PrecomputedText.Params.Builder from the given TextPaint and returns it
 * unconfigured, for the caller to finish.
 */
package atak.core;

import android.text.PrecomputedText;
import android.text.TextPaint;

public final class TextParamsFactory {

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }
}
