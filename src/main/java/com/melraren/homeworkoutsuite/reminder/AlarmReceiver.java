/*
 * Handles two kinds of broadcast. The reminder alarm action posts a notification whose tap opens
 * HomeActivity. Boot, clock change and time zone change all reschedule the alarm through
 * ReminderUtils.schedule, because the platform clears alarms on reboot and the daily reminder time
 * is computed from the clock. Any other action is ignored.
 */
package com.melraren.homeworkoutsuite.reminder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.HomeActivity;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A fixed id means each new reminder replaces the previous notification instead of stacking
     * up.
     */
    private static final int NOTIFICATION_ID = 61346;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ReminderUtils.RECEIVE_ALARM_ACTION:
                    Intent notificationIntent = new Intent(context, HomeActivity.class);
                    // setFlags replaces any existing flags, and addFlags then adds clear-top on
                    // top of clear-task.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0
                    // for this intent before creating a new one.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_icon);
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.example.fiveMinAbs.reminder.channel")
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.reminder))
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false))
                            .setAutoCancel(true)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setContentIntent(contentIntent);

                    final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // When the service is unavailable, nothing is posted.
                    if (notificationManager != null) {
                        notificationManager.notify(NOTIFICATION_ID, builder.build());
                    }
                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                    ReminderUtils.schedule(context);
                    break;
            }
        }
    }

}
