package app.chorus.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import android.net.Uri;
import android.provider.MediaStore;

import model.AwardData;
import model.LocalSong2;
import model.Song;
import model.SongStatus;
import app.model.DownloadTask;
import app.model.PagingConfig;
import app.util.DataCache;
import app.util.StorageUtil;
import entity.RecordInfo;
import java.util.HashMap;
import java.util.Map;

import app.ids.AppContext;
import settings.SongVolumeState;

/**
 * Sound settings kept per song on the device: the player's volume state by song id, and the live
 * room's voice/music/reverb/pitch ("magic value") by song title. Stored in SQLite; the volume
 * states are also held in memory once loaded at start. Also the user's recordings.
 */
public class LocalSongStore {

    private static final String DB_NAME = "local_song_store.db";
    private static final int DB_VERSION = 7;
    private static final String VOLUME = "song_volume_state";
    private static final String MAGIC = "song_magic_value";
    private static final String ACCESS = "song_file_access";
    private static final String EXTRA = "song_extra";
    private static final String SONG = "local_song";
    /** The user's own recordings (AwardData, stored serialized) by record id. */
    private static final String RECORD = "local_record";
    /** Music files the user imported into the app (importSong), by song id. */
    private static final String IMPORTED = "imported_song";
    private static final String DOWNLOADED = "downloaded_song";
    /** Kinds of a local_song row: fetched from the server, imported from the device, kept only for now. */
    private static final int KIND_DOWNLOADED = 0;
    private static final int KIND_LOCAL = 1;
    private static final int KIND_TEMPORARY = 2;

    private static LocalSongStore instance;

    private final Map<String, SongVolumeState> volumeStates = new HashMap<>();
    private boolean loaded = false;
    private StoreHelper helper;

    public static synchronized LocalSongStore getInstance() {
        if (instance == null) {
            instance = new LocalSongStore();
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
                throw new IllegalStateException("LocalSongStore used before the application exists");
            }
            helper = new StoreHelper(context);
        }
        return helper.getWritableDatabase();
    }

    /** Opens the store at start, creating or upgrading its tables. */
    public void restore() {
        db();
    }

    /** Reads every stored volume state into memory. */
    public synchronized void load() {
        volumeStates.clear();
        try (Cursor cursor = db().query(VOLUME, new String[]{"song_id", "volume", "speed", "fade", "pitch"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                volumeStates.put(cursor.getString(0), readVolumeState(cursor));
            }
        }
        loaded = true;
    }

    private static SongVolumeState readVolumeState(Cursor cursor) {
        SongVolumeState state = new SongVolumeState();
        state.volume = cursor.getString(1);
        state.speed = cursor.getString(2);
        state.fade = cursor.getString(3);
        state.pitch = cursor.getString(4);
        return state;
    }

    public synchronized boolean hasVolumeState(String songId) {
        return getVolumeState(songId) != null;
    }

    public synchronized SongVolumeState getVolumeState(String songId) {
        if (songId == null) {
            return null;
        }
        if (loaded) {
            return volumeStates.get(songId);
        }
        try (Cursor cursor = db().query(VOLUME, new String[]{"song_id", "volume", "speed", "fade", "pitch"},
                "song_id = ?", new String[]{songId}, null, null, null)) {
            return cursor.moveToFirst() ? readVolumeState(cursor) : null;
        }
    }

    public synchronized void insertVolumeState(String songId, String volume, String speed, String fade, String pitch) {
        ContentValues values = volumeValues(volume, speed, fade, pitch);
        values.put("song_id", songId);
        db().insertWithOnConflict(VOLUME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        cacheVolumeState(songId, volume, speed, fade, pitch);
    }

    public synchronized void updateVolumeState(String songId, String volume, String speed, String fade, String pitch) {
        db().update(VOLUME, volumeValues(volume, speed, fade, pitch), "song_id = ?", new String[]{songId});
        cacheVolumeState(songId, volume, speed, fade, pitch);
    }

    private static ContentValues volumeValues(String volume, String speed, String fade, String pitch) {
        ContentValues values = new ContentValues();
        values.put("volume", volume);
        values.put("speed", speed);
        values.put("fade", fade);
        values.put("pitch", pitch);
        return values;
    }

    private void cacheVolumeState(String songId, String volume, String speed, String fade, String pitch) {
        if (!loaded) {
            return;
        }
        SongVolumeState state = new SongVolumeState();
        state.volume = volume;
        state.speed = speed;
        state.fade = fade;
        state.pitch = pitch;
        volumeStates.put(songId, state);
    }

    /** Whether a magic value is stored for the song title. */
    public synchronized boolean contains(String songTitle) {
        try (Cursor cursor = db().query(MAGIC, new String[]{"song_title"}, "song_title = ?",
                new String[]{songTitle}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public synchronized void addMagicValue(String songTitle, float voiceVolume, float musicVolume, float reverbGain, int pitchShift) {
        ContentValues values = magicValues(voiceVolume, musicVolume, reverbGain, pitchShift);
        values.put("song_title", songTitle);
        db().insertWithOnConflict(MAGIC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateMagicValue(String songTitle, float voiceVolume, float musicVolume, float reverbGain, int pitchShift) {
        db().update(MAGIC, magicValues(voiceVolume, musicVolume, reverbGain, pitchShift), "song_title = ?",
                new String[]{songTitle});
    }

    private static ContentValues magicValues(float voiceVolume, float musicVolume, float reverbGain, int pitchShift) {
        ContentValues values = new ContentValues();
        values.put("voice_volume", voiceVolume);
        values.put("music_volume", musicVolume);
        values.put("reverb_gain", reverbGain);
        values.put("pitch_shift", pitchShift);
        return values;
    }

    /** The magic value stored for the song title, or null. */
    public synchronized SongVolumeState getMagicValue(String songTitle) {
        try (Cursor cursor = db().query(MAGIC, new String[]{"voice_volume", "music_volume", "reverb_gain", "pitch_shift"},
                "song_title = ?", new String[]{songTitle}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new SongVolumeState(cursor.getFloat(0), cursor.getFloat(1), cursor.getFloat(2),
                    cursor.getInt(3), 0f, false);
        }
    }

    /** Records now as the last time this song file was used. */
    public synchronized void markAccessed(String fileName) {
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("accessed_at", System.currentTimeMillis());
        db().insertWithOnConflict(ACCESS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Whether the song has a row in the store, whatever its kind. */
    public synchronized boolean isDownloaded(String songId) {
        if (songId == null) {
            return false;
        }
        try (Cursor cursor = db().query(SONG, new String[]{"song_id"}, "song_id = ?",
                new String[]{songId}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** The extra info kept for a downloaded cloud song (see saveSong), or null when none is kept. */
    public synchronized String getSongById(String songId) {
        if (songId == null) {
            return null;
        }
        try (Cursor cursor = db().query(EXTRA, new String[]{"extra"}, "song_id = ?",
                new String[]{songId}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Whether a downloaded cloud song is kept here (saveSong). */
    public boolean isSongLocal(String songId) {
        return getSongById(songId) != null;
    }

    /** Keeps a downloaded cloud song with its extra info. */
    public synchronized void saveSong(String songId, String extra) {
        if (songId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        values.put("extra", extra != null ? extra : "");
        db().insertWithOnConflict(EXTRA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        putKind(songId, KIND_DOWNLOADED);
    }

    /** The ids of the downloaded cloud songs kept here (saveSong). */
    public synchronized ArrayList<String> getDownloadedNames() {
        ArrayList<String> ids = new ArrayList<>();
        try (Cursor cursor = db().query(EXTRA, new String[]{"song_id"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    /** Whether the song came from the device itself; its files are never deleted. */
    public synchronized boolean isLocal(String songId) {
        return hasKind(songId, KIND_LOCAL);
    }

    public synchronized boolean isTemporary(String songId) {
        return hasKind(songId, KIND_TEMPORARY);
    }

    private boolean hasKind(String songId, int kind) {
        if (songId == null) {
            return false;
        }
        try (Cursor cursor = db().query(SONG, new String[]{"song_id"}, "song_id = ? AND kind = ?",
                new String[]{songId, String.valueOf(kind)}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    private void putKind(String songId, int kind) {
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        values.put("kind", kind);
        db().insertWithOnConflict(SONG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Music files on the device whose title or artist contains word, as local songs (path in
     * localKey); empty when nothing matches or the media store cannot be read.
     */
    public ArrayList<Object> searchLocalSongs(String word) {
        ArrayList<Object> songs = new ArrayList<>();
        Context context = AppContext.INSTANCE.getContext();
        if (context == null || word == null || word.trim().length() == 0) {
            return songs;
        }
        String like = "%" + word.trim() + "%";
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR "
                        + MediaStore.Audio.Media.ARTIST + " LIKE ?)",
                new String[]{like, like}, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                LocalSong2 song = new LocalSong2();
                song.id = "local_" + cursor.getLong(0);
                song.songId = song.id;
                song.title = cursor.getString(1);
                song.songName = song.title;
                song.artist = cursor.getString(2);
                song.singer = song.artist;
                song.singerName = song.artist;
                song.localKey = cursor.getString(3);
                song.path = song.localKey;
                songs.add(song);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return songs;
    }

    /**
     * Music files on the device whose title or artist contains word (all of them for an empty
     * word), as songs with their file path; empty when the media store cannot be read.
     */
    public ArrayList<Song> getLocalSong(String word) {
        ArrayList<Song> songs = new ArrayList<>();
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            return songs;
        }
        String like = "%" + (word != null ? word.trim() : "") + "%";
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR "
                        + MediaStore.Audio.Media.ARTIST + " LIKE ?)",
                new String[]{like, like}, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                Song song = new Song();
                song.setSongId("local_" + cursor.getLong(0));
                song.setSongName(cursor.getString(1));
                song.setSinger(cursor.getString(2));
                song.setPath(cursor.getString(3));
                songs.add(song);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return songs;
    }

    /** The imported songs (importSong) of songType whose name contains word (all of them for an empty word), newest first. */
    public synchronized ArrayList<Song> getLocalSongs(String word, int songType) {
        ArrayList<Song> songs = new ArrayList<>();
        String like = "%" + (word != null ? word.trim() : "") + "%";
        try (Cursor cursor = db().query(IMPORTED, new String[]{"song_id", "song_name", "path"},
                "song_type = ? AND song_name LIKE ?", new String[]{String.valueOf(songType), like},
                null, null, "imported_at DESC")) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setSongId(cursor.getString(0));
                song.setSongName(cursor.getString(1));
                song.setPath(cursor.getString(2));
                song.setSongType(songType);
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * Copies the file the user picked at uri into the app's music folder under name and records
     * it as an imported song of songType; a file of the same name is replaced.
     */
    public void importSong(Uri uri, String name, int songType) throws IOException {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            throw new IllegalStateException("LocalSongStore used before the application exists");
        }
        java.io.File file = new java.io.File(new java.io.File(context.getFilesDir(), "imported_music"), name);
        java.io.File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        ContentValues values = new ContentValues();
        values.put("song_id", "import_" + name);
        values.put("song_name", name);
        values.put("path", file.getAbsolutePath());
        values.put("song_type", songType);
        values.put("imported_at", System.currentTimeMillis());
        synchronized (this) {
            db().insertWithOnConflict(IMPORTED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            putKind("import_" + name, KIND_LOCAL);
        }
    }

    /** Drops the song row of the recording (whatever its kind). */
    public synchronized void removeSong(String recordId) {
        if (recordId != null) {
            db().delete(SONG, "song_id = ?", new String[]{recordId});
        }
    }

    /** Drops the extra info kept for the recording (see saveSong). */
    public synchronized void removeSongEntry(String recordId) {
        if (recordId != null) {
            db().delete(EXTRA, "song_id = ?", new String[]{recordId});
        }
    }

    /** Deletes the recording's lyric file, beside it and in the lyric folder. */
    public void removeLyric(String recordId) {
        if (recordId != null) {
            DataCache.instance.deleteFile(StorageUtil.instance.encodeLegacy(recordId));
            DataCache.instance.deleteFile(StorageUtil.instance.encodeDefault(recordId));
        }
    }

    /** The recording's upload state (4 once uploaded), or null when no upload of it is known. */
    public SongStatus getSongStatus(String recordId) {
        RecordInfo task = recordId != null ? DataManager.getInstance().getUploadTask(recordId) : null;
        if (task == null) {
            return null;
        }
        SongStatus status = new SongStatus();
        status.setState(task.getState());
        return status;
    }

    /** The record id of the recording in hand now (being uploaded or played), or null. */
    public String getPlayingSongId() {
        AwardData current = DataManager.getInstance().getCurrentRecord();
        return current != null ? current.getRecordId() : null;
    }

    /**
     * Tells the listener when a recording's upload starts, finishes or fails; null stops telling.
     */
    public void setListener(final SongTaskListener listener) {
        if (listener == null) {
            DataManager.getInstance().setUploadListener(null);
            return;
        }
        DataManager.getInstance().setUploadListener(new DataManager.UploadListener() {
            @Override
            public void onUploadProgress(String recordId, int state) {
                if (state == DataManager.STATE_READY) {
                    listener.onStartTask(new DownloadTask());
                }
            }

            @Override
            public void onUploadFinished(String recordId, boolean success) {
                if (success) {
                    listener.onFinishTask(new DownloadTask());
                } else {
                    listener.onErrorTask(new DownloadTask());
                }
            }
        });
    }

    /**
     * Applies the record data the edit screen wrote back (KCryptor-encrypted AwardData.toDataString()
     * text) to the stored recording: its song name and lyric type. Unreadable data changes nothing.
     */
    public synchronized void updateRecordData(String recordId, byte[] encryptedData) {
        AwardData record = findRecord(recordId);
        if (record == null || encryptedData == null) {
            return;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(
                    new String(com.welrafen.kcrypt.KCryptor.decrypt(encryptedData), "UTF-8"));
            if (json.has("songName")) {
                record.setSongName(json.optString("songName", record.getSongName()));
            }
            if (json.has("lyricType")) {
                record.setLyricType(json.optInt("lyricType"));
            }
            saveRecord(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the recording files of the old record folder that no stored recording names into the
     * store, one recording per file, named after the file.
     */
    public synchronized void convertOldRecords() {
        java.io.File dir = new java.io.File(StorageUtil.PathEncoder.INSTANCE.getLocalRecordPath(null));
        java.io.File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (java.io.File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String recordId = dot > 0 ? name.substring(0, dot) : name;
            if (!file.isFile() || findRecord(recordId) != null) {
                continue;
            }
            AwardData record = new AwardData();
            record.setId(recordId);
            record.setRecordId(recordId);
            record.setSongId(recordId);
            record.setFileName(name);
            record.setSongName(recordId);
            record.setStoreDir(dir.getAbsolutePath());
            saveRecord(record);
        }
    }

    /** One entry per stored recording, named by its file, so files no recording names can be cleaned. */
    public ArrayList<PagingConfig> getAllRecords() {
        ArrayList<PagingConfig> records = new ArrayList<>();
        for (AwardData record : loadRecords()) {
            PagingConfig config = new PagingConfig();
            config.setFileName(record.getFileName());
            records.add(config);
        }
        return records;
    }

    /** Names of the song files in use (see markAccessed), which temp-file cleaning keeps; newest first. */
    public synchronized ArrayList<String> getKeepList() {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor cursor = db().query(ACCESS, new String[]{"file_name"}, null, null, null, null,
                "accessed_at DESC")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** Writes the bytes to the file at path (parent folders made as needed), replacing it. */
    public void saveFile(String path, byte[] data) throws IOException {
        java.io.File file = new java.io.File(path);
        java.io.File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(data);
        }
    }

    // ---- songs downloaded by DownloadManager ----

    public synchronized void saveDownloaded(Song song) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(song);
            out.flush();
            ContentValues values = new ContentValues();
            values.put("song_id", song.getId());
            values.put("data", bytes.toByteArray());
            db().insertWithOnConflict(DOWNLOADED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            putKind(song.getId(), KIND_DOWNLOADED);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<Song> loadDownloaded() {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = db().query(DOWNLOADED, new String[]{"data"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
                    songs.add((Song) in.readObject());
                } catch (IOException | ClassNotFoundException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
        return songs;
    }

    public synchronized void removeDownloaded(String songId) {
        db().delete(DOWNLOADED, "song_id = ?", new String[]{songId});
        db().delete(SONG, "song_id = ?", new String[]{songId});
    }

    // ---- the user's recordings ----

    public synchronized void saveRecord(AwardData record) {
        if (record == null || record.getId() == null) {
            return;
        }
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(record);
            out.flush();
            ContentValues values = new ContentValues();
            values.put("record_id", record.getId());
            values.put("song_name", record.getSongName());
            values.put("data", bytes.toByteArray());
            db().insertWithOnConflict(RECORD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static AwardData readRecord(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (AwardData) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    private synchronized ArrayList<AwardData> queryRecords(String where, String[] args) {
        ArrayList<AwardData> records = new ArrayList<>();
        try (Cursor cursor = db().query(RECORD, new String[]{"data"}, where, args, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                AwardData record = readRecord(cursor.getBlob(0));
                if (record != null) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    public AwardData findRecord(String recordId) {
        ArrayList<AwardData> records = queryRecords("record_id = ?", new String[]{recordId});
        return records.isEmpty() ? null : records.get(0);
    }

    /** The newest recording of the song with this name. */
    public AwardData findSong(String songName) {
        ArrayList<AwardData> records = queryRecords("song_name = ?", new String[]{songName});
        return records.isEmpty() ? null : records.get(0);
    }

    /** Every recording, newest first. */
    public ArrayList<AwardData> getSongList() {
        return queryRecords(null, null);
    }

    public ArrayList<AwardData> loadRecords() {
        return getSongList();
    }

    /** Renames the recording (its song name). */
    public synchronized void updateSongName(String recordId, String name) {
        AwardData record = findRecord(recordId);
        if (record != null) {
            record.setSongName(name);
            saveRecord(record);
        }
    }

    /** Sets which lyric the recording plays with. */
    public synchronized void updateLyricType(int type, String recordId) {
        AwardData record = findRecord(recordId);
        if (record != null) {
            record.setLyricType(type);
            saveRecord(record);
        }
    }

    /** Drops the recording and its files: the WAV and the MP3 that Wav2Mp3Converter made of it ("_mp3"). */
    public synchronized void deleteRecord(String recordId) {
        AwardData record = findRecord(recordId);
        if (record != null && record.getFileName() != null) {
            String path = new java.io.File(record.getStoreDir(), record.getFileName()).getPath();
            DataCache.instance.deleteFile(path);
            DataCache.instance.deleteFile(path + "_mp3");
        }
        db().delete(RECORD, "record_id = ?", new String[]{recordId});
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + VOLUME
                    + " (song_id TEXT PRIMARY KEY, volume TEXT, speed TEXT, fade TEXT, pitch TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MAGIC
                    + " (song_title TEXT PRIMARY KEY, voice_volume REAL, music_volume REAL, reverb_gain REAL,"
                    + " pitch_shift INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ACCESS + " (file_name TEXT PRIMARY KEY, accessed_at INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + EXTRA + " (song_id TEXT PRIMARY KEY, extra TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SONG + " (song_id TEXT PRIMARY KEY, kind INTEGER NOT NULL DEFAULT "
                    + KIND_DOWNLOADED + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + RECORD + " (record_id TEXT PRIMARY KEY, song_name TEXT, data BLOB)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOADED + " (song_id TEXT PRIMARY KEY, data BLOB)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + IMPORTED
                    + " (song_id TEXT PRIMARY KEY, song_name TEXT, path TEXT, song_type INTEGER, imported_at INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
