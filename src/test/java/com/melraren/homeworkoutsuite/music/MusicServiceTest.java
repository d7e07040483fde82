/*
 * Robolectric checks of MusicService, driven by action intents. Start picks a stored track and
 * shows a foreground notification with pause, next and dismiss buttons. Next wraps around, pause
 * and resume swap the first button, and stop or an empty table ends the service. Leaving the app
 * pauses playback. One service instance is reused for all the commands in a test.
 */
package com.melraren.homeworkoutsuite.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.melraren.homeworkoutsuite.activity.HomeActivity;
import com.melraren.homeworkoutsuite.provider.DataProvider;
import com.melraren.homeworkoutsuite.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null at the start of each test, since JUnit makes a new test object for every test.
     */
    private ServiceController<MusicService> controller;

    private void storeTracks(String... names) {
        for (int i = 0; i < names.length; i++) {
            Uri uri = Uri.parse("content://media/external/audio/media/" + (i + 1));
            // ShadowMediaPlayer only plays sources it has been told about, so each uri gets a
            // 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
            ContentValues values = new ContentValues();
            values.put(DataProvider.MUSIC_NAME, names[i]);
            values.put(DataProvider.MUSIC_URI_DATA, uri.toString());
            app.getContentResolver().insert(DataProvider.MUSIC_URI, values);
        }
    }

    private MusicService send(String action) {
        Intent intent = new Intent(app, MusicService.class).setAction(action);
        if (controller == null) {
            // The service is created once, on the first command, and later commands reach the same
            // instance with its player state.
            controller = Robolectric.buildService(MusicService.class, intent).create();
        }
        // Every command uses flags 0 and start id 1, and the idle then runs any work the command
        // posted.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The foreground notification as last posted, updates included. */
    private static Notification notification(MusicService service) {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MusicUtils.NOTIFICATION_ID.FOREGROUND_SERVICE);
    }

    private static String playing(MusicService service) {
        return notification(service).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static MediaPlayer player(MusicService service) {
        // Reads the private field named musicPlayer by reflection, so renaming that field breaks
        // these tests.
        return ReflectionHelpers.getField(service, "musicPlayer");
    }

    @Test
    public void startPlaysAStoredTrackInTheForeground() {
        storeTracks("Warm Up", "Sprint");
        MusicService service = send(MusicUtils.ACTION.START_MUSIC);
        assertTrue(player(service).isPlaying());
        // Either track may be chosen first, so both are accepted.
        assertTrue(playing(service).equals("Warm Up") || playing(service).equals("Sprint"));
        Notification.Action[] actions = notification(service).actions;
        assertEquals(3, actions.length);
        assertEquals("Pause", actions[0].title);
        assertEquals("Next", actions[1].title);
        assertEquals("Dismiss", actions[2].title);
        // The dismiss button's pending intent carries the stop action, the same one sent below.
        assertEquals(MusicUtils.ACTION.STOP_MUSIC, shadowOf(actions[2].actionIntent).getSavedIntent().getAction());

        send(MusicUtils.ACTION.STOP_MUSIC);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startWithNoTracksStops() {
        MusicService service = send(MusicUtils.ACTION.START_MUSIC);
        // With no stored track there is nothing to play, and the service stops itself on the first
        // start.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void nextWrapsAround() {
        storeTracks("Warm Up", "Sprint");
        String first = playing(send(MusicUtils.ACTION.START_MUSIC));
        String second = playing(send(MusicUtils.ACTION.NEXT_ACTION));
        assertNotEquals(first, second);
        // With two tracks, a second next returns to the first, and playback continues throughout.
        assertEquals(first, playing(send(MusicUtils.ACTION.NEXT_ACTION)));
        assertTrue(player(controller.get()).isPlaying());
    }

    @Test
    public void pauseAndResumeSwitchTheFirstButton() {
        storeTracks("Warm Up", "Sprint");
        send(MusicUtils.ACTION.START_MUSIC);
        MusicService service = send(MusicUtils.ACTION.PAUSE_MUSIC);
        assertFalse(player(service).isPlaying());
        Notification.Action[] actions = notification(service).actions;
        assertEquals(3, actions.length);
        assertEquals("Play", actions[0].title);
        // Once paused, the first button becomes Play and sends the resume action, while the
        // three-button layout stays.
        assertEquals(MusicUtils.ACTION.RESUME_MUSIC, shadowOf(actions[0].actionIntent).getSavedIntent().getAction());

        send(MusicUtils.ACTION.RESUME_MUSIC);
        assertTrue(player(service).isPlaying());
        assertEquals("Pause", notification(service).actions[0].title);
    }

    @Test
    public void musicPausesWhileTheAppIsInTheBackground() {
        // Music is saved as on, as it would be after the user turns the switch on.
        Preference.setEnableMusic(true);
        storeTracks("Warm Up");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        MusicService service = send(MusicUtils.ACTION.START_MUSIC);
        // Pausing and stopping the only activity puts the app in the background, and starting it
        // again brings playback back.
        home.pause().stop();
        assertFalse(player(service).isPlaying());
        home.start().resume();
        assertTrue(player(service).isPlaying());
    }
}
