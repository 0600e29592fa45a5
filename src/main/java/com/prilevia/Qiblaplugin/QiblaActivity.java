/*
 * Shows a compass dial and a needle that points toward the Kaaba, using accelerometer and
 * magnetometer readings plus the device location. Sensor callbacks fill mGravity and mGeomagnetic,
 * and onAccuracyChanged stores accuracyLevel. onSensorChanged combines these with userLoc into a
 * rotation matrix, an azimuth, a declination-corrected heading and a bearing, then animates both
 * images. Location reaches onLocationUpdated through SmartLocation once fine-location permission
 * is granted, either straight from onCreate or after the permission result.
 * SharedPreferenceSingleTon carries the chosen theme, the accuracy intensity and the one-shot
 * dialog flags, which onPause resets before it finishes the activity.
 */
package com.prilevia.Qiblaplugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilevia.Qiblaplugin.dialogues.FaqDialogue;
import com.prilevia.Qiblaplugin.dialogues.HighSensitivityAlertDialogue;
import com.prilevia.Qiblaplugin.dialogues.LocationSettingsDialogue;
import com.prilevia.Qiblaplugin.dialogues.NoSensorDialogue;
import com.prilevia.Qiblaplugin.dialogues.ThemesDialogue;
import com.prilevia.Qiblaplugin.models.CompassThemes;
import com.prilevia.Qiblaplugin.utils.SharedPreferenceSingleTon;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.ResolvableApiException;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.List;

public class QiblaActivity extends AppCompatActivity implements SensorEventListener, OnLocationUpdatedListener {

    /**
     * Request code passed to startResolutionForResult; the outcome returns through
     * onActivityResult, which hands every result to the provider.
     */
    private static final int REQUEST_CHECK_SETTINGS = 125;
    Context mContext;

    // define the display assembly compass picture
    ImageView compassDial;
    ImageView compassNeedle;
    ImageView pointerArrow;
    ImageView qfaq;
    ImageView qthemes;
    ImageView menuHome;
    ActivityResultLauncher<Intent> activityResultLauncher;
    SmartLocation smartLocation;
    private LocationGooglePlayServicesProvider provider;
    RelativeLayout container, topBar;
    /**
     * Holds latitude and longitude 0 until the first onLocationUpdated copies a fix in, so the
     * bearing and declination are computed for that point before then.
     */
    Location userLoc = new Location("service Provider");

    // record the compass picture angle turned
    private float currentDegree = 0f, currentDegreeNeedle = 0f;
    // device sensor manager
    SensorManager mSensorManager;
    Sensor gsensor;
    Sensor msensor;
    /**
     * Last accelerometer reading, replaced by a clone on each event, while mGeomagnetic is
     * overwritten in place with three values.
     */
    float[] mGravity = new float[3];
    float[] mGeomagnetic = new float[3];
    /**
     * Set by onAccuracyChanged for whichever of the two sensors reported last; it starts at 0, the
     * value of SENSOR_STATUS_UNRELIABLE.
     */
    int accuracyLevel;
    SharedPreferenceSingleTon preferenceSingleTon;
    TextView accuracy, headingText;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The singleton is initialized with this context here, before the theme and flag getters
        // below are read.
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(this);

        FlurryAgent.logEvent("Qibla Finder Page");
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mContext = this;

        // initialize your android device sensor capabilities
        compassNeedle = findViewById(R.id.needle);
        compassDial = findViewById(R.id.imageCompass);
        accuracy = findViewById(R.id.accuracy);

        // Removes any registration this listener holds before the conditional registration below.
        mSensorManager.unregisterListener(this);

        // Without an accelerometer only a toast is shown, and without a magnetometer a dialog is
        // shown; in both cases no listener is registered here.
        if (gsensor == null) {
            Log.i("sensor", "No Accelerometer Detected");
            Toast.makeText(mContext, "No Accelerometer Found", Toast.LENGTH_SHORT).show();
        } else {
            if (msensor == null) {
                accuracy.setText(R.string.accuracy_text_low);
                NoSensorDialogue noSensorDialogue = new NoSensorDialogue();
                noSensorDialogue.showDialog(mContext);
                Log.i("sensor", "No Magnetic Sensor Detected");
            } else {
                // register the listener for the accelerometer and the magnetic field sensor,
                // using the callbacks defined in this class, at the UI delay rate
                mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        List<CompassThemes> compassThemes = AppUtil.getThemes();
        // Both branches load compassThemes.get(getTheme()), so a stored 0 picks the first theme.
        if (preferenceSingleTon.getTheme() == 0){
            Picasso.get().load(compassThemes.get(0).getTheme()).into(compassDial);
        }
        else {
            Picasso.get().load(compassThemes.get(preferenceSingleTon.getTheme()).getTheme()).into(compassDial);
        }
        headingText = findViewById(R.id.heading);
        pointerArrow = findViewById(R.id.pointer);

        qfaq = findViewById(R.id.help);
        qfaq.setOnClickListener(view -> {
            FaqDialogue faqDialogue = new FaqDialogue();
            faqDialogue.showDialog(QiblaActivity.this);
        });

        container = findViewById(R.id.container);
        topBar = findViewById(R.id.topbar);
        String colorString = "gray";
        // A "themeName" extra, defaulting to "gray", picks the background drawable and the top bar
        // color and is saved as the app theme; without extras the saved value is left unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            colorString = bundle.getString("themeName", "gray");
            preferenceSingleTon.setAppTheme(colorString);
        }
        Drawable drawable = ContextCompat.getDrawable(mContext, AppUtil.getThemeBackground(colorString));
        container.setBackground(drawable);

        topBar.setBackgroundColor(AppUtil.getThemeColor(colorString));

        qthemes = findViewById(R.id.qthemes);
        qthemes.setOnClickListener(view -> {
            ThemesDialogue themesDialogue = new ThemesDialogue();
            // The dialog receives compassDial so that it can change the dial image.
            themesDialogue.showDialog(mContext, compassDial);
        });

        menuHome = findViewById(R.id.menuhome);
        menuHome.setOnClickListener(view -> finish());

        // Location starts either here, when the permission is already held, or from
        // onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(QiblaActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            startLocation();
        }
    }

    private static final int LOCATION_PERMISSION_ID = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial or a cancelled request leaves userLoc
        // at its initial coordinates.
        switch (requestCode) {
            case LOCATION_PERMISSION_ID: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // for the system's orientation sensor registered listeners
        mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_UI);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The provider exists only after startLocation, so results that arrive before then go only
        // to the superclass.
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Casts the exception to ResolvableApiException and starts the system settings resolution; the
     * outcome comes back through onActivityResult with REQUEST_CHECK_SETTINGS.
     */
    public void showLocationSettingsDialogue(Exception exception) {
        try {
            // Show the dialog by calling startResolutionForResult(), and check the result
            // in onActivityResult().
            ResolvableApiException resolvable = (ResolvableApiException) exception;
            resolvable.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
        } catch (IntentSender.SendIntentException e) {
            // Ignore the error.
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Only the flag for the sensor that produced this event can become true, and a reading
        // whose checked component is exactly 0 skips the orientation update below.
        boolean accelerometer = false, magnetometer = false;
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = sensorEvent.values.clone();
                accelerometer = mGravity[0] != 0;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(sensorEvent.values, 0, mGeomagnetic, 0, 3);
                magnetometer = mGeomagnetic[2] != 0;
                break;
            default:
                return;
        }

        // The accuracy text is refreshed on every accelerometer or magnetometer event, using the
        // last level from onAccuracyChanged rather than this event's own accuracy.
        if (msensor != null) {
            String accuracyText = "Accuracy: ";
            switch (accuracyLevel) {
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    accuracyText += "No Sensor";
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    accuracyText += "Low";
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    accuracyText += "Medium";
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    accuracyText += "High";
                    break;
            }
            accuracy.setText(accuracyText);
            preferenceSingleTon.setIntensity(accuracyLevel);
            // At low accuracy the alert shows once while the window flag is 0, and the flag then
            // becomes 1. Later low events store intensity 0 instead. onPause resets the flag, so
            // the alert can show again the next time the screen opens.
            if (accuracyLevel == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                preferenceSingleTon.setIntensity(1);
                if (preferenceSingleTon.getWindowinDialogue() == 0) {
                    preferenceSingleTon.setWindowinDialogue(1);
                    HighSensitivityAlertDialogue highSensitivityAlertDialogue = new HighSensitivityAlertDialogue();
                    highSensitivityAlertDialogue.showDialog(mContext);

                } else {
                    preferenceSingleTon.setIntensity(0);
                }
            } else if (accuracyLevel == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                NoSensorDialogue noSensorDialogue = new NoSensorDialogue();
                noSensorDialogue.showDialog(mContext);

                Log.i("QiblaActivity", "No Magnetic Sensor Detected");
            }
        }
        if (!accelerometer && !magnetometer) return;
        else if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, null, mGravity, mGeomagnetic);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);

                // orientation[0] is the azimuth from magnetic north in radians, from -pi to pi, so
                // degree lies between -180 and 180.
                float degree = (float) Math.toDegrees(orientation[0]);
                float pitch = (float) Math.toDegrees(orientation[1]);
                float roll = (float) Math.toDegrees(orientation[2]);


                Log.i("QiblaActivity", "Azimuth: " + degree + ",Pitch: " + pitch + ",Roll: " + roll);

                float latitude = Double.valueOf(userLoc.getLatitude()).floatValue();
                float longitude = Double.valueOf(userLoc.getLongitude()).floatValue();
                float altitude = Double.valueOf(userLoc.getAltitude()).floatValue();

                long timeStamp = System.currentTimeMillis();

                // Declination turns the magnetic azimuth into a true-north heading; it depends on
                // the location, so before a fix it is the value at latitude 0, longitude 0.
                GeomagneticField geomagneticField = new GeomagneticField(latitude, longitude, altitude, timeStamp);

                float declination = geomagneticField.getDeclination();
                float head = degree + declination;

                Log.i("QiblaActivity", "Degree:" + degree + ", Declination:" + declination + ", head: " + head);

                // coordinates of the Kaaba in Mecca
                Location destinationLoc = new Location("service Provider");
                destinationLoc.setLatitude(21.422487);
                destinationLoc.setLongitude(39.826206);

                // bearingTo gives -180 to 180 degrees east of true north, and adding 360 to
                // negative values maps them to 0 to 360, so -45 becomes 315.
                float bearTo = userLoc.bearingTo(destinationLoc);
                if (bearTo < 0) {
                    bearTo = bearTo + 360;
                }
                float north = 0;

                // Needle angle relative to the device: with bearTo 40 and head 100 the difference
                // is -60, which the correction below turns into 300.
                float direction = bearTo - head;

                if (direction < 0) {
                    direction = 360 + direction;
                }

                // The shown heading uses the raw magnetic azimuth without the declination added to
                // head, so -30 becomes 330.
                north = degree;

                if (north < 0) {
                    north = 360 + north;
                }

                String heading = "Heading North: " + Math.round(north) + "\u00B0";

                headingText.setText(heading);
                // A plain absolute difference with no wrapping, so changes of 2 degrees or less
                // leave both images where they are.
                int angleChange = Math.round(Math.abs(currentDegreeNeedle - direction));
                Log.i("QiblaActivity", "Angle Change:" + angleChange);
                if (angleChange > 2){
                    // Rotation is animated only while pitch stays above -80 degrees.
                    if (pitch > -80) {
                    RotateAnimation ra = new RotateAnimation(currentDegreeNeedle, direction, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    // Duration grows with the change: 10 degrees gives 10 * 100 = 1000 ms. Above
                    // 90 degrees the per-degree time drops to 10, so 120 degrees gives 1200 ms. A
                    // pitch below -70 forces 1000 ms.
                    long duration = 100;
                    if (angleChange > 90){
                        duration = 10;
                    }
                    duration = angleChange * duration;
                    if (pitch < -70){
                        duration = 1000;
                    }
                    ra.setDuration(duration);
                    // setFillAfter keeps the needle at its end angle, and storing direction makes
                    // that the start angle of the next animation.
                    ra.setFillAfter(true);
                    ra.setInterpolator(new DecelerateInterpolator());

                    compassNeedle.setDrawingCacheEnabled(true);
                    ra.reset();
                    compassNeedle.startAnimation(ra);
                    currentDegreeNeedle = direction;

                    // The dial turns by the negative azimuth, so it rotates against the device's
                    // rotation, and it uses the same duration as the needle.
                    RotateAnimation ra1 = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ra1.setDuration(duration);
                    ra1.setFillAfter(true);
                    ra1.setInterpolator(new DecelerateInterpolator());
                    compassDial.setDrawingCacheEnabled(true);
                    ra1.reset();
                    compassDial.startAnimation(ra1);
                    currentDegree = -degree;}
                }


            }
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The level is only stored here; onSensorChanged reads it on the next reading.
        accuracyLevel = accuracy;
        Log.i("status", "Accuracy:" + accuracy);
    }

    @Override
    protected void onDestroy() {
        // to stop the listener and save battery
        mSensorManager.unregisterListener(this);
        // Location updates end with the screen, and a settings dialog it still showed may show
        // again for the next compass.
        if (provider != null) {
            provider.stop();
        }
        LocationSettingsDialogue.isDialogVisible = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Resetting both dialog flags lets the alerts show again next time. The activity then
        // finishes, so leaving the screen closes it instead of keeping it in the back stack.
        preferenceSingleTon.setWindowinDialogue(0);
        preferenceSingleTon.setWindowinDialogueSensor(0);
        mSensorManager.unregisterListener(this);
        super.onPause();
        finish();
    }

    private void startLocation() {
        // The provider is kept in a field so that onActivityResult can pass settings results to it
        // and onDestroy can stop it; setCheckLocationSettings asks it to check the device location
        // settings.
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);
        smartLocation = new SmartLocation.Builder(this).logging(true).build();
        // Passing this makes onLocationUpdated the callback for each fix.
        smartLocation.location(provider).start(this);
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Null fixes are ignored and the last coordinates are kept; set copies the fields into
        // userLoc, so its reference stays the same.
        if (location != null) {
            userLoc.set(location);
        }
    }
}
