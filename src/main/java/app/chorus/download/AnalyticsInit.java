package app.chorus.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.ids.AppContext;

/**
 * What the device remembers about songs, by song id: the full score with name and singer, the
 * source type and file URL of a chorus download, and the play record with its duration in
 * seconds. Stored in SQLite.
 */
public class AnalyticsInit {

    private static final String DB_NAME = "song_info_store.db";
    private static final int DB_VERSION = 2;
    private static final String SCORES = "song_score";
    private static final String FILES = "song_file";
    private static final String PLAYS = "song_play";
    private static final String TRACKS = "song_track";

    private static AnalyticsInit instance;

    private StoreHelper helper;

    public static synchronized AnalyticsInit getInstance() {
        if (instance == null) {
            instance = new AnalyticsInit();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null && instance.helper != null) {
            instance.helper.close();
        }
        instance = null;
    }

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = AppContext.INSTANCE.getContext();
            if (context == null) {
                throw new IllegalStateException("AnalyticsInit used before the application exists");
            }
            helper = new StoreHelper(context);
        }
        return helper.getWritableDatabase();
    }

    private boolean exists(String table, String songId) {
        try (Cursor cursor = db().query(table, new String[]{"song_id"}, "song_id = ?",
                new String[]{songId}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    private void upsert(String table, String songId, ContentValues values) {
        if (db().update(table, values, "song_id = ?", new String[]{songId}) == 0) {
            values.put("song_id", songId);
            db().insert(table, null, values);
        }
    }

    // ---- full scores ----

    public synchronized boolean contains(String songId) {
        return exists(SCORES, songId);
    }

    public synchronized void add(String songId, String name, String singer, int score) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("singer", singer);
        values.put("score", score);
        upsert(SCORES, songId, values);
    }

    public synchronized void updateScore(String songId, int score) {
        ContentValues values = new ContentValues();
        values.put("score", score);
        db().update(SCORES, values, "song_id = ?", new String[]{songId});
    }

    /** The stored full score, 0 when none is stored. */
    public synchronized int getScore(String songId) {
        try (Cursor cursor = db().query(SCORES, new String[]{"score"}, "song_id = ?",
                new String[]{songId}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    // ---- chorus downloads ----

    public synchronized void setSongType(String songId, int sourceType) {
        ContentValues values = new ContentValues();
        values.put("source_type", sourceType);
        upsert(FILES, songId, values);
    }

    public synchronized void putUrl(String songId, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        upsert(FILES, songId, values);
    }

    public synchronized String getUrl(String songId) {
        try (Cursor cursor = db().query(FILES, new String[]{"url"}, "song_id = ?",
                new String[]{songId}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // ---- tracks ----

    /**
     * What is kept about a song's track of the given type: {part id, 1 when it has a video else 0};
     * null when nothing is kept for it.
     */
    public synchronized int[] queryTrack(String songId, int trackType) {
        if (songId == null) {
            return null;
        }
        try (Cursor cursor = db().query(TRACKS, new String[]{"part_id", "has_video"}, "song_id = ? AND track_type = ?",
                new String[]{songId, String.valueOf(trackType)}, null, null, null)) {
            return cursor.moveToFirst() ? new int[]{cursor.getInt(0), cursor.getInt(1)} : null;
        }
    }

    // ---- play records ----

    public synchronized boolean hasRecord(String songId) {
        return exists(PLAYS, songId);
    }

    public synchronized void addRecord(String songId, int count, boolean played, int durationSec) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        values.put("played", played ? 1 : 0);
        values.put("duration", durationSec);
        upsert(PLAYS, songId, values);
    }

    public synchronized void updateDuration(String songId, int durationSec) {
        ContentValues values = new ContentValues();
        values.put("duration", durationSec);
        db().update(PLAYS, values, "song_id = ?", new String[]{songId});
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SCORES
                    + " (song_id TEXT PRIMARY KEY, name TEXT, singer TEXT, score INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + FILES
                    + " (song_id TEXT PRIMARY KEY, source_type INTEGER, url TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + PLAYS
                    + " (song_id TEXT PRIMARY KEY, count INTEGER, played INTEGER, duration INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TRACKS
                    + " (song_id TEXT, track_type INTEGER, part_id INTEGER, has_video INTEGER,"
                    + " PRIMARY KEY (song_id, track_type))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
