/*
 * Exercises PrayerSettings opened from a PrayerTimes home screen: saving finishes with result code
 * 777 and stores the method and adjustments, a confirmed reset finishes with 778 and restores
 * defaults, and cancel leaves preferences alone. Each screen test returns the settings result to
 * home with receiveResult, using the settingsIntent that openSettings recorded, and then checks
 * that home recalculates or locates again. The last test skips the screens and checks that
 * AppUtil.getPrayerObjConfigurations applies the stored per-prayer minute offsets only when the
 * adjusted flag is 1.
 */
package com.prilevia.prayerminder.activities;

import static com.prilevia.TestHost.fajr;
import static com.prilevia.TestHost.fix;
import static com.prilevia.TestHost.grantLocation;
import static com.prilevia.TestHost.idle;
import static com.prilevia.TestHost.prefs;
import static com.prilevia.TestHost.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.prilevia.TestHost;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.PrayTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrayerSettingsTest {

    /**
     * Makkah coordinates, used for every saved place and every fix in these tests.
     */
    private static final double LAT = 21.4225;
    private static final double LNG = 39.8262;

    @Before
    public void setUp() {
        TestHost.providers();
        grantLocation();
    }

    /**
     * Stores a fixed place and turns current location off before building, so home shows times for
     * LAT and LNG without waiting for a fix.
     */
    private static PrayerTimes homeAtSavedPlace() {
        prefs().setUseCurrentLocation(false);
        prefs().setLatitude(String.valueOf(LAT));
        prefs().setLongitude(String.valueOf(LNG));
        PrayerTimes home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        idle();
        return home;
    }

    /**
     * The intent that started the latest PrayerSettings; receiveResult needs this exact intent to
     * deliver the result to home.
     */
    private Intent settingsIntent;

    /**
     * viewId is the home view that opens settings: both the settings icon and the
     * calculation-method text lead here.
     */
    private PrayerSettings openSettings(PrayerTimes home, int viewId) {
        home.findViewById(viewId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        settingsIntent = intent;
        assertEquals(PrayerSettings.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrayerSettings.class, intent).setup().get();
    }

    @Test
    public void savedSettingsRecalculateTheDay() {
        PrayerTimes home = homeAtSavedPlace();
        PrayerSettings settings = openSettings(home, R.id.settings);
        View adjustments = settings.findViewById(R.id.adjustwrapper);
        // The adjustment rows stay hidden until the adjust switch is turned on.
        assertEquals(View.GONE, adjustments.getVisibility());

        ((MaterialSpinner) settings.findViewById(R.id.methodspinner)).setSelectedIndex(3);
        settings.findViewById(R.id.adjust).performClick();
        assertEquals(View.VISIBLE, adjustments.getVisibility());
        // The third child of row p1 is its plus button; five presses store a Fajr offset of "5".
        View plus = ((ViewGroup) settings.findViewById(R.id.p1)).getChildAt(2);
        for (int i = 0; i < 5; i++) plus.performClick();
        settings.findViewById(R.id.savesettings).performClick();

        assertTrue(settings.isFinishing());
        // 777 is the save result code that home reacts to with a recalculation.
        assertEquals(777, shadowOf(settings).getResultCode());
        assertEquals(3, prefs().getcalculationMethod());
        assertEquals(1, prefs().getIsPrayerAdjusted());
        assertEquals("5", prefs().getAdjustFajr());

        shadowOf(home).receiveResult(settingsIntent, 777, shadowOf(settings).getResultIntent());
        idle();
        assertEquals(fajr(LAT, LNG, 3, 3, 5), ((TextView) home.findViewById(R.id.fajr)).getText().toString());
        // Guards the check above: an offset of 5 gives a different Fajr than 0, so a dropped
        // adjustment would fail it.
        assertNotEquals(fajr(LAT, LNG, 3, 3, 0), fajr(LAT, LNG, 3, 3, 5));
        // Spinner index 3 is labelled Muslim World League on the home screen.
        assertEquals("Muslim World League (MWL) ( Calculation Method )",
                ((TextView) home.findViewById(R.id.calMethodText)).getText().toString());
    }

    @Test
    public void savedSettingsWithCurrentLocationAreHandledOnce() {
        PrayerTimes home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        idle();
        PrayerSettings settings = openSettings(home, R.id.settings);
        ((MaterialSpinner) settings.findViewById(R.id.methodspinner)).setSelectedIndex(3);
        settings.findViewById(R.id.savesettings).performClick();
        while (shadowOf(TestHost.app()).getNextStoppedService() != null) ;

        shadowOf(home).receiveResult(settingsIntent, 777, shadowOf(settings).getResultIntent());
        idle();
        // One return: one alarm reset and one location request, whose fix keeps the chosen method.
        assertNotNull(shadowOf(TestHost.app()).getNextStoppedService());
        assertNull(shadowOf(TestHost.app()).getNextStoppedService());
        // A fix arriving after the save must keep the chosen method 3.
        home.onLocationUpdated(fix(LAT, LNG));
        assertEquals(3, prefs().getcalculationMethod());
    }

    @Test
    public void resetRestoresDefaultsAndLocatesAgain() {
        // Non-default values, so the reset has something to undo.
        prefs().setcalculationMethod(5);
        prefs().setJuristic(1);
        prefs().setIsPrayerAdjusted(1);
        prefs().setAdjustFajr("7");
        PrayerTimes home = homeAtSavedPlace();
        PrayerSettings settings = openSettings(home, R.id.calMethodText);

        settings.findViewById(R.id.reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(snackbars(settings.getWindow().getDecorView()).contains(settings.getString(R.string.resetDefault)));
        // Moves the clock one second ahead; the result code is read only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(778, shadowOf(settings).getResultCode());
        // Defaults after reset: method 2, juristic 0, high-latitude rule 3, adjustments off, Fajr
        // offset "0", and current location on.
        assertEquals(2, prefs().getcalculationMethod());
        assertEquals(0, prefs().getJuristic());
        assertEquals(3, prefs().getHighLats());
        assertEquals(0, prefs().getIsPrayerAdjusted());
        assertEquals("0", prefs().getAdjustFajr());
        assertTrue(prefs().getUseCurrentLocation());

        // 778 makes home request a location again, shown by the "Fetching Location..." snackbar.
        shadowOf(home).receiveResult(settingsIntent, 778, new Intent());
        idle();
        assertTrue(snackbars(home.getWindow().getDecorView()).contains("Fetching Location..."));
        home.onLocationUpdated(fix(LAT, LNG));
        // With the reset, a fix in Makkah sets method 4, unlike
        // savedSettingsWithCurrentLocationAreHandledOnce, where the saved choice survives the fix.
        assertEquals(4, prefs().getcalculationMethod());
    }

    @Test
    public void cancelAndResetCancelStoreNothing() {
        PrayerTimes home = homeAtSavedPlace();
        PrayerSettings settings = openSettings(home, R.id.settings);
        settings.findViewById(R.id.reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining the reset turns the switch back off.
        assertEquals(false, ((androidx.appcompat.widget.SwitchCompat) settings.findViewById(R.id.reset)).isChecked());

        ((MaterialSpinner) settings.findViewById(R.id.methodspinner)).setSelectedIndex(0);
        settings.findViewById(R.id.cancel).performClick();
        assertTrue(settings.isFinishing());
        // Cancel finishes without the save code, so the spinner's index 0 never reaches
        // preferences and the method stays at the default 2.
        assertNotEquals(777, shadowOf(settings).getResultCode());
        assertEquals(2, prefs().getcalculationMethod());
    }

    @Test
    public void storedAdjustmentsReachPrayTimeOnlyWhenSwitchedOn() {
        prefs().setAdjustFajr("4");
        prefs().setAdjustDuhr("-2");
        prefs().setAdjustAsr("1");
        prefs().setAdjustMagrib("3");
        prefs().setAdjustIshah("10");
        Calendar day = Calendar.getInstance();
        // The same day and place with the adjusted flag still 0, so the stored offsets must be
        // ignored.
        ArrayList<String> off = AppUtil.getPrayerObjConfigurations(new PrayTime(), prefs()).getPrayerTimes(day, LAT, LNG, 3);
        prefs().setIsPrayerAdjusted(1);
        ArrayList<String> on = AppUtil.getPrayerObjConfigurations(new PrayTime(), prefs()).getPrayerTimes(day, LAT, LNG, 3);
        // Expected shift per slot: Fajr 4, sunrise 0, Dhuhr -2, Asr 1, sunset 0, Maghrib 3, Isha
        // 10; sunrise and sunset take no stored offset.
        int[] shift = {4, 0, -2, 1, 0, 3, 10};
        for (int i = 0; i < 7; i++) {
            // For example, an unadjusted Isha of "20:10" (1210 minutes) must become 1220 minutes
            // with the switch on.
            assertEquals(minutes(off.get(i)) + shift[i], minutes(on.get(i)));
        }
    }

    private static int minutes(String hhmm) {
        // Reads fixed positions: "05:07" gives 5 * 60 + 7 = 307; the hour and minute must each
        // have two digits.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }
}
