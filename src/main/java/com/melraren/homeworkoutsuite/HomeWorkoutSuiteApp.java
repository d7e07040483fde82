/*
 * Prepares process-wide state once per start, before any activity, service or receiver runs: the
 * settings store first, then foreground tracking, then the two notification channels whose ids the
 * posting code must reuse.
 */
package com.melraren.homeworkoutsuite;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.melraren.homeworkoutsuite.utils.Preference;
import com.sjl.foreground.Foreground;

/**
 * Sets up the saved settings, the foreground tracking that MusicService listens to, and the
 * notification channels that AlarmReceiver and MusicService post to.
 */
public class HomeWorkoutSuiteApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preference.init(this);
        Foreground.init(this);
        // NotificationChannel exists only from API 26 (O). Creating a channel that already exists
        // keeps the importance the user set, so repeating this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("com.example.fiveMinAbs.reminder.channel",
                    getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.createNotificationChannel(new NotificationChannel("uk.co.olsonapps.fiveMinAbs.music.channel",
                    getString(R.string.music_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }
}
