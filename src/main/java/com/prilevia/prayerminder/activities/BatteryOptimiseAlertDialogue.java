/*
 * Shows a full-screen, non-cancelable dialog that asks the user to exempt the app from battery
 * optimisation, and a nested settings activity where prayer reminders are switched on or off
 * overall and per prayer, and each prayer's alert sound is chosen. Both read the theme from
 * SharedPreferenceSingleTon, which must be initialized with a context before any getter is used.
 * In the activity, the master switch drives the five prayer switches through toggle(), so their
 * listeners write each prayer's 0/1 flag and show or hide its sound icon. Sound choices cycle 0,
 * 1, 2, 3, 0 in AdvancedSharedPreference under keys SOUND1 to SOUND5, and each step plays a
 * preview through one shared MediaPlayer, a ringtone or the vibrator, then shows a snackbar naming
 * the new choice.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

/**
 * The fields hold the views of the most recent showDialog call and are overwritten each time it
 * runs.
 */
public class BatteryOptimiseAlertDialogue{

    Button cancel,ok;
    Context mContext;
    LinearLayout topBar;
    SharedPreferenceSingleTon preferenceSingleTon;

    /**
     * Builds, themes and shows the dialog, then wires its two buttons. Only those buttons can
     * close it.
     */
    public  void showDialog(final Context context){
        // Custom dialog
        mContext = context;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_optimizealert);
        // The window is stretched to the full screen after the content is set. The transparent
        // background leaves only the layout's own drawing visible.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The back key and outside touches do not close the dialog, so the user must answer with
        // ok or cancel.
        dialog.setCancelable(false);
        //dialog theme

        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // initialize must run before getAppTheme, because the singleton needs a context to reach
        // its stored values.
        preferenceSingleTon.initialize(mContext);
        String theme = preferenceSingleTon.getAppTheme();

        topBar = dialog.findViewById(R.id.topbar);
        ok = dialog.findViewById(R.id.ok);
        cancel = dialog.findViewById(R.id.cancel);

        // The top bar and both buttons get the same colour, derived from the saved theme name.
        topBar.setBackgroundColor(AppUtil.getThemeColor(theme));
        ok.setBackgroundColor(AppUtil.getThemeColor(theme));
        cancel.setBackgroundColor(AppUtil.getThemeColor(theme));

        dialog.show();


        // The dialog is dismissed first, so it closes even if the settings screen cannot be
        // opened. The package: URI points the system request at this app only. The analytics event
        // is logged only when startActivity returns without throwing. Any exception, such as no
        // activity handling the action, ends in a toast telling the user to change the setting by
        // hand.
        ok.setOnClickListener(view -> {
            dialog.dismiss();
            try {
                String packageName = context.getPackageName();
                Intent intent = new Intent();

                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);

                FlurryAgent.logEvent("Battery Optimization Dialogue Confirmed");

            }catch (Exception e){
                Toast.makeText(context, "Some Error Occured:\nPlease adjust battery optimization manually from settings", Toast.LENGTH_SHORT).show();
            }
        });

        // Rejecting only logs the event and closes. Nothing is stored, so the dialog can be shown
        // again later.
        cancel.setOnClickListener( view -> {
            FlurryAgent.logEvent("Battery Optimization Reject");
            dialog.dismiss();
        });
    }


    /**
     * Screen for prayer reminder settings. The master switch controls all five prayer switches,
     * and the five sound icons cycle alert types.
     */
    public static class ManageNotifications extends AppCompatActivity{

        ImageView back,s1,s2,s3,s4,s5;
        SwitchCompat switchButton1,switchButton2,switchButton3,switchButton4,switchButton5,manageNotifications;
        Context mContext;
        AdvancedSharedPreference advancedSharedPreference;
        Snackbar mSnackBar;
        MediaPlayer mediaPlayer;
        SharedPreferenceSingleTon preferenceSingleTon;
        CoordinatorLayout snackbarRoot;
        LinearLayout adjustwrapper;
        RelativeLayout topBar;

        /**
         * Each flag mirrors whether its prayer switch is checked. The master listener reads these
         * flags to decide whether toggle() will turn a switch on or off, so every switch listener
         * must keep its flag in step.
         */
        boolean p1Toggled=false,p2Toggled=false,p3Toggled=false,p4Toggled=false,p5Toggled=false;

        /**
         * Stops and releases the shared player when the screen is hidden. A null player makes
         * release throw, and the empty catch absorbs that.
         */
        @Override
        protected void onStop() {
            super.onStop();
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }catch (Exception e){}
            // The screen closes once it is no longer visible, so it never stays in the back
            // stack; a permission prompt over it only pauses it.
            finish();
        }

        /**
         * Uses reset rather than release, so playAzan can reuse the same player after a preview is
         * cut short. It acts only while sound is playing.
         */
        private void stopMediaPlayer(){
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                }
            }catch (Exception e){}
        }

        /**
         * Views and the preference singleton are set up first. Saved state is then restored before
         * any switch listener is attached, and only after that are the listeners added.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_manage_notifications);

            snackbarRoot = findViewById(R.id.snackbarRoot);
            //init switches
            switchButton1 = findViewById(R.id.p1);
            switchButton2 = findViewById(R.id.p2);
            switchButton3 = findViewById(R.id.p3);
            switchButton4 = findViewById(R.id.p4);
            switchButton5 = findViewById(R.id.p5);
            manageNotifications = findViewById(R.id.prayerreminder);

            mContext = ManageNotifications.this;
            advancedSharedPreference = new AdvancedSharedPreference(ManageNotifications.this);
            //init shared pref

            preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
            preferenceSingleTon.initialize(mContext);

            topBar = findViewById(R.id.topbar);
            String theme = preferenceSingleTon.getAppTheme();
            topBar.setBackgroundColor(AppUtil.getThemeColor(theme));

            adjustwrapper = findViewById(R.id.adjustwrapper);
            s1 = findViewById(R.id.s1);
            s2 = findViewById(R.id.s2);
            s3 = findViewById(R.id.s3);
            s4 = findViewById(R.id.s4);
            s5 = findViewById(R.id.s5);
            // This single player is shared by playAzan, stopMediaPlayer and onStop.
            mediaPlayer = new MediaPlayer();

            // Each icon tap cuts off any running azan preview, then advances that prayer's stored
            // sound to the next choice.
            s1.setOnClickListener(view -> {
                stopMediaPlayer();
                handleSoundSettings(s1, "SOUND1"); });
            s2.setOnClickListener(view -> {
                stopMediaPlayer();
                handleSoundSettings(s2,"SOUND2"); });
            s3.setOnClickListener(view -> {
                stopMediaPlayer();
                handleSoundSettings(s3,"SOUND3"); });
            s4.setOnClickListener(view -> {
                stopMediaPlayer();
                handleSoundSettings(s4,"SOUND4"); });
            s5.setOnClickListener(view -> {
                stopMediaPlayer();
                handleSoundSettings(s5,"SOUND5");});

            //init alertAction
            getdefaultSoundSettings();
            // Runs before the switch listeners below exist. The toggles it performs therefore set
            // only checked states and write no preferences.
            loadSettings();
            //init switches
            switchButton1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Checking shows the prayer's sound icon, sets its flag and stores 1. Unchecking
                // also stops any preview, hides the icon with GONE and stores 0.
                if(isChecked) {
                    s1.setVisibility(View.VISIBLE);
                    p1Toggled =true;
                    preferenceSingleTon.setNotifyPrayerFajr(1);
                }else {
                    stopMediaPlayer();
                    s1.setVisibility(View.GONE);
                    p1Toggled =false;
                    preferenceSingleTon.setNotifyPrayerFajr(0);
                }
            });

            // Same pattern as the first switch, for the second prayer's flag and sound icon.
            switchButton2.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    s2.setVisibility(View.VISIBLE);
                    p2Toggled =true;
                    preferenceSingleTon.setNotifyPrayerDuhar(1);
                }else {
                    stopMediaPlayer();
                    s2.setVisibility(View.GONE);
                    p2Toggled =false;
                    preferenceSingleTon.setNotifyPrayerDuhar(0);
                }
            });

            // Same pattern, for the third prayer.
            switchButton3.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    s3.setVisibility(View.VISIBLE);
                    p3Toggled =true;
                    preferenceSingleTon.setNotifyPrayerAsar(1);
                }else {
                    stopMediaPlayer();
                    s3.setVisibility(View.GONE);
                    p3Toggled =false;
                    preferenceSingleTon.setNotifyPrayerAsar(0);
                }
            });

            // Same pattern, for the fourth prayer.
            switchButton4.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    s4.setVisibility(View.VISIBLE);
                    p4Toggled =true;
                    preferenceSingleTon.setNotifyPrayerMagrib(1);
                }else {
                    stopMediaPlayer();
                    s4.setVisibility(View.GONE);
                    p4Toggled =false;
                    preferenceSingleTon.setNotifyPrayerMagrib(0);
                }
            });

            // Same pattern, for the fifth prayer.
            switchButton5.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    s5.setVisibility(View.VISIBLE);
                    p5Toggled =true;
                    preferenceSingleTon.setNotifyPrayerIsha(1);
                }else {
                    stopMediaPlayer();
                    s5.setVisibility(View.GONE);
                    p5Toggled =false;
                    preferenceSingleTon.setNotifyPrayerIsha(0);
                }
            });

            //magrib text undeline
            TextView magribtext = findViewById(R.id.magribtext);
            // The span covers indices 2 to 3, because the end index is exclusive. In "Maghrib"
            // that underlines "gh".
            SpannableString content = new SpannableString("Maghrib");
            content.setSpan(new UnderlineSpan(), 2, 4, 0);
            magribtext.setText(content);

            //notification enable / disable
            manageNotifications.setOnCheckedChangeListener((compoundButton, b) -> {
                // Turning the master switch on stores 1, asks for notification permission and
                // checks every unchecked prayer switch. It then reveals the adjust section and
                // schedules the job. Turning it off undoes each of these steps in reverse.
                // Exceptions are printed and never reach the switch.
                Log.i("Manage Notification","isChecked:"+b);
                try {
                    if (b) {

                        // The overall flag is saved before the per-prayer switches fire, so it is
                        // stored even if a later step throws.
                        preferenceSingleTon.setNotifyPrayers(1);//save to preferences
                        checkNotificationPermission();

                        // Switches already on are skipped, since toggle() would turn them off. For
                        // example, if only prayers 2 and 4 were on, switches 1, 3 and 5 are
                        // toggled, and each listener stores 1 and sets its flag.
                        if (!p1Toggled)
                            switchButton1.toggle();//trigger isChecked == true
                        if (!p2Toggled)
                            switchButton2.toggle();//trigger isChecked == true
                        if (!p3Toggled)
                            switchButton3.toggle();//trigger isChecked == true
                        if (!p4Toggled)
                            switchButton4.toggle();//trigger isChecked == true
                        if (!p5Toggled)
                            switchButton5.toggle();//trigger isChecked == true

                        adjustwrapper.setVisibility(View.VISIBLE);
                        try {
                            // A failure here is printed and caught, so the switches stay on even
                            // if scheduling throws.
                            AppUtil.scheduleJob(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // Stops any preview and the alarm service, and stores both the overall
                        // flag and the scheduled marker as 0. Each checked prayer switch is then
                        // toggled, and its listener stores 0 and hides its icon.
                        stopMediaPlayer();
                        stopService(new Intent(mContext, AlarmService.class));
                        preferenceSingleTon.setNotifyPrayers(0);
                        preferenceSingleTon.setNotificationSheduled(0);
                        if (p1Toggled)
                            switchButton1.toggle();//trigger isChecked == false
                        if (p2Toggled)
                            switchButton2.toggle();//trigger isChecked == false
                        if (p3Toggled)
                            switchButton3.toggle();//trigger isChecked == false
                        if (p4Toggled)
                            switchButton4.toggle();//trigger isChecked == false
                        if (p5Toggled)
                            switchButton5.toggle();//trigger isChecked == false
                        adjustwrapper.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
            back = findViewById(R.id.back);
            back.setOnClickListener( view -> { finish(); } );
        }

        /**
         * Matches a permission answer in onRequestPermissionsResult to the request made here.
         */
        private static final int PERMISSION_NOTIFICATION_REQUEST_CODE = 125;

        /**
         * Runtime POST_NOTIFICATIONS permission exists only from API 33 (TIRAMISU), so older
         * devices are never asked. The answer arrives later, asynchronously, in
         * onRequestPermissionsResult.
         */
        private void checkNotificationPermission() {
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    //ask initially
                    boolean granted = AppUtil.checkNotificationPermission(ManageNotifications.this);
                    if(!granted){
                        Log.i("PERMISSION","NO NOTIFICATION PERMISSION");
                        Toast.makeText(ManageNotifications.this, "Notification permission required to enable alerts", Toast.LENGTH_SHORT).show();
                        ActivityCompat.requestPermissions(ManageNotifications.this, new String[]{Manifest.permission.POST_NOTIFICATIONS},PERMISSION_NOTIFICATION_REQUEST_CODE);

                    }
                }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // An empty grantResults array, which happens when the request is interrupted, takes
            // the denied branch. A denial only logs and shows a toast; the switches keep their
            // state.
            if (requestCode == PERMISSION_NOTIFICATION_REQUEST_CODE){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.i("GRANTED","GRANTED NOTFiCATION PERMISSION");
                    FlurryAgent.logEvent("Notification Permission Provided");
                }else{
                    FlurryAgent.logEvent("Notification Permission Rejected");
                    Log.i("DENIED","DENIED NOTFiCATION PERMISSION");
                    Toast.makeText(ManageNotifications.this, "Notification permission required to enable alerts", Toast.LENGTH_SHORT).show();
                }
            }
        }

        //loading earliar saved settings
        private void loadSettings() {
            // A stored 0 hides the adjust section. Any other value checks the master switch and
            // asks for permission again, which is how the request repeats each time the screen
            // opens.
            if (preferenceSingleTon.getNotifyPrayers() == 0) {
                adjustwrapper.setVisibility(View.GONE);
            } else {
                // The tag is set only around this toggle and cleared right after it.
                manageNotifications.setTag("No event");
                manageNotifications.toggle();//trigger listner
                manageNotifications.setTag(null);
                adjustwrapper.setVisibility(View.VISIBLE);
                checkNotificationPermission(); //check Notification Permission
            }

            // Each prayer whose stored flag is 1 gets its icon shown, its switch checked and its
            // flag set by hand, because no listener is attached yet to set it. Otherwise the icon
            // is INVISIBLE and keeps its space, unlike the GONE the listeners use.
            if (preferenceSingleTon.getNotifyPrayerFajr() == 1) {
                s1.setVisibility(View.VISIBLE);
                switchButton1.toggle();//trigger listner
                p1Toggled =true;
            } else s1.setVisibility(View.INVISIBLE);

            if (preferenceSingleTon.getNotifyPrayerDuhar() == 1) {
                s2.setVisibility(View.VISIBLE);
                switchButton2.toggle();//trigger listner
                p2Toggled =true;
            } else s2.setVisibility(View.INVISIBLE);

            if (preferenceSingleTon.getNotifyPrayerAsar() == 1) {
                s3.setVisibility(View.VISIBLE);
                switchButton3.toggle();//trigger listner
                p3Toggled =true;
            } else s3.setVisibility(View.INVISIBLE);

            if (preferenceSingleTon.getNotifyPrayerMagrib() == 1) {
                s4.setVisibility(View.VISIBLE);
                switchButton4.toggle();//trigger listner
                p4Toggled =true;
            } else s4.setVisibility(View.INVISIBLE);

            if (preferenceSingleTon.getNotifyPrayerIsha() == 1) {
                s5.setVisibility(View.VISIBLE);
                switchButton5.toggle();//trigger listner
                p5Toggled =true;
            } else s5.setVisibility(View.INVISIBLE);
        }

        /**
         * Advances the sound stored under key SOUND through silent order: 0 goes to 1, 1 to 2, 2
         * to 3 and 3 back to 0. Each step previews the new choice, swaps the icon and shows a
         * snackbar. For example, a stored 1 makes it vibrate, show the vibrate icon, store 2 and
         * show "Vibrate". Values outside 0 to 3 change nothing.
         */
        private void handleSoundSettings(ImageView imageView, String SOUND) {
            int soundID = advancedSharedPreference.getInt(SOUND);
            if (soundID == 0) {//play notification
                playNotification();
                Picasso.get().load(R.drawable.snotification).into(imageView);
                advancedSharedPreference.putInt(SOUND,1);
                showSnackbarAlert(1);

            } else if (soundID == 1) {//play vibrate
                vibrate();
                Picasso.get().load(R.drawable.svibrate).into(imageView);

                advancedSharedPreference.putInt(SOUND,2);
                showSnackbarAlert(2);
            } else if (soundID == 2) {//play silent
                Picasso.get().load(R.drawable.smute).into(imageView);
                advancedSharedPreference.putInt(SOUND,3);
                showSnackbarAlert(3);
            } else if (soundID == 3) {//play AZAN
                playAzan();
                Picasso.get().load(R.drawable.sazan).into(imageView);
                advancedSharedPreference.putInt(SOUND,0);
                showSnackbarAlert(0);
            }
        }

        /**
         * On API 26 and later the waveform waits 0 ms, vibrates 100 ms, then pauses 1000 ms. The
         * repeat index -1 makes it play once, and cancel() first stops any earlier vibration.
         * Older devices vibrate for 500 ms. Any error, including a missing vibrator service, is
         * swallowed.
         */
        private void vibrate() {
            try {
                Vibrator v = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
                if (v.hasVibrator()) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        long[] pattern = {0, 100, 1000};
                        v.cancel();
                        v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    } else {
                        v.vibrate(500);
                    }

                }
            } catch (Exception e) {
            }
        }

        /**
         * Plays the system default notification sound through a Ringtone, so stopMediaPlayer and
         * onStop do not cut it off.
         */
        private void playNotification() {
            try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play(); // not a Media Player
                    }catch (Exception e){
                        e.printStackTrace();
            }
        }

        /**
         * Maps a sound code to a label and icon. Codes 0 to 3 match the cycle in
         * handleSoundSettings; any other code is labelled "Default Sound", keeps the azan icon and
         * plays the azan. The previous snackbar is dismissed first so quick taps do not queue up.
         * Errors are swallowed.
         */
        private void showSnackbarAlert(int code) {
            String string ;
            int res = R.drawable.ic_action_sazan;
            try {
                switch (code) {
                    case 0:
                        string = "Azan";
                        break;
                    case 1:
                        string = "Beep";
                        res = R.drawable.ic_action_snotification;
                        break;
                    case 2:
                        string = "Vibrate";
                        res = R.drawable.ic_action_svibrate;
                        break;
                    case 3:
                        string = "Silent";
                        res = R.drawable.ic_action_smute;
                        break;
                    default:
                        string = "Default Sound";
                        playAzan();
                        break;
                }
                if (mSnackBar != null)
                    mSnackBar.dismiss();

                mSnackBar = Snackbar.make(snackbarRoot,string, Snackbar.LENGTH_SHORT);
                View snackbarView = mSnackBar.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
                textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
                snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryDark));
                mSnackBar.show();
            }catch (Exception e){}
        }

        /**
         * Restores each prayer's sound icon from storage before loadSettings decides which icons
         * are visible.
         */
        private void getdefaultSoundSettings() {
                handleImage(advancedSharedPreference.getInt("SOUND1"),s1);
                handleImage(advancedSharedPreference.getInt("SOUND2"),s2);
                handleImage(advancedSharedPreference.getInt("SOUND3"),s3);
                handleImage(advancedSharedPreference.getInt("SOUND4"),s4);
                handleImage(advancedSharedPreference.getInt("SOUND5"),s5);
        }

        /**
         * Maps 1, 2, 3 and 0 to the beep, vibrate, mute and azan icons. Any other value leaves the
         * image from the layout.
         */
        private void handleImage(int SOUNDid, ImageView view) {
            if(SOUNDid == 1) {
                Picasso.get().load(R.drawable.snotification).into(view);
            }else if(SOUNDid == 2){
                Picasso.get().load(R.drawable.svibrate).into(view);
            }else if(SOUNDid == 3){
                Picasso.get().load(R.drawable.smute).into(view);
            }else if(SOUNDid == 0){
                Picasso.get().load(R.drawable.sazan).into(view);
            }
        }

        /**
         * A player that is still playing is stopped, released and replaced, and reset then clears
         * any earlier state. The bundled azan asset is loaded, and its descriptor is closed once
         * the data source is set. The player is prepared synchronously and played once at full
         * volume. Errors are printed only.
         */
        public void playAzan() {

            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                }
                // A player that finished a previous playback must be reset before reuse.
                mediaPlayer.reset();
                AssetFileDescriptor afd = getAssets().openFd("makkahazanound.mp3");
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
                mediaPlayer.prepare();
                mediaPlayer.setVolume(1f, 1f);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Wraps the base context with ViewPump, so its interceptors run on every view this
         * activity inflates.
         */
        @Override
        protected void attachBaseContext(Context newBase) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }
}
