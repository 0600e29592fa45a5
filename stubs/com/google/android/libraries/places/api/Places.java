/*
 * Stand-in for the Google Places client (com.google.android.libraries.places), which is not served
 * here in a version with these calls and whose cloud service can't be reached: only the members
 * PrayerTimes calls. The autocomplete screen (AutocompleteActivity) takes the place as typed.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * The stand-in calls no service, so the key and locale are not used.
     */
    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }
}
