/*
 * Robolectric checks of the music settings on the home screen. They cover stored tracks listed
 * newest first, picking a device track from a dialog, the permission request and its refusal, and
 * the switch that saves the setting and starts or stops MusicService. Tracks are written straight
 * through DataProvider, and the device's audio list comes from DeviceMedia.
 */
package com.melraren.homeworkoutsuite.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.HomeActivity;
import com.melraren.homeworkoutsuite.music.MusicUtils;
import com.melraren.homeworkoutsuite.provider.DataProvider;
import com.melraren.homeworkoutsuite.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    /**
     * Robolectric builds a fresh application for each test, so settings, stored rows and shadow
     * queues start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the device's media store, which is outside the app. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so each two-value row fits only a
            // two-column request. Uri, selection and order are ignored, so every query sees the
            // same two tracks in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "Morning Run"});
            cursor.addRow(new Object[]{9L, "Cool Down"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Inserts through the app's own provider, as a picked track would be stored, without going
     * through the screen.
     */
    private void storeTrack(String name, String uri) {
        ContentValues values = new ContentValues();
        values.put(DataProvider.MUSIC_NAME, name);
        values.put(DataProvider.MUSIC_URI_DATA, uri);
        app.getContentResolver().insert(DataProvider.MUSIC_URI, values);
    }

    private static String row(ListView list, int position) {
        // Asks the adapter for a fresh row view instead of reading laid-out children, so any
        // position works.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static int storedCount(HomeActivity activity) {
        // A null projection returns every column, and only the row count is used.
        try (Cursor cursor = activity.getContentResolver().query(DataProvider.MUSIC_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsStoredTracksNewestFirst() {
        storeTrack("First", "content://media/external/audio/media/1");
        storeTrack("Second", "content://media/external/audio/media/2");
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ListView list = activity.findViewById(R.id.music_list);
        assertEquals(2, list.getAdapter().getCount());
        // Stored later, Second gets the higher id and so is expected on top.
        assertEquals("Second", row(list, 0));
        assertEquals("First", row(list, 1));
    }

    @Test
    public void pickedTrackIsStoredOnceAndShownFirst() {
        // Registers DeviceMedia under the media store authority, so media queries in this test
        // reach it.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // With the permission already held, the pick button opens the dialog at once instead of
        // asking first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        storeTrack("Old", "content://media/external/audio/media/1");
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ListView list = activity.findViewById(R.id.music_list);

        // Picks the same track twice, and the second pick must neither store nor list a duplicate.
        for (int pick = 0; pick < 2; pick++) {
            activity.findViewById(R.id.music_view_pick).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Select music", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            ListView choices = dialog.getListView();
            assertEquals(2, choices.getAdapter().getCount());
            // Position 1 is Cool Down, the second DeviceMedia row, and its child view exists
            // because the idle above let the dialog lay out.
            choices.performItemClick(choices.getChildAt(1), 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Old plus one Cool Down gives two rows in the table and in the list, with the picked
        // track expected at the top.
        assertEquals(2, storedCount(activity));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cool Down", row(list, 0));
    }

    @Test
    public void refusedPermissionIsToldAndNothingOpens() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        activity.findViewById(R.id.music_view_pick).performClick();
        // With nothing granted, the click only requests the permission and no dialog opens yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());

        // Answers the request as refused with its own request code, as the system would. The
        // expected toast text is the one BaseActivity.feedbackRequest shows on refusal.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchSavesAndCommandsTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        SwitchCompat musicSwitch = activity.findViewById(R.id.music_switch);
        assertFalse(musicSwitch.isChecked());

        // Turning the switch on saves true and starts the service with the start action.
        musicSwitch.performClick();
        assertTrue(Preference.getMusicEnabled());
        // getNextStartedService removes the intent it returns, so the next read sees only the stop
        // command.
        assertEquals(MusicUtils.ACTION.START_MUSIC, shadowOf(app).getNextStartedService().getAction());

        musicSwitch.performClick();
        assertFalse(Preference.getMusicEnabled());
        assertEquals(MusicUtils.ACTION.STOP_MUSIC, shadowOf(app).getNextStartedService().getAction());

        // Restarted, the screen shows the saved setting.
        Preference.setEnableMusic(true);
        // The second click saved false, which is why true is written just above before this fresh
        // activity reads it.
        HomeActivity again = Robolectric.setupActivity(HomeActivity.class);
        assertTrue(((SwitchCompat) again.findViewById(R.id.music_switch)).isChecked());
    }

    @Test
    public void startWithoutPermissionAsksForIt() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        activity.findViewById(R.id.music_switch).performClick();
        // Without the permission the setting is still saved as on, but no service starts, and a
        // request with MusicUtils.PERMISSION_REQUEST_READ goes out instead.
        assertTrue(Preference.getMusicEnabled());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MusicUtils.PERMISSION_REQUEST_READ, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
