/*
 * A WorkManager worker that reads the stored ID of the prayer now due and, if that prayer's switch
 * is on, posts one notification whose sound style comes from a per-prayer sound setting. doWork
 * sets up the preference singleton and an AdvancedSharedPreference first, because
 * getNotifyPrayerOn and getSoundTypeID read from them. Sound types 0 and 1 go through
 * createNotification, which rebuilds a channel with the chosen sound. Types 2 and 3 build their
 * channel and notification inline. On both the enabled and disabled paths, doWork schedules the
 * next run through AppUtil.scheduleJob before returning success.
 */
package com.prilevia.prayerminder.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilevia.org.R;
import com.prilevia.prayerminder.activities.PrayerTimes;

public class DemoSyncJob extends Worker {

    public static final String TAG = "ALIM_PRAYER_MINDER_SCHEDULER";

    /**
     * Field initializers run after the Worker super constructor, so the application context is
     * already available here. Every method in this class posts through this context rather than
     * one passed in.
     */
    public Context mContext = getApplicationContext();

    /**
     * Assigned at the start of doWork, so the helper methods that read it must only run after
     * doWork has initialized it.
     */
    SharedPreferenceSingleTon preferenceSingleTon;

    AdvancedSharedPreference advancedSharedPreference;

    NotificationService notificationService;

    /**
     * WorkManager builds the worker through this constructor, which only hands both arguments to
     * Worker.
     */
    public DemoSyncJob(@NonNull Context mContext, @NonNull WorkerParameters params) {
        super(mContext, params);
    }

    /**
     * Returns success on both branches, so WorkManager never retries a run. Continuity comes only
     * from the scheduleJob call at the end.
     */
    @NonNull
    @Override
    public Result doWork() {
        int prayerID;
        Log.i("DemoSyncJob:", "RUNNING JOB SCHEDULED");
        notificationService = NotificationService.getmInstance();
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // initialize must come before any getter on the singleton; the reads below depend on it.
        preferenceSingleTon.initialize(mContext);

        advancedSharedPreference = new AdvancedSharedPreference(mContext);

        // IDs 0 to 4 select a prayer switch, and any other value makes getNotifyPrayerOn return
        // false. Example: ID 2 reads the Asar switch, and a stored 1 leads to buildNotification.
        prayerID = preferenceSingleTon.getPrayerID();
        boolean isPrayerOn = getNotifyPrayerOn(prayerID);
        if (isPrayerOn) {
            String prayer = AppUtil.getPrayerName(prayerID);
            // prayer ID 3 is Magrib
            if (prayerID == 3) {
                SpannableString s = new SpannableString(prayer);
                s.setSpan(new UnderlineSpan(), 2, 4, 0);
            }
            buildNotification(prayer, prayerID);
        } else {
            // Writes the same 0 that buildNotification writes after posting, so both branches
            // leave the scheduled flag at 0.
            preferenceSingleTon.setNotificationSheduled(0);
        }
        // Runs whether or not a notification was shown, so turning one prayer off does not break
        // the scheduling chain.
        AppUtil.scheduleJob(mContext);

        return Result.success();
    }

    /**
     * Static entry point that starts the chain with the caller's context, without needing a worker
     * instance.
     */
    public static void startScheduling(Context context) {
        AppUtil.scheduleJob(context);
    }


    /**
     * Picks one of four paths by sound type. Example: SOUND4 stored as 1 gives Magrib the beep
     * channel with the device's default notification sound. A value outside 0 to 3 posts nothing
     * but still resets the scheduled flag.
     */
    private void buildNotification(String prayer, int prayerID) {
        int soundTypeID = getSoundTypeID(prayerID);

        Log.i("NotifyService", "Build Notification- Sound Type:" + soundTypeID);
        Log.i("NotifyService", "Is Azaan Sound:" + (soundTypeID==0));
        // Stays null below Android O, where createNotification takes the branch that never touches
        // the channel.
        NotificationChannel azaanChannel = null;
        // sound types: 0 azaan, 1 beep, 2 vibrate, 3 silent
        if (soundTypeID == 0) {
            Log.i("NotifyService", "Inside Azaan notifn");
            // NotificationChannel exists only from API 26, so older devices rely on builder
            // settings alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence azname = "Alim Azan Notification";
                int azimportance = NotificationManager.IMPORTANCE_HIGH;
                azaanChannel = new NotificationChannel("ALIM.AZAN", azname, azimportance);
                azaanChannel.setDescription(azname.toString());
            }
            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayer;
            // The azan audio is a raw resource inside this app's own package.
            Uri azaanSound = Uri.parse("android.resource://"+mContext.getPackageName()+"/raw/makkahazanound");
            PendingIntent alarmIntentChannelAzan = getPendingIntentActivity(mContext);
            createNotification(text, azaanSound, alarmIntentChannelAzan , prayer, azaanChannel, "ALIM.AZAN");
        } else if (soundTypeID == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Alim Beep Notification";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                azaanChannel = new NotificationChannel("ALIM.BEEP", name, importance);
                azaanChannel.setDescription(name.toString());
            }
            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayer;
            // The beep path uses the device's default notification sound rather than a bundled
            // file.
            Uri alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            PendingIntent alarmIntentChannelBeep = getPendingIntentActivity(mContext);
            createNotification(text, alarmSound, alarmIntentChannelBeep ,prayer, azaanChannel, "ALIM.BEEP");
        }

        // A separate if rather than else-if. Because the tested values differ, at most one of the
        // four paths runs.
        if (soundTypeID == 2) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel sound points at a resource URI named silence in this package, while
                // vibration stays enabled.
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
                // The values are millisecond durations that alternate between waiting and
                // vibrating, starting with a wait. They total 2800 ms.
                long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                mChannel.setVibrationPattern(pattern);
                mChannel.setSound(alarmSoundChannelVibrateUri, audioAttributes);

                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Unlike createNotification, no delete happens first. If a channel with this ID
                // already exists, the system keeps its earlier sound and vibration settings.
                mNotificationManager.createNotificationChannel(mChannel);
            }

            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayer;
            PendingIntent alarmIntentChannelVibrate = getPendingIntentActivity(mContext);

            // On O and later the channel's vibration and importance apply; the builder's vibrate
            // and priority values only take effect below O.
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

            // Every path uses notification ID 1, so a new prayer notification replaces any earlier
            // one still showing.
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
                // Mirrors the vibrate channel but with vibration off, so the silence URI is its
                // only alert setting.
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

        // Reached after any sound type, including unmatched ones, so the flag is always cleared
        // once the notification step ends.
        preferenceSingleTon.setNotificationSheduled(0);
    }


    /**
     * On O and later, `channel` must be non-null; buildNotification only passes null below O,
     * where the else branch ignores it. The channel gets the sound, no vibration and high
     * importance, is deleted and recreated under the same ID, and then the notification is posted.
     * Below O, sound and high priority go on the builder instead.
     */
    private void createNotification(CharSequence text, Uri sound, PendingIntent intent, String prayerName, NotificationChannel channel, String channelId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.i("NotifyService", "Create notification1");
            channel.enableVibration(false);
            // AUDIO_ATTRIBUTES_DEFAULT is the platform's default attribute set for notification
            // sounds.
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext, channelId)
                    .setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setChannelId(channelId)
                    .setSound(sound)
                    .setContentIntent(intent)
                    .setAutoCancel(true);

            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // recreate the channel so the new sound settings take effect
            mNotificationManager.deleteNotificationChannel(channelId);
            // Recreating right after the delete is what lets a changed sound or importance apply
            // to an ID that already existed.
            mNotificationManager.createNotificationChannel(channel);
            mNotificationManager.notify(1,mNotifyBuilder.build());
        } else {
            Log.i("NotifyService", "Create notification2");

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
     * Opens PrayerTimes when tapped. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent across calls. From Android 12, a mutability flag is required, hence
     * FLAG_IMMUTABLE on S and later.
     */
    private static PendingIntent getPendingIntentActivity(Context context) {
        Intent intent = new Intent(context, PrayerTimes.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    // prayer IDs: 0 Fajr, 1 Duhar, 2 Asar, 3 Magrib, 4 Isha; a setting of 1 means on
    private boolean getNotifyPrayerOn(int prayerID) {
        // Each branch compares against exactly 1, so any other stored value counts as off.
        // Example: prayer ID 7 falls to the final else and returns false.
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
     * Maps prayer ID n to key SOUND(n+1); for example, ID 0 reads SOUND1 and ID 4 reads SOUND5. An
     * unknown ID falls back to 0, the azan type.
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
