/*
 * Stand-in for the map host application's locale constants.
 */
package com.galdetix.coremap.locale;

import java.util.Locale;

public class LocaleUtil {
    public static final Locale US = Locale.US;

    private LocaleUtil() {
    }
}
