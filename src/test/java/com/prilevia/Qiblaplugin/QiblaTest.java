/*
 * Drives the Qibla compass screen and its helpers in Robolectric. setUp creates the providers for
 * each test. Simulated sensors are added to the shadow sensor manager before a screen starts, and
 * readings are pushed to its registered listeners. Assertions read the views, the latest dialog or
 * toast and the stored preferences. Two helpers read private fields by reflection: the rotation's
 * end angle and the location provider's stopped flag. The expected needle angle is recomputed
 * independently from Location.bearingTo and GeomagneticField.
 */
package com.prilevia.Qiblaplugin;

import static com.prilevia.TestHost.fix;
import static com.prilevia.TestHost.grantLocation;
import static com.prilevia.TestHost.idle;
import static com.prilevia.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.prilevia.Qiblaplugin.dialogues.LocationSettingsDialogue;
import com.prilevia.Qiblaplugin.utils.AppUtil;
import com.prilevia.Qiblaplugin.utils.QiblaDirectionCompass;
import com.prilevia.TestHost;
import com.prilevia.org.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    @Before
    public void setUp() {
        TestHost.providers();
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) TestHost.app().getSystemService(android.content.Context.SENSOR_SERVICE));
    }

    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    /**
     * setup runs create through resume, and the following idle runs what the screen posted.
     */
    private static QiblaActivity startCompass() {
        return startCompassController().get();
    }

    private static ActivityController<QiblaActivity> startCompassController() {
        ActivityController<QiblaActivity> compass = Robolectric.buildActivity(QiblaActivity.class,
                new Intent().putExtra("themeName", "coffee-bean")).setup();
        idle();
        return compass;
    }

    /** Whether the location provider that the screen started has been stopped. */
    private static boolean locationStopped(QiblaActivity activity) throws Exception {
        // Both field names are looked up by reflection; renaming either field makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field provider = QiblaActivity.class.getDeclaredField("provider");
        provider.setAccessible(true);
        java.lang.reflect.Field stopped = LocationGooglePlayServicesProvider.class.getDeclaredField("stopped");
        stopped.setAccessible(true);
        return stopped.getBoolean(provider.get(activity));
    }

    /** Where the Kaaba lies from a phone in New York at this magnetic heading, 0 to 360. */
    private static float qiblaFromNewYork(float magneticHeading) {
        // The declination is taken for the current time, as the screen's own field would be, so
        // the expectation does not drift with the date.
        float declination = new GeomagneticField(40.7128f, -74.0060f, 0, System.currentTimeMillis()).getDeclination();
        float bearing = fix(40.7128, -74.0060).bearingTo(fix(21.422487, 39.826206));
        // Java's % keeps the sign of the dividend, so 720 is added before the final % 360. With a
        // bearing of 58, a heading of 90 and a declination of -13: 58 - 90 + 13 = -19, then -19 %
        // 360 = -19, +720 = 701, and 701 % 360 = 341.
        return ((bearing - magneticHeading - declination) % 360 + 720) % 360;
    }

    /** The angle that the view's rotation ends at, 0 to 360. */
    private static float endAngle(View view) throws Exception {
        java.lang.reflect.Field toDegrees = RotateAnimation.class.getDeclaredField("mToDegrees");
        toDegrees.setAccessible(true);
        // Brings the animation's end angle into 0 to 360 the same way: -30 becomes 330.
        return ((float) toDegrees.get(view.getAnimation()) % 360 + 360) % 360;
    }

    @Test
    public void sensorEventsTurnTheCompassTowardTheKaaba() throws Exception {
        grantLocation();
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Theme index 4 is the fifth dial, so the dial is expected to show theme5.
        prefs().setTheme(4);
        ActivityController<QiblaActivity> compass = startCompassController();
        QiblaActivity activity = compass.get();
        assertEquals(R.drawable.theme5, shadowOf(((ImageView) activity.findViewById(R.id.imageCompass)).getDrawable()).getCreatedFromResId());
        assertEquals(com.prilevia.prayerminder.utils.AppUtil.getThemeColor("coffee-bean"),
                ((ColorDrawable) activity.findViewById(R.id.topbar).getBackground()).getColor());

        activity.onLocationUpdated(fix(40.7128, -74.0060));
        // High accuracy is reported first, so the first reading below does not trigger the
        // low-accuracy alert.
        activity.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // Lying almost flat, top toward magnetic east: the phone heads 90°. The field comes first,
        // so the accelerometer's reading completes the pair.
        setValues(activity, magnetometer, -40f, 0f, -30f);
        setValues(activity, accelerometer, 0.1f, 0f, 9.81f);

        TextView heading = activity.findViewById(R.id.heading);
        assertEquals("Heading North: 90\u00B0", heading.getText().toString());
        assertEquals("Accuracy: High", ((TextView) activity.findViewById(R.id.accuracy)).getText().toString());
        // The needle's end angle is compared within half a degree of the bearing to Mecca, reduced
        // by the 90° heading and the declination.
        assertEquals(qiblaFromNewYork(90), endAngle(activity.findViewById(R.id.needle)), 0.5);
        assertTrue(activity.findViewById(R.id.imageCompass).getAnimation() != null);

        // Once accuracy is low, the next field reading opens an alert; a further reading must not
        // open a second one.
        activity.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        setValues(activity, magnetometer, -40f, 0f, -30f);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        setValues(activity, magnetometer, -40f, 0f, -30f);
        assertEquals(alert, ShadowDialog.getLatestDialog());
        alert.findViewById(R.id.ok).performClick();
        assertFalse(alert.isShowing());

        activity.findViewById(R.id.menuhome).performClick();
        // The home button only finishes the screen. The location provider is stopped later, once
        // pause, stop and destroy run.
        assertTrue(activity.isFinishing());
        assertFalse(locationStopped(activity));
        compass.pause().stop().destroy();
        assertTrue(locationStopped(activity));
    }

    /** The device's part: a reading delivered to the registered listeners. */
    private static void setValues(QiblaActivity activity, Sensor sensor, float x, float y, float z) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
    }

    /**
     * With an accelerometer but no magnetometer, the screen shows a dialog at start, and its OK
     * button closes the screen.
     */
    @Test
    public void noMagnetometerClosesOnOk() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        QiblaActivity activity = startCompass();
        Dialog noSensor = ShadowDialog.getLatestDialog();
        noSensor.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAccelerometerToasts() {
        // No sensor is added and no theme extra is passed. The missing accelerometer is reported
        // by a toast, and the screen stays open.
        QiblaActivity withoutAny = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        assertEquals("No Accelerometer Found", ShadowToast.getTextOfLatestToast());
        assertFalse(withoutAny.isFinishing());
    }

    @Test
    public void helpAndThemesDialogs() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        QiblaActivity activity = startCompass();

        activity.findViewById(R.id.help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help dialog's background comes from the theme name in the launch extra.
        assertEquals(R.drawable.coffee_bean, shadowOf(help.findViewById(R.id.container).getBackground()).getCreatedFromResId());
        help.findViewById(R.id.ok).performClick();
        assertFalse(help.isShowing());

        activity.findViewById(R.id.qthemes).performClick();
        Dialog themes = ShadowDialog.getLatestDialog();
        RecyclerView list = themes.findViewById(R.id.themesRecycler);
        // A measure and layout give the list a size so that it binds view holders. Without them,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 600);
        assertEquals(8, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        third.itemView.findViewById(R.id.apply).performClick();
        idle();
        // Applying position 2 stores 2 as the dial and swaps the open screen's dial to theme3 at
        // once.
        assertEquals(2, prefs().getTheme());
        assertEquals("Applied Theme", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.theme3, shadowOf(((ImageView) activity.findViewById(R.id.imageCompass)).getDrawable()).getCreatedFromResId());
        themes.findViewById(R.id.ok).performClick();
        assertFalse(themes.isShowing());

        // A new screen reads the stored choice, so it starts on theme3 as well.
        QiblaActivity next = startCompass();
        assertEquals(R.drawable.theme3, shadowOf(((ImageView) next.findViewById(R.id.imageCompass)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void directionCompassFollowsTheOrientationSensorOrReportsItsAbsence() throws Exception {
        // Created but not set up, this screen only serves as the host the compass helper needs.
        QiblaActivity host = Robolectric.buildActivity(QiblaActivity.class).create().get();
        ImageView dial = new ImageView(host);
        ImageView arrow = new ImageView(host);
        TextView heading = new TextView(host);
        // With no orientation sensor registered, the helper stores "0" as the sensor availability
        // and shows a dialog whose OK finishes its host.
        new QiblaDirectionCompass(host, dial, arrow, heading, 39.8262, 21.4225, 0);
        assertEquals("0", prefs().getSensorAvailability());
        Dialog notSupported = ShadowDialog.getLatestDialog();
        notSupported.findViewById(R.id.ok).performClick();
        assertTrue(host.isFinishing());

        QiblaActivity second = Robolectric.buildActivity(QiblaActivity.class).create().get();
        Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
        // The same dial, arrow and heading views are reused. Once an orientation sensor exists,
        // the helper stores "1".
        QiblaDirectionCompass compass = new QiblaDirectionCompass(second, dial, arrow, heading, -74.0060, 40.7128, 0);
        assertEquals("1", prefs().getSensorAvailability());
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{42.4f, 0, 0}).build());
        // A reading of 42.4 is shown as 42.0, so the heading is brought to a whole degree before
        // display.
        assertEquals("Heading: 42.0 degrees", heading.getText().toString());
        assertTrue(dial.getAnimation() != null);
        // The arrow ends at the Qibla direction for that whole-degree heading of 42.
        assertEquals(qiblaFromNewYork(42), endAngle(arrow), 0.5);
    }

    @Test
    public void locationSettingsDialogShowsOnceAndHandsOnTheException() {
        QiblaActivity activity = Robolectric.buildActivity(QiblaActivity.class).create().get();
        ResolvableApiException exception = new ResolvableApiException(new Status(6, "resolution required"));
        new LocationSettingsDialogue().showDialog(activity, exception);
        Dialog first = ShadowDialog.getLatestDialog();
        new LocationSettingsDialogue().showDialog(activity, exception);
        // While a dialog is visible, a second showDialog on the same screen opens no new one.
        assertEquals(first, ShadowDialog.getLatestDialog());
        first.findViewById(R.id.ok).performClick();
        assertFalse(first.isShowing());
        // OK both dismisses the dialog and clears the static visibility flag.
        assertFalse(LocationSettingsDialogue.isDialogVisible);

        // The screen goes (a rotation) while its dialog is open: the next screen shows its own.
        ActivityController<QiblaActivity> rotated = Robolectric.buildActivity(QiblaActivity.class).create();
        new LocationSettingsDialogue().showDialog(rotated.get(), exception);
        Dialog open = ShadowDialog.getLatestDialog();
        // Destroying the screen that holds the open dialog must not leave the flag blocking later
        // calls, which the next assertion checks.
        rotated.destroy();
        new LocationSettingsDialogue().showDialog(activity, exception);
        assertNotEquals(open, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        new LocationSettingsDialogue().showDialog(activity, exception);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel finishes the screen that showed the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playServicesAndPermissionChecks() {
        QiblaActivity activity = Robolectric.buildActivity(QiblaActivity.class).create().get();
        // Robolectric has no Play Services, so the check reports them unavailable.
        assertFalse(AppUtil.checkPlayServices(activity));
        assertFalse(AppUtil.checkLocationPermission(activity));
        shadowOf(TestHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone is not enough; the check passes only once coarse location is granted
        // as well.
        assertFalse(AppUtil.checkLocationPermission(activity));
        grantLocation();
        assertTrue(AppUtil.checkLocationPermission(activity));
        assertEquals(8, AppUtil.getThemes().size());
        assertEquals(R.drawable.theme8, AppUtil.getThemes().get(7).getTheme());
        // A theme's id is its position in the list, so the eighth entry has id 7.
        assertEquals(7, AppUtil.getThemes().get(7).getThemeID());
    }

    @Test
    public void bearingToTheKaabaFromLondon() {
        Location london = fix(51.5074, -0.1278);
        Location kaaba = fix(21.422487, 39.826206);
        // The initial bearing from London to Mecca is expected to be 119°, give or take one
        // degree.
        assertEquals(119.0, london.bearingTo(kaaba), 1.0);
    }
}
