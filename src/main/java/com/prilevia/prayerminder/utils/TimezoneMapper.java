package com.prilevia.prayerminder.utils;

import net.iakovlev.timeshape.TimeZoneEngine;

/**
 * Maps a point to the IANA time zone id of the place, using the zone boundaries that timeshape
 * ships. Its data is loaded once, on the first call.
 */
public class TimezoneMapper {

    private static TimeZoneEngine engine;

    private static synchronized TimeZoneEngine getEngine() {
        if (engine == null) {
            engine = TimeZoneEngine.initialize();
        }
        return engine;
    }

    /**
     * A point in no zone (the open sea) gets the nautical zone of its longitude, "Etc/GMT-4" for
     * 60°E, so the result is never null.
     */
    public static String latLngToTimezoneString(double lat, double lng) {
        return getEngine().query(lat, lng)
                .map(zoneId -> zoneId.getId())
                .orElseGet(() -> {
                    long hours = Math.round(lng / 15);
                    return hours == 0 ? "Etc/GMT" : String.format(java.util.Locale.US, "Etc/GMT%+d", -hours);
                });
    }
}
