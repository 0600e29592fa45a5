package com.prilevia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.io.FileOutputStream;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/**
 * Start example, not a test: starts one activity of the app in its host here, Robolectric, and
 * does the host's part only: grants the location permission and hands the activity a fix.
 * Then it prints the texts the screen shows and writes target/<activity>.png. Run as the README
 * says: -Dactivity=PrayerTimes|QiblaActivity|SplashPreference, -Dlat, -Dlng, -DthemeName.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "PrayerTimes");
        double lat = Double.parseDouble(System.getProperty("lat", "21.4225"));
        double lng = Double.parseDouble(System.getProperty("lng", "39.8262"));
        String themeName = System.getProperty("themeName");
        Class<? extends Activity> activityClass = Class.forName(name.equals("QiblaActivity")
                ? "com.prilevia.Qiblaplugin.QiblaActivity"
                : "com.prilevia.prayerminder.activities." + name).asSubclass(Activity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        if (themeName != null) {
            intent.putExtra("themeName", themeName);
        }
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        if (activity instanceof OnLocationUpdatedListener) {
            Location fix = new Location("gps");
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            ((OnLocationUpdatedListener) activity).onLocationUpdated(fix);
        }
        shadowOf(Looper.getMainLooper()).idle();

        if (activity.isFinishing()) {
            SharedPreferenceSingleTon preferences = SharedPreferenceSingleTon.getmInstance();
            System.out.println(name + " finished at once; stored AppTheme: " + preferences.getAppTheme());
            return;
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
