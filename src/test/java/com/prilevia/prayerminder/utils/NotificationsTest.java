/*
 * Drives the prayer-notification path in Robolectric: the ManageNotifications switches and sound
 * icons, the WorkManager request tagged DemoSyncJob.TAG, and the AlarmService and
 * NotificationService pair. Each test checks what that path leaves in the preferences, the
 * notification manager and the alarm manager. setUp runs before every test and fixes the place at
 * Greenwich. allPrayersOn and allSounds write the switch and sound settings before the code under
 * test runs. The last test covers the helpers that pick the next prayer from per-prayer time
 * differences.
 */
package com.prilevia.prayerminder.utils;

import static com.prilevia.TestHost.grantLocation;
import static com.prilevia.TestHost.idle;
import static com.prilevia.TestHost.prefs;
import static com.prilevia.TestHost.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.prilevia.TestHost;
import com.prilevia.org.R;
import com.prilevia.prayerminder.activities.ManageNotifications;
import com.prilevia.prayerminder.activities.PrayerTimes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    // Greenwich: the place's zone is UTC, as is the test's clock.
    private static final double LAT = 51.4779;
    private static final double LNG = 0.0;

    @Before
    public void setUp() {
        TestHost.providers();
        prefs().setLatitude(String.valueOf(LAT));
        prefs().setLongitude(String.valueOf(LNG));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sets the master switch and all five prayer switches to 1, the stored "on" value, so no
     * prayer is filtered out.
     */
    private static void allPrayersOn() {
        prefs().setNotifyPrayers(1);
        prefs().setNotifyPrayerFajr(1);
        prefs().setNotifyPrayerDuhar(1);
        prefs().setNotifyPrayerAsar(1);
        prefs().setNotifyPrayerMagrib(1);
        prefs().setNotifyPrayerIsha(1);
    }

    /**
     * Writes one sound mode to all five per-prayer keys. The tests below expect mode 1 to post on
     * CHANNEL_BEEP_SOUND and mode 2 on CHANNEL_VIBRATE.
     */
    private static void allSounds(int mode) {
        for (String key : new String[]{AppConstants.SOUND1, AppConstants.SOUND2, AppConstants.SOUND3,
                AppConstants.SOUND4, AppConstants.SOUND5}) {
            new AdvancedSharedPreference(TestHost.app()).putInt(key, mode);
        }
    }

    @Test
    public void masterSwitchTurnsEveryPrayerOnAndSchedules() throws Exception {
        grantLocation();
        PrayerTimes home = Robolectric.buildActivity(PrayerTimes.class).setup().get();
        home.findViewById(R.id.notify).performClick();
        // The intent that the notify button started is reused, so ManageNotifications gets
        // whatever extras the home screen sends.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<ManageNotifications> controller = Robolectric.buildActivity(ManageNotifications.class, intent).setup();
        ManageNotifications screen = controller.get();

        // Turning the master switch on should switch on all five prayers, show their sound icons,
        // ask for POST_NOTIFICATIONS and enqueue the reminder work, all in one click.
        screen.findViewById(R.id.prayerreminder).performClick();
        assertEquals(1, prefs().getNotifyPrayers());
        // Pairs each prayer switch p1..p5 with its sound icon s1..s5, in prayer order.
        int[] switches = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5};
        int[] icons = {R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5};
        for (int i = 0; i < 5; i++) {
            assertTrue(((SwitchCompat) screen.findViewById(switches[i])).isChecked());
            assertEquals(View.VISIBLE, screen.findViewById(icons[i]).getVisibility());
        }
        assertEquals(1, prefs().getNotifyPrayerIsha());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(WorkManager.getInstance(screen).getWorkInfosByTag(DemoSyncJob.TAG).get().isEmpty());

        // The system's permission prompt covers the screen: it pauses and gets the answer.
        controller.pause();
        assertFalse(screen.isFinishing());
        // A denial keeps the screen open and the master switch on; the reopened screen below still
        // shows it checked. Its only visible result is the toast.
        screen.onRequestPermissionsResult(125, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        assertEquals("Notification permission required to enable alerts", ShadowToast.getTextOfLatestToast());

        ((SwitchCompat) screen.findViewById(R.id.p3)).performClick();
        // Clicking p3, the third switch, clears only Asar. The reopened screen shows p4 still on.
        assertEquals(0, prefs().getNotifyPrayerAsar());
        // Stopping is expected to finish the screen, so a new instance is built to prove that the
        // switch states come back from the preferences.
        controller.pause().stop();
        assertTrue(screen.isFinishing());

        ManageNotifications reopened = Robolectric.buildActivity(ManageNotifications.class).setup().get();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.prayerreminder)).isChecked());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.p3)).isChecked());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.p4)).isChecked());

        // Switching the master off clears Fajr as well, checked both in the preferences and on p1,
        // and stops AlarmService.
        reopened.findViewById(R.id.prayerreminder).performClick();
        assertEquals(0, prefs().getNotifyPrayers());
        assertEquals(0, prefs().getNotifyPrayerFajr());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.p1)).isChecked());
        assertEquals(AlarmService.class.getName(), shadowOf(TestHost.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void soundIconCyclesTheStoredMode() throws Exception {
        allPrayersOn();
        // The host's part: the device decodes the azan asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ManageNotifications screen = Robolectric.buildActivity(ManageNotifications.class).setup().get();
        AdvancedSharedPreference sounds = new AdvancedSharedPreference(screen);
        String[] messages = {"Beep", "Vibrate", "Silent", "Azan"};
        int[] modes = {1, 2, 3, 0};
        // Each tap on s2 moves SOUND2 one step: 1 Beep, 2 Vibrate, 3 Silent, then back to 0 Azan.
        // The new mode is announced in a snackbar. Four taps make a full cycle from the stored 0.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.s2).performClick();
            idle();
            assertEquals(modes[i], sounds.getInt(AppConstants.SOUND2));
            List<String> shown = snackbars(screen.getWindow().getDecorView());
            assertEquals(messages[i], shown.get(shown.size() - 1));
        }
        // SOUND1 was never tapped and still reads 0, so each icon writes only its own key.
        assertEquals(0, sounds.getInt(AppConstants.SOUND1));
        // The last tap picked Azan: its preview plays.
        java.lang.reflect.Field player = ManageNotifications.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(screen)).isPlaying());
    }

    @Test
    public void workerPostsThePrayerOnItsSoundChannelAndQueuesTheNext() throws Exception {
        allPrayersOn();
        allSounds(1);
        // scheduleJob should enqueue exactly one request. getPrayerID is read before the work
        // runs, so the title check uses the prayer the work was scheduled for.
        AppUtil.scheduleJob(TestHost.app());
        int prayer = prefs().getPrayerID();
        List<WorkInfo> queued = WorkManager.getInstance(TestHost.app()).getWorkInfosByTag(DemoSyncJob.TAG).get();
        assertEquals(1, queued.size());

        WorkManagerImpl workManager = WorkManagerImpl.getInstance(TestHost.app());
        // The delay comes from WorkManager's own database, in milliseconds. 24 * 60 * 60 * 1000 is
        // one day.
        long delay = workManager.getWorkDatabase().workSpecDao().getWorkSpec(queued.get(0).getId().toString()).initialDelay;
        assertTrue(delay > 0 && delay <= 24 * 60 * 60 * 1000L);
        // The host's part: the delay has passed and WorkManager starts the work.
        workManager.startWork(queued.get(0).getId().toString());
        idle();

        // Mode 1 from allSounds must select CHANNEL_BEEP_SOUND, and tapping notification id 1 must
        // open PrayerTimes.
        Notification posted = shadowOf(notifications()).getNotification(1);
        assertNotNull(posted);
        assertEquals(AppUtil.getPrayerName(prayer), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppConstants.CHANNEL_BEEP_SOUND, posted.getChannelId());
        assertEquals(PrayerTimes.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // The worker queues the next prayer (cancelling all earlier work, itself included).
        List<WorkInfo> next = WorkManager.getInstance(TestHost.app()).getWorkInfosByTag(DemoSyncJob.TAG).get();
        // The first request may still be listed, so the check looks for an ENQUEUED entry with a
        // different id instead of counting entries.
        assertTrue(next.stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED
                && !info.getId().equals(queued.get(0).getId())));
        assertEquals(1, prefs().getNotificationSheduled());
    }

    @Test
    public void alarmServiceSetsTheNextPrayerAndNotificationServicePostsIt() {
        allPrayersOn();
        allSounds(2);
        // Taken before the service starts, so the alarm's trigger time can be shown to lie in the
        // future.
        long before = System.currentTimeMillis();
        // startCommand(0, 1) is a start with no flags and start id 1. The alarm it sets must wake
        // the device and start NotificationService.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() > before);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), fired.getComponent().getClassName());

        // Replays the alarm's saved intent as if the alarm had fired. Mode 2 must post on
        // CHANNEL_VIBRATE, and the service starts AlarmService again, closing the loop.
        Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
        Notification posted = shadowOf(notifications()).getNotification(1);
        assertEquals(AppUtil.getPrayerName(prefs().getPrayerID()), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppConstants.CHANNEL_VIBRATE, posted.getChannelId());
        assertEquals(AlarmService.class.getName(), shadowOf(TestHost.app()).getNextStartedService().getComponent().getClassName());

        AppUtil.resetAllAlarms(TestHost.app());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void prayerSwitchedOffGetsNoNotification() {
        // Only the master switch is set, so prayer 2's own switch keeps its default, which counts
        // as off. The service must post nothing, reset NotificationSheduled from 1 to 0 and still
        // start AlarmService.
        prefs().setNotifyPrayers(1);
        prefs().setPrayerID(2);
        prefs().setNotificationSheduled(1);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        assertNull(shadowOf(notifications()).getNotification(1));
        assertEquals(0, prefs().getNotificationSheduled());
        assertEquals(AlarmService.class.getName(), shadowOf(TestHost.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nextPrayerRules() {
        // All passed: no positive difference.
        assertEquals(-1, AppUtil.getAdjacentPrayer(Arrays.asList(-5L, -4L, -3L, -2L, -1L)));
        // Picks the first strictly positive difference. In -5, 0, 7, 9, 11 the 0 is not positive,
        // so index 2 wins.
        assertEquals(2, AppUtil.getAdjacentPrayer(Arrays.asList(-5L, 0L, 7L, 9L, 11L)));
        // Sunrise and sunset are skipped: five prayers remain, in prayer id order.
        ArrayList<String> day = new ArrayList<>(Arrays.asList("00:00", "00:01", "23:59", "23:59", "23:59", "23:59", "23:59"));
        List<Long> differences = AppUtil.getPrayerDifferences(day);
        assertEquals(5, differences.size());
        // The seven times follow PrayTime's order: Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib,
        // Isha. Index 1 being positive proves the 00:01 sunrise was dropped, because the 23:59
        // Dhuhr now sits there (unless the test runs in the day's last minute).
        assertTrue(differences.get(1) > 0);
        assertEquals(AppConstants.SWIPE_LEFT, -AppConstants.SWIPE_RIGHT);
    }
}
