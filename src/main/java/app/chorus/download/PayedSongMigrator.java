package app.chorus.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.SongPayedDatabaseHelper;
import model.Song;
import app.util.Prefs;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

/**
 * Migrates paid-song rows from the legacy songpayed table into songpayednew
 * and drops the old table. Runs once, guarded by a preference flag.
 */
public class PayedSongMigrator {

    /** Lock guarding database access. */
    private static final byte[] lock = new byte[0];

    /** Legacy paid-song database helper. */
    private SongPayedDatabaseHelper dbHelper = null;

    public PayedSongMigrator() {
        dbHelper = new SongPayedDatabaseHelper(HeroApplication.getInstance());
    }

    /**
     * Closes the helper after the drop; the next getReadableDatabase or getWritableDatabase call
     * reopens it.
     */
    private void dropTable(SQLiteOpenHelper helper, String tableName) {
        helper.getWritableDatabase().execSQL("drop table " + tableName);
        helper.close();
    }

    /** Returns null when the table is empty; on a read error, throws. */
    private ArrayList<Song> readPayedSongs() {
        Cursor cursor;
        synchronized (lock) {
            ArrayList<Song> result = null;
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from songpayed", null);
            if (cursor != null) {
                ArrayList<Song> songs = new ArrayList<>();
                try {
                    // Columns are read by index 1 to 24, skipping 0, so the order must match the
                    // songpayed schema. Numeric columns are stored as text and parsed with
                    // parseInt. A null or non-numeric value throws, and the catch closes and
                    // rethrows.
                    if (cursor.getCount() >= 1) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            Song song = new Song();
                            song.setSongId(cursor.getString(1));
                            song.setTitle(cursor.getString(2));
                            song.setFee(cursor.getString(3));
                            song.setSong(cursor.getString(4));
                            song.setOrgSong(cursor.getString(5));
                            song.setOrgSongSize(Integer.parseInt(cursor.getString(6)));
                            song.setSongSize(Integer.parseInt(cursor.getString(7)));
                            song.setLrc(cursor.getString(8));
                            song.setLrcSize(Integer.parseInt(cursor.getString(9)));
                            song.setBackgroundImage(cursor.getString(10));
                            song.setBackgroundImageSize(Integer.parseInt(cursor.getString(11)));
                            song.setIcon(cursor.getString(12));
                            song.setIconSize(Integer.parseInt(cursor.getString(13)));
                            song.setCoverflow(cursor.getString(14));
                            song.setDifficulty(cursor.getString(15));
                            song.setAlbum(cursor.getString(16));
                            song.setSinger(cursor.getString(17));
                            song.setSongTime(cursor.getString(18));
                            song.setRange(cursor.getString(19));
                            song.setSongType(Integer.parseInt(cursor.getString(20)));
                            song.setSongTag(cursor.getString(21));
                            song.setSongIndex(cursor.getString(22));
                            song.setRecommend(Integer.parseInt(cursor.getString(23)));
                            song.setLastUpdate(cursor.getString(24));
                            // Fields the legacy table lacks get fixed defaults: empty essence,
                            // size 0, and "A" for the three index fields.
                            song.setEssence("");
                            song.setEssenceTime("");
                            song.setEssenceSize(0);
                            song.setArtistIndex("A");
                            song.setSongInitialIndex("A");
                            song.setArtistFirstIndex("A");
                            songs.add(song);
                            cursor.moveToNext();
                        }
                        result = songs;
                    }
                } catch (Exception e) {
                    cursor.close();
                    dbHelper.close();
                    throw e;
                } catch (Throwable t) {
                    cursor.close();
                    dbHelper.close();
                    throw t;
                }
                cursor.close();
                dbHelper.close();
                return result;
            }
            cursor.close();
            dbHelper.close();
            return null;
        }
    }

    private boolean tableExists(String tableName, SQLiteOpenHelper helper) {
        synchronized (lock) {
            if (tableName != null) {
                // The trimmed name is bound as a parameter, and a count above 0 means the table
                // exists. A failed read leaves exists false.
                Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) as c from sqlite_master where type ='table' and name = ? ", new String[]{tableName.trim()});
                boolean exists = false;
                if (cursor != null) {
                    try {
                        try {
                            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                                exists = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        cursor.close();
                        helper.close();
                    }
                }
                return exists;
            }
            return false;
        }
    }

    /**
     * All rows are inserted in one transaction. An exception stops the loop, rolls back earlier
     * rows, and is printed and rethrown. The helper is closed only when all rows succeed.
     */
    private void insertPayedSongs(ArrayList<Song> songs) {
        synchronized (lock) {
            if (songs != null && songs.size() > 0) {
                int size = songs.size();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (int i = 0; i < size; i++) {
                        dbHelper.getWritableDatabase().execSQL("INSERT INTO songpayednew(songId, title, fee, song, orgSong, orgSongSize, songSize, lrc, lrcSize, backgroundImage, backgroundImageSize, icon, iconSize, coverflow, difficulty, album, singer, songTime, range, songType, songTag, songIndex, recommend, lastUpdate, essence, essenceTime, essenceSize, artistIndex, songInitialIndex, artistFirstIndex) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{songs.get(i).getSongId(), songs.get(i).getTitle(), songs.get(i).getFee(), songs.get(i).getSong(), songs.get(i).getOrgSong(), songs.get(i).getOrgSongSize(), songs.get(i).getSongSize(), songs.get(i).getLrc(), songs.get(i).getLrcSize(), songs.get(i).getBackgroundImage(), songs.get(i).getBackgroundImageSize(), songs.get(i).getIcon(), songs.get(i).getIconSize(), songs.get(i).getCoverflow(), songs.get(i).getDifficulty(), songs.get(i).getAlbum(), songs.get(i).getSinger(), songs.get(i).getSongTime(), songs.get(i).getRange(), songs.get(i).getSongType(), songs.get(i).getSongTag(), songs.get(i).getSongIndex(), songs.get(i).getRecommend(), songs.get(i).getLastUpdate(), songs.get(i).getEssence(), songs.get(i).getEssenceTime(), songs.get(i).getEssenceSize(), songs.get(i).getArtistIndex(), songs.get(i).getSongInitialIndex(), songs.get(i).getArtistFirstIndex()});
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    db.endTransaction();
                }
                dbHelper.close();
            }
        }
    }

    /**
     * Rows are read and copied before the table is dropped; a read or copy failure keeps the old
     * table and leaves the flag unset. An empty table yields null, and insertPayedSongs ignores
     * null. The flag is set only when the old table existed, so without it the existence check
     * runs on every call.
     */
    public void migrate() {
        if (!Prefs.getBoolean("KURO_OK_READ_OVER_DB_PAYED_TABLE", false)) {
            if (tableExists("songpayed", dbHelper)) {
                try {
                    ArrayList<Song> allPayedSongs = readPayedSongs();
                    insertPayedSongs(allPayedSongs);
                    dropTable(dbHelper, "songpayed");
                    Prefs.putBoolean("KURO_OK_READ_OVER_DB_PAYED_TABLE", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
