/*
 * Shows one day's prayer times for a location that comes either from the launching intent's "DATA"
 * bundle (a manual search carrying lat, long and place) or from a single device location fix taken
 * after the fine-location permission is granted. The coordinates are kept in userLat/userLong.
 * getPrayerTimings maps them to a time zone, configures PrayTime from shared preferences and hands
 * the seven results to updateUI. The arrows, card swipes and date picker change the shared
 * calendar field and recompute for the same coordinates. When online, a background geocoder lookup
 * fills in the place label.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppConstants;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.prilevia.prayerminder.utils.SwipeDetector;
import com.prilevia.prayerminder.utils.TimezoneMapper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class SearchResult extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    String[] cMethods;
    ImageView rightArrow, leftArrow;
    TextView fajr, duhr, magrib, asar, isha, sunrise, sunset;
    ImageView back;

    TextView date, locationArea;

    /**
     * Leaving this screen always ends it, so each visit starts fresh from the launching intent. A
     * permission or location-settings prompt over it only pauses it, and its result still comes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A location request still waiting for its fix ends with the screen.
        if (playServicesProvider != null) {
            playServicesProvider.stop();
        }
    }

    /**
     * The day whose times are shown. cacheWidget creates it as "now", swipes and arrows move it,
     * the date picker sets it, and each location fix resets it to now. cacheWidget must therefore
     * run before any getPrayerTimings call.
     */
    Calendar calendar;
    /**
     * Replaced on each calculation by PrayTime's list; updateUI reads indexes 0 to 6 as fajr,
     * sunrise, duhr, asr, sunset, maghrib, isha.
     */
    public ArrayList<String> prayerTimes = new ArrayList<>();
    SharedPreferenceSingleTon preferenceSingleTon;
    Context mContext;
    SmartLocation smartLocation;
    /**
     * Assigned only in startLocation. It is kept so that onActivityResult can forward the
     * location-settings dialog result and onDestroy can stop a pending request.
     */
    private LocationGooglePlayServicesProvider playServicesProvider;
    private final static int LOCATION_PERMISSION_ID = 1001;
    /**
     * Both stay 0.0 until the intent or a location fix supplies coordinates; later date changes
     * reuse whatever values are stored here.
     */
    double userLat = 0.0;
    double userLong = 0.0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this screen's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    CardView prayertimesWrapper;
    boolean autoCalcNeeded = true;
    private Snackbar snackBar;

    TextView calMethodText;
    int calculationMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // retryforPermission anchors its snackbar on this layout, so it is looked up before any
        // permission result can arrive.
        snackbarRoot = findViewById(R.id.snackbarRoot);
        // Runs before the bundle is read because it creates calendar and locationArea, which both
        // branches below use.
        cacheWidget();
        Bundle b = getIntent().getBundleExtra("DATA");
        if(b!=null)
        {
            // TYPE selects the source: MANUALSEARCH carries coordinates and a place name, LOCATEME
            // asks for a device fix. Any other value leaves the times hidden.
            if(b.getString("TYPE").equals("MANUALSEARCH")){
                Log.i("Search","Manual Location");
                userLat = b.getDouble("lat");
                userLong = b.getDouble("long");
                try{
                    // A failure setting the place name is only logged, so the times are still
                    // computed.
                    locationArea.setText(b.getString("place"));
                }catch (Exception ex){
                    Log.i("Search","Location Error");
                }

                // Uses the calendar created in cacheWidget, so a manual search opens on today's
                // times.
                getPrayerTimings( userLat,userLong, calendar.getTime(),true);

            }else  if(b.getString("TYPE").equals("LOCATEME")){
                Log.i("Search","Get Current Location");
                // Without the permission, the grant is requested and the answer arrives in
                // onRequestPermissionsResult, which either starts location or shows the retry
                // snackbar.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
                } else {
                    startLocation();
                }
            }
        }
        else
        {
            Log.i("Search Result","No Location Data");
        }

    }

    @SuppressLint("ResourceType")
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

    private void cacheWidget() {
        back = findViewById(R.id.back);
        back.setOnClickListener(v -> finish());
        mContext = this;
        // The singleton is initialised with this context before getPrayerTimings reads the time
        // format, juristic and adjustment settings from it.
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
        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods);
        rightArrow = findViewById(R.id.rightarrow);
        leftArrow = findViewById(R.id.leftarrow);
        TextView salahName = findViewById(R.id.magribtext);
        SpannableString spannableString = new SpannableString(
                "Maghrib");

        // The end index is exclusive, so the underline covers characters 2 and 3 of "Maghrib", the
        // letters "gh".
        spannableString.setSpan(new UnderlineSpan(), 2, 4, 0);
        salahName.setText(spannableString);

        // The arrows move the shown day back or forward by one.
        leftArrow.setOnClickListener(v -> handleSwipeAction(-1));
        rightArrow.setOnClickListener(v -> handleSwipeAction(1));
        prayertimesWrapper = findViewById(R.id.prayertimeswrapper);
        // Card swipes pass the SWIPE_RIGHT and SWIPE_LEFT constants to handleSwipeAction as day
        // deltas.
        SwipeDetector swipeDetector = new SwipeDetector(prayertimesWrapper);
        swipeDetector.setOnSwipeListener((view, swipeTypeEnum) -> {
            if (swipeTypeEnum == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
                Log.i("SWIPE", "SWIPED RIGHT");
                handleSwipeAction(AppConstants.SWIPE_RIGHT);
            } else if (swipeTypeEnum == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
                Log.i("SWIPE", "SWIPED LEFT");
                handleSwipeAction(AppConstants.SWIPE_LEFT);
            }
        });
        calendaricon = findViewById(R.id.calendaricon);
        calendaricon.setOnClickListener(view -> {
            // The picker always opens on today, not on the day currently shown.
            Calendar now = Calendar.getInstance();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    SearchResult.this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setAccentColor(getResources().getColor(R.color.calendarAccent));

            dpd.show(getSupportFragmentManager(), "Select a Date");

        });
        // All times stay hidden until updateUI fills and reveals them, so nothing shows before
        // coordinates exist.
        fajr.setVisibility(View.GONE);
        sunrise.setVisibility(View.GONE);
        sunset.setVisibility(View.GONE);
        duhr.setVisibility(View.GONE);
        asar.setVisibility(View.GONE);
        magrib.setVisibility(View.GONE);
        isha.setVisibility(View.GONE);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        String currectDate = sdf.format(Calendar.getInstance().getTime());
        date.setText(currectDate);
        calendar = Calendar.getInstance();
    }

    /**
     * Adds day to the calendar field; DAY_OF_YEAR rolls across month and year ends, e.g. 31 Dec +
     * 1 gives 1 Jan of the next year. It then reformats the label and recomputes for the stored
     * coordinates. Any exception is swallowed.
     */
    private void handleSwipeAction(int day) {
        try {
            calendar.add(Calendar.DAY_OF_YEAR, day);
            String currectDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(calendar.getTime());
            date.setText(currectDate);
            getPrayerTimings( userLat,userLong, calendar.getTime(),false);
        } catch (Exception e) {

        }
    }

    private void getPrayerTimings(double lat, double lng,Date c,boolean autocalculationNeeded) {
        Log.i("SERVICELOG", "LAT||" + lat + "||LONG||" + lng);
        // The zone id drives both the UTC offset below and the calculation method chosen further
        // down.
        String timeZoneName = TimezoneMapper.latLngToTimezoneString(lat, lng);
        Log.i("TCLOCL", timeZoneName);
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName);
        Log.i("TIMEZONEP",""+timeZone.getDSTSavings());

        Log.i("TIMEZONEP","In day light? :"+timeZone.inDaylightTime(c));

        // Minutes of the raw offset beyond whole hours
        double offsetMinutes = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));
        // Whole hours of the raw offset; toHours truncates toward zero.
        double timezoneoffset = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        // DST savings are also truncated to whole hours, so a 30-minute saving adds 0.
        double dstHours = TimeUnit.MILLISECONDS.toHours(timeZone.getDSTSavings());
        if(timeZone.inDaylightTime(c))
        {
            timezoneoffset= timezoneoffset + dstHours;
        }

        // Example: raw +5:30 gives 330 - 300 = 30 minutes, so 5 + 0.5 = 5.5. Raw -3:30 gives -210
        // - (-180) = -30, so -3 - 0.5 = -3.5. New York in summer is -5 + 1 = -4.
        timezoneoffset = timezoneoffset + (offsetMinutes / 60);

        PrayTime prayers = new PrayTime();
        // The device's 12/24-hour setting is written to preferences on every call (0 for 24-hour,
        // 1 for 12-hour) and then read back into PrayTime.
        if (DateFormat.is24HourFormat(this)) {
            Log.i("HOURFORMAT", "24");
            preferenceSingleTon.setTimeFormat(0);
        } else {
            Log.i("HOURFORMAT", "12");
            preferenceSingleTon.setTimeFormat(1);
        }

        prayers.setTimeFormat(preferenceSingleTon.getTimeFormat());
        Log.i("AUTOCALC", autoCalcNeeded+"");
        // The method is derived from the time zone name, not from a stored preference.
        prayers.setCalcMethod(AppUtil.getAutoCalculationMethod(timeZoneName));

        prayers.setAsrJuristic(preferenceSingleTon.getJuristic());
        prayers.setAdjustHighLats(preferenceSingleTon.getHighLats());
        Log.i("FSERVICELOGH-CALCMETHOD",AppUtil.getAutoCalculationMethod(timeZoneName)+"");
        Log.i("FSERVICELOGH-JUR METHOD",preferenceSingleTon.getJuristic()+"");
        // When the flag is 1, the stored minute adjustments are parsed into output order.
        // Positions 1 and 4 (sunrise and sunset) stay 0.
        if (preferenceSingleTon.getIsPrayerAdjusted() == 1) {

            int[] manualadj = {Integer.parseInt(preferenceSingleTon.getAdjustFajr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustDuhr()),
                    Integer.parseInt(preferenceSingleTon.getAdjustAsr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustMagrib()), Integer.parseInt(preferenceSingleTon.getAdjustIshah())};
            prayers.tune(manualadj);
        } else {
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};
            prayers.tune(offsets);
        }
        // A separate Calendar is built from c, so PrayTime never receives the calendar field that
        // swipes mutate.
        Calendar calendarcalc = Calendar.getInstance();
        calendarcalc.setTime(c);
        prayerTimes.clear();
        prayerTimes = prayers.getPrayerTimes(calendarcalc, lat, lng, timezoneoffset);
        for (int i = 0; i < prayerTimes.size(); i++) {
            Log.i("FSERVICELOGH", "-" + i + ":" + prayerTimes.get(i));
        }

        updateUI(prayerTimes);
    }

    /**
     * Expects at least seven entries, in the index order noted on prayerTimes.
     */
    private void updateUI(ArrayList<String> prayerTimes) {
        fajr.setText(prayerTimes.get(0));
        sunrise.setText(prayerTimes.get(1));
        duhr.setText(prayerTimes.get(2));
        asar.setText(prayerTimes.get(3));
        sunset.setText(prayerTimes.get(4));
        magrib.setText(prayerTimes.get(5));
        isha.setText(prayerTimes.get(6));

        fajr.setVisibility(View.VISIBLE);
        sunrise.setVisibility(View.VISIBLE);
        sunset.setVisibility(View.VISIBLE);
        duhr.setVisibility(View.VISIBLE);
        asar.setVisibility(View.VISIBLE);
        magrib.setVisibility(View.VISIBLE);
        isha.setVisibility(View.VISIBLE);

        // Each recomputation replays the slide-in, so every date change animates the times.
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

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // set changes only year, month and day and keeps the time of day. monthOfYear is
        // zero-based, as Calendar expects.
        calendar.set(year, monthOfYear, dayOfMonth);
        String currectDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(calendar.getTime());
        date.setText(currectDate);
        getPrayerTimings( userLat,userLong, calendar.getTime(),false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location starts only if this request's first result is a grant. A denial, or an empty
        // result from a cancelled prompt, shows the retry snackbar.
        if (requestCode == LOCATION_PERMISSION_ID && grantResults.length > 0
                && grantResults[0] == PERMISSION_GRANTED) {
            startLocation();
        } else {
            retryforPermission();
        }
    }

    private void startLocation() {
        // A new provider is created on every start. With settings checking on, it can prompt the
        // user to enable location, and that result comes back through onActivityResult.
        playServicesProvider = new LocationGooglePlayServicesProvider();
        playServicesProvider.setCheckLocationSettings(true);
        smartLocation = new SmartLocation.Builder(this).logging(true).build();

       // oneFix delivers a single high-accuracy update; interval 2000 ms and distance 0 configure
       // the underlying request.
       smartLocation.location(playServicesProvider).config(new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH).setDistance(0).setInterval(2000).build()).oneFix().start(location -> {

            if (location != null) {
                Log.i("Search", "I recieved locations");
                double lat = location.getLatitude();
                double longi = location.getLongitude();
                // Once a fix arrives, the permission snackbar from retryforPermission is no longer
                // needed.
                if(snackBar!=null)snackBar.dismiss();
                userLat = lat;
                userLong = longi;
                // The calendar is reset to now, so a date chosen before the fix arrived is
                // replaced by today.
                calendar = Calendar.getInstance();
                getPrayerTimings( lat,longi, calendar.getTime(),true);

                // Offline, a fixed message replaces the place name; online, the geocoder runs off
                // the main thread.
                if (!AppUtil.isOnline(this)) {
                    locationArea.setText("Offline : Place name could not be found");

                } else {
                    new fetchAddress().execute(lat, longi);

                }
            }

        });
    }


    private void retryforPermission() {
        try {

            // The snackbar stays until it is dismissed. Allow checks the permission again and
            // either re-requests it or starts location.
            snackBar = Snackbar.make(snackbarRoot, "Location permission is needed", Snackbar.LENGTH_INDEFINITE).setAction("Allow", v -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
                } else {
                    startLocation();
                }
            });
            View myView = snackBar.getView();
            myView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            // snackbar_text is the Material Snackbar's own message view; the pin icon is drawn on
            // its left.
            TextView tv = myView.findViewById(R.id.snackbar_text);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin_drop_black_24dp, 0, 0, 0);
            tv.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackBar.show();
        } catch (Exception e) {

        }
    }

    CoordinatorLayout snackbarRoot;
    ImageView calendaricon;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the provider continue after its location-settings prompt.
        if (playServicesProvider != null)
            playServicesProvider.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reverse-geocodes on a worker thread. The label is posted from the worker through
     * runOnUiThread, and the empty string returned to onPostExecute is not used.
     */
    private class fetchAddress extends AsyncTask<Double, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Double... coordinates) {
            // The arguments are in the order passed to execute: latitude, then longitude.
            getAddress(coordinates[0], coordinates[1]);
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void getAddress(double glatitude, double glongitude) {


            Geocoder geocoder = new Geocoder(SearchResult.this, Locale.getDefault());

            try {
                List<Address> addresses = geocoder.getFromLocation(glatitude, glongitude, 1); // 1 = maximum number of results
                // With no result, the label keeps its current text.
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                Address selectedAddress = addresses.get(0);
                String adminArea = selectedAddress.getAdminArea();
                String locality = selectedAddress.getLocality();

                runOnUiThread(() -> {
                    // When both parts are present the label reads "Locality, AdminArea"; with only
                    // a locality it reads the locality. Without a locality the label is left
                    // unchanged.
                    if (adminArea != null && locality != null) {
                        String name = selectedAddress.getLocality() + ", " + selectedAddress.getAdminArea();
                        locationArea.setText(name);
                    } else {
                        if (locality != null) locationArea.setText(selectedAddress.getLocality());
                    }
                });

            } catch (IOException e) {
                // An IOException from the geocoder is only printed, and the label stays as it was.
                e.printStackTrace();
            }
        }
    }
}
