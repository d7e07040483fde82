/*
 * Schedules the repeating workout reminder from the values stored in Preference. schedule always
 * cancels the existing alarm first and sets a new one only when the reminder is enabled, so
 * calling it again just replaces the schedule. The first alarm fires at the chosen hour and minute
 * today, or tomorrow if that time has passed, and then repeats every (every + 1) days.
 */
package com.melraren.homeworkoutsuite.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melraren.homeworkoutsuite.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderUtils {

    public static final String RECEIVE_ALARM_ACTION = "com.example.fiveMinAbs.reminder.RECEIVE_ALARM_ACTION";

    /**
     * Cancel and set both use this request code and the same component and action, so they refer
     * to the same PendingIntent.
     */
    private static final int REMINDER_ID = 3954;

    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd|MM|yyyy HH:mm:ss", Locale.ENGLISH);

    public static void schedule(Context context) {
        final boolean isReminderEnabled = Preference.isReminderEnabled();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) {
            return;
        }

        Intent receiverIntent = new Intent(context, AlarmReceiver.class);
        receiverIntent.setAction(RECEIVE_ALARM_ACTION);
        PendingIntent reminderIntent = PendingIntent.getBroadcast(context, REMINDER_ID, receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Cancelling before the enabled check means that turning the reminder off removes the
        // pending alarm.
        alarmManager.cancel(reminderIntent);

        if (!isReminderEnabled) {
            Log.i(ReminderUtils.class.getCanonicalName(), "Reminder has been canceled.");
            return;
        }

        // A stored value of 0 means daily; for example, 2 gives 3 × 86,400,000 = 259,200,000 ms.
        // The int sum is widened to long by the multiplication.
        final long intervalMillis = (Preference.getReminderEvery() + 1) * AlarmManager.INTERVAL_DAY;
        long firstReminderMillis = countReminderStart(Preference.getReminderHours(), Preference.getReminderMinutes());
        Log.i(ReminderUtils.class.getCanonicalName(), "Reminder set for: " + DATE_FORMATTER.format(new Date(firstReminderMillis)));

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstReminderMillis, intervalMillis, reminderIntent);
    }

    /**
     * For example, at 18:30 with the reminder set for 08:00, today at 08:00:00.000 has already
     * passed, so correctReminderTime moves it to 08:00 tomorrow.
     */
    private static long countReminderStart(int hour, int minutes) {
        final Calendar firstReminderCal = Calendar.getInstance();
        firstReminderCal.setTimeInMillis(System.currentTimeMillis());

        firstReminderCal.set(Calendar.HOUR_OF_DAY, hour);
        firstReminderCal.set(Calendar.MINUTE, minutes);
        firstReminderCal.set(Calendar.SECOND, 0);
        firstReminderCal.set(Calendar.MILLISECOND, 0);

        return correctReminderTime(firstReminderCal.getTimeInMillis());
    }

    private static long correctReminderTime(final long millis) {
        // The check is strictly less than, so a time equal to now stays today; the shift adds
        // exactly 24 hours.
        return (millis < System.currentTimeMillis()) ? millis + AlarmManager.INTERVAL_DAY : millis;
    }

}
