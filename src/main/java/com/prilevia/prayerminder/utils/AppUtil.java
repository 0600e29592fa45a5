/*
 * Static helpers shared across the app: permission and connectivity checks, theme lists and
 * colours, prayer-time configuration from preferences, and scheduling of the next prayer reminder.
 * scheduleJob is the main path. It computes the zone offset, builds today's times through
 * getPrayerObjConfigurations, converts them with getPrayerDifferences and picks one with
 * getAdjacentPrayer, falling back to tomorrow's first time. The private createAlarm then enqueues
 * a delayed WorkManager request for DemoSyncJob. The preference singleton's scheduled flag and
 * prayer id are state shared with AlarmService, and reCreatePrayerNotifications resets that flag
 * so a new schedule can be made.
 */
package com.prilevia.prayerminder.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.prilevia.Qiblaplugin.models.CompassThemes;
import com.prilevia.org.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// All the sub methods which are used by classes across the project will reside here.
public class AppUtil {

    private static final String TAG = "AppUtil";

    public static boolean checkLocationPermission(Context context){
        // Both fine and coarse location must be granted; if either is missing the result is false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ;
    }

    public static boolean checkNotificationPermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm =  (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, so that case reports
        // offline instead of throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    //get all image resource ids.
  public static List<CompassThemes> getThemes(){
        // List position equals theme id, 0 to 7.
        List<CompassThemes> list = new ArrayList<>();
        CompassThemes t1 = new CompassThemes();
        t1.setTheme(R.drawable.customcompass);
        t1.setThemeID(0);

        CompassThemes t2 = new CompassThemes();
        t2.setTheme(R.drawable.theme2);
        t2.setThemeID(1);

        CompassThemes t3 = new CompassThemes();
        t3.setTheme(R.drawable.theme3);
        t3.setThemeID(2);

        CompassThemes t4 = new CompassThemes();
        t4.setTheme(R.drawable.theme4);
        t4.setThemeID(3);

        CompassThemes t5 = new CompassThemes();
        t5.setTheme(R.drawable.theme5);
        t5.setThemeID(4);
      CompassThemes t6 = new CompassThemes();
      t6.setTheme(R.drawable.theme6);
      t6.setThemeID(5);
      CompassThemes t7 = new CompassThemes();
      t7.setTheme(R.drawable.theme7);
      t7.setThemeID(6);
      CompassThemes t8 = new CompassThemes();
      t8.setTheme(R.drawable.theme8);
      t8.setThemeID(7);

      list.add(t1);
        list.add(t2);
        list.add(t3);
        list.add(t4);
        list.add(t5);
      list.add(t6);
      list.add(t7);
      list.add(t8);

        return list;

    }


    // Returns the raw UTC offset of the named time zone in hours, ignoring daylight saving time.
    public static double getCorrectTimeZone(String timeZoneName) {

        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName);
        // Same arithmetic as scheduleJob but without the daylight-time step. For a raw offset of
        // -3:30 (-12,600,000 ms), toMinutes gives -210 and toHours gives -3, which is -180
        // minutes. That leaves -30, so the result is -3 + (-30/60) = -3.5.
        double timeZoneOffset = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));
        double timeZoneOffsetHours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        return  timeZoneOffsetHours + (timeZoneOffset/60);
    }

    //This is our main functions which related to our SharedPreference object which provides all the headers in SingleTon.
    public static PrayTime getPrayerObjConfigurations(PrayTime prayers, SharedPreferenceSingleTon preferenceSingleTon){

        // getPrayerDifferences appends ":00" and parses each time as HH:mm:ss, so it relies on the
        // format selected here producing HH:mm strings.
        prayers.setTimeFormat(0);
        prayers.setCalcMethod(preferenceSingleTon.getcalculationMethod());
        prayers.setAsrJuristic(preferenceSingleTon.getJuristic());
        prayers.setAdjustHighLats(preferenceSingleTon.getHighLats());

        // Seven offsets in the order Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha; sunrise and
        // sunset are fixed at 0, and each stored adjustment must parse as an int or parseInt
        // throws NumberFormatException.
        if(preferenceSingleTon.getIsPrayerAdjusted()==1) {
            int[] offsets = {
                    Integer.parseInt(preferenceSingleTon.getAdjustFajr()),
                    0,// Sunrise
                    Integer.parseInt(preferenceSingleTon.getAdjustDuhr()),
                    Integer.parseInt(preferenceSingleTon.getAdjustAsr()),
                    0,// Sunset
                    Integer.parseInt(preferenceSingleTon.getAdjustMagrib()),
                    Integer.parseInt(preferenceSingleTon.getAdjustIshah())};

            prayers.tune(offsets);
        }
        else
            prayers.tune(new int[]{0,0,0,0,0,0,0});

        return prayers;
    }


    //return quick current date.
    public static Calendar getCurrentDate(Calendar cal) {
        // Moves the given calendar to the current instant, keeping its time zone, and returns the
        // same instance.
        cal.setTime(new Date());
        return cal;
    }

    // Return the T Minus Time list to move pointer to the very next prayer and set the alarm accordingly.
    public static List<Long> getPrayerDifferences(ArrayList<String> prayerTimes) {
        List<Long> difference = new ArrayList<>();
        for (int i = 0; i < prayerTimes.size(); i++) {

            // Both strings carry only a time of day, so both parse onto the same epoch day and
            // their difference ignores the date. For example, now 13:00:00 and Asr "15:30" give
            // 15:30:00 minus 13:00:00 = 9,000,000 ms, and a prayer at 05:00 gives -28,800,000 ms.
            // Each value lies strictly between -86,400,000 and 86,400,000.
            String time_now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            String time_namaz = prayerTimes.get(i);
            time_namaz = time_namaz + ":00";
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
            Date dateCompareOne = null;
            Date dateCompareTwo = null;

            // If either string fails to parse, the exception is printed and the Date stays null,
            // so the subtraction below throws NullPointerException.
            try {
                dateCompareOne = format.parse(time_now);
                dateCompareTwo = format.parse(time_namaz);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // skip sunrise (1) and sunset (4)
            // After the skip, result index k is the prayer id used by getPrayerName and
            // setPrayerID: 0 Fajr, 1 Zuhr, 2 Asr, 3 Maghrib, 4 Isha.
            if(i != 1 && i != 4)
                difference.add(dateCompareTwo.getTime()-dateCompareOne.getTime());

        }
        return difference;
    }

    // we have a list of T minus time based on that getAdjacentPrayer will give us the very next adjacent prayer
    public static int getAdjacentPrayer(List<Long> prayerTimeDifference){

        // Returns the index of the first strictly positive difference. A zero counts as already
        // passed, and -1 is returned when nothing is positive. For example, [-3,600,000,
        // 1,200,000, 5,000,000] gives 1.
        int position = -1;
        for(int i = 0; i < prayerTimeDifference.size(); i++){
            if(prayerTimeDifference.get(i)>0){
                position = i;
                break;
            }
        }
        return position;

    }

    //If DlightSavings enabled for the given TimeZone or not.
    public static boolean isDaylightSavingsEnabled(TimeZone tz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // observesDaylightTime needs API 24; below it the answer is always false.
            return (tz.observesDaylightTime());
        }
        else{
            return false;
        }
    }

    // Based on TimeZone set the appropiate calculation method so that when user has not configured the Settings it can auto
    // set those values.
    public static int getAutoCalculationMethod(String timeZoneName) {

        // Matches substrings of the zone id in order: Asia is checked first, and six Gulf city
        // names inside it give 4, while the rest of Asia gives 1. Then America gives 2 and Africa
        // gives 5, and everything else, Europe included, gives 3. For example, "Asia/Dubai" gives
        // 4 and "Asia/Karachi" gives 1.
        if(timeZoneName.contains("Asia")) //using region
        {

            if (timeZoneName.contains("Dubai") || timeZoneName.contains("Qatar") || timeZoneName.contains("Riyadh")
                    || timeZoneName.contains("Aden") || timeZoneName.contains("Bahrain")
                    || timeZoneName.contains("Muscat")) //using city
                return 4;
            return 1;
        }
        else if(timeZoneName.contains("America")){
            return  2;
        }
        else if (timeZoneName.contains("Africa")){
            return  5;
        }
        else if(timeZoneName.contains("Europe"))
            return 3;
        else
            return 3;


    }


    //base on prayer id give us the prayer name.
    public static String getPrayerName(int prayer_id) {
        // Ids 0 to 4 match the order of getPrayerDifferences' results; any other id gives an empty
        // string.
        switch (prayer_id) {
            case 0:
                return "Fajr";
            case 1:
                return "Z\u0323uhr";
            case 2:
                return "'Asr";
            case 3:
                return "Maghrib";
            case 4:
                return "'Isha'";
            default:
                return "";
        }
    }

    //Reset all alarms
    public static void resetAllAlarms(Context mContext) {
        // Builds the same PendingIntent as AlarmService.createAlarm, with the same service class,
        // request code 0 and flags, so cancel matches the alarm armed there.
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(mContext, NotificationService.class);
        PendingIntent alarmreceiver;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmreceiver = PendingIntent.getService(mContext, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }else{
            alarmreceiver = PendingIntent.getService(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (alarmreceiver != null) {
            try {
                manager.cancel(alarmreceiver);
            } catch (Exception e) {
                // A failed cancel is only logged, so callers carry on as if the reset succeeded.
                Log.i("Alarm", "AlarmManager update was not canceled. " + e.toString());
            }
        }
    }

    public static void reCreatePrayerNotifications(Context mContext){
        SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);
        if(preferenceSingleTon.getNotifyPrayers() ==1) {
            // The flag must be 0 before rescheduling, because both createAlarm methods skip all
            // scheduling while it is 1.
            preferenceSingleTon.setNotificationSheduled(0);
            DemoSyncJob.startScheduling(mContext);
        }
    }

    // using color name return the Background of that theme
    public static int getThemeColor(String backgroundName){
        // Unknown names fall through to the default colour.
        switch (backgroundName){
            case "abstract-gold":
                return Color.parseColor("#ad973f");
            case "gray":
                return Color.parseColor("#254754");
            case "fantasy":
                return Color.parseColor("#372b42");
            case "coffee-bean":
                return Color.parseColor("#5a4b3c");
            case "bluish-green":
                return Color.parseColor("#124068");
            case "golden-swirl":
                return Color.parseColor("#6e3e09");
            case "dark-blue":
                return Color.parseColor("#024465");
            default:
                return  Color.parseColor("#254755");
        }
    }

    /**
     * Unknown names fall back to the gray drawable, the same one "gray" returns.
     */
    public static int getThemeBackground(String background){
        switch (background){
            case "abstract-gold":
                return R.drawable.abstract_gold;
            case "gray":
                return R.drawable.gray;
            case "fantasy":
                return R.drawable.fantasy;
            case "coffee-bean":
                return R.drawable.coffee_bean;
            case "bluish-green":
                return R.drawable.bluish_green;
            case "golden-swirl":
                return R.drawable.golden_swirl;
            case "dark-blue":
                return R.drawable.dark_blue;
            default:
                return  R.drawable.gray;
        }
    }

    /**
     * Mirrors AlarmService.onStartCommand but schedules through WorkManager instead of
     * AlarmManager. It does nothing unless notifications are on (1), and the stored coordinates
     * must parse as doubles.
     */
    public static void scheduleJob(Context applicationContext) {
        Log.i("SCHEDULEJOB", "Scheduling Alarm Service");

        SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(applicationContext);
        Log.i("SCHEDULEJOB","Notification On :"+ (preferenceSingleTon.getNotifyPrayers()==1));

        if(preferenceSingleTon.getNotifyPrayers()==1) {

            double latitude = Double.parseDouble(preferenceSingleTon.getLatitude());
            double longitude = Double.parseDouble(preferenceSingleTon.getLongitude());
            String timezoneName = TimezoneMapper.latLngToTimezoneString(latitude, longitude);
            Log.i("ALARM_SERVICE", "Lat|Long: "+latitude + "|"+longitude+", Time Zone: " + timezoneName);

            TimeZone timeZone = TimeZone.getTimeZone(timezoneName);
            double timeZoneOffset = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));
            double timeZoneOffsetHours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
            Calendar calender = AppUtil.getCurrentDate(Calendar.getInstance());
            boolean isDayLightSavings = timeZone.inDaylightTime(calender.getTime());
            if (isDayLightSavings) {
                // Adds whole hours of DST savings; a raw +1:00 zone with one hour of savings
                // becomes 2.0 in summer.
                timeZoneOffsetHours = timeZoneOffsetHours + TimeUnit.MILLISECONDS.toHours(timeZone.getDSTSavings());
            }
            timeZoneOffset = timeZoneOffsetHours + (timeZoneOffset / 60);

            PrayTime prayers = AppUtil.getPrayerObjConfigurations(new PrayTime(), preferenceSingleTon);
            ArrayList<String> prayerTimes = prayers.getPrayerTimes(calender, Double.parseDouble(preferenceSingleTon.getLatitude()),
                    Double.parseDouble(preferenceSingleTon.getLongitude()), timeZoneOffset);

            Log.i("SCHEDULE_ALARM", "Prayer Times: "+prayerTimes);

            List<Long> durations = AppUtil.getPrayerDifferences(prayerTimes);

            Long nextAlarmDurationMS;
            // Stays 0 in the tomorrow case, so the stored prayer id is Fajr's.
            int position = 0;
            Log.i("SCHEDULE_ALARM", "Durations (ms): "+durations);
            // See if at end of day and still need fajr
            // We need this special case because the calendar is only
            //    updated the next time the service starts
            if(Collections.max(durations) <= 0) {
                // durations are all -ve, meaning prayers since today's fajr have occurred.
                Log.i("SCHEDULE_ALARM", "Scheduling tomorrow's fajr");
                // setup calendar for this fajr
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);
                Date tomorrow = c.getTime();
                // get fajr time
                prayerTimes.clear();
                prayerTimes = prayers.getPrayerTimes(c, Double.parseDouble(preferenceSingleTon.getLatitude()),
                        Double.parseDouble(preferenceSingleTon.getLongitude()), timeZoneOffset);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String timeAdded = sdf.format(tomorrow) + " " + prayerTimes.get(0)+":00";
                // The string has the form "yyyy-MM-dd HH:mm:00", and Timestamp.valueOf reads it in
                // the JVM's default time zone.
                Timestamp ts = Timestamp.valueOf(timeAdded);
                // alarm should go off at ts
                // now -> ts duration = ts.getTime()-System.currentTimeMillis()
                nextAlarmDurationMS = ts.getTime()-System.currentTimeMillis();
            }
            else
            {
                // calculate time til next prayer
                position = AppUtil.getAdjacentPrayer(durations);
                // The max check above guarantees a positive entry, so position is never -1 here
                // and is also the prayer id.
                nextAlarmDurationMS = durations.get(position);
            }
            Log.i("SCHEDULE_ALARM", "Next prayer in "+nextAlarmDurationMS+"ms");
            createAlarm(nextAlarmDurationMS, position, applicationContext);

        }
    }
    /**
     * Enqueues at most one request while the scheduled flag is 0. It sets the flag to 1 and stores
     * the prayer id first, so repeat calls only log until reCreatePrayerNotifications resets the
     * flag.
     */
    private static void createAlarm(long nextDurationMS, int position, Context mContext) {
        Log.i("CREATE_ALARM:" , "Next Prayer:"+ AppUtil.getPrayerName(position) + " in " + nextDurationMS + "ms");

        SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);
        if(preferenceSingleTon.getNotificationSheduled()==0){

            preferenceSingleTon.setNotificationSheduled(1);
            preferenceSingleTon.setPrayerID(position);

            Log.i("CREATE_ALARM:", "Scheduling Alarm for (ms):"+nextDurationMS);
            // The initial delay is the milliseconds until the chosen prayer. If the worker asks
            // for a retry, the backoff starts at 5000 ms and grows exponentially.
            WorkRequest request = new OneTimeWorkRequest.Builder(DemoSyncJob.class).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5000, TimeUnit.MILLISECONDS)
                    .setInitialDelay(nextDurationMS, TimeUnit.MILLISECONDS)
                    .addTag("ALIM_PRAYER_MINDER_SCHEDULER")
                    .build();
            WorkManager workManager = WorkManager.getInstance(mContext);
            // cancelAllWork removes every pending request of this app's WorkManager, not only ones
            // with this tag, so exactly one scheduling request is left queued after enqueue.
            workManager.cancelAllWork();
            workManager.enqueue(request);
        }
        else
        {
            Log.i("CREATE_ALARM", "MAX +ALARM ALREADY IN QUEUE  :");
        }

    }

    
    
}
