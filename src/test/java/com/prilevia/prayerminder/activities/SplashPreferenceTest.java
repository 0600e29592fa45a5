/*
 * Checks that opening SplashPreference with a themeName extra stores that theme and closes the
 * screen at once. It then checks that PrayerSettings and ManageNotifications paint their top bar
 * in that theme's colour. A launch with no extras stores no AppTheme.
 */
package com.prilevia.prayerminder.activities;

import static com.prilevia.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.prilevia.TestHost;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashPreferenceTest {

    @Test
    public void hostThemeIsStoredAndColoursTheOtherScreens() {
        TestHost.providers();
        // Only create() runs, because the activity is expected to finish itself during onCreate
        // and never needs to be started or resumed.
        SplashPreference splash = Robolectric.buildActivity(SplashPreference.class,
                new Intent().putExtra("themeName", "fantasy")).create().get();
        assertTrue(splash.isFinishing());
        assertEquals("fantasy", prefs().getAppTheme());
        // PreferenceManager's default preferences live in the file named packageName +
        // "_preferences", and the theme must also be written there under the key SplashScreen.
        assertEquals("fantasy", TestHost.app().getSharedPreferences(TestHost.app().getPackageName() + "_preferences", 0)
                .getString("SplashScreen", null));

        PrayerSettings settings = Robolectric.buildActivity(PrayerSettings.class).setup().get();
        assertEquals(AppUtil.getThemeColor("fantasy"), ((ColorDrawable) settings.findViewById(R.id.topbar).getBackground()).getColor());
        ManageNotifications notifications = Robolectric.buildActivity(ManageNotifications.class).setup().get();
        assertEquals(AppUtil.getThemeColor("fantasy"), ((ColorDrawable) notifications.findViewById(R.id.topbar).getBackground()).getColor());
    }

    @Test
    public void withoutExtrasNothingIsStored() {
        SplashPreference splash = Robolectric.buildActivity(SplashPreference.class).create().get();
        assertTrue(splash.isFinishing());
        assertFalse(TestHost.app().getSharedPreferences(TestHost.app().getPackageName() + "_preferences", 0).contains("AppTheme"));
    }
}
