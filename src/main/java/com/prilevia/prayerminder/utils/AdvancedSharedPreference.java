package com.prilevia.prayerminder.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-prayer sound modes (keys SOUND1..SOUND5): 0 azan, 1 beep, 2 vibrate, 3 silent. Kept in a
 * preferences file of their own, so ManageNotifications writes what the notification workers read.
 */
public class AdvancedSharedPreference {

    private static final String PREFERENCES_NAME = "AdvancedSharedPreference";
    private final SharedPreferences mSharedPreferences;

    public AdvancedSharedPreference(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 until set, which is the azan sound.
     */
    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }
}
