/*
 * Wraps the app's default SharedPreferences in one lazily created instance, with a getter and
 * setter pair for each stored key. initialize must be called with a Context before any accessor is
 * used, because every accessor uses the preferences object it loads. Each setter opens a fresh
 * editor, stores it in the shared editor field, writes one key and commits it synchronously. The
 * compass code uses the sensor and dialog keys to record sensor availability and whether its
 * dialogs have been shown.
 */
package com.prilevia.Qiblaplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceSingleTon {

    private static SharedPreferenceSingleTon mInstance;
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private SharedPreferences.Editor editor;

    private SharedPreferenceSingleTon() {

    }


    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SharedPreferenceSingleTon getmInstance() {
        if (mInstance == null) {
            mInstance = new SharedPreferenceSingleTon();
        }

        return mInstance;
    }


    /**
     * Calling this again replaces the stored context and preferences for every holder of the
     * instance, since the instance is shared.
     */
    public void initialize(Context mContext) {
        this.mContext = mContext;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    // get and set Intro tip
    public String getIntroTip() {
        // Returns "0" when the key has never been written.
        return mSharedPreferences.getString("IntroTip", "0");
    }

    public void setIntroTip(String introTip) {
        editor = mSharedPreferences.edit();
        editor.putString("IntroTip", introTip);
        editor.commit();
    }

    // get and set App Theme
    public String getAppTheme() {
        // Returns "gray" when no theme has been stored.
        return mSharedPreferences.getString("AppTheme", "gray");
    }

    public void setAppTheme(String theme) {
        editor = mSharedPreferences.edit();
        editor.putString("AppTheme", theme);
        editor.commit();
    }

    // get and set Sensor Availability
    public String getSensorAvailability() {
        // Holds "1" or "0" as written by QiblaDirectionCompass; the default of "0" means a missing
        // value reads as no sensor.
        return mSharedPreferences.getString("SensorAvailability", "0");
    }

    public void setSensorAvailability(String availability) {
        editor = mSharedPreferences.edit();
        editor.putString("SensorAvailability", availability);
        editor.commit();
    }

    // get and set Theme
    public int getTheme() {
        // The default of 0 is the ID of the first theme returned by AppUtil.getThemes.
        return mSharedPreferences.getInt("DialTheme", 0);
    }

    public void setTheme(int theme) {
        editor = mSharedPreferences.edit();
        editor.putInt("DialTheme", theme);
        editor.commit();
    }

    // get and set Intensity

    public int getIntensity() {
        return mSharedPreferences.getInt("HighIntensity", 0);
    }

    public void setIntensity(int intensity) {
        editor = mSharedPreferences.edit();
        editor.putInt("HighIntensity", intensity);
        editor.commit();
    }

    // get and set Dialog in Window
    public int getWindowinDialogue() {
        // A 0/1 flag that QiblaDirectionCompass.onDestroy resets to 0.
        return mSharedPreferences.getInt("UIinWindow", 0);
    }

    public void setWindowinDialogue(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("UIinWindow", value);
        editor.commit();
    }

    // get and set Dialog(Sensor) in Window
    public int getWindowinDialogueSensor() {
        // Set to 1 when the missing-sensor dialog is shown, and reset to 0 when the compass
        // service is destroyed.
        return mSharedPreferences.getInt("UIinWindowSensor", 0);
    }

    public void setWindowinDialogueSensor(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("UIinWindowSensor", value);
        editor.commit();
    }

    // get and set Dialog(Sensor) in Flag
    public int getWindowinDialogueSensor2() {
        // This uses a separate key from UIinWindowSensor, so the two flags are stored and read
        // independently, and each defaults to 0.
        return mSharedPreferences.getInt("UIinWindfgowSensor2", 0);
    }

    public void setWindowinDialogueSensor2(int value) {
        editor = mSharedPreferences.edit();
        editor.putInt("UIinWindfgowSensor2", value);
        editor.commit();
    }
}
