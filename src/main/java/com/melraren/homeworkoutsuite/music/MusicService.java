/*
 * Foreground service that loops through the stored music tracks, with an ongoing notification
 * offering play/pause, next and close. onStartCommand turns intent actions into Audio messages on
 * a Handler, and handleMessage dispatches them to prepare, start, pause, resume or release the
 * single MediaPlayer. START_MUSIC leads to prepareData, which creates the player and requests the
 * track list. onQueryData then stops the service if the list is empty, or posts the notification
 * and starts a random track. Each completion moves to the next track one second later. An app-wide
 * Foreground listener pauses playback when the app goes to the background and resumes it on
 * return, while the music preference is on.
 */
package com.melraren.homeworkoutsuite.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.model.Music;
import com.melraren.homeworkoutsuite.music.MusicUtils.ACTION;
import com.melraren.homeworkoutsuite.music.MusicUtils.Audio;
import com.melraren.homeworkoutsuite.music.MusicUtils.NOTIFICATION_ID;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;
import com.melraren.homeworkoutsuite.utils.Preference;
import com.sjl.foreground.Foreground;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        ProviderRequestHelper.MusicCallback,
        Handler.Callback {


    /**
     * Null until PREPARE_AUDIO is handled, and set back to null by releaseMusic; startMedia treats
     * null as an error.
     */
    private MediaPlayer musicPlayer;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The builder holds this same action object, so updateNotificationState can change its icon,
     * title and intent in place and rebuild the notification.
     */
    private NotificationCompat.Action playPauseAction;

    /**
     * Created lazily on the looper of the first thread that sends a message; from service
     * callbacks that is the main thread.
     */
    private Handler uiHandler;
    private Foreground.Binding stateListenerBinder;
    private List<Music> musicList = new ArrayList<>();
    /**
     * Index into musicList of the current track; it must stay below musicList.size().
     */
    private int currentMusicPosition = 0;
    /**
     * Keeps repeated START_MUSIC intents from preparing the player again; it is reset in
     * onDestroy.
     */
    private AtomicBoolean isAlreadyInUse = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        stateListenerBinder = Foreground.get().addListener(foregroundListener);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The button starts as "pause" because playback begins in the playing state.
        playPauseAction = new NotificationCompat.Action(R.drawable.notification_pause_icon, getString(R.string.music_pause),
                MusicUtils.generateWithAction(ACTION.PAUSE_MUSIC, getApplicationContext(), MusicUtils.REQUEST.CODE_PLAY_PAUSE));
    }

    /**
     * NEXT advances one index with wrap-around, and RANDOM picks any index in the list.
     */
    private enum MusicState {
        NEXT,
        RANDOM
    }

    @Override
    public void onQueryData(List<Music> list) {
        musicList.clear();
        musicList.addAll(list);
        // An empty list leaves nothing to play, so the service shuts itself down instead of
        // building a notification.
        if (musicList.isEmpty()) {
            stopMusicService();
        } else {
            prepareNotification();
            sendAudioMessage(Audio.START_AUDIO, MusicState.RANDOM);
        }
    }

    @Override
    public void onDataInsert(Music music) {

    }

    /**
     * The service is only started, never bound, so there is no binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Audio.PREPARE_AUDIO:
                prepareData();
                break;
            case Audio.START_AUDIO:
                // A START_AUDIO message without a MusicState is ignored.
                if (msg.obj != null) {
                    startMedia((MusicState) msg.obj);
                }
                break;
            case Audio.RESUME_AUDIO:
                resumeMusic();
                break;
            case Audio.PAUSE_AUDIO:
                pauseMusic();
                break;
            case Audio.STOP_AUDIO:
                releaseMusic();
                break;
            default:
                break;
        }
        return false;
    }

    private void sendAudioMessage(int what) {
        sendAudioMessage(what, null);
    }

    /**
     * Removing pending messages of the same kind first collapses rapid repeats, such as several
     * quick "next" taps, into one queued message.
     */
    private void sendAudioMessage(int what, MusicState state) {
        initWorkerIfNeed();
        uiHandler.removeMessages(what);
        uiHandler.sendMessage(uiHandler.obtainMessage(what, state));
    }

    private void initWorkerIfNeed() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.myLooper(), this);
        }
    }

    private void prepareNotification() {
        // The notification icon is scaled to 128x128 for the large icon. startForeground then
        // promotes the service, which is required after startForegroundService on API 26 and
        // later.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_icon);
        notificationBuilder = new NotificationCompat.Builder(this, "uk.co.olsonapps.fiveMinAbs.music.channel")
                .setContentTitle(getString(R.string.music_notification_title))
                .setTicker(getString(R.string.music_notification_title))
                .setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setOngoing(true)
                .addAction(playPauseAction)
                .addAction(R.drawable.notification_next_icon, getString(R.string.music_next),
                        MusicUtils.generateWithAction(ACTION.NEXT_ACTION, getApplicationContext(), MusicUtils.REQUEST.CODE_NEXT))
                .addAction(R.drawable.notification_close_icon, getString(R.string.music_dismiss),
                        MusicUtils.generateWithAction(ACTION.STOP_MUSIC, getApplicationContext(), MusicUtils.REQUEST.CODE_CLOSE));
        // Later notify calls with the same id update this notification.
        startForeground(NOTIFICATION_ID.FOREGROUND_SERVICE, notificationBuilder.build());
    }

    /**
     * Player release is queued on the handler, while the foreground state and the service itself
     * are stopped immediately.
     */
    private void stopMusicService() {
        sendAudioMessage(Audio.STOP_AUDIO);
        releaseMusicPlayer();
    }
    /**
     * A new player is created on the first call and reset on later ones, so the listeners and
     * partial wake lock are set only once. The track list arrives in onQueryData.
     */
    private void prepareData() {
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
            musicPlayer.setOnPreparedListener(this);
            musicPlayer.setOnCompletionListener(this);
            musicPlayer.setOnErrorListener(this);
            musicPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
        } else {
            musicPlayer.reset();
        }
        ProviderRequestHelper.loadMusic(this, getContentResolver());
    }

    @Override
    public void onDestroy() {
        // Clearing the flag means the next START_MUSIC runs the full prepare path again.
        if (isAlreadyInUse != null) {
            isAlreadyInUse.compareAndSet(true, false);
        }
        if (stateListenerBinder != null) {
            stateListenerBinder.unbind();
        }
        // The player is released through the handler after destruction has begun; if
        // stopMusicService already queued STOP_AUDIO, the duplicate replaces it.
        sendAudioMessage(Audio.STOP_AUDIO);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system redelivers a restarted sticky service with a null intent; in that case
        // nothing is done and the service is not restarted again.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION.START_MUSIC:
                    if (!isAlreadyInUse.get()) {
                        isAlreadyInUse.set(true);
                        sendAudioMessage(Audio.PREPARE_AUDIO);
                    }
                    break;
                case ACTION.NEXT_ACTION:
                    sendAudioMessage(Audio.START_AUDIO, MusicState.NEXT);
                    break;
                case ACTION.STOP_MUSIC:
                    stopMusicService();
                    break;
                case ACTION.PAUSE_MUSIC:
                    sendAudioMessage(Audio.PAUSE_AUDIO);
                    break;
                case ACTION.RESUME_MUSIC:
                    sendAudioMessage(Audio.RESUME_AUDIO);
                    break;
                default:
                    break;
            }
        }
        // Every non-null intent, including ones with unknown actions, asks to be restarted if
        // killed.
        return START_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The next track starts one second after the previous one finishes.
        new Handler().postDelayed(() -> startMedia(MusicState.NEXT), MusicUtils.ONE_SECOND_DELAY);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion, so a playback error also moves on
        // to the next track after the delay.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation begun by prepareAsync in startMedia ends here, and only then does audio
        // start.
        mp.start();
    }

    private void updateNotification(String musicName) {
        if (notificationManager != null && notificationBuilder != null) {
            notificationBuilder.setContentText(musicName);
            notificationManager.notify(NOTIFICATION_ID.FOREGROUND_SERVICE, notificationBuilder.build());
        }
    }

    /**
     * The player is reset before a new data source is set. For example, with 3 tracks NEXT moves
     * index 2 to 0, and RANDOM picks 0, 1 or 2. The notification text changes as soon as
     * preparation is requested, before any sound plays. A source that throws IOException shows an
     * error toast and stops the service.
     */
    private void startMedia(MusicState musicState) {
        if (musicPlayer == null) {
            showError();
        } else {
            musicPlayer.reset();
            switch (musicState) {
                case NEXT:
                    currentMusicPosition = MusicUtils.generateNext(currentMusicPosition, musicList.size());
                    break;
                case RANDOM:
                    currentMusicPosition = new Random().nextInt(musicList.size());
                    break;
                default:
                    // This never happen
                    break;
            }
            Music music = musicList.get(currentMusicPosition);
            try {
                musicPlayer.setDataSource(getApplicationContext(), Uri.parse(music.getUri().trim()));
                musicPlayer.prepareAsync();
                updateNotification(music.getName());
            } catch (IOException exc) {
                showError();
            }
        }
    }
    /**
     * Errors also end the service, through releaseMusicPlayer.
     */
    private void showError() {
        Toast.makeText(getApplicationContext(), getString(R.string.audio_error), Toast.LENGTH_SHORT)
                .show();
        releaseMusicPlayer();
    }

    /**
     * The player is stopped only if it is playing; it is then released and the field is cleared so
     * later calls see no player.
     */
    private void releaseMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    private void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
            updateNotificationState();
        }
    }

    /**
     * isPlaying is read after the pause or start call, so the button offers the opposite action. A
     * paused player shows the play icon, the "play" title and a RESUME_MUSIC intent.
     */
    private void updateNotificationState() {
        if (notificationManager != null && notificationBuilder != null) {
            int icon = musicPlayer.isPlaying() ? R.drawable.notification_pause_icon : R.drawable.notification_play_icon;
            String title = getString(musicPlayer.isPlaying() ? R.string.music_pause : R.string.music_play);
            String action = musicPlayer.isPlaying() ? ACTION.PAUSE_MUSIC : ACTION.RESUME_MUSIC;
            playPauseAction.actionIntent = MusicUtils.generateWithAction(action, getApplicationContext(), MusicUtils.REQUEST.CODE_PLAY_PAUSE);
            playPauseAction.icon = icon;
            playPauseAction.title = title;
            notificationManager.notify(NOTIFICATION_ID.FOREGROUND_SERVICE, notificationBuilder.build());
        }
    }

    private void resumeMusic() {
        if (musicPlayer != null && !musicPlayer.isPlaying()) {
            musicPlayer.start();
            updateNotificationState();
        }
    }

    private void releaseMusicPlayer() {
        // On API 26 and later, the service is first put into the foreground with a placeholder
        // notification. This covers stops that happen before prepareNotification ran, for example
        // with an empty list, since startForegroundService requires a startForeground call.
        // stopForeground(true) then removes whichever notification is showing, and stopSelf ends
        // the service.
        fakeStartForeground();
        stopForeground(true);
        stopSelf();
    }

    private void fakeStartForeground() {
        if (!MusicUtils.is26AndOver()) {
            return;
        }

        startForeground(NOTIFICATION_ID.FOREGROUND_SERVICE, buildFake());
    }

    private Notification buildFake() {
        // The title and text are single spaces; the notification exists only to satisfy the
        // foreground requirement.
        return new NotificationCompat.Builder(this, "uk.co.olsonapps.fiveMinAbs.music.channel")
                .setContentTitle(" ")
                .setContentText(" ")
                .build();
    }

    /**
     * Registered in onCreate and unbound in onDestroy. It calls pause and resume directly rather
     * than through the handler, and does nothing while the music preference is off.
     */
    private Foreground.Listener foregroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            if (Preference.getMusicEnabled()) {
                resumeMusic();
            }
        }

        @Override
        public void onBecameBackground() {
            if (Preference.getMusicEnabled()) {
                pauseMusic();
            }
        }
    };
}
