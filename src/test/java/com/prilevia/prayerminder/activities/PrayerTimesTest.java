/*
 * Checks what PrayerTimes shows and stores: times after a fix or for a saved place, the permission
 * request and its retry notice, day changes by arrows, swipe and date picker, the
 * battery-exemption prompt, and the first-run tips. Expected times come from makkahTimes, which
 * runs PrayTime with the configuration read from the same preferences as the app. assertShows then
 * compares all seven time views in order against that list. start builds and idles each activity,
 * and TestHost.providers runs in setUp before any activity is built.
 */
package com.prilevia.prayerminder.activities;

import static com.prilevia.TestHost.fix;
import static com.prilevia.TestHost.grantLocation;
import static com.prilevia.TestHost.idle;
import static com.prilevia.TestHost.prefs;
import static com.prilevia.TestHost.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.WorkManager;

import com.prilevia.TestHost;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    private static final double LAT = 21.4225;
    private static final double LNG = 39.8262;

    @Before
    public void setUp() {
        TestHost.providers();
    }

    private static PrayerTimes start(Intent intent) {
        // setup() then idle() lets queued startup work, such as snackbars and dialogs, run before
        // the test inspects the screen.
        PrayerTimes activity = Robolectric.buildActivity(PrayerTimes.class, intent).setup().get();
        idle();
        return activity;
    }

    /** What PrayTime gives for Makkah (UTC+3, no daylight saving) on that day with the stored settings. */
    private static ArrayList<String> makkahTimes(Calendar day) {
        SharedPreferenceSingleTon preferences = prefs();
        PrayTime prayTime = AppUtil.getPrayerObjConfigurations(new PrayTime(), preferences);
        // Also applies the stored time format, so the strings match what the activity renders.
        prayTime.setTimeFormat(preferences.getTimeFormat());
        return prayTime.getPrayerTimes(day, LAT, LNG, 3);
    }

    private static String shownDate(Calendar day) {
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(day.getTime());
    }

    private static void assertShows(PrayerTimes activity, ArrayList<String> expected) {
        // The ids follow the order of the list from getPrayerTimes: Fajr, sunrise, Dhuhr, Asr,
        // sunset, Maghrib, Isha.
        int[] ids = {R.id.fajr, R.id.sunrise, R.id.duhr, R.id.asr, R.id.sunset, R.id.magrib, R.id.isha};
        for (int i = 0; i < ids.length; i++) {
            TextView view = activity.findViewById(ids[i]);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(expected.get(i), view.getText().toString());
        }
    }

    @Test
    public void fixShowsTodaysTimesSavesThePlaceAndReschedules() throws Exception {
        grantLocation();
        // Notifications are on, so the fix below should schedule them.
        prefs().setNotifyPrayers(1);
        prefs().setNotifyPrayerFajr(1);
        PrayerTimes activity = start(new Intent());
        // Before any fix arrives, the screen says it is fetching the location.
        assertTrue(snackbars(activity.getWindow().getDecorView()).contains("Fetching Location..."));

        activity.onLocationUpdated(fix(LAT, LNG));
        idle();

        assertShows(activity, makkahTimes(Calendar.getInstance()));
        assertEquals("Umm al-Qura, Makkah ( Calculation Method )",
                ((TextView) activity.findViewById(R.id.calMethodText)).getText().toString());
        assertEquals(String.valueOf(LAT), prefs().getLatitude());
        assertEquals(String.valueOf(LNG), prefs().getLongitude());
        // Scheduling is recorded both as a preference flag and as WorkManager work under this tag.
        assertEquals(1, prefs().getNotificationSheduled());
        assertFalse(WorkManager.getInstance(activity).getWorkInfosByTag("ALIM_PRAYER_MINDER_SCHEDULER").get().isEmpty());
    }

    @Test
    public void deniedPermissionShowsTheRetrySnackbar() {
        // Without grantLocation, the activity requests fine location on start and shows the
        // required-permission notice.
        PrayerTimes activity = start(new Intent());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(snackbars(activity.getWindow().getDecorView()).contains("Location Permission Required"));

        // A denial for request 1001 switches the notice to the retry message.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(snackbars(activity.getWindow().getDecorView()).contains("Location permission is needed"));
    }

    @Test
    public void savedPlaceShowsWithoutAFixAndThemeColoursTheScreen() {
        grantLocation();
        prefs().setUseCurrentLocation(false);
        prefs().setLatitude(String.valueOf(LAT));
        prefs().setLongitude(String.valueOf(LNG));
        prefs().setcurrentPlace("Makkah");
        // The "themeName" extra picks the colours and is stored as the app theme.
        PrayerTimes activity = start(new Intent().putExtra("themeName", "dark-blue"));

        assertEquals("Makkah", ((TextView) activity.findViewById(R.id.locationarea)).getText().toString());
        assertShows(activity, makkahTimes(Calendar.getInstance()));
        assertEquals(AppUtil.getThemeColor("dark-blue"),
                ((ColorDrawable) activity.findViewById(R.id.topbar1).getBackground()).getColor());
        assertEquals(R.drawable.dark_blue, shadowOf(activity.findViewById(R.id.container).getBackground()).getCreatedFromResId());
        assertEquals("dark-blue", prefs().getAppTheme());

        // The home menu item closes this screen.
        activity.findViewById(R.id.menuhome).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void arrowsSwipeAndDatePickerChangeTheDay() {
        grantLocation();
        PrayerTimes activity = start(new Intent());
        activity.onLocationUpdated(fix(LAT, LNG));
        TextView date = activity.findViewById(R.id.date);
        Calendar day = Calendar.getInstance();

        activity.findViewById(R.id.rightarrow).performClick();
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(shownDate(day), date.getText().toString());
        assertShows(activity, makkahTimes(day));

        View card = activity.findViewById(R.id.prayertimeswrapper);
        long now = SystemClock.uptimeMillis();
        // A horizontal drag from x 20 to x 300 within 100 ms moves back one day, undoing the
        // arrow's step.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 50, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 60, 0));
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(shownDate(day), date.getText().toString());

        activity.findViewById(R.id.leftarrow).performClick();
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(shownDate(day), date.getText().toString());
        assertShows(activity, makkahTimes(day));

        activity.findViewById(R.id.calendaricon).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Select a Date");
        assertNotNull(picker);
        // Calls the listener directly with the date the picker would report; the month is the
        // zero-based Calendar.MARCH.
        activity.onDateSet(picker, 2027, Calendar.MARCH, 21);
        day.set(2027, Calendar.MARCH, 21);
        assertEquals("Sun, 21 Mar 2027", date.getText().toString());
        assertShows(activity, makkahTimes(day));
    }

    @Test
    public void batteryPromptAsksForTheExemption() {
        grantLocation();
        PrayerTimes activity = start(new Intent());
        // The first launch shows the battery prompt; OK opens the system exemption request for
        // this package.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.prilevia.org", request.getDataString());

        // A second launch shows the prompt again; cancel closes it without starting anything.
        PrayerTimes again = start(new Intent());
        android.app.Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.cancel).performClick();
        assertFalse(second.isShowing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void firstRunTourShowsFourTipsOnce() {
        grantLocation();
        PrayerTimes activity = start(new Intent());
        activity.onLocationUpdated(fix(LAT, LNG));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer stays locked while the tour runs.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START));

        String[] tips = {"Adjust your prayer settings here.",
                "Never miss your prayers. Get notified by enabling prayer notifications here.",
                "Select your desired date to get prayer timings of that date.",
                "Get prayer times of any location by searching here."};
        // Each tip closes on click, and the next one becomes the latest popup, in the order of the
        // tips array.
        for (String tip : tips) {
            PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals(tip, ((TextView) popup.getContentView()).getText().toString());
            popup.getContentView().performClick();
            assertFalse(popup.isShowing());
        }
        // The tour is stored as shown and the drawer unlocks.
        assertEquals("1", prefs().getTutShown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START));

        PopupWindow last = shadowOf(TestHost.app()).getLatestPopupWindow();
        // A second fix opens no new popup, so the tour runs only once.
        activity.onLocationUpdated(fix(LAT, LNG));
        assertEquals(last, shadowOf(TestHost.app()).getLatestPopupWindow());
    }
}
