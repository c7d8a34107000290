package com.ts.mowgli.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "user-login" preferences file. PRIVATE_MODE 0 equals Context.MODE_PRIVATE.
 */
public class PrefManager {
    // Shared Preferences
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context _context;

    // Shared pref mode
    private int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "user-login";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * To set if app is lauch for first time or not
     *
     * @param isFirstTime
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }

    /**
     * To check whether app is lauch for first time or not
     *
     * @return
     */
    public boolean isFirstTimeLaunch() {
        // An absent key reads as true, so a fresh install counts as a first launch.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

}
