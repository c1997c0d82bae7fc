/*
 * Wraps one private SharedPreferences file for typed reads and writes of strings, booleans and
 * ints under keys the caller chooses. Writes use apply, so they take effect in memory at once and
 * reach disk later.
 */
package com.taltafen.nwouser.common.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreference {

    private static final String PREF_NAME = "nwouser_pref";
    private SharedPreferences preferences;

    public UserPreference(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Missing keys come back as null here, and as false and 0 in the two readers below, so an
     * absent value can't be told from a stored default.
     */
    public String getStringData(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBooleanData(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getIntData(String key) {
        return preferences.getInt(key, 0);
    }
}
