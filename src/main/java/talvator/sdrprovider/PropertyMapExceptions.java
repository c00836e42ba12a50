package talvator.sdrprovider;

import android.view.inspector.InspectionCompanion;

/**
 * Factory for specific PropertyMap exceptions.
 * @see #newUninitializedPropertyMapException()
 */
public final class PropertyMapExceptions {

    /**
     * Returns a new instance of {@link InspectionCompanion.UninitializedPropertyMapException}.
     */
    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        // Each call creates a new exception object rather than reusing one.
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
