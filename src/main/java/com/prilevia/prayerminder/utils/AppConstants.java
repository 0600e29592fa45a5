/*
 * Static constants only, with no behaviour: identifiers for channels, sound modes, search modes
 * and sounds, plus two swipe direction values and two short values; any code matching these
 * strings depends on their exact text.
 */
package com.prilevia.prayerminder.utils;

public class AppConstants {
    public static final String  CHANNEL_BEEP_SOUND = "ALIM.BEEP";
    public static final String  CHANNEL_AZAN = "ALIM.AZAN";
    public static final String  CHANNEL_VIBRATE = "ALIM.VIBRATE";
    public static final String  CHANNEL_SILENTONLY = "ALIM.SILENT";

    public static  final String Azan = "Azan";
    public static  final String Beep = "Beep";
    public static  final String Silent = "Silent";
    public static  final String Vibrate = "Vibrate";
    public static final String DefaultSound = "Default Sound";

    /**
     * The two swipe directions are +1 and -1, so each is the negation of the other.
     */
    public final static int SWIPE_LEFT = 1;
    public final static int SWIPE_RIGHT = (-1);
    public static final String LOCATEME = "LOCATEME";
    public static final String MANUALSEARCH = "MANUALSEARCH";
    public static final String SOUND1 = "SOUND1";
    public static final String SOUND2 = "SOUND2";
    public static final String SOUND3 = "SOUND3";
    public static final String SOUND4 = "SOUND4";
    public static final String SOUND5 = "SOUND5";
    /**
     * Declared as short, so these values must stay at or below 32,767.
     */
    public static final short IMMEDIATE_SNACK = 1000;
    public static final short MEDUIM_SNACK = 2000;


}
