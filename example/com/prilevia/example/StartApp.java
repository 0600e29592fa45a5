/*
 * Launches one of the app's activities inside Robolectric from the command line and dumps what it
 * shows. start reads the system properties and registers the manifest's content providers. It
 * grants location before building the activity. It drives the activity through create alone, so
 * that a screen finishing in onCreate can be reported, then runs the rest of the lifecycle, feeds
 * a location fix to screens that listen for one, and drains the main looper. printTexts walks the
 * resulting view tree, and the same tree is drawn into a PNG.
 */
package com.prilevia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/**
 * Start example, not a test: starts one activity of the app in its host here, Robolectric, and
 * does the host's part only: creates the manifest's content providers, grants the location
 * permission, stops an activity that finishes in onCreate, and hands the activity a fix.
 * Then it prints the texts the screen shows and writes target/<activity>.png. Run as the README
 * says: -Dactivity=PrayerTimes|QiblaActivity|SplashPreference, -Dlat, -Dlng, -DthemeName.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Defaults are PrayerTimes at 21.4225, 39.8262. A lat or lng that is not a number makes
        // Double.parseDouble throw before anything starts.
        String name = System.getProperty("activity", "PrayerTimes");
        double lat = Double.parseDouble(System.getProperty("lat", "21.4225"));
        double lng = Double.parseDouble(System.getProperty("lng", "39.8262"));
        String themeName = System.getProperty("themeName");
        // QiblaActivity is the one name resolved outside the activities package. A class that is
        // not an Activity fails in asSubclass with ClassCastException.
        Class<? extends Activity> activityClass = Class.forName(name.equals("QiblaActivity")
                ? "com.prilevia.Qiblaplugin.QiblaActivity"
                : "com.prilevia.prayerminder.activities." + name).asSubclass(Activity.class);

        // Robolectric does not create manifest providers on its own, so each declared provider is
        // instantiated here under its declared authority.
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // Granted before create, so the activity already holds both location permissions in
        // onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        if (themeName != null) {
            intent.putExtra("themeName", themeName);
        }
        // Only create runs here. A screen that calls finish in onCreate is then caught before
        // start or resume touch it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).create();
        Activity activity = controller.get();
        if (activity.isFinishing()) {
            SharedPreferenceSingleTon preferences = SharedPreferenceSingleTon.getmInstance();
            // The stored theme is printed because it is what the screen read before finishing.
            System.out.println(name + " finished at once; stored AppTheme: " + preferences.getAppTheme());
            return;
        }
        controller.start().postCreate(null).resume().visible();
        if (activity instanceof OnLocationUpdatedListener) {
            Location fix = new Location("gps");
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            ((OnLocationUpdatedListener) activity).onLocationUpdated(fix);
        }
        // Runs the tasks the lifecycle and the fix posted, so the tree below reflects them.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
    }

    private static void printTexts(View view) {
        // Non-visible views are skipped together with their whole subtree, so hidden texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out, so each printed line carries some text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
