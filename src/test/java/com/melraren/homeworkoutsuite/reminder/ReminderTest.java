/*
 * Robolectric checks of the reminder. Boot, time and time-zone broadcasts schedule a repeating
 * wake-up alarm from the saved settings, or clear it when reminders are off. The alarm then posts
 * a notification on the reminder channel that opens HomeActivity.
 */
package com.melraren.homeworkoutsuite.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.HomeActivity;
import com.melraren.homeworkoutsuite.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Now plus the given hours, to the minute. */
    private static Calendar minuteFromNow(int hours) {
        // For example, at 14:37:22.5 with 1 hour this gives 15:37:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Saves the settings where Preference reads them, then sends the broadcast. */
    private ShadowAlarmManager.ScheduledAlarm broadcast(String action, boolean enabled, int every, Calendar time) {
        // Written to the same file Preference.init opens, and commit finishes the write before
        // returning, so the receiver reads these values.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(Preference.REMINDER_ENABLED, enabled)
                .putInt(Preference.REMINDER_EVERY, every)
                .putInt(Preference.REMINDER_HOURS, time.get(Calendar.HOUR_OF_DAY))
                .putInt(Preference.REMINDER_MINUTES, time.get(Calendar.MINUTE))
                .commit();
        // An intent with only an action reaches whatever receivers the app declares for it, and
        // the idle lets them run.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no alarm is scheduled.
        return alarms.peekNextScheduledAlarm();
    }

    @Test
    public void bootSchedulesTheReminder() {
        Calendar inAnHour = minuteFromNow(1);
        ShadowAlarmManager.ScheduledAlarm alarm = broadcast(Intent.ACTION_BOOT_COMPLETED, true, 0, inAnHour);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(inAnHour.getTimeInMillis(), alarm.getTriggerAtMs());
        // A gap setting of 0 gives an alarm that repeats every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(ReminderUtils.RECEIVE_ALARM_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void scheduleFollowsTheSettings() {
        // This minute has begun, so today's time has passed: the first reminder is tomorrow.
        Calendar passed = minuteFromNow(0);
        ShadowAlarmManager.ScheduledAlarm alarm = broadcast(Intent.ACTION_TIME_CHANGED, true, 2, passed);
        assertEquals(passed.getTimeInMillis() + AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
        // A gap setting of 2 repeats every 3 days, so the interval is one day more than the
        // setting, just as 0 gives 1 day above.
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // With reminders off, the alarm set just above is gone, so turning them off cancels it
        // rather than only skipping a new one.
        assertNull(broadcast(Intent.ACTION_TIMEZONE_CHANGED, false, 0, passed));
    }

    @Test
    public void alarmPostsTheReminderThatOpensHome() throws Exception {
        // Sending the alarm's pending intent fires it as the alarm manager would.
        broadcast(Intent.ACTION_BOOT_COMPLETED, true, 0, minuteFromNow(1)).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The channel id and name are the ones HomeWorkoutSuiteApp registers for reminders.
        assertEquals("com.example.fiveMinAbs.reminder.channel", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.reminder), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Both clear flags must be set, and other flags are allowed.
        assertEquals(clear, open.getFlags() & clear);
        assertEquals(app.getString(R.string.reminder_channel),
                manager.getNotificationChannel(notification.getChannelId()).getName().toString());
    }
}
