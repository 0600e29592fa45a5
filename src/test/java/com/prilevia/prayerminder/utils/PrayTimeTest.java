/*
 * Checks PrayTime's seven daily times against a solar calculation written out here, then checks
 * how zone, tuning and 12-hour format shift them. times() configures a fresh PrayTime and returns
 * its list in the order Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha, as the Makkah case
 * shows. noaa() and noaaAsr() give the expected minutes after local midnight, and assertNear
 * allows two minutes between the two results.
 */
package com.prilevia.prayerminder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * PrayTime against an independent calculation (NOAA's solar equations, below) and its options.
 */
public class PrayTimeTest {

    private static ArrayList<String> times(int method, int juristic, int highLats, int[] tune,
                                           Calendar date, double lat, double lng, double zone) {
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(0);
        prayTime.setCalcMethod(method);
        prayTime.setAsrJuristic(juristic);
        prayTime.setAdjustHighLats(highLats);
        // Seven minute offsets, one per result in result order; an all-zero array shifts nothing.
        prayTime.tune(tune);
        return prayTime.getPrayerTimes(date, lat, lng, zone);
    }

    /**
     * "05:07" gives 307. Any " am" or " pm" suffix must be cut off first, or parseInt throws.
     */
    private static double minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static void assertNear(double expectedMinutes, String actual) {
        assertTrue("expected about " + (int) (expectedMinutes / 60) + ":" + (int) (expectedMinutes % 60)
                + " but was " + actual, Math.abs(minutes(actual) - expectedMinutes) <= 2);
    }

    /**
     * NOAA: minutes after local midnight at which the sun's zenith angle is zenith, before or
     * after solar noon (zenith 0 gives noon).
     */
    private static double noaa(Calendar date, double lat, double lng, double zone, double zenith, boolean morning) {
        // Julian day of local noon. Calendar's MONTH is zero-based, so MONTH + 10 and MONTH + 1
        // are the formula's M + 9 and M. The term (12 - zone) / 24 moves from 0h UT to local noon,
        // so zone 3 gives 09:00 UT.
        double jd = 367 * date.get(Calendar.YEAR) - Math.floor(7 * (date.get(Calendar.YEAR)
                + Math.floor((date.get(Calendar.MONTH) + 10) / 12.0)) / 4)
                + Math.floor(275 * (date.get(Calendar.MONTH) + 1) / 9.0) + date.get(Calendar.DAY_OF_MONTH)
                + 1721013.5 + (12 - zone) / 24;
        // Julian centuries since J2000.0; l0, m and e are the sun's mean longitude, mean anomaly
        // and the orbit's eccentricity at that instant.
        double t = (jd - 2451545) / 36525;
        double l0 = Math.toRadians((280.46646 + t * (36000.76983 + t * 0.0003032)) % 360);
        double m = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t));
        double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        double c = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
                + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double apparentLong = Math.toRadians(Math.toDegrees(l0) + c - 0.00569 - 0.00478 * Math.sin(omega));
        double obliquity = Math.toRadians(23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60
                + 0.00256 * Math.cos(omega));
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(apparentLong));
        double y = Math.pow(Math.tan(obliquity / 2), 2);
        // Equation of time in minutes, at 4 minutes per degree of rotation.
        double eqTime = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m)
                + 4 * e * y * Math.sin(m) * Math.cos(2 * l0) - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m));
        // Solar noon: 720 minutes at Greenwich, 4 minutes earlier per degree east, then shifted by
        // the equation of time and the zone. For Makkah, 720 - 159.3 + 180 = 740.7, less a few
        // minutes in December, gives about 12:17.
        double noon = 720 - 4 * lng - eqTime + zone * 60;
        if (zenith == 0) return noon;
        double phi = Math.toRadians(lat);
        // 90.833 is the standard zenith for sunrise and sunset; 108 and 108.5 are 18° and 18.5°
        // below the horizon. Where the sun never gets that low, the acos argument leaves [-1, 1]
        // and the result is NaN. That is why London's Fajr is checked another way.
        double hourAngle = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(zenith)) / (Math.cos(phi) * Math.cos(declination))
                - Math.tan(phi) * Math.tan(declination)));
        return noon + (morning ? -4 : 4) * hourAngle;
    }

    private static double noaaAsr(Calendar date, double lat, double lng, double zone, int shadow) {
        double noonDeclination = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(23.44))
                * Math.sin(Math.toRadians(280.46 + 0.9856 * (date.get(Calendar.DAY_OF_YEAR) - 1)))));
        // Asr altitude solves cot(alt) = shadow + tan|lat - dec|, using a simpler noon declination
        // built from a 23.44° tilt and the day of year.
        double altitude = Math.toDegrees(Math.atan(1 / (shadow + Math.tan(Math.toRadians(Math.abs(lat - noonDeclination))))));
        return noaa(date, lat, lng, zone, 90 - altitude, false);
    }

    @Test
    public void agreesWithIndependentFigures() {
        int[] none = new int[7];
        // Makkah, Umm al-Qura: Fajr 18.5°, Isha 90 minutes after Maghrib.
        Calendar winter = new GregorianCalendar(2026, Calendar.DECEMBER, 17);
        ArrayList<String> makkah = times(4, 0, 0, none, winter, 21.4225, 39.8262, 3);
        assertNear(noaa(winter, 21.4225, 39.8262, 3, 108.5, true), makkah.get(0));
        assertNear(noaa(winter, 21.4225, 39.8262, 3, 90.833, true), makkah.get(1));
        assertNear(noaa(winter, 21.4225, 39.8262, 3, 0, false), makkah.get(2));
        assertNear(noaaAsr(winter, 21.4225, 39.8262, 3, 1), makkah.get(3));
        assertNear(noaa(winter, 21.4225, 39.8262, 3, 90.833, false), makkah.get(4));
        // Umm al-Qura's Maghrib equals sunset and its Isha is a fixed 90 minutes later, so both
        // are compared exactly.
        assertEquals(makkah.get(4), makkah.get(5));
        assertEquals(minutes(makkah.get(5)) + 90, minutes(makkah.get(6)), 0);

        // Karachi method, Hanafi Asr (shadow twice the height).
        Calendar spring = new GregorianCalendar(2026, Calendar.MARCH, 21);
        ArrayList<String> karachi = times(1, 1, 0, none, spring, 24.8607, 67.0011, 5);
        assertNear(noaa(spring, 24.8607, 67.0011, 5, 108, true), karachi.get(0));
        // Shadow factor 2 matches juristic 1. Karachi uses 18° for both Fajr and Isha, hence 108
        // on either side of noon.
        assertNear(noaaAsr(spring, 24.8607, 67.0011, 5, 2), karachi.get(3));
        assertNear(noaa(spring, 24.8607, 67.0011, 5, 108, false), karachi.get(6));

        // London in summer (BST, +1): twilight never ends at 18°, so the angle-based rule limits
        // Fajr to 18/60 of the night before sunrise and Isha (17°) to 17/60 after sunset.
        Calendar summer = new GregorianCalendar(2026, Calendar.JUNE, 21);
        ArrayList<String> london = times(3, 0, 3, none, summer, 51.5074, -0.1278, 1);
        double sunrise = noaa(summer, 51.5074, -0.1278, 1, 90.833, true);
        double sunset = noaa(summer, 51.5074, -0.1278, 1, 90.833, false);
        assertNear(sunrise, london.get(1));
        assertNear(noaa(summer, 51.5074, -0.1278, 1, 0, false), london.get(2));
        assertNear(sunset, london.get(4));
        // Sunrise is near 04:43 and sunset near 21:21, so the night is about 442 minutes. Fajr
        // lands about 133 minutes before sunrise (about 02:30) and Isha about 125 minutes after
        // sunset (about 23:26).
        double night = 24 * 60 - (sunset - sunrise);
        assertNear(sunrise - night * 18 / 60, london.get(0));
        assertNear(sunset + night * 17 / 60, london.get(6));
        // Without a rule there is no 18° Fajr in London at midsummer.
        assertEquals("-----", times(3, 0, 0, none, summer, 51.5074, -0.1278, 1).get(0));
    }

    @Test
    public void zoneTuningAndFormatShiftTheResults() {
        Calendar date = new GregorianCalendar(2026, Calendar.DECEMBER, 17);
        int[] none = new int[7];
        ArrayList<String> base = times(2, 0, 3, none, date, 40.7128, -74.006, -5);
        ArrayList<String> oneHourLater = times(2, 0, 3, none, date, 40.7128, -74.006, -4);
        ArrayList<String> tuned = times(2, 0, 3, new int[]{5, 0, -3, 0, 0, 2, 10}, date, 40.7128, -74.006, -5);
        int[] shift = {5, 0, -3, 0, 0, 2, 10};
        for (int i = 0; i < 7; i++) {
            // minutes() doesn't wrap past midnight, so exact equality needs every New York time to
            // stay inside the day.
            assertEquals(minutes(base.get(i)) + 60, minutes(oneHourLater.get(i)), 0);
            assertEquals(minutes(base.get(i)) + shift[i], minutes(tuned.get(i)), 0);
        }

        // Juristic and high-latitude settings keep their defaults in this separate instance.
        PrayTime twelveHour = new PrayTime();
        twelveHour.setTimeFormat(1);
        twelveHour.setCalcMethod(2);
        twelveHour.tune(none);
        ArrayList<String> ampm = twelveHour.getPrayerTimes(date, 40.7128, -74.006, -5);
        assertTrue(ampm.get(0), ampm.get(0).endsWith(" am"));
        assertTrue(ampm.get(6), ampm.get(6).endsWith(" pm"));
        double isha = minutes(base.get(6)) - 12 * 60;
        // substring(0, 5) drops " pm" and assumes a two-digit hour. For example, 18:30 should read
        // 06:30 pm.
        assertEquals(isha, minutes(ampm.get(6).substring(0, 5)), 0);
    }
}
