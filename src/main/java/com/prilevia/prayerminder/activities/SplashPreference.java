/*
 * Stores the launching intent's "themeName" extra as the app theme in shared preferences, falling
 * back to "gray" when that key is missing. It then finishes at once without showing a layout. With
 * no extras at all, nothing is stored and only the default is logged.
 */
package com.prilevia.prayerminder.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;

public class SplashPreference extends AppCompatActivity {

    SharedPreferenceSingleTon preferenceSingleTon;
    Context mContext;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);
        Bundle b = getIntent().getExtras();
        String theme="gray";
        if(b!=null)
        {
            theme = b.getString("themeName","gray");
            preferenceSingleTon.setAppTheme(theme);
        }
        Log.i("SplashPreference",theme);

        finish();
    }

}
