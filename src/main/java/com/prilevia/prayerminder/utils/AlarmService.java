/*
 * Started service that works out the delay until the next prayer and arms one wake-up alarm that
 * starts NotificationService. onCreate gets the shared preference singleton. Each onStartCommand
 * then reads the saved coordinates, maps them to a time zone, builds today's prayer times and
 * turns them into millisecond differences from now through AppUtil. It picks the first prayer
 * still ahead, or tomorrow's first time when none is ahead. createAlarm arms the alarm only while
 * the preference's scheduled flag is 0, and sets that flag to 1 and stores the prayer id before
 * arming.
 */
package com.prilevia.prayerminder.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AlarmService extends Service {
    /**
     * The service itself is the Context handed to the preference singleton, the Intent and the
     * PendingIntent.
     */
    public Context context = this;
    SharedPreferenceSingleTon preferenceSingleTon;
    /**
     * Replaced on each start command; it holds today's times, or tomorrow's when no prayer is left
     * today.
     */
    public   ArrayList<String> prayerTimes = new ArrayList<>();
    NotificationManager mNM;


    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The singleton must be initialized with a context before onStartCommand reads any
        // preference from it.
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(context);
        Log.i("SERVICELOG:" , "ALARM SERVICE ONCREATE");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("SERVICELOG:" , "ALARM SERVICE KILLED");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Nothing is scheduled unless prayer notifications are switched on (value 1). The stored
        // latitude and longitude must parse as doubles, or parseDouble throws
        // NumberFormatException.
        if(preferenceSingleTon.getNotifyPrayers()==1){
            double latitude = Double.parseDouble(preferenceSingleTon.getLatitude());
            double longitude = Double.parseDouble(preferenceSingleTon.getLongitude());
            String timezoneName = TimezoneMapper.latLngToTimezoneString(latitude, longitude);
            TimeZone timeZone = TimeZone.getTimeZone(timezoneName);
            double timeZoneOffset = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset()));
            double timeZoneOffsetHours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
            Calendar calender = AppUtil.getCurrentDate(Calendar.getInstance());
            boolean isDayLightSavings = timeZone.inDaylightTime(calender.getTime());
            if(isDayLightSavings){
                timeZoneOffsetHours = timeZoneOffsetHours + TimeUnit.MILLISECONDS.toHours(timeZone.getDSTSavings());
            }
            timeZoneOffset = timeZoneOffsetHours + (timeZoneOffset/60);
            PrayTime prayers = AppUtil.getPrayerObjConfigurations(new PrayTime(), preferenceSingleTon);
            prayerTimes = prayers.getPrayerTimes(calender, Double.parseDouble(preferenceSingleTon.getLatitude()),
                    Double.parseDouble(preferenceSingleTon.getLongitude()), timeZoneOffset);
            for(int i = 0; i < prayerTimes.size(); i++){
                Log.i("SERVICELOG", "Prayer |"+i+"--"+prayerTimes.get(i));
            }

         // Here we need to return -ve or +ve values if we are between two prayer times then it will give difference of
            // difference time for the very next prayer ignore the previous difference which is -ve or whatever !!!
           Log.i("ALARM_SERVICE:", latitude+"|"+longitude);

            // One signed millisecond difference per kept prayer, with sunrise and sunset skipped;
            // a positive value means that prayer is still ahead today.
            List<Long> durations = AppUtil.getPrayerDifferences(prayerTimes);
            Long max = Collections.max(durations);

            // A maximum at or below zero means no prayer is ahead today, so the alarm targets
            // tomorrow's first time (index 0) with prayer id 0.
            if(max<=0){
                Log.i("SERVICELOG", "MAX <=0 :"+max);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);
                Date tomorrow = c.getTime();
                prayerTimes.clear();
                prayerTimes = prayers.getPrayerTimes(c, Double.parseDouble(preferenceSingleTon.getLatitude()),
                        Double.parseDouble(preferenceSingleTon.getLongitude()), timeZoneOffset);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String timeAdded = sdf.format(tomorrow) + " " + prayerTimes.get(0)+":00";
                // Timestamp.valueOf reads the "yyyy-MM-dd HH:mm:00" string in the JVM's default
                // time zone, and subtracting now gives the delay in ms.
                Timestamp ts = Timestamp.valueOf(timeAdded);
                createAlarm(ts.getTime()-System.currentTimeMillis(), 0);
            }
            else
            {

                Log.i("SERVICELOG", "MAX +ve  :"+max);
                // Because max is positive, this always finds an index, the first positive
                // difference, and that index serves as both the delay slot and the prayer id.
                int position = AppUtil.getAdjacentPrayer(durations );
                createAlarm(durations.get(position), position);
            }

        }

        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // never read, so a restart with a null intent takes the same path.
        return START_STICKY;

    }

    /**
     * Arms at most one pending alarm: the flag is checked and then set to 1 before arming, so
     * later calls only log until it is reset to 0, as AppUtil.reCreatePrayerNotifications does.
     * The trigger time is the current time plus difference.
     */
    private void createAlarm(long difference, int prayer_id) {

        Log.i("SERVICELOG:" , "Alarm for:"+ AppUtil.getPrayerName(prayer_id));
        Log.i("SERVICELOG" , "creating Alarm for Prayer:"+prayer_id+"for :"+(System.currentTimeMillis()+difference));


        if(preferenceSingleTon.getNotificationSheduled()==0){

            preferenceSingleTon.setNotificationSheduled(1);
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            preferenceSingleTon.setPrayerID(prayer_id);
            Intent notificationIntent = new Intent(context, NotificationService.class);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Request code 0 and this intent must match the PendingIntent that
                // AppUtil.resetAllAlarms rebuilds to cancel it; FLAG_UPDATE_CURRENT reuses an
                // existing matching one.
                pendingIntent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            }else
            {
                pendingIntent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // RTC_WAKEUP fires at a wall-clock time and wakes the device; setExact is used
                // from API 23 and set() below it.
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + difference, pendingIntent);
            } else {
        /*
        Use set() on older versions. */
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +difference, pendingIntent);
            }

        }
        else
        {
            Log.i("RRRRR", "MAX +ALARM ALREADY IN QUEUE  :");
        }


    }



}
