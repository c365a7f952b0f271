/*
 * Keeps a small SQLite table of song ids with lyric and song version numbers, used to decide
 * whether a song's resources must be refreshed before use. requestUpdate calls the callback at
 * once when the song id is recorded. Otherwise it asks the user and fetches the song info on a
 * worker thread. Back on the UI thread, it re-queues a download for songs with fee type 1, or
 * records versions 1 and 1 and then calls the callback. Both database getters run table creation
 * on every open, and each query closes the helper afterwards.
 */
package app.config;

import app.util.MessageHelper;
import app.util.Logger;
import app.util.AppUtils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;

import model.Song;

import app.chorus.download.SongListManager;
import app.chorus.download.DownloadManager;

import app.api.EventBus;

public class YoutubeInfoDbHelper extends SQLiteOpenHelper {
    private String tableName = "YoutubeInfoTab";
    private String songIdColumn = "songId";
    private String lrcVerColumn = "lrcVer";
    private String songVerColumn = "songVer";
    /**
     * Holds only the callback from the latest requestUpdate call, so a fetch started earlier
     * reports to the newer callback.
     */
    private DownloadDoneCallback doneCallback = null;

    public interface DownloadDoneCallback {
        void onDone();
    }

    public YoutubeInfoDbHelper() {
        super(HeroApplication.getInstance(), "YoutubeInfo", null, 1);
        // The bus calls back by method name, so downloadStateNotification must keep its name and
        // single Object parameter; unregisterNotifications undoes this registration.
        EventBus.getInstance().register(this, "downloadStateNotification:", DownloadManager.DOWNLOAD_STATE);
    }

    /**
     * True when at least one row has the id. A null id, a query error or an empty result give
     * false, and the helper is closed after each query.
     */
    private boolean hasSong(String songId) {
        if (songId != null) {
            Cursor cursor = null;

            try {
                cursor = getReadableDatabase().rawQuery("select * from "
                        + tableName + " where " + songIdColumn + "=?",
                        new String[]{songId});

                if (null != cursor) {
                    if (cursor.getCount() > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {

            } finally {
                close();

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return false;
    }

    /**
     * Only logs numeric payloads and changes no state.
     */
    public void downloadStateNotification(Object payload) {
        if (payload instanceof Number) {
            Logger.kLog("downloadStateNotification:" + payload);
        }
    }

    /**
     * The callback is not called when the user declines, or when the fetched song is sent to the
     * download queue.
     */
    public void requestUpdate(String songId, String songName, DownloadDoneCallback callback) {
        doneCallback = callback;

        if (hasSong(songId)) {
            if (null != doneCallback) {
                doneCallback.onDone();
            }
        } else {
            Activity activity = ActivityStack.getInstance().getTopActivity();

            MessageHelper.showDialog(activity, "温馨提示", "《" + songName + "》的资源需要更新，是否立即更新使用？", "取消", "确定", new MessageHelper.DialogResultListener() {
                public void onClosed(int result) {
                    Logger.kLog("dialogClosed:" + result);

                    // Only a closing result of 3 starts the fetch; any other result leaves
                    // everything as it is.
                    if (result == 3) {
                        startDownload(songId, activity);
                    }
                }
            });
        }
    }

    private void startDownload(String songId, final Activity activity) {
        MessageHelper.showProgress(activity, null);
        // The lookup runs off the UI thread. The result, null on failure, is handed back through
        // runOnUiThread whenever an activity exists.
        new Thread() {
            public void run() {
                Song song = null;

                try {
                    song = SongListManager.getInstance().getSongInfo(songId);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (activity != null) {
                        final Song f_song = song;

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                onSongFetched(f_song);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private void onSongFetched(Song song) {
        MessageHelper.dismissProgress();

        if (null == song) {
            MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
            return;
        }

        // For songs with fee type 1, any running download and cached data are dropped before the
        // song is queued again, and the callback is not called.
        if (song.feeType == 1) {
            song.setState(1);
            DownloadManager.getInstance().cancelDownload(song.getSongId());
            DownloadManager.getInstance().deleteCache(song.getKey());
            DownloadManager.getInstance().addDownload(song);
        } else {
            // Other songs are recorded with versions 1 and 1, so the next requestUpdate for them
            // calls back at once.
            saveSongVersion(song.getSongId(), 1, 1);

            if (null != doneCallback) {
                doneCallback.onDone();
            }
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Running onCreate on every open makes sure the table exists even if the file was created
        // without it; CREATE TABLE IF NOT EXISTS makes repeat runs harmless.
        SQLiteDatabase db = super.getReadableDatabase();
        this.onCreate(db);
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        this.onCreate(db);
        return db;
    }

    /**
     * Updates the versions when the id is present and inserts a row otherwise, so this method
     * never adds a second row for a saved id.
     */
    private void saveSongVersion(String songId, int lrcVersion, int songVersion) {
        if (songId != null) {
            if (hasSong(songId)) {
                try {
                    getWritableDatabase().execSQL(
                            "update " + tableName + " set " + lrcVerColumn + "=?,"
                                    + songVerColumn + "=? where " + songIdColumn
                                    + "=?",
                            new Object[]{lrcVersion, songVersion, songId});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            } else {
                try {
                    getWritableDatabase().execSQL(
                            "insert into " + tableName + " (" + songIdColumn + ","
                                    + lrcVerColumn + "," + songVerColumn
                                    + ") values (?,?,?)",
                            new Object[]{songId, lrcVersion, songVersion});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        }
    }

    public void unregisterNotifications() {
        EventBus.getInstance().unregister(DownloadManager.DOWNLOAD_STATE, this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + songIdColumn + " text," +
                lrcVerColumn + " integer," +
                songVerColumn + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades only create the table if it is missing, and existing rows are kept.
        onCreate(db);
    }
}
