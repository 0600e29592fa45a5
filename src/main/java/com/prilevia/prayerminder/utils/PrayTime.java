package com.prilevia.prayerminder.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Computes one day's prayer times from the sun's position: its declination and the equation of
 * time give solar noon, and the hour angle at which the sun reaches a given depression or Asr
 * shadow length gives the other times. Results come in the order Fajr, Sunrise, Dhuhr, Asr,
 * Sunset, Maghrib, Isha.
 *
 * Method indexes follow the calculationmethods array: 0 Jafari, 1 Karachi, 2 ISNA, 3 Muslim World
 * League, 4 Umm al-Qura Makkah, 5 Egypt. Juristic 0 Shafii, 1 Hanafi. High-latitude rule 0 none,
 * 1 middle of the night, 2 one-seventh of the night, 3 angle-based. Time format 0 "HH:mm",
 * 1 12-hour "hh:mm am".
 */
public class PrayTime {

    private static final String INVALID_TIME = "-----";

    /**
     * Per method: Fajr angle, Maghrib is minutes (1) or an angle (0) and its value, Isha is
     * minutes after Maghrib (1) or an angle (0) and its value.
     */
    private static final double[][] METHOD_PARAMS = {
            {16, 0, 4, 0, 14},     // Jafari
            {18, 1, 0, 0, 18},     // Karachi
            {15, 1, 0, 0, 15},     // ISNA
            {18, 1, 0, 0, 17},     // Muslim World League
            {18.5, 1, 0, 1, 90},   // Umm al-Qura, Makkah
            {19.5, 1, 0, 0, 17.5}, // Egypt
    };

    private static final int NONE = 0;
    private static final int MID_NIGHT = 1;
    private static final int ONE_SEVENTH = 2;
    private static final int ANGLE_BASED = 3;

    private int timeFormat = 0;
    private int calcMethod = 2;
    private int asrJuristic = 0;
    private int adjustHighLats = ANGLE_BASED;
    private int[] offsets = new int[7];

    private double lat;
    private double lng;
    private double timeZone;
    private double jDate;

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /**
     * Minutes added to each of the seven results, in the result order.
     */
    public void tune(int[] offsetTimes) {
        offsets = offsetTimes.clone();
    }

    /**
     * timeZone is the place's offset from UTC in hours for that date, daylight saving included.
     */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        this.lat = latitude;
        this.lng = longitude;
        this.timeZone = timeZone;
        this.jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - longitude / (15.0 * 24.0);

        double[] times = computeTimes(new double[]{5, 6, 12, 13, 18, 18, 18});
        adjustTimes(times);
        for (int i = 0; i < times.length; i++) {
            times[i] += offsets[i] / 60.0;
        }

        ArrayList<String> result = new ArrayList<>();
        for (double time : times) {
            result.add(formatTime(time, timeFormat == 1));
        }
        return result;
    }

    //region astronomy
    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4.0);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * Sun's declination (degrees) and equation of time (hours) at Julian day jd.
     */
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dSin(g) + 0.020 * dSin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        double declination = dArcSin(dSin(e) * dSin(l));
        double rightAscension = fixHour(dArcTan2(dCos(e) * dSin(l), dCos(l)) / 15.0);
        double equationOfTime = q / 15.0 - rightAscension;
        return new double[]{declination, equationOfTime};
    }

    private double midDay(double dayPortion) {
        double eqt = sunPosition(jDate + dayPortion)[1];
        return fixHour(12 - eqt);
    }

    /**
     * Time at which the sun is at angle (degrees below the horizon measured from the zenith side,
     * as 180 - depression before noon) on the given side of noon.
     */
    private double sunAngleTime(double angle, double dayPortion, boolean beforeNoon) {
        double declination = sunPosition(jDate + dayPortion)[0];
        double noon = midDay(dayPortion);
        double hourAngle = dArcCos((-dSin(angle) - dSin(declination) * dSin(lat))
                / (dCos(declination) * dCos(lat))) / 15.0;
        return noon + (beforeNoon ? -hourAngle : hourAngle);
    }

    /**
     * Asr: the shadow is shadowFactor times the object's height plus its noon shadow.
     */
    private double asrTime(double shadowFactor, double dayPortion) {
        double declination = sunPosition(jDate + dayPortion)[0];
        double angle = -dArcCot(shadowFactor + dTan(Math.abs(lat - declination)));
        return sunAngleTime(angle, dayPortion, false);
    }

    private double[] computeTimes(double[] initial) {
        double[] t = new double[7];
        for (int i = 0; i < 7; i++) {
            t[i] = initial[i] / 24.0;
        }
        double[] params = METHOD_PARAMS[calcMethod];
        double fajr = sunAngleTime(params[0], t[0], true);
        double sunrise = sunAngleTime(0.833, t[1], true);
        double dhuhr = midDay(t[2]);
        double asr = asrTime(1 + asrJuristic, t[3]);
        double sunset = sunAngleTime(0.833, t[4], false);
        double maghrib = sunAngleTime(params[2], t[5], false);
        double isha = sunAngleTime(params[4], t[6], false);
        return new double[]{fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};
    }

    private void adjustTimes(double[] times) {
        for (int i = 0; i < times.length; i++) {
            times[i] += timeZone - lng / 15.0;
        }
        double[] params = METHOD_PARAMS[calcMethod];
        if (params[1] == 1) {
            times[5] = times[4] + params[2] / 60.0;
        }
        if (params[3] == 1) {
            times[6] = times[5] + params[4] / 60.0;
        }
        if (adjustHighLats != NONE) {
            adjustHighLatTimes(times, params);
        }
    }

    /**
     * Where twilight never ends (or ends too late) Fajr and Isha are limited to a portion of the
     * night, which lasts from sunset to sunrise.
     */
    private void adjustHighLatTimes(double[] times, double[] params) {
        double nightTime = timeDiff(times[4], times[1]);

        double fajrDiff = nightPortion(params[0]) * nightTime;
        if (Double.isNaN(times[0]) || timeDiff(times[0], times[1]) > fajrDiff) {
            times[0] = times[1] - fajrDiff;
        }

        double ishaAngle = params[3] == 0 ? params[4] : 18;
        double ishaDiff = nightPortion(ishaAngle) * nightTime;
        if (Double.isNaN(times[6]) || timeDiff(times[4], times[6]) > ishaDiff) {
            times[6] = times[4] + ishaDiff;
        }

        double maghribAngle = params[1] == 0 ? params[2] : 4;
        double maghribDiff = nightPortion(maghribAngle) * nightTime;
        if (Double.isNaN(times[5]) || timeDiff(times[4], times[5]) > maghribDiff) {
            times[5] = times[4] + maghribDiff;
        }
    }

    private double nightPortion(double angle) {
        switch (adjustHighLats) {
            case MID_NIGHT:
                return 1 / 2.0;
            case ONE_SEVENTH:
                return 1 / 7.0;
            default:
                return angle / 60.0;
        }
    }

    private static double timeDiff(double time1, double time2) {
        return fixHour(time2 - time1);
    }
    //endregion

    //region formatting
    /**
     * Rounds to the nearest minute; 24-hour "HH:mm", or 12-hour "hh:mm am" when twelveHour.
     */
    private static String formatTime(double time, boolean twelveHour) {
        if (Double.isNaN(time)) {
            return INVALID_TIME;
        }
        time = fixHour(time + 0.5 / 60.0);
        int hours = (int) Math.floor(time);
        int minutes = (int) Math.floor((time - hours) * 60.0);
        if (!twelveHour) {
            return String.format(Locale.US, "%02d:%02d", hours, minutes);
        }
        String suffix = hours >= 12 ? "pm" : "am";
        return String.format(Locale.US, "%02d:%02d %s", (hours + 11) % 12 + 1, minutes, suffix);
    }
    //endregion

    //region degree trigonometry
    private static double fixAngle(double a) {
        a = a - 360.0 * Math.floor(a / 360.0);
        return a < 0 ? a + 360.0 : a;
    }

    private static double fixHour(double a) {
        a = a - 24.0 * Math.floor(a / 24.0);
        return a < 0 ? a + 24.0 : a;
    }

    private static double dSin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dCos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double dTan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    private static double dArcSin(double x) {
        return Math.toDegrees(Math.asin(x));
    }

    private static double dArcCos(double x) {
        return Math.toDegrees(Math.acos(x));
    }

    private static double dArcTan2(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    private static double dArcCot(double x) {
        return Math.toDegrees(Math.atan(1 / x));
    }
    //endregion
}
