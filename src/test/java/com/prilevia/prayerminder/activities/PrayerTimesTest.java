package com.prilevia.prayerminder.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.widget.TextView;

import com.prilevia.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    @Test
    public void fixShowsTodaysTimes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PrayerTimes activity = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        Location fix = new Location("gps");
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        activity.onLocationUpdated(fix);
        TextView fajr = activity.findViewById(R.id.fajr);
        TextView method = activity.findViewById(R.id.calMethodText);
        System.out.println(activity.prayerTimes + " " + method.getText());
        assertEquals(activity.prayerTimes.get(0), fajr.getText().toString());
    }
}
