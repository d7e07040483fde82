/*
 * Stores workout music, exercise results and session records in one SQLite database and serves
 * them through a content provider. Each insert, query, delete or update call maps its URI to a
 * table through the shared static UriMatcher, then runs on the single writable database that
 * onCreate opens. A URI that matches no table raises IllegalArgumentException. DatabaseHelper
 * builds the schema on first use and migrates older databases step by step.
 */
package com.melraren.homeworkoutsuite.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider {

    /**
     * The authority is the one value every content URI and every matcher entry below is built
     * from, so changing it changes all of them together.
     */
    static final String PROVIDER_AUTHORITIES = "com.example.fiveMinAbs.provider.authorities";
    static final String MUSIC_URL = "content://" + PROVIDER_AUTHORITIES + "/music";
    static final String RESULT_URL = "content://" + PROVIDER_AUTHORITIES + "/results";
    static final String SESSION_URL = "content://" + PROVIDER_AUTHORITIES + "/sessions";

    public static final Uri MUSIC_URI = Uri.parse(MUSIC_URL);
    public static final Uri RESULT_URI = Uri.parse(RESULT_URL);
    public static final Uri SESSION_URI = Uri.parse(SESSION_URL);

    // integer values used in content URI
    static final int MUSIC_CODE = 0;
    static final int RESULTS_CODE = 1;
    static final int SESSION_CODE = 2;

    static final UriMatcher uriMatcher;

    /**
     * Column names of the music table; CREATE_MUSIC_TABLE reads them when the class loads.
     */
    public static String MUSIC_NAME = "Name";
    public static String MUSIC_URI_DATA = "Uri";

    static final String DATABASE_NAME = "DataProvider";
    static final String MUSIC_TABLE = "music";
    static final String RESULTS_TABLE = "results";
    static final String SESSION_TABLE = "sessions";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored older version, so
     * each schema change needs a matching step there as well as in the CREATE statements.
     */
    static final int DATABASE_VERSION = 3;

    /**
     * Results columns in a fixed order, holding every results column except _id, for callers that
     * pass them as a projection.
     */
    public static final String[] RESULT_COLUMNS = new String[]{DataProvider.RESULT_NAME, DataProvider.RESULT_DATE, DataProvider.RESULT_COUNT, DataProvider.RESULT_COMPLETE, DataProvider.SESSION_ID, DataProvider.EXERCISE_ID};

    static {
        // Only the bare table paths are registered, so a URI with an id appended, such as the one
        // insert returns, gets NO_MATCH here.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_AUTHORITIES, "music", MUSIC_CODE);
        uriMatcher.addURI(PROVIDER_AUTHORITIES, "results", RESULTS_CODE);
        uriMatcher.addURI(PROVIDER_AUTHORITIES, "sessions", SESSION_CODE);
    }

    static final String CREATE_MUSIC_TABLE =
            " CREATE TABLE " + MUSIC_TABLE +
                    " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MUSIC_NAME + "  TEXT NOT NULL, " +
                    MUSIC_URI_DATA + " TEXT NOT NULL);";

    /**
     * These column names must stay equal to the RESULT_*, SESSION_ID and EXERCISE_ID constants
     * that callers use.
     */
    static final String CREATE_RESULTS_TABLE =
            " CREATE TABLE " + RESULTS_TABLE +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date NUMERIC, count INTEGER, name TEXT, complete TEXT, session_id INTEGER, exercise_id INTEGER);";

    static final String CREATE_SESSION_TABLE =
            " CREATE TABLE " + SESSION_TABLE +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER);";


    /**
     * Database specific constant declarations
     */

    private SQLiteDatabase db;

    public static final String _DATA_ID = "_id";

    //Results
    public static final String RESULT_DATE = "date";
    public static final String RESULT_COUNT = "count";
    public static final String RESULT_NAME = "name";
    public static final String RESULT_COMPLETE = "complete";

    //Other
    public static final String EXERCISE_ID = "exercise_id";
    public static final String SESSION_ID = "session_id";

    /**
     * Helper class that actually creates and manages
     * the provider's underlying data repository.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Opens or creates the database file named DATABASE_NAME with the default cursor factory.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_MUSIC_TABLE);
            db.execSQL(CREATE_RESULTS_TABLE);
            db.execSQL(CREATE_SESSION_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Steps are cumulative: a version 1 database gets the sessions table and then the
            // three new results columns, while a version 2 database gets only the columns.
            // Existing rows end up with NULL name and complete, and session_id -1.
            if (oldVersion < 2) {
                db.execSQL(CREATE_SESSION_TABLE);
            }

            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + RESULTS_TABLE + " ADD COLUMN " + RESULT_NAME + " TEXT DEFAULT NULL");
                db.execSQL("ALTER TABLE " + RESULTS_TABLE + " ADD COLUMN " + RESULT_COMPLETE + " TEXT DEFAULT NULL");
                db.execSQL("ALTER TABLE " + RESULTS_TABLE + " ADD COLUMN " + SESSION_ID + " INTEGER DEFAULT -1");
            }
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        /* If the database does not exist in
         * writable mode, a new database is
         * created
         */

        db = dbHelper.getWritableDatabase();

        return db != null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        int uriCode = uriMatcher.match(uri);
        long row;

        switch (uriCode) {

            case RESULTS_CODE:
                // SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1,
                // so only a positive row means success; a failure breaks out to the SQLException
                // below.
                row = db.insert(RESULTS_TABLE, null, values);
                if (row > 0) {
                    return ContentUris.withAppendedId(RESULT_URI, row);
                }
                break;

            case SESSION_CODE:
                row = db.insert(SESSION_TABLE, null, values);
                if (row > 0) {
                    return ContentUris.withAppendedId(SESSION_URI, row);
                }
                break;

            case MUSIC_CODE:
                row = db.insert(MUSIC_TABLE, null, values);
                if (row > 0) {
                    return ContentUris.withAppendedId(MUSIC_URI, row);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reached only when the URI matched but the insert returned no row.
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int uriCode = uriMatcher.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriCode) {
            case RESULTS_CODE:
                qb.setTables(RESULTS_TABLE);
                break;

            case SESSION_CODE:
                qb.setTables(SESSION_TABLE);
                break;

            case MUSIC_CODE:
                qb.setTables(MUSIC_TABLE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // There is no grouping or having clause; a null projection returns every column. The
        // caller owns the returned cursor and must close it.
        return qb.query(
                db, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriCode = uriMatcher.match(uri);

        int count = 0;

        // Only results and music accept deletes; the sessions URI falls through to the default
        // branch and throws. A null selection removes every row in the table.
        switch (uriCode) {
            case RESULTS_CODE:
                count = db.delete(RESULTS_TABLE, selection, selectionArgs);
                break;

            case MUSIC_CODE:
                count = db.delete(MUSIC_TABLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriCode = uriMatcher.match(uri);

        int row;

        // Sessions rows cannot be updated here either. The returned value is the number of rows
        // changed, which is 0 when the selection matches none.
        switch (uriCode) {
            case RESULTS_CODE:
                row = db.update(RESULTS_TABLE, values, selection, selectionArgs);
                break;

            case MUSIC_CODE:
                row = db.update(MUSIC_TABLE, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return row;
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

}
