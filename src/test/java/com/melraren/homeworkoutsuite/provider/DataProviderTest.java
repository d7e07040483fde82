/*
 * Robolectric checks of DataProvider through the ContentResolver. They cover insert, update, query
 * and delete on the music, results and session tables, and the refusal of unknown paths, row-id
 * uris and session changes. They also check that older databases are upgraded to version 3 with
 * their result rows kept.
 */
package com.melraren.homeworkoutsuite.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // Takes name and value pairs and stores every value as its String form, so numbers go in
        // as text. An odd number of arguments runs past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private String single(Uri uri, String column, String where) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, where, null, null)) {
            // Fails unless exactly one row matches, then returns its first column as text.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void storesUpdatesAndDeletesRows() {
        Uri music = resolver.insert(DataProvider.MUSIC_URI, values(DataProvider.MUSIC_NAME, "Warm Up",
                DataProvider.MUSIC_URI_DATA, "content://media/external/audio/media/3"));
        long id = ContentUris.parseId(music);
        assertTrue(id > 0);
        // An update by _id selection reports one changed row.
        assertEquals(1, resolver.update(DataProvider.MUSIC_URI, values(DataProvider.MUSIC_NAME, "Stretch"), "_id=" + id, null));
        // Reading with no selection still gives one row because this test stored only one track.
        assertEquals("Stretch", single(DataProvider.MUSIC_URI, DataProvider.MUSIC_NAME, null));

        resolver.insert(DataProvider.RESULT_URI, values(DataProvider.RESULT_NAME, "plank", DataProvider.RESULT_COUNT, 30,
                DataProvider.SESSION_ID, 4, DataProvider.EXERCISE_ID, 2));
        // An update with no selection changes every result row, here the single one.
        assertEquals(1, resolver.update(DataProvider.RESULT_URI, values(DataProvider.RESULT_COMPLETE, "yes"), null, null));
        try (Cursor cursor = resolver.query(DataProvider.RESULT_URI, DataProvider.RESULT_COLUMNS, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("plank", cursor.getString(0));
            // The count was sent as the text 30 yet reads back as the integer 30. Indexes 0, 2 and
            // 3 of RESULT_COLUMNS hold name, count and complete.
            assertEquals(30, cursor.getInt(2));
            assertEquals("yes", cursor.getString(3));
        }

        resolver.insert(DataProvider.SESSION_URI, values(DataProvider.SESSION_ID, 4));
        // Session rows can be added and read, though the next test shows they cannot be changed or
        // deleted.
        assertEquals("4", single(DataProvider.SESSION_URI, DataProvider.SESSION_ID, null));

        assertEquals(1, resolver.delete(DataProvider.MUSIC_URI, null, null));
        assertEquals(1, resolver.delete(DataProvider.RESULT_URI, null, null));
    }

    @Test
    public void refusesUnknownUrisAndSessionChanges() {
        Uri unknown = Uri.parse("content://" + DataProvider.PROVIDER_AUTHORITIES + "/exercises");
        Uri rowId = ContentUris.withAppendedId(DataProvider.MUSIC_URI, 1);
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values("a", 1)));
        // A uri with a row id appended is refused for query and delete, so only table uris are
        // accepted.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(rowId, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(rowId, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(DataProvider.SESSION_URI, null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.update(DataProvider.SESSION_URI, values(DataProvider.SESSION_ID, 1), null, null));
    }

    @Test
    public void olderInstallsAreUpgradedKeepingRows() {
        // Runs once with a version 1 file, which has no session table, and once with a version 2
        // file, which has one.
        for (int version = 1; version <= 2; version++) {
            context.deleteDatabase(DataProvider.DATABASE_NAME);
            SQLiteDatabase old = context.openOrCreateDatabase(DataProvider.DATABASE_NAME, Context.MODE_PRIVATE, null);
            old.execSQL(DataProvider.CREATE_MUSIC_TABLE);
            // This results table has fewer columns than RESULT_COLUMNS names, and the query below
            // succeeding shows they were added.
            old.execSQL("CREATE TABLE results (_id INTEGER PRIMARY KEY AUTOINCREMENT, date NUMERIC, count INTEGER, exercise_id INTEGER)");
            old.execSQL("INSERT INTO results (date, count, exercise_id) VALUES (?, ?, ?)", new Object[]{1000, 12, 5});
            if (version == 2) {
                old.execSQL(DataProvider.CREATE_SESSION_TABLE);
            }
            // Closed with its version set, so the provider finds an older file to upgrade.
            old.setVersion(version);
            old.close();

            DataProvider provider = Robolectric.buildContentProvider(DataProvider.class).create().get();
            try (Cursor cursor = provider.query(DataProvider.RESULT_URI, DataProvider.RESULT_COLUMNS, null, null, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                assertEquals(12, cursor.getInt(2));
                // Index 4, absent from the old table, reads -1 after the upgrade, while the old
                // count and exercise id survive at indexes 2 and 5.
                assertEquals(-1, cursor.getInt(4));
                assertEquals(5, cursor.getInt(5));
            }
            // Adding a session row succeeds in both rounds, so the session table exists even after
            // upgrading from version 1.
            provider.insert(DataProvider.SESSION_URI, values(DataProvider.SESSION_ID, 1));
            try (SQLiteDatabase upgraded = context.openOrCreateDatabase(DataProvider.DATABASE_NAME, Context.MODE_PRIVATE, null)) {
                assertEquals(3, upgraded.getVersion());
            }
        }
    }
}
