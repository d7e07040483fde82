/*
 * Static access to saved settings under fixed keys that other code, and the tests, also write
 * directly. Missing values read as false or 0, and only the music switch has a setter here.
 */
package com.melraren.homeworkoutsuite.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, over its default SharedPreferences; init is called by the
 * Application before anything reads them.
 */
public class Preference {

    public static final String MUSIC_ENABLED = "music_enabled";
    public static final String REMINDER_ENABLED = "reminder_enabled";
    public static final String REMINDER_EVERY = "reminder_every";
    public static final String REMINDER_HOURS = "reminder_hours";
    public static final String REMINDER_MINUTES = "reminder_minutes";

    /**
     * Null until init runs, so every getter and setter depends on init having been called first.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The file name matches the one an app's default shared preferences use, so settings
        // screens built on those defaults see the same values.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getMusicEnabled() {
        return preferences.getBoolean(MUSIC_ENABLED, false);
    }

    public static void setEnableMusic(boolean enabled) {
        preferences.edit().putBoolean(MUSIC_ENABLED, enabled).apply();
    }

    public static boolean isReminderEnabled() {
        return preferences.getBoolean(REMINDER_ENABLED, false);
    }

    public static int getReminderEvery() {
        return preferences.getInt(REMINDER_EVERY, 0);
    }

    public static int getReminderHours() {
        return preferences.getInt(REMINDER_HOURS, 0);
    }

    public static int getReminderMinutes() {
        return preferences.getInt(REMINDER_MINUTES, 0);
    }
}
