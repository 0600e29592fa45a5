/*
 * Static helpers shared by the Robolectric tests. They grant location and build location fixes.
 * They hand out the preference singleton bound to the current Application, and create the
 * providers and WorkManager instance the app expects at start. They compute the Fajr string the
 * app should display, drain the main looper, and collect snackbar texts from a view tree.
 */
package com.prilevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The host's part that the tests do: permissions, fixes, the providers Robolectric does not
 * create, and WorkManager on the test's own thread with an in-memory database.
 */
public final class TestHost {

    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Besides the coordinates, the fix gets an accuracy of 5 m and the current time, as a real
     * provider's fix would carry.
     */
    public static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public static SharedPreferenceSingleTon prefs() {
        SharedPreferenceSingleTon preferences = SharedPreferenceSingleTon.getmInstance();
        // initialize runs on every call, so the singleton is bound to the Application of the test
        // that is running.
        preferences.initialize(app());
        return preferences;
    }

    /** Creates the manifest providers Robolectric leaves out: Picasso's, and WorkManager's start. */
    public static void providers() {
        // The authority is the application id followed by Picasso's provider suffix, matching the
        // merged manifest.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.prilevia.org.com.squareup.picasso");
        // Both executors run tasks inline, so enqueued work runs synchronously on the thread that
        // enqueued it.
        Configuration configuration = new Configuration.Builder()
                .setDefaultProcessName(Application.getProcessName())
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManager.getInstance return this instance rather than build its
        // own.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** What PrayTime gives for today's Fajr there, with the stored format and high-latitude rule. */
    public static String fajr(double lat, double lng, double zone, int method, int fajrAdjustment) {
        return fajr(Calendar.getInstance(), lat, lng, zone, method, fajrAdjustment);
    }

    /** The same, for the given day. */
    public static String fajr(Calendar day, double lat, double lng, double zone, int method, int fajrAdjustment) {
        // Time format and high-latitude rule come from the stored preferences, as the app's own
        // screen uses them. Juristic method stays at its default.
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(prefs().getTimeFormat());
        prayTime.setCalcMethod(method);
        prayTime.setAdjustHighLats(prefs().getHighLats());
        // Only the first offset is set; PrayTime returns Fajr first, so get(0) is Fajr moved by
        // fajrAdjustment minutes.
        prayTime.tune(new int[]{fajrAdjustment, 0, 0, 0, 0, 0, 0});
        return prayTime.getPrayerTimes(day, lat, lng, zone).get(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the snackbars shown in the view tree, oldest first. */
    public static List<String> snackbars(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Matches by the Material snackbar text id and assumes that view is a TextView. The
        // depth-first walk yields the texts in tree order.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
