/*
 * Reads the label font settings from the app's default shared preferences and turns them into a
 * text size and a typeface. Both settings are stored as strings, so each getter parses them with
 * Integer.parseInt; a stored value that is not a whole number makes it throw
 * NumberFormatException.
 */
package com.dalledor.apps.iform.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import androidx.preference.PreferenceManager;

public class ZCFont {
    private final Context context;
    private SharedPreferences sharedPrefs;

    public ZCFont(Context context) {
        this.context = context;
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the stored size as a float, so "14" gives 14.0; with nothing stored it gives 12.0.
     */
    public float defaultFontSize() {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String fontSize = null;
        if (sharedPrefs != null)
            fontSize = sharedPrefs.getString("labelFontSize", "12");
        else
            fontSize = "12";
        return Integer.parseInt(fontSize);
    }

    public Typeface defaultFontType() {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String fontType = "";
        if (sharedPrefs != null)
            fontType = sharedPrefs.getString("labelFontType", "0");
        else
            fontType = "0";
        // Only 1 and 2 pick serif and monospace; 0, a negative or any other number falls through
        // to sans serif.
        int fontTypeInt = Integer.parseInt(fontType);
        switch (fontTypeInt) {
            case 1:
                return Typeface.SERIF;
            case 2:
                return Typeface.MONOSPACE;
            case 0:
            default:
                return Typeface.SANS_SERIF;
        }
    }
}
