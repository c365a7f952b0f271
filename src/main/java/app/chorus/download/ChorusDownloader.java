/*
 * Downloads chorus song files to local storage and keeps a database table of downloaded chorus
 * items. downloadFile is the entry point: it logs the operation, then picks one of two private
 * download paths. Each path replaces the shared SongDownloader, fetches the audio and any missing
 * lyric or kr file one after another, and encrypts the audio at the end. When a listener is set,
 * each file goes through a ProgressRelay that scales that file's byte progress into its slice of
 * an overall 0–100 progress. Every database read and write synchronizes on one static lock and
 * closes the helper after its statement.
 */
package app.chorus.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import chorus.ChorusItem;
import app.database.SongDownloadDbHelper;
import app.download3.SongDownloader;
import exception.DataException;
import exception.NetworkException;
import model.Song;
import app.network.UrlConfig;
import app.obtafen.OperationType;
import app.obtafen.ObtaFenManager;
import app.obtafen.SongSingPlayLogItem;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.FileCipher;
import app.util.Logger;
import app.util.Prefs;
import app.util.SongFiles;
import app.util.StorageUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.util.ArrayList;

public class ChorusDownloader {
    /**
     * Static, so all instances share it; each database method holds it for its whole open, query
     * and close sequence.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Replaced with a fresh instance at the start of each download; stopDownload and
     * cancelDownload disconnect whichever instance is current at that moment.
     */
    private SongDownloader downloader = null;
    private SongDownloadDbHelper dbHelper = null;
    /**
     * Created lazily by getInstance; clearInstance drops it so the next getInstance call builds a
     * new one.
     */
    private static ChorusDownloader instance;
    /**
     * Caller's progress listener. When null, the download paths use the blocking fetchFile with no
     * progress; otherwise ProgressRelay forwards scaled progress to it.
     */
    private SongActionListener2 listener = null;
    // SongDownloader holds its listener weakly; this keeps the current file's relay alive.
    private ProgressRelay relay = null;

    /**
     * Only clears the static reference; a downloader still running in the old instance is not
     * stopped here.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Protected so construction normally goes through getInstance; the database helper is bound to
     * the application context.
     */
    protected ChorusDownloader() {
        downloader = new SongDownloader(null);
        if(dbHelper == null){
            dbHelper = new SongDownloadDbHelper(HeroApplication.getInstance());
        }
    }

    /**
     * Removes every row for singId; null or blank ids are ignored and database errors are
     * swallowed.
     */
    private void deleteRecord(String singId) {
        if (singId == null || singId.trim().length() <= 0) {
            return;
        }
        synchronized (lock) {
            Object[] args = new Object[]{singId};
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL(
                        "DELETE FROM DB_CHORUS_DOWNED_TABLE_V3 WHERE singId=?",
                        args);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads a song with no catalog songId: the audio at mp3Url, then the lyric unless lType is
     * 4 or a lyric file already exists. Returns 1 on success and 4 on bad input or a failed file.
     * With a listener, audio maps to progress 0–80 and lyrics to 80–99; e.g. halfway through the
     * audio the listener sees 40.
     */
    private int downloadExtendSong(String singId, String songId, String mp3Url, String lrcUrl, int lType)
            throws NetworkException {
        if (singId == null || singId.trim().length() <= 0 || mp3Url == null
                || mp3Url.trim().length() <= 0) {
            return 4;
        }

        Logger.kLog("PriviNix--->>> downExtend singId:"+singId+",songId:"+songId);

        int result = 4;

        // Any previous downloader is disconnected on a background thread and replaced, so a new
        // download never reuses the earlier instance.
        if (downloader == null) {
            downloader = new SongDownloader(null);
        } else {
            stopTaskAsync(downloader);
            downloader = new SongDownloader(null);
        }

        String localMp3Path = SongFiles.PathEncoder.instance.getMp3Path(singId);
        String localLrcPath = SongFiles.PathEncoder.instance.getLrcPath(singId);

        // The lyric lands in a temporary file first and reaches localLrcPath only after being read
        // back decrypted, so a failed lyric download returns before the real lyric path is
        // written.
        String cacheLrcPath = localLrcPath + ".templrc";

        DataCache.instance.createFileDir(localMp3Path);
        DataCache.instance.createFileDir(cacheLrcPath);

        // 开始下载歌曲，下载歌词
        if (listener == null) {
            // Without a listener, fetchFile's own return code becomes the result.
            result = downloader.fetchFile(mp3Url, localMp3Path);
        } else {
                try {
                    Logger.kLog("PriviNix--->>> downExtend ");
                    // startDownload signals success by returning without throwing, so result is
                    // set to 1 only then; the listener is cleared afterwards so the downloader
                    // stops calling this relay.
                    downloader.setListener(relay = new ProgressRelay(0, 80, singId));
                    downloader.startDownload(singId, mp3Url, localMp3Path, 0);
                    downloader.setListener(null);
                    result = 1;
                } catch (Exception e) {
                    result = 4;
                }
        }
        if (result != 1){
            return result;
        }

        // When lType is 4 no lyric is fetched at all.
        if (lType != 4) {
            // 检查歌词是否存在
            boolean lrcExist = new File(localLrcPath).exists();
            if (!lrcExist) {
                // For lType 6 the lyric URL is only a path, so the base from
                // AppUtils.getNotOneLrcUrl is put in front of it.
                if(lType == 6){
                    lrcUrl = AppUtils.getNotOneLrcUrl() + lrcUrl;
                }
                if (listener == null) {
                    result = downloader.fetchFile(lrcUrl, cacheLrcPath);
                } else {
                    try {
                        downloader.setListener(relay = new ProgressRelay(80, 19, singId));
                        downloader.startDownload(singId, lrcUrl, cacheLrcPath, 0);
                        downloader.setListener(null);
                        result = 1;
                    } catch (Exception e) {
                        result = 4;
                    }
                }
                if (result != 1)
                    return result;

                // The temp file is read through readDecryptedBytes, written to the final lyric
                // path, then deleted.
                if (DataCache.instance.fileExists(cacheLrcPath)) {
                    byte[] data = DataCache.instance.readDecryptedBytes(cacheLrcPath);
                    DataCache.instance.writeData(localLrcPath,data,true);
                    DataCache.instance.deleteFile(cacheLrcPath);
                }
            }
        }

        // 加密下载下来的歌曲
        FileCipher.encryptFile(localMp3Path);

        // Reached only when every required file succeeded, after the audio was encrypted in place.
        return 1;
    }

    /**
     * Downloads a catalog chorus song: originMp3Url to the mp3 path; for lType 0 also mp3Url to
     * the org-mp3 path and the kr file; the lyric unless lType is 4. Lyric and kr are skipped when
     * already on disk. Returns 1 on success, 4 on missing arguments or on the first file that
     * fails.
     */
    private int downloadNormalChorusSong(String singId, String originMp3Url,
                                         String mp3Url,String songId, int lType, String lrcUrl, String krUrl)
            throws NetworkException, DataException {
        if (singId == null || singId.trim().length() <= 0
                || originMp3Url == null || originMp3Url.trim().length() <= 0 || songId == null
                || songId.trim().length() <= 0) {
            return 4;
        }

        Logger.kLog("PriviNix--->>> downNormalChorusSong singId:"+singId+",songId:"+songId);


        int result = 4;

        if (downloader == null) {
            downloader = new SongDownloader(null);
        } else {
            stopTaskAsync(downloader);
            downloader = new SongDownloader(null);
        }

        // 获取各文件对应到sd卡的路径
        String localMp3Path = SongFiles.PathEncoder.instance.getMp3Path(singId);
        String localOrgMp3Path = SongFiles.PathEncoder.instance.getOrgMp3Path(singId);
        String localLrcPath = SongFiles.PathEncoder.instance.getLrcPath(singId);
        String localKrPath = SongFiles.PathEncoder.instance.getKrPath(singId);

        String cacheLrcPath = localLrcPath + ".templrc";
        String cacheKrPath = localKrPath + ".tempkr";

        DataCache.instance.createFileDir(localMp3Path);
        DataCache.instance.createFileDir(localOrgMp3Path);
        DataCache.instance.createFileDir(cacheLrcPath);
        DataCache.instance.createFileDir(cacheKrPath);

        boolean mp3Download = false;
        boolean lrcDownload = false;
        boolean krDownload = false;
        // 各文件在总进度(100)中所占的份额
        int total = 100;
        // The second audio file is fetched only for lType 0.
        mp3Download = lType == 0;
        if (lType != 4) {
            // 检查歌词是否存在
            boolean lrcExist = new File(localLrcPath).exists();
            if (!lrcExist) {
                lrcDownload = true;
                total -= 10;
            }
        }
        if (lType == 0) {
            // 检查kr文件是否存在
            boolean krExist = new File(localKrPath).exists();
            if (!krExist) {
                krDownload = true;
                total -= 10;
            }
        }
        if (mp3Download)
            total -= 10;

        // Start of the next file's progress slice; offset and total advance only in the listener
        // branches, since only those branches use them.
        int offset = 0;

        // 开始下载歌曲
        if (listener == null) {
            result = downloader.fetchFile(originMp3Url, localMp3Path);
        } else {
                try {
                    downloader.setListener(relay = new ProgressRelay(0, total, singId));
                    downloader.startDownload(singId,originMp3Url, localMp3Path, 0);
                    downloader.setListener(null);
                    result = 1;
                } catch (Exception e) {
                    downloader.setListener(null);
                    result = 4;
                }
                // From here each later file gets a 10-point slice starting where the first file's
                // slice ended.
                offset = total;
                total = 10;
        }
        if (result != 1) {
            Logger.getInstance().debugLog("歌曲下载不成功"+originMp3Url);
            return result;
        }

        if (mp3Download) {
            // 开始下载原始歌曲
            if (listener == null) {
                result = downloader.fetchFile(mp3Url, localOrgMp3Path);
            } else {
                    try {
                        downloader.setListener(relay = new ProgressRelay(offset, total, singId));
                        downloader.startDownload(singId, mp3Url, localOrgMp3Path, 0);
                        downloader.setListener(null);
                        result = 1;
                    } catch (Exception e) {
                        downloader.setListener(null);
                        result = 4;
                    }
                offset += total;
                // If the lyric or the kr file is not being fetched, the next file gets everything
                // left up to 100; when both are pending, total stays 10. E.g. lType 0 with both
                // present: first audio 0–90, second 90–100.
                if(!lrcDownload || !krDownload){
                    total = (100 - offset);
                }

            }
            if (result != 1){
                Logger.getInstance().debugLog("音高下载不成功"+mp3Url);
                return result;
            }
        }

        Logger.getInstance().debugLog("歌词类型 "+lType);
        // A null lrcUrl skips the lyric without error and leaves result at 1.
        if (lrcDownload && lrcUrl != null) {
            // 开始下载歌词
            if (listener == null) {
                result = downloader.fetchFile(lrcUrl, cacheLrcPath);
            } else {
                    try {
                        downloader.setListener(relay = new ProgressRelay(offset, total,singId));
                        downloader.startDownload(singId,lrcUrl, cacheLrcPath, 0);
                        downloader.setListener(null);
                        result = 1;
                    } catch (Exception e) {
                        downloader.setListener(null);
                        result = 4;
                    }
                offset += total;
                // When a kr file follows, it gets the remainder up to 100.
                if(krDownload){
                    total = (100 - offset);
                }
            }
            if (result != 1){
                Logger.getInstance().debugLog("歌词下载不成功"+lrcUrl);
                return result;
            }
            if (DataCache.instance.fileExists(cacheLrcPath)) {
                byte[] data = DataCache.instance.readDecryptedBytes(cacheLrcPath);
                DataCache.instance.writeData(localLrcPath,data,true);
                DataCache.instance.deleteFile(cacheLrcPath);
            }
        }

        // Handled like the lyric: fetched to cacheKrPath, then copied decrypted to localKrPath and
        // the temp file deleted.
        if (krDownload && krUrl != null) {
            // 开始下载kr文件
            if (listener == null) {
                result = downloader.fetchFile(krUrl, cacheKrPath);
            } else {
                    try {
                        downloader.setListener(relay = new ProgressRelay(offset, total, singId));
                        downloader.startDownload(singId, krUrl, cacheKrPath, 0);
                        downloader.setListener(null);
                        result = 1;
                    } catch (Exception e) {
                        downloader.setListener(null);
                        result = 4;
                    }
            }
            if (result != 1){
                Logger.getInstance().debugLog("专辑图下载不成功"+krUrl);
                return result;
            }
            if (DataCache.instance.fileExists(cacheKrPath)) {
                byte[] data = DataCache.instance.readDecryptedBytes(cacheKrPath);
                DataCache.instance.writeData(localKrPath,data,true);
                DataCache.instance.deleteFile(cacheKrPath);
            }
        }

        // 加密下载下来的歌曲
        FileCipher.encryptFile(localMp3Path);

        return 1;
    }

    /**
     * Creates the shared instance on the first call and returns that same one until clearInstance
     * is called.
     */
    public static ChorusDownloader getInstance() {
        if (instance == null) {
            instance = new ChorusDownloader();
        }
        return instance;
    }

    /**
     * Disconnects target on a new thread so the caller does not wait for it; a null target makes
     * the thread do nothing.
     */
    private void stopTaskAsync(final SongDownloader target) {
        Thread thread = new Thread(new Runnable() {
            SongDownloader task;

            {
                this.task = target;
            }

            @Override
            public void run() {
                if (task != null) {
                    task.disconnect();
                }
                task = null;
            }
        });
        thread.start();
    }

    /**
     * Deletes the song's local files and disconnects the current downloader; the database row, if
     * any, is kept.
     */
    public void cancelDownload(String singId) {
        StorageUtil.deleteSongFiles(singId);
        stopTaskAsync(downloader);
    }

    /**
     * Removes the database row, the local files and the DownloadManager entry for singId.
     */
    public void removeDownloaded(String singId) {
        deleteRecord(singId);
        StorageUtil.deleteSongFiles(singId);

        DownloadManager.getInstance().remove(singId);
    }

    /**
     * Entry point for one download. Returns 1 on success, 4 on failure, 3 when the catalog has no
     * such song, and 5 or 6 for song status 1 or 3. The listener passed in replaces the stored one
     * and stays set after the call.
     */
    public int downloadFile(String singId, String originMp3Url, String mp3Url,
                                String songId, String lrcUrl, int lType, String krUrl,
                                SongActionListener2 listener) throws NetworkException, DataException {
        AppUtils.reportDownloadSongCount(singId, 2);

        Logger.kLog("PriviNix--->>> downFile singId:"+singId+",songId:"+songId);

        // Records a download operation of song type 2 for singId in ObtaFenManager's current log
        // item before any file is fetched.
        if (singId != null) {
            ObtaFenManager mgr = ObtaFenManager.INSTANCE;
            SongSingPlayLogItem hit = mgr.getOrCreateCurrentItem();
            hit.setRecordId(singId);
            hit.setSongType(2);
            hit.setOptionType(OperationType.DOWNLOAD);
            mgr.finishCurrentItem();
        }

        this.listener = listener;
        int result;
        long downStartTime = System.currentTimeMillis();
        // The threshold is stored in seconds (default 3) and converted to milliseconds; e.g. a
        // stored 5 gives 5000.
        long downOvertime = Prefs.getLongValue(AppUtils.getStringRes(R.string.SP_KEY_SONG_DOWN_OVERTIME_TIME), 3) * 1000;
        // A null or "-1" songId means there is no catalog entry, so the extend path runs and
        // mp3Url and krUrl are ignored.
        if (songId == null || songId.equals("-1")) {
            result = downloadExtendSong(singId, songId, originMp3Url, lrcUrl, lType);
        } else {
            // If either the lyric or the kr URL is empty, both are rebuilt from the catalog song.
            if (lrcUrl == null || lrcUrl.length() == 0 || krUrl == null || krUrl.length() == 0) {
                Song song = SongListManager.getInstance().getSongInfo(songId);

                if (song == null)
                    return 3;

                if (song.getStatus() == 1)
                    return 5;
                else if (song.getStatus() == 3)
                    return 6;
                if (lType == 6) {
                    lrcUrl = AppUtils.getNotOneLrcUrl() + song.getLrcPath();
                } else {
                    // A lyric path that already contains http is used as a full URL; otherwise it
                    // is joined to the configured lyric base.
                    if (song.getLrcPath() != null && song.getLrcPath().contains("http")) {
                        lrcUrl = song.getLrcPath();
                    } else {
                        lrcUrl = UrlConfig.getInstance().lrcUrl + song.getLrcPath();
                    }
                }

                krUrl = UrlConfig.getInstance().krUrl + song.getKrPath();
            }

            result = downloadNormalChorusSong(singId, originMp3Url, mp3Url, songId, lType,
                    lrcUrl, krUrl);
        }
        // Overtime is reported after the download returns, whatever its result.
        if(System.currentTimeMillis() - downStartTime > downOvertime){
            AppUtils.reportSongDownloadOvertime(singId,2,originMp3Url);
        }
        return result;
    }

    /**
     * Returns null when nothing is downloaded or key is null. Otherwise it matches key as a
     * case-insensitive substring of the song name or the user name, e.g. "ann" matches user
     * "Anna"; order follows getAllDownloaded, newest first.
     */
    public ArrayList<ChorusItem> searchDownloaded(String key) {

        ArrayList<ChorusItem> itemList = getAllDownloaded();

        if (itemList == null || itemList.size() <= 0) {
            return null;
        }

        if (key == null) {
            return null;
        }

        ArrayList<ChorusItem> array = new ArrayList<ChorusItem>();
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getSongName().toLowerCase()
                    .contains(key.toLowerCase())
                    || itemList.get(i).getUserName().toLowerCase()
                    .contains(key.toLowerCase())) {
                array.add(itemList.get(i));
            }
        }

        return array;
    }

    /**
     * Reads the first row for singId into a ChorusItem, or returns null if there is none or on any
     * error. Column 0 is skipped; columns 1–15 follow the order saveSong inserts.
     */
    public ChorusItem getDownloaded(String singId) {
        synchronized (lock) {
            String strSQl = "select * from DB_CHORUS_DOWNED_TABLE_V3 where singId=?";
            SQLiteDatabase db = null;
            Cursor cursor = null;

            ChorusItem item = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(strSQl, new String[]{String.valueOf(singId)});
                if (cursor != null && cursor.getCount() >= 1
                        && cursor.moveToFirst()) {
                    item = new ChorusItem();
                    item.setSingId(cursor.getString(1));
                    item.setUserId(cursor.getString(2));
                    item.setSongId(cursor.getString(3));
                    item.setUserName(cursor.getString(4));
                    item.setGender(cursor.getString(5));
                    item.setSongName(cursor.getString(6));
                    item.setRecordDate(cursor.getString(7));
                    item.setAlbum(cursor.getString(8));
                    item.setSongIndex(cursor.getString(9));
                    item.setSongInitialIndex(cursor.getString(10));
                    item.setHeaderUrl(cursor.getString(11));
                    item.setUserSpace(cursor.getString(12));
                    item.setSongType(cursor.getInt(13));
                    item.setLrcType(cursor.getInt(14));
                    item.setSongSrc(cursor.getString(15));
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return item;
        }
    }

    /**
     * Returns only the headerUrl column for singId, or null if there is no row or on error.
     */
    public String getHeaderUrl(String singId) {
        synchronized (lock) {
            String strSQl = "select headerUrl from DB_CHORUS_DOWNED_TABLE_V3 where singId=?";
            SQLiteDatabase db = null;
            Cursor cursor = null;

            String url = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(strSQl, new String[]{String.valueOf(singId)});
                if (cursor != null && cursor.getCount() >= 1
                        && cursor.moveToFirst()) {
                    url = cursor.getString(0);
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return url;
        }
    }

    /**
     * Returns the userName column for singId, or null if there is no row or on error.
     */
    public String getUserName(String singId) {
        synchronized (lock) {
            String strSQl = "select userName from DB_CHORUS_DOWNED_TABLE_V3 where singId=?";
            SQLiteDatabase db = null;
            Cursor cursor = null;

            String url = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(strSQl, new String[]{String.valueOf(singId)});
                if (cursor != null && cursor.getCount() >= 1
                        && cursor.moveToFirst()) {
                    url = cursor.getString(0);
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return url;
        }
    }

    /**
     * Inserts one row with the 15 fields in column order; nothing here checks for an existing row
     * with this singId, and any database error is swallowed.
     */
    public void saveSong(ChorusItem item) {
        if (item == null)
            return;
        synchronized (lock) {
            Object[] args = new Object[]{item.getSingId(),
                    item.getUserId(), item.getSongId(), item.getUserName(), item.getGender(),
                    item.getSongName(), item.getRecordDate(),
                    item.getAlbum(), item.getSongIndex(),
                    item.getSongInitialIndex(), item.getHeaderUrl(),
                    item.getUserSpace(), item.getSongType(), item.getLrcType(), item.getSongSrc()};
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String sql = "INSERT INTO DB_CHORUS_DOWNED_TABLE_V3(singId, userId, songId, userName, gender, songName, recordDate,"
                        + " album,songIndex,songInitialIndex, headerUrl, userSpace,songType,lrcType,songSrc) VALUES "
                        + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(sql,args);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A record counts as valid only if its cached mp3 also exists; a record without the mp3 is
     * deleted along with its files and DownloadManager entry, and false is returned.
     */
    public boolean verifyDownloaded(String singId) {
        ChorusItem item = getDownloaded(singId);
        boolean bValid = false;
        if (item != null) {
            bValid = true;
            if (!StorageUtil.hasCachedMp3(singId)) {
                removeDownloaded(singId);
                bValid = false;
            }
        }
        return bValid;
    }

    /**
     * Counts matching rows; true for any nonzero count, false for no row or on error.
     */
    public boolean hasRecord(String singId) {
        synchronized (lock) {
            boolean bRet = false;
            String strSQL = "select count(*) from DB_CHORUS_DOWNED_TABLE_V3 WHERE singId=?";
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(strSQL, new String[]{String.valueOf(singId)});
                if (cursor != null && cursor.getCount() >= 1
                        && cursor.moveToFirst()) {
                    int tt = cursor.getInt(0);
                    if (tt != 0) {
                        bRet = true;
                    }
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return bRet;
        }
    }

    /**
     * Returns every row, highest id first, or null when the table is empty or the query fails.
     */
    public ArrayList<ChorusItem> getAllDownloaded() {
        synchronized (lock) {
            String strSQL = "select * from DB_CHORUS_DOWNED_TABLE_V3 order by id desc";
            SQLiteDatabase db = null;

            Cursor cursor = null;

            ArrayList<ChorusItem> itemList = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(strSQL, null);
                if (cursor != null && cursor.getCount() >= 1) {
                    itemList = new ArrayList<ChorusItem>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ChorusItem item = new ChorusItem();
                        item.setSingId(cursor.getString(1));
                        item.setUserId(cursor.getString(2));
                        item.setSongId(cursor.getString(3));
                        item.setUserName(cursor.getString(4));
                        item.setGender(cursor.getString(5));
                        item.setSongName(cursor.getString(6));
                        item.setRecordDate(cursor.getString(7));
                        item.setAlbum(cursor.getString(8));
                        item.setSongIndex(cursor.getString(9));
                        item.setSongInitialIndex(cursor.getString(10));
                        item.setHeaderUrl(cursor.getString(11));
                        item.setUserSpace(cursor.getString(12));
                        item.setSongType(cursor.getInt(13));
                        item.setLrcType(cursor.getInt(14));
                        item.setSongSrc(cursor.getString(15));
                        itemList.add(item);
                        cursor.moveToNext();
                    }
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return itemList;
        }
    }

    /**
     * Disconnects the current downloader without deleting files or records.
     */
    public void stopDownload() {
        stopTaskAsync(downloader);
    }

    /**
     * downloadFile overwrites this with its own argument, so the value set here lasts only until
     * the next download starts.
     */
    public void setListener(SongActionListener2 listener){
        this.listener = listener;
    }

    /**
     * Wraps one file's download. Each event other than finished, removed and added stores the file
     * size reported for this songId in total. onSongFinished converts the reported position into
     * offset + position*max/total for the outer listener. Events for other ids are ignored.
     */
    private class ProgressRelay implements SongActionListener2 {
        private int max;
        private int total;
        private int offset;
        private String songId;

        public ProgressRelay(int offset, int maxp, String songId) {
            // A nonzero start lets onSongFinished compute before any size event; a later size of 0
            // makes it drop positions instead of dividing by zero.
            this.total = 1;
            this.offset = offset;
            this.max = maxp;
            this.songId = songId;
        }

        @Override
        public void onSongProgress(String progress, int state) {
            Logger.kLog("PriviNix--->>> onUpdateMp3Size: songId="+progress+",csi:"+this.songId+",total="+total+", fileSize="+state);

            if (progress != null && songId != null && progress.equals(songId)) {
                // The reported int is kept as the file size used for scaling.
                total = state;
            }
        }

        @Override
        public void onSongFailed(String progress, int state) {
            Logger.kLog("PriviNix--->>> onUpdateOrgMp3Size: songId="+progress+",csi:"+this.songId+",total="+total+", fileSize="+state);

            if (progress != null && songId != null && progress.equals(songId)) {
                total = state;
            }
        }

        @Override
        public void onSongFinished(String progress, int state) {
            if (listener != null && progress != null && songId != null
                    && progress.equals(songId) && total != 0) {
                // Scales the position into this file's slice: e.g. offset 70, max 10, size 2000,
                // position 1000 gives 1000*100*10/2000/100 + 70 = 75.
                int p = (int) (state * 100.0F * max / total / 100.0F + offset);
                Logger.kLog("PriviNix--->>> onDownIng: pos="+state+",total="+total+", max="+max+",offset="+offset+",p="+p);
                listener.onSongFinished(progress, p);
            }
        }

        @Override
        public void onSongPaused(String progress, int state) {
            Logger.kLog("PriviNix--->>> onUpdateFileSize: songId="+progress+",csi:"+this.songId+",total="+total+", fileSize="+state);
            if (progress != null && songId != null && progress.equals(songId)) {
                total = state;
            }
        }

        @Override
        public void onSongResumed(String progress, int state) {
            Logger.kLog("PriviNix--->>> onUpdateKrSize: songId="+progress+",csi:"+this.songId+",total="+total+", fileSize="+state);
            if (progress != null && songId != null && progress.equals(songId)) {
                total = state;
            }
        }

        @Override
        public void onSongStateChanged(String progress, int state) {
            if (progress != null && songId != null && progress.equals(songId)) {
                total = state;
            }
        }

        /**
         * Passed through unchanged to the outer listener for a matching id.
         */
        @Override
        public void onSongRemoved(String progress) {
            if (listener != null && progress != null && songId != null
                    && progress.equals(songId))
                listener.onSongRemoved(progress);
        }

        @Override
        public void onSongAdded(String progress) {
            if (listener != null && progress != null && songId != null
                    && progress.equals(songId))
                listener.onSongAdded(progress);
        }

    }

}
