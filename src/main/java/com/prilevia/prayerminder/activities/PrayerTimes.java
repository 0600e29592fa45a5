/*
 * Shows one day's prayer times for a location and keeps that location, the shown date and the
 * stored prayer settings in step. On start it asks for fine location permission. With it,
 * startLocation either takes one fix, reported to onLocationUpdated, or reads a saved latitude and
 * longitude from SharedPreferenceSingleTon; both paths end in getPrayerTimings, which configures
 * PrayTime from the location's time zone and the stored settings and passes its seven strings to
 * updateUI. Arrows, swipes and the date picker move the shared calendar and recompute for the same
 * userLat and userLong. Settings and place-search screens report back through
 * activityResultLauncher, and after a settings return, a new fix or a new default location the
 * code resets all alarms, stops AlarmService and recreates prayer notifications.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AlarmService;
import com.prilevia.prayerminder.utils.AppConstants;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.prilevia.prayerminder.utils.SwipeDetector;
import com.prilevia.prayerminder.utils.TimezoneMapper;
import com.cocosw.bottomsheet.BottomSheet;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.tooltip.Tooltip;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements DatePickerDialog.OnDateSetListener so the calendar icon's picker reports to
 * onDateSet, and OnLocationUpdatedListener so the one-fix request built in startLocation reports
 * to onLocationUpdated.
 */
public class PrayerTimes extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, OnLocationUpdatedListener {

    /**
     * Request code for the fine-location permission; onRequestPermissionsResult starts location
     * only for this code with a grant.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;
    /**
     * Used both as the "requestCode" extra sent to PrayerSettings and as the result code meaning
     * settings changed; the launcher callback tests only the result code, onActivityResult tests
     * both.
     */
    static final int SETTINGS_RESULT = 777;
    /**
     * Result code for a settings reset; handling it turns automatic method choice back on before a
     * fresh location lookup.
     */
    static final int RESET_SETTINGS_RESULT = 778;
    /**
     * Checked in onActivityResult together with RESULT_OK, and also put on the autocomplete intent
     * as a "requestCode" extra.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 23487;
    /**
     * Created anew in startLocation for each current-location lookup; onActivityResult forwards
     * results to it and onDestroy stops it. It stays null until the first such lookup, which both
     * of those callers check.
     */
    private LocationGooglePlayServicesProvider playServicesProvider;

    LinearLayout container;
    RelativeLayout topbar;
    ImageView settings;
    TextView fajr;
    TextView duhr;
    TextView asar;
    TextView magrib;
    TextView isha;
    TextView date;
    TextView sunrise;
    TextView sunset;
    TextView locationArea;
    ImageView calendaricon;
    ImageView locationAreaImg;
    TextView calMethodText;
    Typeface tutStyle;
    ImageView leftArrow;
    ImageView rightArrow;
    ImageView notify;
    ImageView menuHome;
    DrawerLayout drawerLayout;
    LinearLayout locArea;
    CoordinatorLayout snackbarRoot;
    Snackbar snackbar;
    /**
     * Replaced by each getPrayerTimings call with PrayTime's list; updateUI reads indexes 0 to 6
     * as Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib and Isha.
     */
    public ArrayList<String> prayerTimes = new ArrayList();
    /**
     * The day whose times are shown. Null until a fix, a saved location or a new default location
     * sets it to now; handleSwipeAction and onDateSet then move it in place.
     */
    Calendar calendar;
    /**
     * When true, the next fix in onLocationUpdated lets getPrayerTimings choose the calculation
     * method from the time zone. A settings return with current location sets it false so the
     * user's method survives that one fix, and onLocationUpdated sets it back to true.
     */
    boolean autoCalcNeeded = true;
    /**
     * The four tooltips are held in fields because each one's click listener dismisses that same
     * tooltip and each dismissal builds the next; see setupTutorials.
     */
    Tooltip tooltip1;
    Tooltip tooltip2;
    Tooltip tooltip3;
    Tooltip tooltip4;
    CardView prayertimesWrapper;

    Context mContext;
    SharedPreferenceSingleTon preferenceSingleTon;
    /**
     * Coordinates for the shown times, reused by handleSwipeAction and onDateSet. They start at 0,
     * 0 and are overwritten by a fix, a saved location or a selected place.
     */
    double userLat = 0;
    double userLong = 0;
    /**
     * Copy of the stored method index, refreshed by getCalculationMethod.
     */
    int calculationMethod;
    /**
     * Display names of the calculation methods; the stored method number is used directly as an
     * index into this array.
     */
    String[] cMethods;
    //Search
    Place place;
    /**
     * Rebuilt in startLocation, with logging on, for every current-location lookup.
     */
    SmartLocation smartLocation ;


    /**
     * Wraps the base context with ViewPump so every view this activity inflates passes through its
     * interceptors; it has to happen here, before setContentView in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    /**
     * Wires every control, registers the result launcher and checks battery optimisation, then
     * starts location last, because the saved-location path of startLocation writes to the views
     * at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        FlurryAgent.logEvent("Prayer Times Page");

        snackbarRoot = findViewById(R.id.snackbarRoot);
        topbar = findViewById(R.id.topbar1);
        container = findViewById(R.id.container);
        drawerLayout = findViewById(R.id.drawer_layout);
        mContext = this;
        //Load the font for tutorial
        tutStyle = Typeface.createFromAsset(getAssets(), "fonts/QuicksandRegular.ttf");
        // The singleton must be given a context before any getter below (theme, method, location)
        // is read.
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);

        fajr = findViewById(R.id.fajr);
        duhr = findViewById(R.id.duhr);
        magrib = findViewById(R.id.magrib);
        asar = findViewById(R.id.asr);
        isha = findViewById(R.id.isha);
        sunrise = findViewById(R.id.sunrise);
        sunset = findViewById(R.id.sunset);

        date = findViewById(R.id.date);
        locationArea = findViewById(R.id.locationarea);

        calMethodText = findViewById(R.id.calMethodText);
        // Loaded before getCalculationMethod runs further down, since that method indexes this
        // array.
        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods);


        locationAreaImg = findViewById(R.id.locationareaImg);
        rightArrow = findViewById(R.id.rightarrow);
        leftArrow = findViewById(R.id.leftarrow);


        TextView magribtext = findViewById(R.id.magribtext);
        SpannableString content = new SpannableString("Maghrib");
        // Underlines characters 2 and 3 of "Maghrib", that is "gh"; the span end index is
        // exclusive.
        content.setSpan(new UnderlineSpan(), 2, 4, 0);
        magribtext.setText(content);

        String appThemeName = "gray";
        //App Theme
        Bundle bundle = getIntent().getExtras();
        // Without extras the theme stays "gray" and nothing is saved; with extras the "themeName"
        // value, or "gray" if the key is missing, is also stored as the app theme.
        if(bundle != null) {
            appThemeName = bundle.getString("themeName","gray");
            preferenceSingleTon.setAppTheme(appThemeName);
        }


        // Background drawable and top bar colour come from the same theme name, so both follow the
        // value chosen above.
        Drawable appThemeBackground= ContextCompat.getDrawable(mContext,AppUtil.getThemeBackground(appThemeName));
        container.setBackground(appThemeBackground);
        topbar.setBackgroundColor(AppUtil.getThemeColor(appThemeName));




         //Places Init
        if (!Places.isInitialized()) {
            // The Places SDK is set up once per process; the guard keeps later instances of this
            // screen from setting it up again. Locale.US fixes the language of its results.
            Places.initialize(getApplicationContext(), getString(R.string.places), Locale.US);
        }


        //region left/right listeners
        leftArrow.setOnClickListener(view -> {
            // Arrows step one day back or forward through handleSwipeAction, which does nothing
            // until calendar has been set.
            handleSwipeAction(-1);
        });

        rightArrow.setOnClickListener(view -> {
            handleSwipeAction(1);
        });
        //endregion

        //region Cal Method
        getCalculationMethod();
        //endregion

         //region Swipe detector
        prayertimesWrapper = findViewById(R.id.prayertimeswrapper);
        // Swipes on the prayer-times card pass the AppConstants swipe values as the day step:
        // left-to-right uses SWIPE_RIGHT, right-to-left uses SWIPE_LEFT.
        SwipeDetector swipeDetector = new SwipeDetector(prayertimesWrapper);
        swipeDetector.setOnSwipeListener((view, e) -> {
            if(e == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
            Log.i("SWIPE","SWIPED RIGHT");
            FlurryAgent.logEvent("SWIPED RIGHT");
            handleSwipeAction(AppConstants.SWIPE_RIGHT);
        }
        else if(e == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
            Log.i("SWIPE","SWIPED LEFT");
            FlurryAgent.logEvent("SWIPED LEFT");
            handleSwipeAction(AppConstants.SWIPE_LEFT);
        }
    });
    //endregion

    //region Job scheduler
        try{ AppUtil.scheduleJob(mContext);  }catch (Exception e) {e.printStackTrace();}
//endregion

    //region core
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Both settings buttons and place search report here. The branch is picked by
                    // result code alone; the "requestCode" extras on the launched intents are not
                    // read.
                    int resultcode = result.getResultCode();
                    Log.i("Result code", resultcode + "");
                    // Reset branch: refreshes the method label, restores automatic method choice,
                    // runs a new location lookup, then clears alarms and rebuilds notifications.
                    if (resultcode == RESET_SETTINGS_RESULT) {
                        getCalculationMethod();
                        startAnimation();
                        // The try covers calendar still being null when no location has been
                        // handled yet; the date label then keeps its current text.
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                            String datestr = format.format(calendar.getTime());
                            date.setText(datestr);
                        } catch (Exception e) {
                        }

                        // Has to be set before startLocation so the coming fix picks the method
                        // from the time zone again.
                        autoCalcNeeded = true;

                        //HIT GPS lat long here
                        startLocation();

                        //region Stop all current alarms
                        AppUtil.resetAllAlarms(mContext);
                        // Alarms are cleared and the alarm service stopped first, then
                        // notifications are recreated from the current settings.
                        mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));

//endregion
                        //region Recreate notifications
                        AppUtil.reCreatePrayerNotifications(mContext);
                        //endregion
                    }
//endregion

                    //region Settings Intent Returns
                    if (resultcode == SETTINGS_RESULT) {
                        // Plain settings return: refreshes the label and date, recomputes for the
                        // active location, then resets alarms and recreates notifications.
                        getCalculationMethod();
                        startAnimation();
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                            String datestr = format.format(calendar.getTime());
                            date.setText(datestr);
                        } catch (Exception e) {
                        }

                        // With current location, the flag set false makes the next fix keep the
                        // method the user just picked. Otherwise the saved coordinates are parsed,
                        // and Double.parseDouble throws on a null or non-numeric value.
                        if (preferenceSingleTon.getUseCurrentLocation()) {
                            autoCalcNeeded = false;
                            startLocation();
                        } else {
                            Log.i("FSERVICELOGH", "USing saved location");
                            Log.i("FSERVICELOGH", preferenceSingleTon.getLatitude() + "|||" + preferenceSingleTon.getLongitude() + "@Shared Pref from Memory as Default");
                            userLat = Double.parseDouble(preferenceSingleTon.getLatitude());
                            userLong = Double.parseDouble(preferenceSingleTon.getLongitude());
                            Log.i("FSERVICELOGH", "USing saved location" + userLat + "|||||" + userLong);
                            // Needs calendar to be non-null, which holds once any location has
                            // been handled; automatic method choice is off so the settings just
                            // saved are used.
                            getPrayerTimings(userLat, userLong, calendar.getTime(), false);
                            locationArea.setText(preferenceSingleTon.getcurrentPlace());
                        }

                        //region Stop all current Notifications + Alarms
                        AppUtil.resetAllAlarms(mContext);
                        mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                        //endregion

                        //region Recreate notifications
                        AppUtil.reCreatePrayerNotifications(mContext);
//endregion
                    }
        //endregion

                    //region Search Results Intents
                    if (result.getData() != null) {
                        if (resultcode == RESULT_OK) {
                            Log.i("Places Status", "Result OK");
                            place = Autocomplete.getPlaceFromIntent(result.getData());
                            Log.i("Place Selected", "Place: " + place.getName() + ", " + place.getLatLng());
                            Log.i("Place Selected", "Address: " + place.getAddress());
                            // Coordinates are copied and the confirmation sheet shown only when
                            // the place carries a LatLng; without one nothing changes.
                            if(place.getLatLng() != null) {
                                userLat = place.getLatLng().latitude;
                                userLong = place.getLatLng().longitude;
                                showConfirmationBottomSheet("MANUALSEARCH");
                            }

                        } else if (resultcode == AutocompleteActivity.RESULT_ERROR) {
                            // Autocomplete errors and cancellation are only logged; location and
                            // times stay as they were.
                            Status status = Autocomplete.getStatusFromIntent(result.getData());
                            Log.i("Places Status", status.getStatus().toString());
                        } else if (resultcode == RESULT_CANCELED) {
                            Log.i("Places Status", "User Cancelled");
                        }
                    }else {
                        Log.i("Places Status", "Data is null");
                    }
//endregion
                });

//region Settings listeners
        calMethodText.setOnClickListener(v -> {
           // The method label and the settings icon open PrayerSettings the same way, so both
           // returns take the same branches in the launcher callback.
           FlurryAgent.logEvent("calMethodText Clicked");
            Intent settings = new Intent(mContext,
                    PrayerSettings.class);
            settings.putExtra("requestCode",SETTINGS_RESULT);
            activityResultLauncher.launch(settings);
        });

        settings= findViewById(R.id.settings);
        settings.setOnClickListener(v -> {
            FlurryAgent.logEvent("Settings Clicked");
            Intent settings = new Intent(PrayerTimes.this,
                    PrayerSettings.class);
            settings.putExtra("requestCode",SETTINGS_RESULT);
            activityResultLauncher.launch(settings);

        });
//endregion

        //region Location area Bottom sheet
        locArea = findViewById(R.id.locArea);
        locArea.setOnClickListener(v -> {
            FlurryAgent.logEvent("Location Icon Clicked");
            // Location sheet: m1 leads to the confirmation sheet for the device location, m2 to
            // place search.
            new BottomSheet.Builder(PrayerTimes.this).sheet(R.menu.bottommenulist).listener((dialog, which) -> {
                if (which == R.id.m1) {
                        showConfirmationBottomSheet("LOCATEME");
                } else if (which == R.id.m2) {

                    // Search needs the network; when offline a snackbar is shown and the method
                    // returns before any intent is built.
                    if(!AppUtil.isOnline(PrayerTimes.this)) {
                        Snackbar snackbar = Snackbar.make(snackbarRoot, "Offline : Please turn on Internet to search for a location", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        TextView offlineTxt = snackbarView.findViewById(R.id.snackbar_text);
                        offlineTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gps_fixed, 0, 0, 0);
                        offlineTxt.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
                        snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                        snackbar.show();

                        return;
                    }

                    try{
                        // Set the fields to specify which types of place data to
                        // return after the user has made a selection.
                        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,  Place.Field.ADDRESS);
                        // Only ID, name, LatLng and address are requested, which are the fields
                        // the result handlers read; "(cities)" limits suggestions to cities.
                        List<String> filter = Collections.singletonList("(cities)");
                        // Start the autocomplete intent.
                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, fields)
                                .setTypesFilter(filter)
                                .build(PrayerTimes.this);

                        // Travels only as an intent extra; the launcher callback does not read it.
                        intent.putExtra("requestCode", AUTOCOMPLETE_REQUEST_CODE);
                        activityResultLauncher.launch(intent);
                    }catch (Exception e) {
                        // Any failure while building or launching the autocomplete intent is
                        // logged and nothing else happens.
                        Log.i("AUTO COMPLETE","Error Launching Autocomplete screen");
                    }
                }
            }).show();
        });
//endregion

        //region Calendar Icon
        calendaricon = findViewById(R.id.calendaricon);
        calendaricon.setOnClickListener(v -> {
            FlurryAgent.logEvent("Calendar Clicked");
            // The picker opens on today, not on the day currently shown; the chosen date comes
            // back in onDateSet.
            Calendar now = Calendar.getInstance();
            DatePickerDialog dpd = DatePickerDialog.newInstance(PrayerTimes.this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
            dpd.setAccentColor(getResources().getColor(R.color.calendarAccent));
            dpd.show(getSupportFragmentManager(), "Select a Date");
        });
//endregion

       //region Hide prayers
        fajr.setVisibility(View.GONE);
        // Times stay hidden until updateUI fills and reveals them, so no placeholder text shows
        // before the first calculation.
        sunrise.setVisibility(View.GONE);
        sunset.setVisibility(View.GONE);
        duhr.setVisibility(View.GONE);
        asar.setVisibility(View.GONE);
        magrib.setVisibility(View.GONE);
        isha.setVisibility(View.GONE);
//endregion

        //region Set current date
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format1 = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        // The label shows today at once, although calendar stays null until a location arrives.
        String datestring = format1.format(Calendar.getInstance().getTime());
        date.setText(datestring);
//endregion

         //region Notifications Icon
        notify = findViewById(R.id.notify);
        notify.setOnClickListener(v -> {
            FlurryAgent.logEvent("Notifications Icon Clicked");
            Intent i = new Intent(PrayerTimes.this, ManageNotifications.class);
            startActivity(i);
        });
    //endregion

        //region Home icon
        menuHome = findViewById(R.id.menuhome);
        menuHome.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The home icon only finishes this activity.
        menuHome.setOnClickListener(v -> finish());

    //endregion

        //region Battery Optimization flow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The check runs only on API 23 (M) and later, where
                // isIgnoringBatteryOptimizations exists; a dialog is shown when the app is not
                // exempt.
                FlurryAgent.logEvent("Battery Optimization Check Needed");
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName))
                {
                    FlurryAgent.logEvent("Battery Optimization Found");
                    BatteryOptimiseAlertDialogue alertDialogue = new BatteryOptimiseAlertDialogue();
                    alertDialogue.showDialog(PrayerTimes.this);
                }
            }
//endregion

        //region Permissions check and location start

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Requesting permission defers startLocation to onRequestPermissionsResult, so no
            // times are computed until the user answers.
            FlurryAgent.logEvent("requestPermissions");

            Snackbar.make(snackbarRoot,"Location Permission Required", Snackbar.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_ID);
        }
        else
        {

            FlurryAgent.logEvent("Permissions Found");
            // Runs after every view and listener above is in place, since the saved-location path
            // updates views immediately.
            startLocation();
        }
//endregion

    }
    /**
     * TYPE is "MANUALSEARCH" for a place chosen in autocomplete and held in place; callers
     * otherwise pass "LOCATEME" for the device location. Option m1 opens SearchResult with a
     * "DATA" bundle; option m2 makes the location the default, saves it, recomputes today's times
     * and rebuilds alarms and notifications.
     */
    private void showConfirmationBottomSheet(final String TYPE) {
        new BottomSheet.Builder(PrayerTimes.this).sheet(
                R.menu.bottommenulist2).listener((dialog, which) -> {
            if (which == R.id.m1) {
                if(TYPE.equals("MANUALSEARCH")) {
                    // With MANUALSEARCH the bundle carries lat, long and a place label: the
                    // address when present, else the name, else no label. Any exception inside is
                    // swallowed and SearchResult does not open.
                    if(place != null) {
                        try {
                            Map<String, String> properties = new HashMap<String, String>();
                            properties.put("Lat", place.getLatLng().latitude+ "");
                            properties.put("Long", place.getLatLng().longitude+ "");
                            Intent searchRes = new Intent(mContext, SearchResult.class);
                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("TYPE",TYPE);
                            dataBundle.putDouble("lat",place.getLatLng().latitude);
                            dataBundle.putDouble("long",place.getLatLng().longitude);
                            String area = place.getName();
                            String address = place.getAddress();
                            Log.i("Search Result", "Area:" + area);
                            Log.i("Search Result", "Address:" + address);
                            if(address != null) {
                                properties.put("Place", address);
                                dataBundle.putString("place",address);
                            }
                            else if(area != null) {
                                properties.put("Place", area);
                                dataBundle.putString("place",area);
                            }
                            searchRes.putExtra("DATA",dataBundle);
                            FlurryAgent.logEvent("Location Search", properties);
                            startActivity(searchRes);
                        }
                        catch (Exception e) {}
                    }
                }
                else {
                // For any other type only the type is sent, so SearchResult receives no
                // coordinates.
                Intent searchRes = new Intent(mContext, SearchResult.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("TYPE",TYPE);
                searchRes.putExtra("DATA",dataBundle);
                startActivity(searchRes);
                }
            }//Set Default Location
            else if (which == R.id.m2) {
                // Requires place to be set; both callers assign it before showing the sheet with
                // MANUALSEARCH.
                if(TYPE.equals("MANUALSEARCH") ) {
                    startAnimation();

                    userLat = place.getLatLng().latitude;
                    userLong = place.getLatLng().longitude;
                    Log.i("FSERVICELOGH", userLat+ "|||" + userLong + "@Before Saving as Default");
                    // calendar is reset to now so the new default starts from today, and times are
                    // computed with the method chosen automatically from the place's time zone.
                    calendar = Calendar.getInstance();
                    getPrayerTimings(userLat,userLong,calendar.getTime(),true);
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                    String datestr = format.format(calendar.getTime());
                    date.setText(datestr);

                    String area = place.getName();
                    String address = place.getAddress();

                    //Save Location
                    preferenceSingleTon.setUseCurrentLocation(false);
                    // Saving useCurrentLocation false above makes later startLocation calls and
                    // settings returns use these saved coordinates instead of a fix.
                    preferenceSingleTon.setLatitude(String.valueOf(place.getLatLng().latitude));
                    preferenceSingleTon.setLongitude(String.valueOf(place.getLatLng().longitude));
                    Log.i("FSERVICELOGH", preferenceSingleTon.getLatitude()+ "|||" + preferenceSingleTon.getLongitude() + "@Shared Pref Saving as Default");
                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put("Lat", place.getLatLng().latitude+ "");
                    properties.put("Long", place.getLatLng().longitude+ "");
                    // The label and saved place name prefer the address over the name, and are
                    // updated only when the name is non-null; otherwise the old label stays.
                    if(area != null) {
                        if(address == null) {
                            properties.put("Place", area);
                            locationArea.setText(area);
                            preferenceSingleTon.setcurrentPlace(area);
                        }
                        else {
                            properties.put("Place", address);
                            locationArea.setText(address);
                            preferenceSingleTon.setcurrentPlace(address);
                        }
                    }
                    //region Stop all current Notifications + Alarms
                    AppUtil.resetAllAlarms(mContext);
                    mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));

                    //endregion

                    FlurryAgent.logEvent("Location Search", properties);

                    //region Recreate notifications
                    AppUtil.reCreatePrayerNotifications(mContext);
    //endregion

                }
                else {
                    FlurryAgent.logEvent("CURRENT LOCATION SET AS DEFAULT");
                    // Current location as default needs the permission. When it is missing, the
                    // request is made but the flag is not saved, so on a grant startLocation
                    // follows whatever flag is already stored.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        Snackbar.make(snackbarRoot,"Enable Location Permission", Snackbar.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSION_ID);
                    }
                    else {
                        Log.i("TEFG","CURRENT DEF");
                        // The flag is saved before the fix, so it holds even if no fix ever
                        // arrives.
                        preferenceSingleTon.setUseCurrentLocation(true);

                        if(!AppUtil.isOnline(PrayerTimes.this)) {
                            locationArea.setText("Offline : Turn on internet for changing location");
                        }
                        // This one-fix request uses SmartLocation's default provider and this
                        // anonymous listener, separate from playServicesProvider and the
                        // activity's own onLocationUpdated.
                        SmartLocation.with(mContext).location().oneFix().start(new OnLocationUpdatedListener() {

                            @Override
                            public void onLocationUpdated(Location location) {
                                // A null fix is ignored and nothing is saved or recomputed.
                                if(location != null) {
                                    calendar = Calendar.getInstance();
                                    userLat = location.getLatitude();
                                    userLong = location.getLongitude();
                                    getPrayerTimings(location.getLatitude(), location.getLongitude(), calendar.getTime(), true);
                                    preferenceSingleTon.setLatitude(String.valueOf(location.getLatitude()));
                                    preferenceSingleTon.setLongitude(String.valueOf(location.getLongitude()));
                                    startAnimation();
                                    if(!AppUtil.isOnline(PrayerTimes.this)) {
                                        locationArea.setText("Offline : Turn on internet for changing location");
                                    }
                                    else {
                                        // The address lookup runs on a background thread through
                                        // fetchAddress; offline, the label explains why it was not
                                        // updated.
                                        fetchAddress(location.getLatitude(),location.getLongitude());
                                    }

                                    Map<String, String> properties = new HashMap<String, String>();
                                    properties.put("Default Location", "Set");
                                    properties.put("Lat", location.getLatitude() + "");
                                    properties.put("Long", location.getLongitude() + "");
                                    FlurryAgent.logEvent("Default Location Saved", properties);

                                    //Stop Alarm Service
                                    AppUtil.resetAllAlarms(mContext);
                                    mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                                    //Recreate notifications
                                    AppUtil.reCreatePrayerNotifications(mContext);
                                }
                            }});
                    }
                }
            }
        }).show();
    }
    /**
     * day is −1 for the previous day, +1 for the next. `calendar` is null until a
     * location or saved location has set it. Until then the exception is swallowed and swipes and
     * arrows do nothing.
     */
    private void handleSwipeAction(int day) {
        try {
            // DAY_OF_YEAR arithmetic rolls over months and years: adding 1 to 31 Dec gives 1 Jan
            // of the next year.
            calendar.add(Calendar.DAY_OF_YEAR, day);
            SimpleDateFormat dateformat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            String datestr = dateformat.format(calendar.getTime());
            date.setText(datestr);
            // Recomputed with automatic method choice off, so browsing days keeps the current
            // method.
            getPrayerTimings(userLat,userLong, calendar.getTime(),false);
        } catch (Exception e) {
        }
    }
    /**
     * Branches on the stored useCurrentLocation flag. True: shows an indefinite snackbar that
     * onLocationUpdated dismisses and asks for one fix with a fresh provider. False: computes
     * today's times synchronously from saved coordinates without automatic method choice and shows
     * the saved place name.
     */
    private void startLocation() {
        FlurryAgent.logEvent("startLocation");
        if(preferenceSingleTon.getUseCurrentLocation()) {
            FlurryAgent.logEvent("Fetching Location...");
            snackbar = Snackbar.make(snackbarRoot,"Fetching Location...", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_gps_fixed, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackbar.show();


                // Initialize the SmartLocation library with a new location provider
                playServicesProvider = new LocationGooglePlayServicesProvider();
                // With the settings check on, the provider may prompt the user about device
                // location settings; results of such screens reach it through onActivityResult.
                playServicesProvider.setCheckLocationSettings(true);

                smartLocation = new SmartLocation.Builder(PrayerTimes.this).logging(true).build();


                // MEDIUM accuracy, 0 m minimum distance and a 2000 ms interval; oneFix ends the
                // request after the first location.
                LocationParams.Builder builder = new LocationParams.Builder()
                        .setAccuracy(LocationAccuracy.MEDIUM)
                        .setDistance(0f)
                        .setInterval(2000);

                // Use the location provider
                smartLocation.location(playServicesProvider).config(builder.build())
                        .oneFix().start(PrayerTimes.this);

        } else {
            FlurryAgent.logEvent(" ]Saved Location Found");
                Log.i("SERVICE", "I AM USING SAVED SEARCH LOCATION");
                calendar = Calendar.getInstance();
                // Double.parseDouble throws NullPointerException or NumberFormatException if no
                // numeric coordinate was saved, and that escapes to the caller.
                userLat = Double.parseDouble(preferenceSingleTon.getLatitude());
                userLong= Double.parseDouble(preferenceSingleTon.getLongitude());
                Log.i("SERVICE", userLat+ "|||" + userLong);
                getPrayerTimings(userLat, userLong, calendar.getTime(), false);
                startAnimation();
                locationArea.setText(preferenceSingleTon.getcurrentPlace());
        }

    }

    /**
     * The stored method must be a valid index into cMethods; index 2, for example, shows
     * cMethods[2] followed by " ( Calculation Method )". getPrayerTimings calls it too, so the
     * label follows an automatically chosen method.
     */
    private void getCalculationMethod() {
        calculationMethod = preferenceSingleTon.getcalculationMethod();
        String calMethod = cMethods[preferenceSingleTon.getcalculationMethod()] + " ( Calculation Method )";
        calMethodText.setText(calMethod);
    }

//region Get Prayer Timings
    private void getPrayerTimings(double lat, double lon, Date datevalue,boolean autocalculationNeeded) {
        // Converts lat and lon to a time zone, derives its UTC offset in hours for the given date,
        // configures a new PrayTime from stored settings and shows the result. With
        // autocalculationNeeded true, the stored method is overwritten by one chosen from the
        // time-zone name before it is used.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("Date", datevalue.toString());
        properties.put("Lat", lat + "");
        properties.put("Long", lon + "");
        properties.put("Auto calculation", autocalculationNeeded + "");
        FlurryAgent.logEvent("getPrayerTimings", properties);
        Log.i("FSERVICELOGH", "LAT||" + lat + "||LONG||" + lon + "@METHOD");
        // The zone comes from the coordinates rather than the device, so a searched place far away
        // gets its own local times.
        String timeZoneName = TimezoneMapper.latLngToTimezoneString(lat, lon);
        Log.i("TCLOCL", timeZoneName);
        // TimeZone.getTimeZone returns GMT for an unknown ID, which yields an offset of 0.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName);
        Log.i("TIMEZONEP", timeZone.getDSTSavings() + "");
        Log.i("TIMEZONEP", "In day light? :" + timeZone.inDaylightTime(datevalue) + "");
        // Leftover minutes beyond whole hours. For +5:30, 19,800,000 ms is 330 minutes minus 5 h ×
        // 60 = 30. For −3:30, toHours truncates toward zero to −3, so minute is −30 and keeps the
        // sign.
        double minute = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));
        double hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        // Add daylight saving hours when the date falls in DST
        if(timeZone.inDaylightTime(datevalue)) {
            // DST savings are added in whole hours: 3,600,000 ms adds 1, so a +1:00 zone in summer
            // time gives hours 2.
            hours = hours +TimeUnit.MILLISECONDS.toHours(timeZone.getDSTSavings());
        }
        // Offset in fractional hours: 5 + 30/60 = 5.5, or −3 + (−30/60) = −3.5.
        double dLocation = hours + (minute / 60);
        PrayTime prayers = new PrayTime();

        // The device clock setting is copied into preferences on every call, 0 when it is 24-hour
        // and 1 otherwise, and then passed to PrayTime.
        if (DateFormat.is24HourFormat(this) == true) {
            Log.i("HOURFORMAT","24");
            preferenceSingleTon.setTimeFormat(0);
        } else {
            Log.i("HOURFORMAT","12");
            preferenceSingleTon.setTimeFormat(1);
        }

        prayers.setTimeFormat(preferenceSingleTon.getTimeFormat());
        if (autocalculationNeeded) {
            // The automatic choice overwrites the stored preference, so later calls and the
            // settings screen see it as well.
            preferenceSingleTon.setcalculationMethod(AppUtil.getAutoCalculationMethod(timeZoneName));
        }
        prayers.setCalcMethod(preferenceSingleTon.getcalculationMethod());
        // Refreshes the label in case the method was just chosen automatically.
        getCalculationMethod();
        Log.i("FSERVICELOGH", preferenceSingleTon.getcalculationMethod() + "");

        prayers.setAsrJuristic(preferenceSingleTon.getJuristic());
        Log.i("FSERVICELOGH-JUR METHOD", preferenceSingleTon.getJuristic()+"");

        prayers.setAdjustHighLats(preferenceSingleTon.getHighLats());

        // Offsets follow the output order, with slots 1 and 4 (sunrise and sunset) fixed at 0.
        // Stored values are strings parsed by Integer.parseInt, so a non-numeric one throws
        // NumberFormatException out of this method.
        if(preferenceSingleTon.getIsPrayerAdjusted() == 1) {
            //Adjustment value is on
            int[] offsets = {Integer.parseInt(preferenceSingleTon.getAdjustFajr()),
                    0,
                    Integer.parseInt(preferenceSingleTon.getAdjustDuhr()),
                    Integer.parseInt(preferenceSingleTon.getAdjustAsr()),
                    0,
                    Integer.parseInt(preferenceSingleTon.getAdjustMagrib()),
                    Integer.parseInt(preferenceSingleTon.getAdjustIshah())
            };
            prayers.tune(offsets);
        }
        else { //Adjustment value is off
            // Explicit zeros when adjustment is off, so PrayTime is always tuned with seven
            // values.
            int[] offsets = {0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
            };
            prayers.tune(offsets);
        }


        // PrayTime takes a Calendar, so the date is copied into a fresh one.
        Calendar cal = Calendar.getInstance();
        cal.setTime(datevalue);
        prayerTimes.clear();
        prayerTimes = prayers.getPrayerTimes(cal, lat, lon, dLocation);
        updateUI(prayerTimes);
    }
    //endregion

    private void updateUI(ArrayList<String> times) {
        // Needs at least seven entries in PrayTime's order. Fills and reveals every time, slides
        // the five prayers in from the right and sunrise, sunset and the method label upward, then
        // tries the tutorial; a tutorial failure is only logged, so it never stops the times from
        // showing.
        fajr.setText(times.get(0));
        sunrise.setText(times.get(1));
        duhr.setText(times.get(2));
        asar.setText(times.get(3));
        sunset.setText(times.get(4));
        magrib.setText(times.get(5));
        isha.setText(times.get(6));

        fajr.setVisibility(View.VISIBLE);
        sunrise.setVisibility(View.VISIBLE);
        sunset.setVisibility(View.VISIBLE);
        duhr.setVisibility(View.VISIBLE);
        asar.setVisibility(View.VISIBLE);
        magrib.setVisibility(View.VISIBLE);
        isha.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .playOn(fajr);
        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(duhr);
        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(asar);
        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(magrib);
        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(isha);

        YoYo.with(Techniques.SlideInUp)
                .duration(800)
                .repeat(0)
                .playOn(sunrise);

        YoYo.with(Techniques.SlideInUp)
                .duration(800)
                .repeat(0)
                .playOn(sunset);

        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.calMethodText));

        try{ setupTutorials(); }catch (Exception e){ Log.i("Exception","Setup tutorial failed"); }
    }

    /**
     * A cancelled request (empty arrays), a denial or any other request code all lead to the retry
     * snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == LOCATION_PERMISSION_ID
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
        else {
            retryforPermission();
        }
    }
    /**
     * Indefinite snackbar whose Allow action re-checks the permission when tapped: still missing
     * requests it again, which returns to onRequestPermissionsResult; otherwise location starts.
     * Any failure building the snackbar is swallowed.
     */
    private void retryforPermission() {
        try{
            Snackbar snackbar = Snackbar.make(snackbarRoot,"Location permission is needed", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Allow", v -> {
                                    if (ContextCompat.checkSelfPermission(this,
                                            Manifest.permission.ACCESS_FINE_LOCATION)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                LOCATION_PERMISSION_ID);
                                    } else {
                                        startLocation();
                                    }
                                }
                            );
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_pin_drop_black_24dp, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackbar.show();
        }
        catch (Exception e) { }
    }

    /**
     * Receives results of screens started for result outside activityResultLauncher. The branches
     * mirror the launcher callback but also check the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playServicesProvider != null) {
            // Forwarded first, with failures ignored, so a provider error cannot stop the branches
            // below.
            try{ playServicesProvider.onActivityResult(requestCode, resultCode, data); }catch (Exception e) {}
        }

        // Settings results that came through activityResultLauncher were handled by its callback;
        // only a screen started for result with SETTINGS_RESULT is handled here.
        if (requestCode == SETTINGS_RESULT && resultCode == RESET_SETTINGS_RESULT) {
            getCalculationMethod();
            startAnimation();
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                String datestr = format.format(calendar.getTime());
                date.setText(datestr);
            }catch (Exception e){}

            // As in the launcher's reset branch, set before startLocation so the next fix chooses
            // the method automatically.
            autoCalcNeeded = true;

            //HIT GPS lat long here
            startLocation();

            //region Stop all current alarms
            AppUtil.resetAllAlarms(mContext) ;
            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));

//endregion
            //region Recreate notifications
            AppUtil.reCreatePrayerNotifications(mContext);
            //endregion
        }
//endregion

        //region Settings Intent Returns
        if (requestCode == SETTINGS_RESULT && resultCode == SETTINGS_RESULT) {
            getCalculationMethod();
            startAnimation();
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                String datestr = format.format(calendar.getTime());
                date.setText(datestr);
            }catch (Exception e){}

            // Same choice as the launcher's settings branch: current location waits for a fix with
            // the user's method kept, saved location recomputes immediately.
            if (preferenceSingleTon.getUseCurrentLocation()) {
                autoCalcNeeded = false;
                startLocation();
            } else {
                Log.i("FSERVICELOGH", "Using saved location");
                Log.i("FSERVICELOGH", preferenceSingleTon.getLatitude()+ "|||" + preferenceSingleTon.getLongitude() + "@Shared Pref from Memory as Default");
                userLat = Double.parseDouble(preferenceSingleTon.getLatitude());
                userLong= Double.parseDouble(preferenceSingleTon.getLongitude());
                Log.i("FSERVICELOGH", "USing saved location"+userLat+ "|||||" + userLong);
                // Needs calendar to be non-null, which holds once any location has been handled.
                getPrayerTimings(userLat, userLong, calendar.getTime(),false);
                locationArea.setText(preferenceSingleTon.getcurrentPlace());
            }

            //region Stop all current Notifications + Alarms
            AppUtil.resetAllAlarms(mContext);
            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));

//endregion

            //region Recreate notifications
            AppUtil.reCreatePrayerNotifications(mContext);
//endregion
        }
//endregion

        //region Search Results Intents
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE && resultCode == RESULT_OK) {
            // place is stored because showConfirmationBottomSheet reads the coordinates from it,
            // not from userLat and userLong.
            place = Autocomplete.getPlaceFromIntent(data);
            userLat = place.getLatLng().latitude;
            userLong = place.getLatLng().longitude;
            showConfirmationBottomSheet("MANUALSEARCH");
        }



    }
    /**
     * Replays a slide-up on the sunrise and sunset icons only; called after a settings return or
     * when a new location is shown.
     */
    private void startAnimation() {
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.sunriseicon));
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.sunseticon));
    }
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
    }


    //region GetAddress
    public void getAddress(double glatitude,double glongitude) {
        // Blocking Geocoder lookup asking for one result; it runs on fetchAddress's background
        // thread, so the view is changed through runOnUiThread. An empty list makes get(0) throw
        // IndexOutOfBoundsException, which is not an IOException and so reaches the catch in
        // fetchAddress.
        Log.i("","Inside getAddress Function");

        Geocoder geocoder = new Geocoder(PrayerTimes.this, Locale.getDefault());
        try {

            List<Address> addresses = geocoder.getFromLocation(glatitude,glongitude, 1);
            final Address obj = addresses.get(0);
            String admin = obj.getAdminArea();
            String locali = obj.getLocality();
            // The label becomes "Locality, AdminArea" when both are known, the locality alone when
            // the admin area is missing, and stays unchanged when the locality is null.
            runOnUiThread(() ->
            {
                //Set your views here
                if (admin != null  && locali != null) {
                    String area = obj.getLocality()+", "+ obj.getAdminArea();
                    locationArea.setText(area);
                } else if (locali != null ) {
                    locationArea.setText(obj.getLocality());
                }
            });




        } catch (IOException e) {

            e.printStackTrace();
        }

    }
//endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A location request still waiting for its fix ends with the screen.
        if (playServicesProvider != null) {
            playServicesProvider.stop();
        }
    }

    /**
     * monthOfYear is zero-based like Calendar's own month field, and set leaves the time of day
     * unchanged. With calendar still null, both try blocks fail quietly: the label keeps its text
     * and nothing is recomputed.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            calendar.set(year,monthOfYear,dayOfMonth);
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            String datestr = format.format(calendar.getTime());
            date.setText(datestr);
        }catch (Exception e){}

        try {
            // Recomputed for the current coordinates with automatic method choice off, so the
            // stored method is kept.
            getPrayerTimings(userLat,userLong, calendar.getTime(),false);
        }catch (Exception e){ }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Runs after every updateUI but shows only when TutShown is "0" and no tutorial is marked as
     * showing. Each tooltip's dismiss listener builds the next one: settings icon, notifications
     * icon, calendar icon, then the location label.
     */
    private void setupTutorials() {
        //Tutorial
        if(preferenceSingleTon.getTutShown().equals("0")) {
            if(preferenceSingleTon.getisTutorialShowing() == 0) {
                // Marked as showing first, so times recomputed while the chain is open do not
                // start a second chain.
                preferenceSingleTon.setisTutorialShowing(1);
                // The drawer stays locked closed until the last tooltip is dismissed.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                tooltip1 = new Tooltip.Builder(settings)
                        .setText("Adjust your prayer settings here.")
                        .setCancelable(true)
                        .setTypeface(tutStyle)
                        .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                        .setPadding(getResources().getDimension(R.dimen.tippadding))
                        .setTextColor(getResources().getColor(R.color.tutorialbg))
                        .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                        .setOnClickListener(v -> tooltip1.dismiss())
                        .setOnDismissListener(() -> tooltip2 = new Tooltip.Builder(notify)
                                .setText("Never miss your prayers. Get notified by enabling prayer notifications here.")
                                .setCancelable(true)
                                .setTypeface(tutStyle)
                                .setOnClickListener(v -> tooltip2.dismiss())
                                .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                .setPadding(getResources().getDimension(R.dimen.tippadding))
                                .setTextColor(getResources().getColor(R.color.tutorialbg))
                                .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                .setOnDismissListener(() -> tooltip3 = new Tooltip.Builder(calendaricon)
                                        .setText("Select your desired date to get prayer timings of that date.")
                                        .setCancelable(true)
                                        .setTypeface(tutStyle)
                                        .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                        .setPadding(getResources().getDimension(R.dimen.tippadding))
                                        .setTextColor(getResources().getColor(R.color.tutorialbg))
                                        .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                        .setOnClickListener(v -> tooltip3.dismiss())
                                        .setOnDismissListener(() -> tooltip4 = new Tooltip.Builder(locationArea)
                                                .setText("Get prayer times of any location by searching here.")
                                                .setCancelable(true)
                                                .setGravity(Gravity.TOP)
                                                .setTypeface(tutStyle)
                                                .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                                .setPadding(getResources().getDimension(R.dimen.tippadding))
                                                .setTextColor(getResources().getColor(R.color.tutorialbg))
                                                .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                                .setOnClickListener(v -> tooltip4.dismiss())
                                                .setOnDismissListener(() -> {
                                                    // Only the final dismissal records the tutorial as
                                                    // shown, clears the showing flag and unlocks the
                                                    // drawer.
                                                    preferenceSingleTon.setTutShown("1");
                                                    preferenceSingleTon.setisTutorialShowing(0);
                                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                                })
                                                .show())
                                        .show())
                                .show())
                        .show();
            }
            else {
                Log.i("TUTORIAL","Tutorial is visible");
            }
        }//Tutorial End

    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Assigned in onCreate; AndroidX requires registerForActivityResult before the activity is
     * started, so it cannot move to a later callback.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Receives the single fix requested in startLocation; a null location is ignored. Saves the
     * coordinates, sets calendar to now, resets alarms and rebuilds notifications, computes times,
     * then sets the label from the geocoder or an offline note. Any exception is only logged.
     */
    @Override
    public void onLocationUpdated(Location location) {
        if(location != null) {
            try {
                userLat = location.getLatitude();
                userLong = location.getLongitude();
                if(snackbar != null) {
                    snackbar.dismiss();
                }
                preferenceSingleTon.setLatitude(String.valueOf(userLat));
                preferenceSingleTon.setLongitude(String.valueOf(userLong));

                calendar = Calendar.getInstance();
                //Stop Alarm Service
                AppUtil.resetAllAlarms(mContext);
                mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                //Recreate notifications
                AppUtil.reCreatePrayerNotifications(mContext);

                // After a settings return with current location the flag is false: this fix keeps
                // the user's method and puts the flag back to true, so the following fix chooses
                // automatically again.
                if(!autoCalcNeeded) {
                    autoCalcNeeded = true;
                    getPrayerTimings(userLat, userLong, calendar.getTime(), false);
                }
                else{
                    getPrayerTimings(userLat, userLong, calendar.getTime(),true);
                }
                startAnimation();

                // Offline, the label explains why it was not changed; online, the place name is
                // looked up in the background.
                if(!AppUtil.isOnline(PrayerTimes.this)) {
                    locationArea.setText("Offline : Turn on internet for changing location");
                }
                else {
                    fetchAddress(userLat, userLong);
                }

            } catch (Exception e ) {
                Log.i("Exception","Location is null");
            }
        }
    }

    /**
     * Each call starts its own single-thread executor so the Geocoder lookup stays off the main
     * thread; the executor is shut down once the lookup is queued, so its thread ends after it.
     */
    private void fetchAddress(Double userLat, Double userLong) {
        Log.i("","FetchAddress in background");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            //Background work here
            try {
                getAddress(userLat, userLong);
            }catch (Exception e ) {
                Log.i("ASYNC","Location name could not be found" );
            }
            handler.post(() -> {
            });
        });
        executor.shutdown();
    }

}
