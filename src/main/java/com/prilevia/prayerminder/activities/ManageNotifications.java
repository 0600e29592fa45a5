/*
 * Settings screen where the user turns prayer reminders on or off, either for all prayers at once
 * or for each of five prayers, and picks a sound mode per prayer that cycles through azan, beep,
 * vibrate and silent. onCreate binds the views and paints icons and switch states from stored
 * preferences. Only after that does it register the checked-change listeners, so restoring the
 * state writes nothing back. From then on, each prayer switch listener writes its flag through the
 * preference singleton, and the master switch drives the five prayer switches and starts or stops
 * reminder scheduling. One MediaPlayer field is shared by the azan preview and the stop paths.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AdvancedSharedPreference;
import com.prilevia.prayerminder.utils.AlarmService;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ManageNotifications extends AppCompatActivity {
    CoordinatorLayout snackbarRoot;
    MediaPlayer mediaPlayer;
    /**
     * Mirror whether switchButton1 through switchButton5 are checked. The master switch reads them
     * so it toggles only the switches not yet in the wanted state, since toggle() flips rather
     * than sets.
     */
    boolean p1Toggled = false;
    boolean p2Toggled = false;
    boolean p3Toggled = false;
    boolean p4Toggled = false;
    boolean p5Toggled = false;
    LinearLayout adjustwrapper;
    RelativeLayout topBar;
    /**
     * Sound-mode icons for the five prayers, paired in order with switchButton1 to switchButton5
     * and with the keys SOUND1 to SOUND5; an icon is shown only while its prayer switch is on.
     */
    ImageView s1;
    ImageView s2;
    ImageView s3;
    ImageView s4;
    ImageView s5;

    SwitchCompat manageNotifications;
    SwitchCompat switchButton1;
    SwitchCompat switchButton2;
    SwitchCompat switchButton3;
    SwitchCompat switchButton4;
    SwitchCompat switchButton5;
    ImageView back;
    Context mContext;
    AdvancedSharedPreference advancedSharedPreference;
    SharedPreferenceSingleTon preferenceSingleTon;
    /**
     * Last snackbar shown, kept so a new sound-mode message can dismiss it first.
     */
    Snackbar mSnackBar;
    /**
     * Matches the POST_NOTIFICATIONS answer in onRequestPermissionsResult to the request made in
     * checkNotificationPermission.
     */
    private static final int PERMISSION_NOTIFICATION_REQUEST_CODE = 125;

    /**
     * Stops any preview azan, releases the player and closes the screen once it is no longer
     * visible, so a released player is never reused by this instance. A permission prompt over
     * the screen only pauses it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if((mediaPlayer!=null) && (mediaPlayer.isPlaying())) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }catch (Exception ignored){

        }

        finish();

    }

    /**
     * Halts a running preview with reset(), which returns the player to its idle state instead of
     * releasing it, so playAzan can set the same instance up again. A player that is not playing
     * is left alone, and errors are swallowed.
     */
    private void stopMediaPlayer(){
        try {
            if((mediaPlayer!=null) && (mediaPlayer.isPlaying())) {
                mediaPlayer.reset();
            }
        }catch (Exception ignored){

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_notifications);

        snackbarRoot = findViewById(R.id.snackbarRoot);
        switchButton1 = findViewById(R.id.p1);
        switchButton2 = findViewById(R.id.p2);
        switchButton3 = findViewById(R.id.p3);
        switchButton4 = findViewById(R.id.p4);
        switchButton5 = findViewById(R.id.p5);
        manageNotifications = findViewById(R.id.prayerreminder);

        mContext = this;
        // Two stores are used: AdvancedSharedPreference holds the SOUND1 to SOUND5 modes, and the
        // singleton holds the on/off flags and the theme. initialize must run before any singleton
        // getter below.
        advancedSharedPreference = new AdvancedSharedPreference(this);
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);

        topBar = findViewById(R.id.topbar);
        String themeColor = preferenceSingleTon.getAppTheme();
        topBar.setBackgroundColor(AppUtil.getThemeColor(themeColor));

        adjustwrapper = findViewById(R.id.adjustwrapper);
        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);
        s3 = findViewById(R.id.s3);
        s4 = findViewById(R.id.s4);
        s5 = findViewById(R.id.s5);
        // Created here so the first preview has a player; playAzan may later swap in a fresh
        // instance.
        mediaPlayer = new MediaPlayer();


        // Each tap stops any running preview first, so moving away from azan silences it, then
        // advances that prayer's sound mode.
        s1.setOnClickListener(v -> {
            stopMediaPlayer();
            handleSoundSettings(s1, "SOUND1") ;
        });

        s2.setOnClickListener(v -> {
            stopMediaPlayer();
            handleSoundSettings(s2, "SOUND2") ;
        });

        s3.setOnClickListener(v -> {
            stopMediaPlayer();
            handleSoundSettings(s3, "SOUND3") ;
        });

        s4.setOnClickListener(v -> {
            stopMediaPlayer();
            handleSoundSettings(s4, "SOUND4") ;
        });

        s5.setOnClickListener(v -> {
            stopMediaPlayer();
            handleSoundSettings(s5, "SOUND5") ;
        });




        // Both run before any checked-change listener below is attached, so the toggle() calls in
        // loadSettings only set what the switches show; they store no flag, start no scheduling
        // and stop no service.
        getdefaultSoundSettings();
        loadSettings();

        // Fajr switch: on shows its sound icon and stores 1; off stops any preview, removes the
        // icon from the layout with GONE and stores 0. The next four listeners do the same for
        // Duhar, Asar, Magrib and Isha.
        switchButton1.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                s1.setVisibility(View.VISIBLE);
                p1Toggled = true;
                preferenceSingleTon.setNotifyPrayerFajr(1);
            } else {

                stopMediaPlayer();
                s1.setVisibility(View.GONE);
                p1Toggled = false;
                preferenceSingleTon.setNotifyPrayerFajr(0);
            }
        });

        switchButton2.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                s2.setVisibility(View.VISIBLE);
                p2Toggled = true;
                preferenceSingleTon.setNotifyPrayerDuhar(1);
            } else {

                stopMediaPlayer();
                s2.setVisibility(View.GONE);
                p2Toggled = false;
                preferenceSingleTon.setNotifyPrayerDuhar(0);
            }
        });

        switchButton3.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                s3.setVisibility(View.VISIBLE);
                p3Toggled = true;
                preferenceSingleTon.setNotifyPrayerAsar(1);
            } else {

                stopMediaPlayer();
                s3.setVisibility(View.GONE);
                p3Toggled = false;
                preferenceSingleTon.setNotifyPrayerAsar(0);
            }
        });

        switchButton4.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                s4.setVisibility(View.VISIBLE);
                p4Toggled = true;
                preferenceSingleTon.setNotifyPrayerMagrib(1);
            } else {

                stopMediaPlayer();
                s4.setVisibility(View.GONE);
                p4Toggled = false;
                preferenceSingleTon.setNotifyPrayerMagrib(0);
            }
        });

        switchButton5.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                s5.setVisibility(View.VISIBLE);
                p5Toggled = true;
                preferenceSingleTon.setNotifyPrayerIsha(1);
            } else {

                stopMediaPlayer();
                s5.setVisibility(View.GONE);
                p5Toggled = false;
                preferenceSingleTon.setNotifyPrayerIsha(0);
            }
        });


        TextView magribtext = findViewById(R.id.magribtext);
        SpannableString content = new SpannableString("Maghrib");
        // Underlines characters 2 and 3 of the label, the "gh" of "Maghrib"; the end index 4 is
        // exclusive.
        content.setSpan(new UnderlineSpan(), 2, 4, 0);
        magribtext.setText(content);


        manageNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.i("Manage Notification", "isChecked:" + isChecked);

            try {
                // Turning on flips every prayer switch that is off, which runs its listener and
                // stores it as 1. Enabling the master switch therefore always enables all five
                // prayers rather than restoring an earlier subset.
                if (isChecked == true) {
                    preferenceSingleTon.setNotifyPrayers(1);
                    checkNotificationPermission();
                    if (p1Toggled == false) {
                        switchButton1.toggle();
                    }
                    if (p2Toggled == false) {
                        switchButton2.toggle();
                    }
                    if (p3Toggled == false) {
                        switchButton3.toggle();
                    }
                    if (p4Toggled == false) {
                        switchButton4.toggle();
                    }
                    if (p5Toggled == false) {
                        switchButton5.toggle();
                    }

                    adjustwrapper.setVisibility(View.VISIBLE);
                    try {
                        // A scheduling failure is only logged; the switch stays on and the master
                        // flag already holds 1.
                        AppUtil.scheduleJob(mContext);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Turning off stops the running AlarmService and clears both the master flag
                    // and the scheduled flag. It then turns off each checked prayer switch, whose
                    // listener stores 0 and hides its icon.
                    stopMediaPlayer();

                    stopService(new Intent(mContext, AlarmService.class));

                    preferenceSingleTon.setNotifyPrayers(0);

                    preferenceSingleTon.setNotificationSheduled(0);
                    if (p1Toggled == true) {
                        switchButton1.toggle();
                    }
                    if (p2Toggled == true) {
                        switchButton2.toggle();
                    }
                    if (p3Toggled == true) {
                        switchButton3.toggle();
                    }
                    if (p4Toggled == true) {
                        switchButton4.toggle();
                    }
                    if (p5Toggled == true) {
                        switchButton5.toggle();
                    }


                    adjustwrapper.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });



        back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Posting notifications is a runtime permission only from Android 13 (API 33) on; on older
     * versions this does nothing. The request is asynchronous and its answer only logs and shows a
     * toast, so the master switch stays on either way.
     */
    private void checkNotificationPermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (AppUtil.checkNotificationPermission(this) == false) {
                Log.i("PERMISSION", "NO NOTIFICATION PERMISSION");

                Toast.makeText(this, "Notification permission required to enable alerts", Toast.LENGTH_SHORT).show();

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_NOTIFICATION_REQUEST_CODE);

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_NOTIFICATION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, falls to the denied
            // branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("GRANTED", "GRANTED NOTFiCATION PERMISSION");
                FlurryAgent.logEvent("Notification Permission Provided");

            } else {

                FlurryAgent.logEvent("Notification Permission Rejected");
                Log.i("DENIED", "DENIED NOTFiCATION PERMISSION");
                Toast.makeText(this, "Notification permission required to enable alerts", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Applies the stored flags to the views. A master flag of 0 hides the per-prayer panel; any
     * other value checks the master switch and asks for the notification permission directly,
     * because the listener that would do so is not attached yet. Each prayer flag of exactly 1
     * checks its switch, shows its icon and sets its mirror field. Other values hide the icon with
     * INVISIBLE, which keeps its space, unlike the GONE the listeners use. Since toggle() flips, a
     * switch ends checked only if it was unchecked when inflated.
     */
    private void loadSettings() {
        if (preferenceSingleTon.getNotifyPrayers() == 0) {
            adjustwrapper.setVisibility(View.GONE);
        } else {
            manageNotifications.setTag("No event");
            manageNotifications.toggle();
            manageNotifications.setTag(null);
            adjustwrapper.setVisibility(View.VISIBLE);
            checkNotificationPermission();


        }

        if (preferenceSingleTon.getNotifyPrayerFajr() == 1) {
            s1.setVisibility(View.VISIBLE);
            switchButton1.toggle();
            p1Toggled = true;
        } else {
            s1.setVisibility(View.INVISIBLE);
        }

        if (preferenceSingleTon.getNotifyPrayerDuhar() == 1) {
            s2.setVisibility(View.VISIBLE);
            switchButton2.toggle();
            p2Toggled = true;
        } else {
            s2.setVisibility(View.INVISIBLE);
        }

        if (preferenceSingleTon.getNotifyPrayerAsar() == 1) {
            s3.setVisibility(View.VISIBLE);
            switchButton3.toggle();
            p3Toggled = true;
        } else {
            s3.setVisibility(View.INVISIBLE);
        }

        if (preferenceSingleTon.getNotifyPrayerMagrib() == 1) {
            s4.setVisibility(View.VISIBLE);
            switchButton4.toggle();
            p4Toggled = true;
        } else {
            s4.setVisibility(View.INVISIBLE);
        }

        if (preferenceSingleTon.getNotifyPrayerIsha() == 1) {
            s5.setVisibility(View.VISIBLE);
            switchButton5.toggle();
            p5Toggled = true;
        } else {
            s5.setVisibility(View.INVISIBLE);
        }
    }

    // Cycles the prayer's sound mode: azan -> beep -> vibrate -> silent -> azan
    private void handleSoundSettings(ImageView imgView, String prayer) {

        // A mode outside 0 to 3 matches no case, so the tap changes nothing. Each case previews
        // the mode it moves to, except silent. Example: a stored 1 (beep) vibrates once, shows the
        // vibrate icon, stores 2 and shows a "Vibrate" snackbar.
        int soundID = advancedSharedPreference.getInt(prayer);

        switch (soundID) {
            case 0:
                playNotification();
                Picasso.get().load(R.drawable.snotification).into(imgView);
                advancedSharedPreference.putInt(prayer, 1);
                showSnackbarAlert(1);
                break;
            case 1:
                vibrate();
                Picasso.get().load(R.drawable.svibrate).into(imgView);
                advancedSharedPreference.putInt(prayer, 2);
                showSnackbarAlert(2);
                break;
            case 2:
                Picasso.get().load(R.drawable.smute).into(imgView);
                advancedSharedPreference.putInt(prayer, 3);
                showSnackbarAlert(3);
                break;
            case 3:
                playAzan();
                Picasso.get().load(R.drawable.sazan).into(imgView);
                advancedSharedPreference.putInt(prayer, 0);
                showSnackbarAlert(0);
                break;
        }


    }

    /**
     * On API 26 and later it plays one waveform: 0 ms delay, 100 ms on, then 1000 ms off, and
     * repeat index -1 makes it run once. cancel() first stops any earlier vibration. Older
     * versions vibrate once for 500 ms. Devices without a vibrator are skipped, and errors are
     * swallowed.
     */
    private void vibrate() {
        try {
            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vib != null && vib.hasVibrator()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    long[] pattern = {0, 100, 1000};
                    vib.cancel();
                    vib.vibrate(VibrationEffect.createWaveform(pattern, -1));
                } else {
                    vib.vibrate(500);
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Plays the device's default notification sound once through a Ringtone rather than the shared
     * MediaPlayer, so stopMediaPlayer does not cut it off.
     */
    private void playNotification(){
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Maps a sound mode to a label and icon and shows them, dismissing any earlier snackbar so
     * rapid taps replace messages rather than queue them. Modes 0 to 3 follow handleSoundSettings.
     * Any other value plays the azan and shows "Default Sound" with the azan icon set before the
     * switch. Any failure is swallowed and nothing is shown.
     */
    private void showSnackbarAlert(int soundIndex) {

        final String message;
        int resId = R.drawable.ic_action_sazan;

        try {

            switch (soundIndex) {
                case 0:
                    message = "Azan";
                    resId = R.drawable.ic_action_sazan;
                    break;
                case 1:
                    message = "Beep";
                    resId = R.drawable.ic_action_snotification;
                    break;
                case 2:
                    message = "Vibrate";
                    resId = R.drawable.ic_action_svibrate;
                    break;
                case 3:
                    message = "Silent";
                    resId = R.drawable.ic_action_smute;
                    break;
                default:
                    playAzan();
                    message = "Default Sound";
                    break;
            }


            if (mSnackBar != null) {
                mSnackBar.dismiss();
            }

            mSnackBar = Snackbar.make(snackbarRoot, message, Snackbar.LENGTH_SHORT);
            View snackbarView = mSnackBar.getView();
            // snackbar_text is the Material library's id for the message view. The icon is drawn
            // at its start, padded by a dimension resource.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            mSnackBar.show();


        } catch (Exception e) {
        }
    }


    /**
     * Paints each prayer's icon from its stored mode at startup, using the same key-to-icon
     * pairing as the tap listeners.
     */
    private void getdefaultSoundSettings() {

        int sound1 = advancedSharedPreference.getInt("SOUND1");
        handleImage(sound1, s1);

        int sound2 = advancedSharedPreference.getInt("SOUND2");
        handleImage(sound2, s2);

        int sound3 = advancedSharedPreference.getInt("SOUND3");
        handleImage(sound3, s3);

        int sound4 = advancedSharedPreference.getInt("SOUND4");
        handleImage(sound4, s4);

        int sound5 = advancedSharedPreference.getInt("SOUND5");
        handleImage(sound5, s5);

    }

    /**
     * Modes are 0 azan, 1 beep, 2 vibrate and 3 silent; any other value leaves the image as the
     * layout set it.
     */
    private void handleImage(int id, ImageView img) {

        if (id == 1) {
            Picasso.get().load(R.drawable.snotification).into(img);
        } else if (id == 2) {
            Picasso.get().load(R.drawable.svibrate).into(img);
        } else if (id == 3) {
            Picasso.get().load(R.drawable.smute).into(img);
        } else if (id == 0) {
            Picasso.get().load(R.drawable.sazan).into(img);
        }
    }

    /**
     * Previews the bundled azan audio on the shared player. If a preview is still playing, that
     * player is stopped, released and replaced, so each tap starts the audio from the top.
     */
    public void playAzan() {

        try {
            if (mediaPlayer.isPlaying()) {

                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }

            // A player that already finished a previous playback must be reset before reuse
            mediaPlayer.reset();

            // openFd works only on an asset stored uncompressed in the APK. An IOException here is
            // caught below and nothing plays.
            AssetFileDescriptor descriptor = getAssets().openFd("makkahazanound.mp3");
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // Closing in finally releases the descriptor even when setDataSource throws; the
                // player does not need it once that call returns.
                descriptor.close();
            }

            // prepare() is synchronous, so the file is loaded on the UI thread before start().
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);

            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's interceptors apply to every view this screen
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



}
