/*
 * Drives the location bottom sheet of PrayerTimes through Robolectric: tapping locArea opens a
 * sheet, and the chosen rows either start the place autocomplete, start SearchResult with a TYPE
 * of LOCATEME or MANUALSEARCH, or switch the home screen back to the device location. setUp builds
 * one home screen per test and drains what it launched on startup, so each test's
 * getNextStartedActivity sees only what its own clicks started. typePlace fills the autocomplete
 * form and returns its result to home, and deliver pushes a fix into the provider that
 * SearchResult holds. The assertions then read stored preferences and the texts on screen.
 */
package com.prilevia.prayerminder.activities;

import static com.prilevia.TestHost.fajr;
import static com.prilevia.TestHost.fix;
import static com.prilevia.TestHost.grantLocation;
import static com.prilevia.TestHost.idle;
import static com.prilevia.TestHost.prefs;
import static com.prilevia.TestHost.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.prilevia.TestHost;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    /**
     * Built in setUp; currentLocationBecomesTheDefault rebuilds it after changing preferences, so
     * those values are in place before the activity is set up.
     */
    private PrayerTimes home;

    /** The host's Geocoder: every point lies in Karachi, Sindh. */
    @Implements(Geocoder.class)
    public static class KarachiGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns a one-element list, so the
         * name shown after any fix is the same: locality and admin area joined as "Karachi, Sindh"
         * on SearchResult.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Karachi");
            address.setAdminArea("Sindh");
            return Collections.singletonList(address);
        }
    }

    /** The host's part: the fix reaches the provider that the activity registered. */
    private static void deliver(Activity screen, double lat, double lng) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, so renaming or
        // moving playServicesProvider to a superclass makes this throw NoSuchFieldException and
        // fails the calling test.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("playServicesProvider");
        field.setAccessible(true);
        ((LocationGooglePlayServicesProvider) field.get(screen)).onLocationChanged(fix(lat, lng));
        // Drains main-looper work queued by the provider callback, so the views are updated before
        // the caller asserts.
        idle();
    }

    @Before
    public void setUp() {
        TestHost.providers();
        grantLocation();
        // setup() runs create, start and resume, so the home screen is showing and its startup
        // work is queued for idle().
        home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        idle();
        // Discards whatever the home screen launched on startup; without this, typePlace would
        // read that activity instead of the autocomplete.
        shadowOf(home).getNextStartedActivity();
    }

    /** Picks item position of the bottom sheet now showing. */
    private static void pick(int position) {
        // Takes the most recent dialog, so pick must follow the click that opened the sheet; any
        // newer dialog would be searched instead.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> list = find(sheet.getWindow().getDecorView());
        // Builds the row through the adapter and passes its position and id to performItemClick,
        // which fires the list's OnItemClickListener as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Depth-first search: checks the view itself, then its children in order, returning the first
     * AdapterView found, or null if the tree has none, in which case pick fails with a
     * NullPointerException.
     */
    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) TestHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check sees the device as offline, which
        // the offline notices in these tests depend on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The place autocomplete: the user types a place and presses OK; its result goes back. */
    private Intent typePlace(String name, String lat, String lng) {
        // The autocomplete must be the next started activity, so this is called right after the
        // sheet row that launches the search.
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(AutocompleteActivity.class.getName(), search.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        // The form is the first child of the content view and is read by index: name, latitude and
        // longitude fields, then the OK button at index 3; reordering the form breaks these casts.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(lat);
        ((EditText) form.getChildAt(2)).setText(lng);
        form.getChildAt(3).performClick();
        // Hands the autocomplete's result code and intent to home as its activity result, then
        // idles so any follow-up sheet is showing before the caller picks.
        shadowOf(home).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // Returned raw so a caller can read an error status from it.
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void searchOfflineOnlyShowsTheNotice() {
        offline();
        home.findViewById(R.id.locArea).performClick();
        // Row 1 of the first sheet is the search; the locate-me tests use row 0.
        pick(1);
        assertTrue(snackbars(home.getWindow().getDecorView()).contains("Offline : Please turn on Internet to search for a location"));
        // Nothing was started, so the autocomplete was skipped while offline.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void searchedPlaceBecomesTheDefault() {
        home.findViewById(R.id.locArea).performClick();
        pick(1);
        typePlace("Dubai", "25.2048", "55.2708");
        // Choosing a place opens a second sheet: row 1 makes the place the default, while row 0,
        // used in searchedPlaceOpensItsTimes, opens its times instead.
        pick(1);

        assertFalse(prefs().getUseCurrentLocation());
        assertEquals("25.2048", prefs().getLatitude());
        assertEquals("55.2708", prefs().getLongitude());
        assertEquals("Dubai", prefs().getcurrentPlace());
        assertEquals("Dubai", ((TextView) home.findViewById(R.id.locationarea)).getText().toString());
        // The expected Fajr text comes from TestHost.fajr with the same Dubai coordinates that
        // were typed.
        assertEquals(fajr(25.2048, 55.2708, 4, 4, 0), ((TextView) home.findViewById(R.id.fajr)).getText().toString());
    }

    @Test
    public void searchedPlaceOpensItsTimes() {
        home.findViewById(R.id.locArea).performClick();
        pick(1);
        typePlace("Karachi", "24.8607", "67.0011");
        pick(0);

        Intent result = shadowOf(home).getNextStartedActivity();
        // The bundle under "DATA" tells SearchResult which flow started it.
        assertEquals("MANUALSEARCH", result.getBundleExtra("DATA").getString("TYPE"));
        SearchResult screen = Robolectric.buildActivity(SearchResult.class, result).setup().get();
        assertEquals("Karachi", ((TextView) screen.findViewById(R.id.locationarea)).getText().toString());
        assertEquals(fajr(24.8607, 67.0011, 5, 1, 0), ((TextView) screen.findViewById(R.id.fajr)).getText().toString());
        // The right arrow advances one day; the expected date uses the screen's pattern and US
        // locale on today's date plus one day.
        screen.findViewById(R.id.rightarrow).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(new java.text.SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(tomorrow.getTime()),
                ((TextView) screen.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void unparsableCoordinatesChangeNothing() {
        home.findViewById(R.id.locArea).performClick();
        pick(1);
        // Kept so the test can show that no further sheet opened after the failed search.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent data = typePlace("Nowhere", "north", "east");
        assertEquals(AutocompleteActivity.RESULT_ERROR, 2);
        // The latitude "north" and longitude "east" are not numbers, and the returned error status
        // says so.
        assertTrue(com.google.android.libraries.places.widget.Autocomplete.getStatusFromIntent(data).getStatusMessage().contains("numbers"));
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The preference still points at the current location, as before the search.
        assertTrue(prefs().getUseCurrentLocation());
    }

    @Test
    @Config(shadows = KarachiGeocoder.class)
    public void locateMeShowsTheTimesAndNameOfTheFix() throws Exception {
        home.findViewById(R.id.locArea).performClick();
        // Row 0 twice: locate me in the first sheet, then row 0 of the second sheet, which starts
        // SearchResult with TYPE LOCATEME.
        pick(0);
        pick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("LOCATEME", intent.getBundleExtra("DATA").getString("TYPE"));
        SearchResult screen = Robolectric.buildActivity(SearchResult.class, intent).setup().get();

        // Runs AsyncTask work on the calling thread, so the geocoded name is already set when
        // deliver returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        deliver(screen, 24.8607, 67.0011);
        assertEquals(fajr(24.8607, 67.0011, 5, 1, 0), ((TextView) screen.findViewById(R.id.fajr)).getText().toString());
        assertEquals("Karachi, Sindh", ((TextView) screen.findViewById(R.id.locationarea)).getText().toString());
    }

    @Test
    public void locateMeAsksForThePermissionAndLocatesOnceGranted() throws Exception {
        home.findViewById(R.id.locArea).performClick();
        pick(0);
        pick(0);
        // Denied before SearchResult is built, so the screen has to ask for the permission itself.
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SearchResult> controller = Robolectric.buildActivity(SearchResult.class, shadowOf(home).getNextStartedActivity()).setup();
        SearchResult screen = controller.get();
        // The system's permission prompt covers the screen: it pauses, then gets the answer.
        controller.pause();
        // Pausing for the prompt must not finish the screen.
        assertFalse(screen.isFinishing());
        grantLocation();
        // Answers with request code 1001, the same code PrayerTimesTest uses for the home screen's
        // permission request.
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        offline();
        deliver(screen, 24.8607, 67.0011);
        // After the late grant the fix still produces times, here while offline.
        assertEquals(fajr(24.8607, 67.0011, 5, 1, 0), ((TextView) screen.findViewById(R.id.fajr)).getText().toString());
        // Leaving the screen once it has its answer finishes it, unlike the pause above.
        controller.pause().stop();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locateMeOfflineSaysTheNameIsUnknown() throws Exception {
        home.findViewById(R.id.locArea).performClick();
        pick(0);
        pick(0);
        SearchResult screen = Robolectric.buildActivity(SearchResult.class, shadowOf(home).getNextStartedActivity()).setup().get();
        offline();
        deliver(screen, 24.8607, 67.0011);
        // Without a network the place name is replaced by this notice, while the fix itself is
        // still delivered.
        assertEquals("Offline : Place name could not be found", ((TextView) screen.findViewById(R.id.locationarea)).getText().toString());
    }

    @Test
    public void currentLocationBecomesTheDefault() {
        // A saved place with current location off, so choosing current location below has
        // something to replace.
        prefs().setUseCurrentLocation(false);
        prefs().setLatitude("21.4225");
        prefs().setLongitude("39.8262");
        home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        home.findViewById(R.id.locArea).performClick();
        pick(0);
        // Row 1 of the second sheet after locate me makes the device location the default instead
        // of opening SearchResult.
        pick(1);
        assertTrue(prefs().getUseCurrentLocation());

        LocationManager locationManager = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
        // This fix comes through LocationManager rather than the provider field, and the stored
        // coordinates move from the saved place to it.
        shadowOf(locationManager).simulateLocation(fix(25.2048, 55.2708));
        idle();
        assertEquals("25.2048", prefs().getLatitude());
        assertEquals("55.2708", prefs().getLongitude());
        assertEquals(fajr(25.2048, 55.2708, 4, 4, 0), ((TextView) home.findViewById(R.id.fajr)).getText().toString());

        home.findViewById(R.id.rightarrow).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The Calendar overload of TestHost.fajr gives the expected text for tomorrow at the same
        // place.
        assertEquals(fajr(tomorrow, 25.2048, 55.2708, 4, 4, 0), ((TextView) home.findViewById(R.id.fajr)).getText().toString());
    }
}
