/*
 * Lets the user view and edit prayer-time settings: calculation method, juristic and high-latitude
 * options, 12/24-hour format, and per-prayer minute adjustments. onCreate wires the views and
 * their listeners, then loadSavedSettings fills them from the shared preference singleton. The
 * listeners mirror each control into fields, and saveUserSettings writes those fields back, sets a
 * result code for PrayerTimes and finishes. A reset switch opens a confirmation dialog; confirming
 * restores default selections and triggers the save automatically after one second.
 */
package com.prilevia.prayerminder.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import me.himanshusoni.quantityview.QuantityView;

public class PrayerSettings extends AppCompatActivity{

    /**
     * Single source of the persisted settings; it is read when the screen opens and written only
     * in saveUserSettings.
     */
    private SharedPreferenceSingleTon preferenceSingleTon;
    private SwitchCompat resetDefault, adjustmentsSwitch, timeFormat;
    RelativeLayout locationSettings;
    TextView locName;
    private String[] cMethods, cJuristics, cHighlats;
    /**
     * The adjustP fields hold the latest value of each quantity view, in the order Fajr, Duhr,
     * Asr, Magrib, Ishah, and are what gets saved.
     */
    private int calculationMethod, juristicsMethod, highLat, adjustP1, adjustP2, adjustP3, adjustP4, adjustP5;
    private MaterialSpinner spinnerJuristics, spinnerHighlats, spinnerMethod;
    private Context mContext;
    private Button saveSettings, cancelSettings;
    private ImageView back;
    /**
     * Copied back to preferences on save; a confirmed reset forces it to true.
     */
    boolean useCurrentLocation = true;
    boolean picklocationClicked = false;
    private AlertDialog resetDialogue;
    private AlertDialog.Builder restDialogueBuilder;
    /**
     * Set only by a confirmed reset, and selects RESET_SETTINGS_RESULT instead of SETTINGS_RESULT
     * when saving.
     */
    boolean resetClicked = false;
    /**
     * 0 goes with the checked time-format switch (logged as 24 Hrs), 1 with unchecked (12 Hrs).
     */
    private int timeScheme;
    private QuantityView p1, p2, p3, p4, p5;
    CoordinatorLayout snackbarRoot;
    RelativeLayout topbar;
    private LinearLayout adjustWrapper;
    Snackbar mSnackBar;

    /**
     * True while the reset switch is checked; saveUserSettings uses it to zero the stored
     * adjustments.
     */
    private boolean resetButtonEnabled= false;
    /**
     * Follows the adjustments switch and decides whether the quantity values are saved or only the
     * adjusted flag is cleared.
     */
    private boolean needPrayerAdjustments = false;


    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground closes the screen, unless picklocationClicked is set, and no
        // settings are saved.
        if(!picklocationClicked)
        {finish();}

    }

    @Override
    protected void onDestroy() {
        // A reset dialog still open when the screen closes goes with it.
        if (resetDialogue != null) {
            resetDialogue.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_settings);
        topbar = findViewById(R.id.topbar);

        snackbarRoot = findViewById(R.id.snackbarRoot);

        mContext = PrayerSettings.this;

        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // The singleton must be initialized with a context before any getter below is called.
        preferenceSingleTon.initialize(mContext);

        if(!preferenceSingleTon.getUseCurrentLocation())
        {useCurrentLocation=false;}

        adjustWrapper = findViewById(R.id.adjustwrapper);
        locationSettings = findViewById(R.id.locsettings);
        locName = findViewById(R.id.locname);
        timeScheme = preferenceSingleTon.getTimeFormat();

        calculationMethod = preferenceSingleTon.getcalculationMethod();
        juristicsMethod = preferenceSingleTon.getJuristic();
        highLat = preferenceSingleTon.getHighLats();

        // underline maghrab text
        TextView maghrabText = findViewById(R.id.magribtext);
        SpannableString content = new SpannableString("Maghrib");
        // Underlines the characters at indices 2 and 3 of the label, "gh".
        content.setSpan(new UnderlineSpan(), 2, 4, 0);
        maghrabText.setText(content);


        p1= findViewById(R.id.p1);
        p2= findViewById(R.id.p2);
        p3= findViewById(R.id.p3);
        p4= findViewById(R.id.p4);
        p5= findViewById(R.id.p5);

        String appTheme = preferenceSingleTon.getAppTheme();
        topbar.setBackgroundColor(AppUtil.getThemeColor(appTheme));


        // Each listener copies the new quantity into its adjustP field, so edits reach the save
        // without reading the views again.
        p1.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP1 = newQuantity;

            }

            @Override
            public void onLimitReached() {

            }
        });

        p2.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP2= newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p3.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP3= newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p4.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP4 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p5.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP5 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });



        resetDefault = findViewById(R.id.reset);
        adjustmentsSwitch = findViewById(R.id.adjust);

        timeFormat = findViewById(R.id.timeFormat);

        // The listener also fires for the programmatic toggles in loadSavedSettings and the reset
        // dialog, which keeps timeScheme in step with the switch.
        timeFormat.setOnCheckedChangeListener(((compoundButton, b) ->
        {
            if (b){
                timeScheme = 0;
                FlurryAgent.logEvent("Prayer Settings : 24 Hrs");
            } else {
                timeScheme = 1;
                FlurryAgent.logEvent("Prayer Settings : 12 Hrs");
            }

        }));

        // Besides recording the choice, this shows or hides the block of quantity views.
        adjustmentsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) ->
        {
            if(isChecked)
            {
                FlurryAgent.logEvent("Prayer Settings : Adjustments ON");
                needPrayerAdjustments = true;
                adjustWrapper.setVisibility(View.VISIBLE);
            } else {
                FlurryAgent.logEvent("Prayer Settings : Adjustments OFF");
                needPrayerAdjustments = false;
                adjustWrapper.setVisibility(View.GONE);
            }
        });


        // The reset listener is attached only after this call, so clearing the switch here cannot
        // open the reset dialog.
        resetDefault.setChecked(false);
        adjustmentsSwitch.setChecked(false);

        // Unchecking the switch, whether by the user, the dialog's Cancel button or the save after
        // a reset, clears resetButtonEnabled.
        resetDefault.setOnCheckedChangeListener(((compoundButton, b) ->
        {
            if(b){
                FlurryAgent.logEvent("Prayer Settings : Reset Clicked");
                resetButtonEnabled = true;
                showResetDefaultDialogue();
            } else
            {
                resetButtonEnabled = false;
            }

        }));

        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods);
        cHighlats = mContext.getResources().getStringArray(R.array.highlats);
        cJuristics = mContext.getResources().getStringArray(R.array.juristics);

        spinnerMethod = findViewById(R.id.methodspinner);
        // The items must be set before loadSavedSettings calls setSelectedIndex on these spinners.
        spinnerMethod.setItems(cMethods);

        spinnerJuristics = findViewById(R.id.juristicspinner);
        spinnerJuristics.setItems(cJuristics);

        spinnerJuristics.setOnItemSelectedListener(( view,  position,  id,  item) ->
        {

        });

        spinnerHighlats = findViewById(R.id.highlatspinner);
        spinnerHighlats.setItems(cHighlats);

        spinnerHighlats.setOnItemSelectedListener(( view,  position,  id,  item) ->
        {

        });

        saveSettings = findViewById(R.id.savesettings);

        saveSettings.setOnClickListener(v -> saveUserSettings());

        cancelSettings = findViewById(R.id.cancel);

        // Cancel, like back and the back arrow, finishes without setting a result, so the caller
        // receives RESULT_CANCELED and nothing is persisted.
        cancelSettings.setOnClickListener(v -> finish());

        // Called after every listener is attached, so its toggles update timeScheme,
        // needPrayerAdjustments and the adjustment panel through them.
        loadSavedSettings();

        back= findViewById(R.id.back);
        back.setOnClickListener(v -> finish());

    }


    /**
     * Writes every setting from the current spinner indices and fields, logs the chosen labels,
     * then finishes with a result code that tells PrayerTimes whether a reset happened.
     */
    private void saveUserSettings()
    {

        // persist any changes made by the user

        preferenceSingleTon.setUseCurrentLocation(useCurrentLocation);

        preferenceSingleTon.setcalculationMethod(spinnerMethod.getSelectedIndex());

        preferenceSingleTon.setJuristic(spinnerJuristics.getSelectedIndex());
        preferenceSingleTon.setHighLats(spinnerHighlats.getSelectedIndex());

        preferenceSingleTon.setTimeFormat(timeScheme);

        Map <String, String> map = new HashMap<>();
        // Requires each spinner's selected index to lie within its string array; the analytics map
        // records the labels, not the indices.
        map.put("CALCULATION METHOD", cMethods[spinnerMethod.getSelectedIndex()]);
        map.put("HIGHLATS METHOD", cHighlats[spinnerHighlats.getSelectedIndex()]);
        map.put("JURISTICS METHOD", cJuristics[spinnerJuristics.getSelectedIndex()]);

        FlurryAgent.logEvent("Prayer Configuration", map);


        // The zeros written here are overwritten just below if adjustments are still on; after a
        // confirmed reset the adjustments switch is off, so the zeros stay.
        if(resetButtonEnabled)
        {
            // reset adjustments
            resetButtonEnabled = false;
            // Toggling the checked switch unchecks it, and its listener clears resetButtonEnabled
            // again.
            resetDefault.toggle();
            preferenceSingleTon.setAdjustFajr(String.valueOf(0));
            preferenceSingleTon.setAdjustDuhr(String.valueOf(0));
            preferenceSingleTon.setAdjustAsr(String.valueOf(0));
            preferenceSingleTon.setAdjustMagrib(String.valueOf(0));
            preferenceSingleTon.setAdjustIshah(String.valueOf(0));

        }

        // preserve adjustment setting

        if (needPrayerAdjustments)
        {
            // When adjustments are off, the stored minute values are kept as they were and only
            // the flag becomes 0. For example, if Fajr was stored as 5 and the switch is turned
            // off, 5 stays stored.
            preferenceSingleTon.setIsPrayerAdjusted(1);
            preferenceSingleTon.setAdjustFajr(String.valueOf(adjustP1));
            preferenceSingleTon.setAdjustDuhr(String.valueOf(adjustP2));
            preferenceSingleTon.setAdjustAsr(String.valueOf(adjustP3));
            preferenceSingleTon.setAdjustMagrib(String.valueOf(adjustP4));
            preferenceSingleTon.setAdjustIshah(String.valueOf(adjustP5));
        }
        else {
            preferenceSingleTon.setIsPrayerAdjusted(0);
        }


        // Both branches finish the activity; only the result code differs.
        if(resetClicked)
        {
            setResult(PrayerTimes.RESET_SETTINGS_RESULT, new Intent());
            finish();

        } else {
            setResult(PrayerTimes.SETTINGS_RESULT, new Intent());
            finish();

        }

    }

    /**
     * Builds and shows the confirmation dialog; the reset itself runs only from its Reset button.
     */
    private void showResetDefaultDialogue() {
        FlurryAgent.logEvent("Prayer Settings : Reset Dialogue");

        restDialogueBuilder = new AlertDialog.Builder(mContext, R.style.myDialogueStyle);
        restDialogueBuilder.setTitle("Reset to Defaults");
        restDialogueBuilder
                .setMessage("Are you sure you want to reset to Defaults ?");
        // Not cancelable, so only Reset or Cancel closes it, and each of them settles the reset
        // switch.
        restDialogueBuilder.setCancelable(false);
        restDialogueBuilder.setPositiveButton("Reset",(dialog, which) -> {

            FlurryAgent.logEvent("Prayer Settings : Reset Success");
            // restore default spinner selections and use the current location
            spinnerMethod.setSelectedIndex(2);
            spinnerJuristics.setSelectedIndex(0);
            spinnerHighlats.setSelectedIndex(3);
            // Resets the location choice in memory; it is persisted when the delayed save runs.
            useCurrentLocation = true;
            resetClicked = true;
            // Zeroes the visible quantities; the stored adjustments are zeroed by saveUserSettings
            // because resetButtonEnabled is still true.
            p1.setQuantity(0);
            p2.setQuantity(0);
            p3.setQuantity(0);
            p4.setQuantity(0);
            p5.setQuantity(0);

            // prayer adjustment should be turned off

            if(needPrayerAdjustments)
            {adjustmentsSwitch.toggle();}

            // switch time format back to 12 Hr

            if(timeScheme==0)
            {timeFormat.toggle();}


            // The dialog is dismissed before the snackbar, so the confirmation appears on the
            // settings screen itself.
            resetDialogue.dismiss();


            // confirm the reset, then save all changes after a short delay

            mSnackBar = Snackbar
                    .make(snackbarRoot, getString(R.string.resetDefault), Snackbar.LENGTH_SHORT);

            View snackBarView = mSnackBar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            mSnackBar.show();

            Handler handler = new Handler();
            // After one second the save button is clicked programmatically. This runs
            // saveUserSettings with resetClicked true, so the activity finishes with
            // RESET_SETTINGS_RESULT.
            handler.postDelayed(() -> saveSettings.performClick(), 1000);

        });

        restDialogueBuilder.setNegativeButton("Cancel",(dialog, which) -> {
            FlurryAgent.logEvent("Prayer Settings : Reset Cancelled");
            // Unchecks the reset switch, whose listener clears resetButtonEnabled, so a later save
            // leaves the adjustments alone.
            resetDefault.toggle();
            resetDialogue.dismiss();
        });

        resetDialogue = restDialogueBuilder.create();
        resetDialogue.show();
    }

    /**
     * Copies stored preferences into the views and fields; it is called once from onCreate, after
     * the spinners have their items.
     */
    private void loadSavedSettings()
    {
        if(preferenceSingleTon.getUseCurrentLocation())
        {
            useCurrentLocation =true;
            locName.setText("Current Location");
        }
        else {
            useCurrentLocation = false;
            locName.setText(preferenceSingleTon.getcurrentPlace());
        }

        // Toggling instead of setting the state directly means the listener assigns timeScheme 0
        // through the same path as a user tap.
        if(preferenceSingleTon.getTimeFormat()==0)
        {timeFormat.toggle();}

        // The toggle's listener already sets needPrayerAdjustments and shows the panel; the
        // explicit visibility calls cover both outcomes.
        if(preferenceSingleTon.getIsPrayerAdjusted()==1)
        {
            adjustmentsSwitch.toggle();
            adjustWrapper.setVisibility(View.VISIBLE);
        }
        else {
            adjustWrapper.setVisibility(View.GONE);
        }

        spinnerMethod.setSelectedIndex(preferenceSingleTon.getcalculationMethod());
        spinnerHighlats.setSelectedIndex(preferenceSingleTon.getHighLats());
        spinnerJuristics.setSelectedIndex(preferenceSingleTon.getJuristic());

        // Each stored adjustment must be an integer string, or parseInt throws a
        // NumberFormatException.
        p1.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustFajr()));
        p2.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustDuhr()));
        p3.setQuantity((Integer.parseInt(preferenceSingleTon.getAdjustAsr())));
        p4.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustMagrib()));
        p5.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustIshah()));


        // Seeds the fields with the stored values, so saving without touching a quantity view
        // writes the same numbers back.
        adjustP1 = Integer.parseInt(preferenceSingleTon.getAdjustFajr());
        adjustP2 = Integer.parseInt(preferenceSingleTon.getAdjustDuhr());
        adjustP3 = Integer.parseInt(preferenceSingleTon.getAdjustAsr());
        adjustP4 = Integer.parseInt(preferenceSingleTon.getAdjustMagrib());
        adjustP5 = Integer.parseInt(preferenceSingleTon.getAdjustIshah());

    }

    @Override
    public void onBackPressed() {
        // Finishes without saving, the same as the cancel button.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
