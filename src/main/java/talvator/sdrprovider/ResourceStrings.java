/*
 * Formats string resources with String.format through a shared static Resources field.
 */
package talvator.sdrprovider;

import android.content.res.Resources;

public class ResourceStrings {

    public static Resources resources;

    private ResourceStrings() {
    }

    public static String getString(int id, Object... arguments) {
        // Until resources is assigned, every lookup yields an empty string.
        if (resources == null) {
            return "";
        } else {
            return String.format(resources.getString(id), arguments);
        }
    }
}
