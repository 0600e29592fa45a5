/*
 * Drives a compass display. The constructor stores the user's position and looks up the
 * orientation sensor. If the sensor exists, it registers this object for updates; if not, it
 * records "0" as the sensor availability and shows a SensorDialogue, guarded by a stored flag.
 * Each sensor event rotates the dial against the device heading and turns the arrow toward a fixed
 * destination coordinate, corrected for magnetic declination. The dialog flags live in
 * SharedPreferenceSingleTon, and onDestroy resets them before unregistering.
 */
package com.prilevia.Qiblaplugin.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.IBinder;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevia.Qiblaplugin.dialogues.SensorDialogue;

public class QiblaDirectionCompass extends Service implements SensorEventListener {

    /**
     * These view fields are static, so a newly constructed instance replaces the views that every
     * instance's listener animates.
     */
    public static ImageView compassDial;
    public static ImageView arrowImage;
    public static TextView tvHeading;
    Location userLoc = new Location("service Provider");
    /**
     * Static and overwritten by each constructor; onCreate and onDestroy use whichever manager was
     * stored last.
     */
    private static SensorManager mSensorManager;
    private Sensor sensor;
    /**
     * These hold the end angles of the last dial and arrow animations, and each new rotation
     * starts from them so the turn continues smoothly.
     */
    private float currentDegree = 0f;
    private float currentDegreeNeedle = 0f;
    SharedPreferenceSingleTon preferenceSingleTon;
    Context context;


    /**
     * contxt is the host activity, which SensorDialogue's OK closes.
     */
    public QiblaDirectionCompass(Context contxt, ImageView imgDial, ImageView imgArrow, TextView tvHead,
                                 double longitude, double latitude, double altitude) {

        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // Must run before any preference call here, because every getter and setter reads the
        // SharedPreferences object that initialize loads.
        preferenceSingleTon.initialize(contxt);
        compassDial = imgDial;
        arrowImage = imgArrow;
        tvHeading = tvHead;
        userLoc.setLongitude(longitude);
        userLoc.setLatitude(latitude);
        userLoc.setAltitude(altitude);

        mSensorManager = (SensorManager) contxt.getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no orientation sensor, and the branch
        // below depends on that.
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        if (sensor != null) {
            preferenceSingleTon.setSensorAvailability("1"); // compass sensor available
            mSensorManager.registerListener(this,
                    sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            preferenceSingleTon.setSensorAvailability("0"); // compass sensor not available

            // A flag of 0 means the dialog has not been shown yet. It is set to 1 before the
            // dialog is shown, so later constructions skip the dialog until onDestroy stores 0
            // again; the flag is kept in preferences, so its value lasts across restarts.
            if (preferenceSingleTon.getWindowinDialogueSensor() == 0) {
                preferenceSingleTon.setWindowinDialogueSensor(1);
                SensorDialogue sensorDialogue = new SensorDialogue();
                sensorDialogue.showDialog(contxt);
            }
        }

        this.context = contxt;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only orientation events are handled; any other sensor type returns without changing the
        // views.
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION)
            return;
        // values[0] is the azimuth in degrees, rounded to a whole number; degree and azimuth
        // therefore always hold the same value.
        float degree = Math.round(event.values[0]);
        float azimuth = Math.round(event.values[0]);

        //destination location latitude and longitude
        Location destinationLoc = new Location("service Provider");
        destinationLoc.setLatitude(21.422487);
        destinationLoc.setLongitude(39.826206);

        float bearTo = userLoc.bearingTo(destinationLoc);
        // bearingTo returns degrees from -180 to 180; adding 360 to negative values maps them onto
        // 0 to 360, so -30 becomes 330.
        if (bearTo < 0) {
            bearTo = bearTo + 360;

        }

        // Declination turns the magnetic azimuth into a true heading. For example, bearTo 250,
        // azimuth 100 and declination 3 give 250 - 103 = 147.
        float direction = bearTo - (azimuth + new GeomagneticField(Double.valueOf(userLoc.getLatitude()).floatValue(),
                Double.valueOf(userLoc.getLongitude()).floatValue(),
                Double.valueOf(userLoc.getAltitude()).floatValue(),
                System.currentTimeMillis()).getDeclination());

        // Subtracting the heading can give a negative angle; for example, bearTo 100, azimuth 200
        // and declination 0 give -100, which wraps to 260.
        if (direction < 0) {
            direction = direction + 360;
        }

        tvHeading.setText("Heading: " + Float.toString(degree)
                + " degrees");

        // The arrow rotates about its own centre from the previous needle angle to the new
        // direction, and setFillAfter keeps the final angle after the 500 ms animation ends.
        Animation ra = new RotateAnimation(currentDegreeNeedle, direction, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(500);
        ra.setFillAfter(true);
        ra.setInterpolator(new AccelerateDecelerateInterpolator());
        ra.setRepeatCount(0);
        ra.setRepeatMode(Animation.RESTART);
        arrowImage.setDrawingCacheEnabled(true);
        ra.reset();
        arrowImage.startAnimation(ra);
        currentDegreeNeedle = direction;

        // The dial turns by the negative heading, so it rotates opposite to the device; a heading
        // of 90 rotates the dial to -90.
        RotateAnimation ra1 = new RotateAnimation(currentDegree, -degree,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra1.setDuration(500);
        ra1.setInterpolator(new AccelerateDecelerateInterpolator());
        ra1.setRepeatCount(0);
        ra1.setRepeatMode(Animation.RESTART);
        ra1.setFillAfter(true);
        compassDial.setDrawingCacheEnabled(true);
        ra1.reset();
        compassDial.startAnimation(ra1);
        // The negated value is stored because the next dial animation must start from the angle
        // this one ends at.
        currentDegree = -degree;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so this returns null.
        return null;
    }

    @Override
    public void onCreate() {
        mSensorManager.registerListener(this,
                sensor,
                SensorManager.SENSOR_DELAY_GAME);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Both dialog flags go back to 0, so the next construction can show its dialogs again.
        preferenceSingleTon.setWindowinDialogueSensor(0);
        preferenceSingleTon.setWindowinDialogue(0);
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }


}
