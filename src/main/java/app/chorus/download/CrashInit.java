/*
 * Keeps two SQLite tables behind one lazily created instance: the cloud download list, one row per
 * song_id with its state and progress, and the per-user set of finished record ids, keyed by the
 * pair. Every access goes through db(), which opens the database on first use from the application
 * context and throws if there is none yet. The public methods that touch the database are
 * synchronized on the instance, so calls from different threads run one at a time. release()
 * closes the database, and the next getInstance() builds a new instance that reopens it on demand.
 */
package app.chorus.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.ids.AppContext;
import model.SongItem2;

/**
 * Cloud records on the device: the list SongDownloader downloads (with each entry's state and
 * progress) and, per user, the record ids whose download finished. Stored in SQLite.
 */
public class CrashInit {

    private static final String DB_NAME = "cloud_record_store.db";
    private static final int DB_VERSION = 1;
    private static final String SONGS = "cloud_download";
    private static final String RECORDS = "downloaded_record";

    private static CrashInit instance;

    /**
     * Created by the first db() call on this instance and closed by release().
     */
    private StoreHelper helper;

    public static synchronized CrashInit getInstance() {
        if (instance == null) {
            instance = new CrashInit();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null && instance.helper != null) {
            instance.helper.close();
        }
        instance = null;
    }

    /**
     * getWritableDatabase is asked for on each call; SQLiteOpenHelper keeps the opened database,
     * so later calls reuse it rather than reopening.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = AppContext.INSTANCE.getContext();
            if (context == null) {
                throw new IllegalStateException("CrashInit used before the application exists");
            }
            helper = new StoreHelper(context);
        }
        return helper.getWritableDatabase();
    }

    // ---- the download list ----

    public synchronized void insertSong(SongItem2 song) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.getId());
        values.put("name", song.getName());
        values.put("url", song.getUrl());
        values.put("backup_url", song.getBackupUrl());
        values.put("extra", song.getExtra());
        values.put("album_id", song.getAlbumId());
        values.put("duration", song.getDuration());
        values.put("state", song.getDownloadState());
        values.put("progress", 0);
        // Replace on a song_id already listed rewrites the whole row, so a song added again starts
        // over at progress 0 with the item's current state.
        db().insertWithOnConflict(SONGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateState(String songId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        db().update(SONGS, values, "song_id = ?", new String[]{songId});
    }

    public synchronized void setProgress(String songId, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        db().update(SONGS, values, "song_id = ?", new String[]{songId});
    }

    /** Moves every entry in state fromState to state toState. */
    public synchronized void setMode(int fromState, int toState) {
        ContentValues values = new ContentValues();
        values.put("state", toState);
        // Example: setMode(2, 1) sets state 1 on every row whose state is 2; when no row has state
        // 2, nothing changes.
        db().update(SONGS, values, "state = ?", new String[]{String.valueOf(fromState)});
    }

    /** Forgets a record deleted on the server: its list entry and every user's download mark. */
    public synchronized void deleteRecord(String recordId) {
        SQLiteDatabase db = db();
        // The list keys entries by song_id, which here holds the record id; the second delete then
        // clears that id for every user at once.
        db.delete(SONGS, "song_id = ?", new String[]{recordId});
        db.delete(RECORDS, "record_id = ?", new String[]{recordId});
    }

    public void deleteRemote(String recordId) {
        deleteRecord(recordId);
    }

    // ---- finished downloads per user ----

    public synchronized void insertRecord(String userId, String recordId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("record_id", recordId);
        // The pair is the primary key, so marking a record that is already marked is ignored
        // instead of failing.
        db().insertWithOnConflict(RECORDS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The record id when userId has downloaded it, else null. */
    public synchronized String findRecord(String userId, String recordId) {
        try (Cursor cursor = db().query(RECORDS, new String[]{"record_id"}, "user_id = ? AND record_id = ?",
                new String[]{userId, recordId}, null, null, null)) {
            // The key allows at most one match. The try block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public synchronized void removeRecord(String userId, String recordId) {
        db().delete(RECORDS, "user_id = ? AND record_id = ?", new String[]{userId, recordId});
    }

    public synchronized ArrayList<String> getDownloadedIds(String userId) {
        ArrayList<String> ids = new ArrayList<>();
        try (Cursor cursor = db().query(RECORDS, new String[]{"record_id"}, "user_id = ?",
                new String[]{userId}, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        // An empty list, never null, when the user has no finished downloads.
        return ids;
    }

    public ArrayList<String> getRecordList(String userId) {
        return getDownloadedIds(userId);
    }

    /** Whether the signed-in user has downloaded the record. */
    public boolean isDownloaded(String recordId) {
        // Looks the record up under whatever user id UserSession gives at the moment of the call.
        return findRecord(UserSession.getInstance().getUserId(), recordId) != null;
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SONGS + " (song_id TEXT PRIMARY KEY, name TEXT, url TEXT,"
                    + " backup_url TEXT, extra TEXT, album_id TEXT, duration INTEGER, state INTEGER, progress INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + RECORDS
                    + " (user_id TEXT, record_id TEXT, PRIMARY KEY (user_id, record_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both statements use IF NOT EXISTS, so on a version change the existing tables are
            // left as they are and only missing ones are created.
            onCreate(db);
        }
    }
}
