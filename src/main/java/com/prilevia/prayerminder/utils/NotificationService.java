/*
 * A started Service that reads the stored ID of the prayer now due. If the global notify setting
 * is 1 and that prayer's own switch is on, it posts a notification styled by the prayer's sound
 * setting. onStartCommand sets up the NotificationManager handle, the preference singleton and an
 * AdvancedSharedPreference, which the helpers read. It then starts AlarmService and stops itself.
 * buildNotification picks one of four sound types; azan and beep go through createNotification,
 * which recreates its channel so the chosen sound applies. A static getmInstance hands out one
 * lazily made shared instance.
 */
package com.prilevia.prayerminder.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.prilevia.org.R;
import com.prilevia.prayerminder.activities.PrayerTimes;

public class NotificationService extends Service {

    /**
     * Holds the single instance that getmInstance creates on first use.
     */
    private static NotificationService mInstance;


    SharedPreferenceSingleTon preferenceSingleTon;

    AdvancedSharedPreference advancedSharedPreference;

    /**
     * A Service is itself a Context, so this field refers to the service instance.
     */
    public Context mContext = this;

    /**
     * Assigned in onStartCommand. The notification paths below each fetch their own manager
     * instead.
     */
    NotificationManager mNM;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        int prayerID = intent.getIntExtra("prayer_id", 8);
        Log.i("NotifyService", "Notification Service IBinder: PRAYER ID" + prayerID);
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The first call creates and stores the instance, and every later call returns that same
     * object.
     */
    public static NotificationService getmInstance() {
        if (mInstance == null) {
            return (mInstance = new NotificationService());
        }
        return mInstance;
    }

    @Override
    public void onCreate() {

    }

    /**
     * Handles one start: it may post a notification, then starts AlarmService and stops, so each
     * start is a single pass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // initialize must run before any getter; showNotification and its helpers rely on this
        // having happened.
        preferenceSingleTon.initialize(mContext);

        // Must be set before showNotification, because getSoundTypeID reads from it.
        advancedSharedPreference = new AdvancedSharedPreference(mContext);

        int prayerID = preferenceSingleTon.getPrayerID();

        // Only an exact 1 continues. showNotification then checks the per-prayer switch too, so
        // both settings must be 1 for a notification to appear.
        if (preferenceSingleTon.getNotifyPrayers()==1) {
            showNotification(prayerID);
        } else {
            // Matches the flag reset done after posting, so both branches leave the scheduled flag
            // at 0.
            preferenceSingleTon.setNotificationSheduled(0);
        }

        // AlarmService is started on every run, whether or not a notification was shown.
        Intent intentAlarmService = new Intent(mContext, AlarmService.class);
        mContext.startService(intentAlarmService);

        // With START_NOT_STICKY, the system does not recreate the service after it stops or is
        // killed.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Fetches the singleton again but does not initialize it, relying on an earlier initialize
     * call. A prayer whose switch is off only clears the scheduled flag.
     */
    public void showNotification(int prayerID) {
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();

        String prayer = AppUtil.getPrayerName(prayerID);

        boolean isPrayerOn = getNotifyPrayerOn(prayerID);

        Log.i("NotifyService", "Show Notification- Prayer:" + prayer + ", Notify ON:" + isPrayerOn);
        if (isPrayerOn) {
            // prayer ID 3 is Magrib
            if (prayerID == 3) {
                SpannableString s = new SpannableString(prayer);
                s.setSpan(new UnderlineSpan(), 2, 4, 0);
            }
            buildNotification(prayer, prayerID);
        } else {
            preferenceSingleTon.setNotificationSheduled(0);
        }
    }

    /**
     * Chooses the path by sound type. Example: SOUND2 stored as 3 makes Duhar use the silent
     * channel with high builder priority. A value outside 0 to 3 posts nothing but still clears
     * the flag.
     */
    private void buildNotification(String prayer, int prayerID) {
        int soundTypeID = getSoundTypeID(prayerID);

        Log.i("NotifyService", "Build Notification- Sound Type:" + soundTypeID);
        // Null below Android O, where createNotification's branch does not use the channel.
        NotificationChannel configureNotificationAzaanChannel = null;
        // sound types: 0 azaan, 1 beep, 2 vibrate, 3 silent
        if (soundTypeID == 0) {
            Log.i("NotifyService", "Azaan Sound");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence azname = "Alim Azan Notification";
                int azimportance = NotificationManager.IMPORTANCE_HIGH;
                configureNotificationAzaanChannel = new NotificationChannel("ALIM.AZAN", azname, azimportance);
                configureNotificationAzaanChannel.setDescription(azname.toString());
            }
            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayer;
            // The azan path plays a raw audio resource bundled in this app's package.
            Uri azaanSound = Uri.parse("android.resource://"+mContext.getPackageName()+"/raw/makkahazanound");
            PendingIntent alarmIntentChannelAzan = getPendingIntentActivity(mContext);
            createNotification(text, azaanSound, alarmIntentChannelAzan , prayer, configureNotificationAzaanChannel, "ALIM.AZAN");
        } else if (soundTypeID == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Alim Beep Notification";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                configureNotificationAzaanChannel = new NotificationChannel("ALIM.BEEP", name, importance);
                configureNotificationAzaanChannel.setDescription(name.toString());
            }
            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayer;
            // The beep path uses the device's default notification sound.
            Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            PendingIntent alarmIntentChannelBeep = getPendingIntentActivity(mContext);
            createNotification(text, alarmSound, alarmIntentChannelBeep ,prayer, configureNotificationAzaanChannel, "ALIM.BEEP");
        }

        // Kept separate from the chain above, but the values tested cannot overlap, so at most one
        // of the four paths runs.
        if (soundTypeID == 2) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Uri alarmSoundChannelVibrateUri = Uri.parse("android.resource://"+mContext.getPackageName()+"/silence");

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();


                CharSequence name = "Alim Notification Vibrate";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("ALIM.VIBRATE", name, importance);
                mChannel.setDescription(name.toString());
                mChannel.enableVibration(true);
                // The values alternate wait and vibrate durations in milliseconds, starting with a
                // wait, and total 2800 ms.
                long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                mChannel.setVibrationPattern(pattern);
                mChannel.setSound(alarmSoundChannelVibrateUri, audioAttributes);

                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // No delete precedes this call, so a channel already registered under this ID
                // keeps its earlier sound and vibration.
                mNotificationManager.createNotificationChannel(mChannel);
            }

            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayer;
            PendingIntent alarmIntentChannelVibrate = getPendingIntentActivity(mContext);

            // From O onward, the channel decides vibration and importance; the builder's vibrate
            // and low priority apply only on older versions.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "ALIM.VIBRATE")
                    .setContentTitle(prayer)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setVibrate(new long[] { 1000, 1000 })
                    .setContentIntent(alarmIntentChannelVibrate)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setChannelId("ALIM.VIBRATE")
                    .setAutoCancel(true);
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification ID 1 is shared by every path, so each new notification replaces the
            // previous one.
            mNotificationManager.notify(1, mBuilder.build());


        } else if (soundTypeID == 3) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Uri alarmSoundChannelSilentUri = Uri.parse("android.resource://"+mContext.getPackageName()+"/silence");

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();


                CharSequence name = "Alim Notification Silent";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("ALIM.SILENT", name, importance);
                mChannel.setDescription(name.toString());
                mChannel.setSound(alarmSoundChannelSilentUri, audioAttributes);
                mChannel.enableVibration(false);

                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayer;
            PendingIntent alarmIntentChannelSilent = getPendingIntentActivity(mContext);


            NotificationCompat.Builder mBuilderOther = new NotificationCompat.Builder(mContext, "ALIM.SILENT")
                    .setContentTitle(prayer)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setChannelId("ALIM.SILENT")
                    .setContentIntent(alarmIntentChannelSilent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true);
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(1, mBuilderOther.build());
        }

        // Runs after every sound type, so the scheduled flag is cleared whenever a notification
        // was attempted.
        preferenceSingleTon.setNotificationSheduled(0);
    }


    /**
     * On O and later, the sound goes only on the channel, using notification-usage attributes, and
     * not on the builder. The channel must be non-null there. Below O, the builder carries the
     * sound and high priority instead.
     */
    private void createNotification(CharSequence text, Uri sound, PendingIntent intent, String prayerName, NotificationChannel channel, String channelId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.i("Notfn", "Create Notification1");
            channel.enableVibration(false);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            channel.setSound(sound, audioAttributes);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext, channelId)
                    .setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setChannelId(channelId)
                    .setContentIntent(intent)
                    .setAutoCancel(true);

            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // recreate the channel so the new sound settings take effect
            mNotificationManager.deleteNotificationChannel(channelId);
            mNotificationManager.createNotificationChannel(channel);
            mNotificationManager.notify(1,mNotifyBuilder.build());
        } else {
            Log.i("Notfn", "Create Notification2");

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext, channelId)
                    .setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setSound(sound)
                    .setChannelId(channelId)
                    .setContentIntent(intent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true);


            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(1,mNotifyBuilder.build()); //FOR VERSIONS LOWER THAN O
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent to PrayerTimes. Android 12
     * and later require a mutability flag, hence FLAG_IMMUTABLE there.
     */
    private static PendingIntent getPendingIntentActivity(Context context) {
        Intent intent = new Intent(context, PrayerTimes.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    // prayer IDs: 0 Fajr, 1 Duhar, 2 Asar, 3 Magrib, 4 Isha; a setting of 1 means on
    private boolean getNotifyPrayerOn(int prayerID) {
        // Only a stored value of exactly 1 enables a prayer. Any ID outside 0 to 4, such as the 8
        // used as a default elsewhere, returns false.
        boolean notifyPrayer;
        if (prayerID == 0) {
            notifyPrayer = (preferenceSingleTon.getNotifyPrayerFajr() == 1);
        } else if (prayerID == 1) {
            notifyPrayer = (preferenceSingleTon.getNotifyPrayerDuhar() == 1);
        } else if (prayerID == 2) {
            notifyPrayer = (preferenceSingleTon.getNotifyPrayerAsar() == 1);
        } else if (prayerID == 3) {
            notifyPrayer = (preferenceSingleTon.getNotifyPrayerMagrib() == 1);
        } else if (prayerID == 4){
            notifyPrayer = (preferenceSingleTon.getNotifyPrayerIsha() == 1);
        } else {
            notifyPrayer = false;
        }

        return notifyPrayer;
    }

    /**
     * Prayer ID n reads key SOUND(n+1); for example, ID 3 reads SOUND4. Unknown IDs return 0,
     * which buildNotification treats as azan.
     */
    private int getSoundTypeID(int prayerID) {
        int soundTypeID;

        if (prayerID == 0) {
            soundTypeID = advancedSharedPreference.getInt("SOUND1");
        } else if (prayerID == 1) {
            soundTypeID = advancedSharedPreference.getInt("SOUND2");
        } else if (prayerID == 2) {
            soundTypeID = advancedSharedPreference.getInt("SOUND3");
        } else if (prayerID == 3) {
            soundTypeID = advancedSharedPreference.getInt("SOUND4");
        } else if (prayerID == 4) {
            soundTypeID = advancedSharedPreference.getInt("SOUND5");
        } else {
            soundTypeID = 0;
        }

        return soundTypeID;
    }
}
