/*
 * Opens the downdb database of song download records. DB_UNDOWN_TABLE_V3 and DB_DOWNED_TABLE_V3
 * share most columns; only the former has backUpsSongPath and backUpsSongSize. There are also a
 * song-user relation table, a chorus table, three key-value tables keyed by field1, and a
 * three-column lead table. Besides recreating absent tables on each write open, onUpgrade brings
 * older files up to the current layout by adding columns one at a time. It checks each column with
 * ResourceTextHelper.hasColumn first, so the steps can repeat.
 */
package app.database;

import app.util.ResourceTextHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDownloadDbHelper extends SQLiteOpenHelper {
    /**
     * Public name of the lead table, equal to the name in the last CREATE statement of onCreate;
     * keep both in step.
     */
    public final String songLeadTable;

    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        onCreate(writableDatabase);
        return writableDatabase;
    }

    public SongDownloadDbHelper(Context context) {
        super(context, "downdb", null, 14);
        songLeadTable = "DB_SONG_LEAD_INFO";
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        // A fresh file gets every column here at once, so the ALTER steps in onUpgrade find them
        // present and skip them.
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_UNDOWN_TABLE_V3 (id integer primary key, songId TEXT, songName TEXT, singer TEXT, album TEXT, songIndex TEXT, songSize integer, lrcSize integer, orgSongSize integer, krSize integer, guage integer, state integer,song TEXT,orgSong TEXT,icon TEXT,coverflow TEXT,lrc TEXT,backgroundImage TEXT,artistIndex TEXT,songInitialIndex TEXT,songType integer,lrcType integer,songSrc text,userId text,twSongIdStr text,videoIdStr text,timeDifference float,isBackUpsSong integer,backUpsSongPath text,backUpsSongSize integer,songTrackType integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_RELATION_TABLE_V3 (id integer primary key, songId TEXT, userId text)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_DOWNED_TABLE_V3 (id integer primary key, songId TEXT, songName TEXT, singer TEXT, album TEXT, songIndex TEXT, songSize integer, lrcSize integer, orgSongSize integer, krSize integer, guage integer, state integer,song TEXT,orgSong TEXT,icon TEXT,coverflow TEXT,lrc TEXT,backgroundImage TEXT,artistIndex TEXT,songInitialIndex TEXT,songType integer,lrcType integer,songSrc text,userId text,twSongIdStr text,videoIdStr text,timeDifference float,isBackUpsSong integer,songTrackType integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_CHORUS_DOWNED_TABLE_V3 (id integer primary key, singId TEXT, userId TEXT, songId TEXT, userName TEXT, gender TEXT, songName TEXT, recordDate TEXT,album TEXT, songIndex TEXT,songInitialIndex TEXT, headerUrl TEXT, userSpace TEXT,songType integer,lrcType integer,songSrc text)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_SONG_ACC_TIME (field1 TEXT primary key, field2 TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_SONG_DOWNLOAD_TIME (field1 TEXT primary key, field2 TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_DOWN_SONG_ICON_INFO (field1 TEXT primary key, field2 TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_SONG_LEAD_INFO (field1 TEXT, field2 TEXT, field3 TEXT)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs first so that a table absent from an old file is created with its full column list;
        // the hasColumn checks below then see those columns and add nothing to it.
        onCreate(database);
        // The gates test newVersion, not oldVersion, so with version 14 both pass on every
        // upgrade; for example, going from 11 to 14 runs every check. The hasColumn tests keep a
        // column that is already present from being added twice, which SQLite would reject as a
        // duplicate column.
        if (newVersion >= 12) {
            try {
                String undownTable = "DB_UNDOWN_TABLE_V3";
                // Belongs to the version 12 gate; rows that already exist read NULL in each added
                // column because no default is given.
                if (!ResourceTextHelper.hasColumn(database, undownTable, "userId")) {
                    database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN userId text;");
                }
                String downedTable = "DB_DOWNED_TABLE_V3";
                if (!ResourceTextHelper.hasColumn(database, downedTable, "userId")) {
                    database.execSQL("ALTER TABLE DB_DOWNED_TABLE_V3 ADD COLUMN userId text;");
                }
                if (newVersion >= 13) {
                    if (!ResourceTextHelper.hasColumn(database, undownTable, "twSongIdStr")) {
                        database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN twSongIdStr text;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, undownTable, "videoIdStr")) {
                        database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN videoIdStr text;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, undownTable, "timeDifference")) {
                        database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN timeDifference float;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, undownTable, "isBackUpsSong")) {
                        database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN isBackUpsSong integer;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, undownTable, "backUpsSongPath")) {
                        database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN backUpsSongPath text;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, undownTable, "backUpsSongSize")) {
                        database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN backUpsSongSize integer;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, undownTable, "songTrackType")) {
                        database.execSQL("ALTER TABLE DB_UNDOWN_TABLE_V3 ADD COLUMN songTrackType integer;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, downedTable, "twSongIdStr")) {
                        database.execSQL("ALTER TABLE DB_DOWNED_TABLE_V3 ADD COLUMN twSongIdStr text;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, downedTable, "videoIdStr")) {
                        database.execSQL("ALTER TABLE DB_DOWNED_TABLE_V3 ADD COLUMN videoIdStr text;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, downedTable, "timeDifference")) {
                        database.execSQL("ALTER TABLE DB_DOWNED_TABLE_V3 ADD COLUMN timeDifference float;");
                    }
                    if (!ResourceTextHelper.hasColumn(database, downedTable, "isBackUpsSong")) {
                        database.execSQL("ALTER TABLE DB_DOWNED_TABLE_V3 ADD COLUMN isBackUpsSong integer;");
                    }
                    // When songTrackType already exists the method returns early; since this is
                    // the last step, that ends the same way as skipping the ALTER.
                    if (ResourceTextHelper.hasColumn(database, downedTable, "songTrackType")) {
                        return;
                    }
                    database.execSQL("ALTER TABLE DB_DOWNED_TABLE_V3 ADD COLUMN songTrackType integer;");
                }
            } catch (Exception e) {
                // Any failure in a check or an ALTER skips every later step and is only printed,
                // so onUpgrade still returns normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * getWritableDatabase already runs onCreate, which includes this same statement, so this
     * second run does nothing unless the table was dropped in between.
     */
    public void ensureDownloadTimeTable() {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS DB_SONG_DOWNLOAD_TIME (field1 TEXT primary key, field2 TEXT)");
    }
}
