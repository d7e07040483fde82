/*
 * Shared constants and helpers for the music feature. They include the action strings MusicService
 * switches on, the Audio message codes it posts to its handler, and the notification id and
 * PendingIntent request codes. There are also index-wrapping, API-level and permission helpers.
 * Screens start the service through sendMusicServiceCommand, and notification buttons reach it
 * through PendingIntents from generateWithAction.
 */
package com.melraren.homeworkoutsuite.music;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class MusicUtils {

    /**
     * These are the intent actions that onStartCommand compares by string equality.
     */
    public interface ACTION {
        String START_MUSIC = "absaction.start";
        String STOP_MUSIC = "absaction.stop";
        String RESUME_MUSIC = "absaction.resume";
        String PAUSE_MUSIC = "absaction.pause";
        String NEXT_ACTION = "absaction.next";
        String PREV_ACTION = "absaction.prev";
    }

    interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 222;
    }

    /**
     * These are Message.what codes for the service's handler and must stay distinct.
     */
    interface Audio {
        int START_AUDIO = 1;
        int STOP_AUDIO = 2;
        int RESUME_AUDIO = 3;
        int PAUSE_AUDIO = 4;
        int PREPARE_AUDIO = 5;
    }

    /**
     * Each notification button gets its own PendingIntent request code.
     */
    interface REQUEST {
        int CODE_NEXT = 23;
        int CODE_PLAY_PAUSE = 25;
        int CODE_CLOSE = 26;
    }

    static final long ONE_SECOND_DELAY = 1000;

    /**
     * Wraps to the start. With size 3, current 2 gives 0 and current 0 gives 1.
     */
    static int generateNext(int current, int size) {
        return (current < size - 1) ? current + 1 : 0;
    }
    /**
     * Wraps to the end. With size 3, current 0 gives 2.
     */
    static int generatePrev(int current, int size) {
        return (current > 0) ? current - 1 : size - 1;
    }

    /**
     * startForegroundService and the foreground-start requirement apply from API 26 (O).
     */
    static boolean is26AndOver() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static final int PERMISSION_REQUEST_READ = 21;

    /**
     * START_MUSIC without read permission only triggers the permission request and returns without
     * starting the service; all other actions go straight to the service. On API 26 and later the
     * service must call startForeground soon after being started this way.
     */
    public static void sendMusicServiceCommand(FragmentActivity fragmentActivity, String action) {
        if (action.equals(MusicUtils.ACTION.START_MUSIC) && !allowReadPermissions(fragmentActivity)) {
            requestPermission(fragmentActivity);
            return;
        }
        Intent intent = new Intent(fragmentActivity, MusicService.class);
        intent.setAction(action);

        if (is26AndOver()) {
            fragmentActivity.startForegroundService(intent);
        } else {
            fragmentActivity.startService(intent);
        }
    }

    /**
     * The PendingIntent starts MusicService with the given action when a notification button is
     * tapped.
     */
    static PendingIntent generateWithAction(String action, Context context, int requestCode) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Below API 23 (M), permissions are granted at install time, so the check always passes there.
     */
    public static boolean allowReadPermissions(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED);
    }

    private static void requestPermission(FragmentActivity fragmentActivity) {
        ActivityCompat.requestPermissions(fragmentActivity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_READ);
    }
}
