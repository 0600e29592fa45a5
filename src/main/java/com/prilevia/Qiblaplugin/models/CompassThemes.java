package com.prilevia.Qiblaplugin.models;

/**
 * One compass dial theme: the dial's drawable and its id, which is its position in
 * AppUtil.getThemes and the value stored as the chosen dial.
 */
public class CompassThemes {

    private int theme;
    private int themeID;

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getThemeID() {
        return themeID;
    }

    public void setThemeID(int themeID) {
        this.themeID = themeID;
    }
}
