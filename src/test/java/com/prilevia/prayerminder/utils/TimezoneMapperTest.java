package com.prilevia.prayerminder.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimezoneMapperTest {

    @Test
    public void namesTheZoneOfAPlace() {
        assertEquals("Asia/Dubai", TimezoneMapper.latLngToTimezoneString(25.2048, 55.2708));
        assertEquals("America/New_York", TimezoneMapper.latLngToTimezoneString(40.7128, -74.006));
        assertEquals("Asia/Karachi", TimezoneMapper.latLngToTimezoneString(24.8607, 67.0011));
        // The open sea has no zone of its own: the nautical zone of the longitude.
        assertEquals("Etc/GMT-4", TimezoneMapper.latLngToTimezoneString(-20.0, 62.0));
    }
}
