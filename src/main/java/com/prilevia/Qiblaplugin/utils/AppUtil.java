/*
 * Static helpers for the Qibla compass that share no state and can be called in any order. One
 * checks that Google Play services is usable and, when the problem is one the user can fix, shows
 * the library's error dialog. Another reports whether both location permissions are granted. The
 * last builds the fixed list of compass dial themes.
 */
package com.prilevia.Qiblaplugin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.prilevia.Qiblaplugin.models.CompassThemes;
import com.prilevia.org.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {



    /**
     * Inner class holding only the request code 1000, which is passed to the Play services error
     * dialog so the activity's result callback can recognise that request.
     */
    public class AppConstant {

        static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    }

    // function to check if google play services installed on the device
    public static boolean checkPlayServices(Activity context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false, including the case where a dialog is shown;
        // the dialog appears only for errors the library reports as user-resolvable.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(context, result, AppConstant.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            return false;
        }

        return true;
    }
    public static boolean checkLocationPermission(Context context) {
        // Both fine and coarse location must be granted; if fine is granted and coarse is not, the
        // method still returns false.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Builds a new list on each call, holding eight themes whose IDs 0 to 7 equal their list
     * positions, so get(id) returns the theme with that ID.
     */
    public static List<CompassThemes> getThemes(){
        List<CompassThemes> themes = new ArrayList<>();
        CompassThemes compassTheme1 = new CompassThemes();
        compassTheme1.setTheme(R.drawable.customcompass);
        compassTheme1.setThemeID(0);

        CompassThemes compassTheme2 = new CompassThemes();
        compassTheme2.setTheme(R.drawable.theme2);
        compassTheme2.setThemeID(1);

        CompassThemes compassTheme3 = new CompassThemes();
        compassTheme3.setTheme(R.drawable.theme3);
        compassTheme3.setThemeID(2);

        CompassThemes compassTheme4 = new CompassThemes();
        compassTheme4.setTheme(R.drawable.theme4);
        compassTheme4.setThemeID(3);

        CompassThemes compassTheme5 = new CompassThemes();
        compassTheme5.setTheme(R.drawable.theme5);
        compassTheme5.setThemeID(4);

        CompassThemes compassTheme6 = new CompassThemes();
        compassTheme6.setTheme(R.drawable.theme6);
        compassTheme6.setThemeID(5);

        CompassThemes compassTheme7 = new CompassThemes();
        compassTheme7.setTheme(R.drawable.theme7);
        compassTheme7.setThemeID(6);

        CompassThemes compassTheme8 = new CompassThemes();
        compassTheme8.setTheme(R.drawable.theme8);
        compassTheme8.setThemeID(7);

        // The add order sets each theme's position; reordering these lines would break the match
        // between theme ID and list index.
        themes.add(compassTheme1);
        themes.add(compassTheme2);
        themes.add(compassTheme3);
        themes.add(compassTheme4);
        themes.add(compassTheme5);
        themes.add(compassTheme6);
        themes.add(compassTheme7);
        themes.add(compassTheme8);

        return themes;

    }
}
