/*
 * Keeps one lazily created holder of the app's default SharedPreferences and exposes a typed
 * getter and setter per stored setting. A caller gets the shared object with getmInstance, must
 * call initialize with a Context before any getter or setter, and then reads or writes values.
 * Each getter reads one key and returns a fixed fallback when that key was never saved. Each
 * setter opens a fresh editor, puts its value and commits it right away.
 */
package com.prilevia.prayerminder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * All shared preference methods are here
 * to use Shared preference first initialize the shared preference by calling the 'initialize' method inside the activity
 * In order to get the instance of 'SharedPreferenceSingleTon' class use getmInstance method
 * and call desired methods.
 * and finally, all the preferences are declared here
 */

public class SharedPreferenceSingleTon {

	/**
	 * Created on the first getmInstance call and then returned to every caller, so all callers
	 * share one preferences handle.
	 */
	private static SharedPreferenceSingleTon mInstance;
	private Context mContext;
	/**
	 * Stays null until initialize runs; every getter and setter dereferences it, so calling any of
	 * them first throws a NullPointerException.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Each setter replaces this with a new editor, so no pending edit is carried from one call to
	 * the next.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Private so the only way to get an instance is through getmInstance.
	 */
	private SharedPreferenceSingleTon() {
	}

	/**
	 * Only creates the object and never touches preferences, so a caller must still call
	 * initialize before using it.
	 */
	public static SharedPreferenceSingleTon getmInstance() {
		if (mInstance == null) {
			mInstance = new SharedPreferenceSingleTon();
		}
		return mInstance;
	}

	/**
	 * Binds to the app's default preferences file for the given Context; a later call simply
	 * replaces the handle, and both handles read the same file.
	 */
	public void initialize(Context mContext) {
		this.mContext = mContext;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

	}

	public String getIntroTip() {
		// Returns "0" when the key is absent, so "0" also stands for "never set" to callers.
		return mSharedPreferences.getString("IntroTip", "0");
	}

	public void setIntroTip(String introTip) {
		editor = mSharedPreferences.edit();
		editor.putString("IntroTip", introTip);
		// commit writes to storage before returning, so a value set here survives the process
		// being killed right afterward.
		editor.commit();
	}

	public String getSensorAvailability() {
		return mSharedPreferences.getString("SensorAvailability", "0");
	}

	public void setSensorAvailability(String sensor) {
		editor = mSharedPreferences.edit();
		editor.putString("SensorAvailability", sensor);
		editor.commit();
	}

	public int getTheme() {
		// Stored under "DialTheme" as an int, separate from the string key "AppTheme" used by
		// getAppTheme.
		return mSharedPreferences.getInt("DialTheme", 0);
	}

	public void setTheme(int theme) {
		editor = mSharedPreferences.edit();
		editor.putInt("DialTheme", theme);
		editor.commit();
	}


	public String getAppTheme() {
		// Returns "gray" until setAppTheme has saved a value.
		return mSharedPreferences.getString("AppTheme",
				"gray");
	}

	/**
	 * Writes the same value to "AppTheme" and "SplashScreen" in one commit, so both keys always
	 * change together; no getter in this class reads "SplashScreen".
	 */
	public void setAppTheme(String currentTheme) {
		editor = mSharedPreferences.edit();
		editor.putString("AppTheme", currentTheme);
		editor.putString("SplashScreen", currentTheme);
		editor.commit();
	}

	public int getIntensity() {
		return mSharedPreferences.getInt("HighIntensity", 0);
	}

	public void setIntensity(int intensity) {
		editor = mSharedPreferences.edit();
		editor.putInt("HighIntensity", intensity);
		editor.commit();
	}

	public int getWindowinDialogue() {
		return mSharedPreferences.getInt("UIinWindow", 0);
	}

	/**
	 * The value is stored under "UIinWindow" despite the parameter name, and it reads back through
	 * getWindowinDialogue with a default of 0.
	 */
	public void setWindowinDialogue(int intensity) {
		editor = mSharedPreferences.edit();
		editor.putInt("UIinWindow", intensity);
		editor.commit();
	}

	public int getWindowinDialogueSensor() {
		return mSharedPreferences.getInt("UIinWindowSensor", 0);
	}

	public void setWindowinDialogueSensor(int intensity) {
		editor = mSharedPreferences.edit();
		editor.putInt("UIinWindowSensor", intensity);
		editor.commit();
	}


	public int getcalculationMethod() {
		// Falls back to 2, not 0, when no calculation method was saved.
		return mSharedPreferences.getInt("calculationMethod", 2);
	}

	public void setcalculationMethod(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("calculationMethod", value);
		editor.commit();
	}

	public int getJuristic() {
		return mSharedPreferences.getInt("Juristic", 0);
	}

	public void setJuristic(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("Juristic", value);
		editor.commit();
	}

	public int getHighLats() {
		// Falls back to 3 when unset, unlike most int keys here, which default to 0.
		return mSharedPreferences.getInt("HighLats", 3);
	}

	public void setHighLats(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("HighLats", value);
		editor.commit();
	}

	public int getTimeFormat() {
		// Falls back to 1 when unset.
		return mSharedPreferences.getInt("TimeFormat", 1);
	}

	public void setTimeFormat(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("TimeFormat", value);
		editor.commit();
	}

	public int getIsPrayerAdjusted() {
		return mSharedPreferences.getInt("isPrayerAdjusted", 0);
	}

	public void setIsPrayerAdjusted(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("isPrayerAdjusted", value);
		editor.commit();
	}

	/**
	 * The Adjust values for each prayer are kept as strings with a default of "0"; each prayer has
	 * its own key, so setting one leaves the others untouched.
	 */
	public String getAdjustFajr() {
		return mSharedPreferences.getString("AdjustFajr", "0");
	}

	public void setAdjustFajr(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustFajr", value);
		editor.commit();
	}

	public String getAdjustDuhr() {
		return mSharedPreferences.getString("AdjustDuhr", "0");
	}

	public void setAdjustDuhr(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustDuhr", value);
		editor.commit();
	}

	public String getAdjustAsr() {
		return mSharedPreferences.getString("AdjustAsr", "0");
	}

	public void setAdjustAsr(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustAsr", value);
		editor.commit();
	}

	public String getTutShown() {
		return mSharedPreferences.getString("TutShown", "0");
	}

	public void setTutShown(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("TutShown", value);
		editor.commit();
	}

	public String getAdjustMagrib() {
		return mSharedPreferences.getString("AdjustMagrib", "0");
	}

	public void setAdjustMagrib(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustMagrib", value);
		editor.commit();
	}

	public String getAdjustIshah() {
		return mSharedPreferences.getString("AdjustIshah", "0");
	}

	public void setAdjustIshah(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("AdjustIshah", value);
		editor.commit();
	}


	/**
	 * Returns 0 until set; the per-prayer notify keys below are stored separately, and no method
	 * here keeps them in step with this one.
	 */
	public int getNotifyPrayers() {
		return mSharedPreferences.getInt("NotifyPrayers", 0);
	}

	public void setNotifyPrayers(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayers", value);
		editor.commit();
	}

	public int getNotifyPrayerAsar() {
		return mSharedPreferences.getInt("NotifyPrayerAsar", 0);
	}

	public void setNotifyPrayerAsar(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerAsar", value);
		editor.commit();
	}

	public int getNotifyPrayerMagrib() {
		return mSharedPreferences.getInt("NotifyPrayerMagrib", 0);
	}

	public void setNotifyPrayerMagrib(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerMagrib", value);
		editor.commit();
	}

	public int getNotifyPrayerIsha() {
		return mSharedPreferences.getInt("NotifyPrayerIsha", 0);
	}

	public void setNotifyPrayerIsha(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerIsha", value);
		editor.commit();
	}

	public int getNotifyPrayerDuhar() {
		return mSharedPreferences.getInt("NotifyPrayerDuhar", 0);
	}

	public void setNotifyPrayerDuhar(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerDuhar", value);
		editor.commit();
	}

	public int getNotifyPrayerFajr() {
		return mSharedPreferences.getInt("NotifyPrayerFajr", 0);
	}

	public void setNotifyPrayerFajr(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotifyPrayerFajr", value);
		editor.commit();
	}

	public String getLatitude() {
		// Latitude and Longitude are stored as strings and each falls back to "0", so an unset
		// location reads back as "0","0".
		return mSharedPreferences.getString("Latitude", "0");
	}

	public void setLatitude(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("Latitude", value);
		editor.commit();
	}

	public String getLongitude() {
		return mSharedPreferences.getString("Longitude", "0");
	}

	public void setLongitude(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("Longitude", value);
		editor.commit();
	}

	public int getNotificationSheduled() {
		return mSharedPreferences.getInt("NotificationSheduled", 0);
	}

	public void setNotificationSheduled(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("NotificationSheduled", value);
		editor.commit();
	}

	public int getPrayerID() {
		// Falls back to 6 when no prayer id was saved.
		return mSharedPreferences.getInt("PrayerID", 6);
	}

	public void setPrayerID(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("PrayerID", value);
		editor.commit();
	}

	public int getisTutorialShowing() {
		return mSharedPreferences.getInt("TutorialShowing", 0);
	}

	public void setisTutorialShowing(int value) {
		editor = mSharedPreferences.edit();
		editor.putInt("TutorialShowing", value);
		editor.commit();
	}

	public String getcurrentPlace() {
		// Returns the text "Select a location" until a place is saved, so callers can show it
		// directly as a label.
		return mSharedPreferences.getString("currentPlace", "Select a location");
	}

	public void setcurrentPlace(String value) {
		editor = mSharedPreferences.edit();
		editor.putString("currentPlace", value);
		editor.commit();
	}

	public boolean getUseCurrentLocation() {
		// Defaults to true, so before any save the app reads that the current location should be
		// used.
		return mSharedPreferences.getBoolean("UseCurrentLocation", true);
	}

	public void setUseCurrentLocation(boolean value) {
		editor = mSharedPreferences.edit();
		editor.putBoolean("UseCurrentLocation", value);
		editor.commit();
	}


}
