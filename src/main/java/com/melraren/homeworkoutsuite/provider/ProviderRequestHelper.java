/*
 * Static helpers that run a music-table request through the ContentResolver on the caller's thread
 * and report the result through MusicCallback before returning.
 */
package com.melraren.homeworkoutsuite.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melraren.homeworkoutsuite.model.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the music table through DataProvider, handing the results to a callback.
 */
public class ProviderRequestHelper {

    /**
     * One callback serves both reads and inserts, and each helper calls only its own method.
     */
    public interface MusicCallback {
        void onQueryData(List<Music> list);

        void onDataInsert(Music music);
    }

    /**
     * Hands every stored track to onQueryData, newest first.
     */
    public static void loadMusic(MusicCallback callback, ContentResolver resolver) {
        List<Music> list = new ArrayList<>();
        // The projection order fixes the column indexes 0, 1 and 2 read below, and sorting by id
        // descending puts the latest insert first.
        try (Cursor cursor = resolver.query(DataProvider.MUSIC_URI,
                new String[]{DataProvider._DATA_ID, DataProvider.MUSIC_NAME, DataProvider.MUSIC_URI_DATA},
                null, null, DataProvider._DATA_ID + " DESC")) {
            // A null cursor is allowed: the loop is skipped and the callback still gets an empty
            // list.
            while (cursor != null && cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getLong(0));
                music.setName(cursor.getString(1));
                music.setUri(cursor.getString(2));
                list.add(music);
            }
        }
        callback.onQueryData(list);
    }

    /**
     * Stores a track and hands it, with its new id, to onDataInsert.
     */
    public static void insertMusic(MusicCallback callback, ContentResolver resolver, String name, String uri) {
        ContentValues values = new ContentValues();
        values.put(DataProvider.MUSIC_NAME, name);
        values.put(DataProvider.MUSIC_URI_DATA, uri);
        Uri row = resolver.insert(DataProvider.MUSIC_URI, values);
        Music music = new Music();
        // The id is the last path segment of the returned row uri, so a uri ending in /12 gives
        // 12. The name and uri are the arguments as passed, not read back.
        music.setId(ContentUris.parseId(row));
        music.setName(name);
        music.setUri(uri);
        callback.onDataInsert(music);
    }
}
