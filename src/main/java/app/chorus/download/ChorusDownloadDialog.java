/*
 * Shows a download dialog for one song and either plays it at once, fetches its file, or fetches
 * an online URL for it. startDownload stores the song and, unless the song is already downloaded,
 * runs a DownloadTask on a new thread. For source type 1 that task downloads, moves and encrypts
 * the file; for other types it asks ServerApi for a URL. The worker posts its outcome to a
 * main-thread handler that closes the dialog and then plays the song, opens the online player or
 * shows a toast. Cancel or back flags the task so its result is dropped, discards the downloader
 * and deletes the song's mp3 file.
 */
package app.chorus.download;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.FileCipher;
import app.util.MessageHelper;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.api.ServerApi;
import app.download3.SongDownloader;
import app.network.UrlConfig;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import model.LocalSong2;
import exception.NetworkException;

public class ChorusDownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * What-codes for the URL result and the error message. They are kept apart from the small
     * state codes 1 to 4, which the download path sends unchanged, so both kinds can share one
     * handler switch.
     */
    private final int MSG_PLAY_READY = 100;
    private final int MSG_ERROR = 101;

    private LocalSong2 song = null;
    private Button cancelButton = null;
    private Activity activity = null;
    /**
     * Replaced on each download and set to null by finishDownload; downloadSong creates a new one
     * when it finds null.
     */
    private SongDownloader downloader = null;
    private DownloadTask downloadTask = null;

    public ChorusDownloadDialog(Activity activity) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.downloader = new SongDownloader(null);
    }

    /**
     * Runs on the main thread and receives every result the worker thread posts. It dismisses the
     * dialog before handling each message, so any result closes the dialog, even one that only
     * shows a toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            dismiss();
            switch (msg.what) {
                // Cases 1 to 4 are the raw state returned by downloadSong. After state 1,
                // downloadSong has already stored and encrypted the file, so this case plays the
                // song; 2, 3 and 4 each show the toast named by their string resource.
                case 1:
                    playSong();
                    break;
                case 3:
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                    break;
                case 4:
                    MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                    break;
                case 2:
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.org_down_fail_no_sd));
                    break;
                // A null or blank exception message falls back to the generic download-failure
                // text.
                case MSG_ERROR:
                    String errorMsg = (String) msg.obj;
                    if (errorMsg == null || errorMsg.trim().length() <= 0) {
                        errorMsg = AppUtils.getStringRes(R.string.song_down_fail);
                    }
                    MessageHelper.showWarningToast(errorMsg);
                    break;
                case MSG_PLAY_READY:
                    String url = (String) msg.obj;
                    // The URL is whatever queryLeadSong returned; a null or blank value is treated
                    // as a failure rather than opening the player.
                    if (url == null || url.trim().length() <= 0) {
                        MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                    } else {
                        OnlinePlayerActivity.startWithRecId(activity, url, false);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on cancel. It releases the current downloader and clears the field, so the next
     * downloadSong builds a fresh one, then deletes the song's mp3 through addToLocalSongs.
     */
    private void finishDownload(String songId) {
        if (downloader != null) {
            downloader.cleanup();
        }
        downloader = null;

        addToLocalSongs(songId);
    }

    /**
     * Called on the worker thread. Returns 4 for a null song, which the handler shows as a
     * download failure; otherwise it returns the state from fetchFile.
     */
    private int downloadSong(LocalSong2 song) throws NetworkException {
        if (song == null) return 4;
        //下载临时文件到下载目录下
        String songId = StorageUtil.PathEncoder.instance.encode(song.songId + ".tempsong");

        if (this.downloader == null) {
            this.downloader = new SongDownloader(null);
        } else {
            // An existing downloader is disconnected on its own thread, so this worker does not
            // wait for it before starting the new fetch.
            releaseDownloaderAsync(downloader);
            this.downloader = new SongDownloader(null);
        }

        // The cache directory for the temp name must exist before fetchFile writes into it.
        DataCache.instance.createFileDir(songId);

        int state = downloader.fetchFile(UrlConfig.getInstance().leadMusicUrl + song.leadMusicPath, songId);

        // Only state 1 moves the temp file to the encoded song id and encrypts it there; any other
        // state leaves whatever was written under the temp name.
        if (state == 1) {
            String temp = StorageUtil.PathEncoder.instance.encode(song.songId);
            DataCache.instance.moveFile(songId, temp);
            FileCipher.encryptFile(temp);
        }

        return state;
    }

    private void initViews() {
        ((LinearLayout) this.findViewById(R.id.guideLayout)).setBackgroundResource(R.drawable.guide_down_load);
        Button pauseButton = (Button) this.findViewById(R.id.pauseBtn);
        cancelButton = (Button) this.findViewById(R.id.cancelBtn);
        // The dialog offers no pause. Only the cancel button stays visible, and it is the only
        // view registered with this click listener.
        pauseButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
    }

    private class DownloadTask implements Runnable {
        /**
         * Set from the main thread by cancel and read on the worker thread, hence volatile.
         * Cancelling does not stop the fetch or the query; it only stops the result from reaching
         * the handler.
         */
        private volatile boolean paused = false;

        @Override
        public void run() {
            try {
                // Reads the dialog's song field when the thread runs, not a copy taken when the
                // task was created.
                AnalyticsInit.getInstance().setSongType(song.songId, song.sourceType);
                // Source type 1 downloads the file; every other type only asks the server for a
                // URL to play online.
                if (song.sourceType == 1) {
                    int state = downloadSong(song);
                    if (!paused) {
                        handler.sendEmptyMessage(state);
                    }
                } else {
                    String url = ServerApi.getInstance().queryLeadSong(song.songId);
                    if (!paused) {
                        // Recording the URL here is what makes hasCachedFile later return true for
                        // this song id.
                        AnalyticsInit.getInstance().putUrl(song.songId, url);
                        Message msg = Message.obtain();
                        msg.what = MSG_PLAY_READY;
                        msg.obj = url;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!paused) {
                    Message msg = Message.obtain();
                    msg.what = MSG_ERROR;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }
        }

        public void cancel() {
            this.paused = true;
        }
    }

    /**
     * Dismisses first, then marks the running task cancelled so its late result is dropped, then
     * discards the downloader and deletes the song's mp3 through finishDownload.
     */
    private void onCancelClicked() {
        dismiss();
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (song != null) {
            String songId = song.songId;
            if (songId != null) {
                finishDownload(songId);
            }
        }
    }

    /**
     * Deletes the mp3 file stored for the song.
     *
     * @param songId the song id
     */
    private void addToLocalSongs(String songId) {
        if (songId == null) return;
        songId = StorageUtil.PathEncoder.instance.encode(songId);
        DataCache.instance.deleteFile(AppUtils.getMp3PathIfExists(songId));
    }

    /**
     * Needs the song set by startDownload; without it only a warning toast is shown.
     */
    private void playSong() {
        if (song == null) {
            MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.song_info_no_exit));
            return;
        }
        PlayActivity.startPlayActivity(activity, song.toPlayInfo(), null,1);
    }

    /**
     * Checks for has cached file.
     *
     * @param songId the song id
     * @return true, if successful
     */
    public boolean hasCachedFile(String songId) {
        // True only when DownloadTask has stored a non-blank URL for this id through putUrl.
        String url = AnalyticsInit.getInstance().getUrl(songId);
        return url != null && url.trim().length() > 0;
    }

    /**
     * Checks for is song downloaded.
     *
     * @param songId the song id
     * @return true, if successful
     */
    public boolean isSongDownloaded(String songId) {
        if (songId == null) return false;
        return SecureFileUtils.hasTotalScoreFile(songId);
    }

    public boolean canDownload(String songId, int songType) {
        if (songId == null) return false;
        return SecureFileUtils.hasWordScoreFile(songId, songType);
    }

    public void startDownload(LocalSong2 song) {

        // The checks run in order. A missing song or id shows a warning, and canDownload returning
        // false closes the dialog silently. A song that is already downloaded closes the dialog
        // and plays at once. Only otherwise does a worker thread start.
        if (song == null || song.songId == null) {
            dismiss();
            MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.song_info_no_exit));
            return;
        }

        if (!canDownload(song.songId, song.songType)) {
            dismiss();
            return;
        }

        // Stored before the thread starts because DownloadTask, playSong and onCancelClicked all
        // read this field.
        this.song = song;
        if (this.isSongDownloaded(song.songId)) {
            this.dismiss();
            this.playSong();
            return;
        }

        if (downloadTask == null) {
            downloadTask = new DownloadTask();
        } else {
            // A previous task is only flagged, not stopped, so its thread may keep running but
            // will post nothing.
            downloadTask.cancel();
            downloadTask = null;
            downloadTask = new DownloadTask();
        }
        new Thread(downloadTask).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chorus_download_dialog);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same cleanup as the cancel button, and the default key handling still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelClicked();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        onCancelClicked();
    }

    /**
     * Disconnecting happens on a new thread so the caller is not held up; the passed instance is
     * kept in tmp for the run.
     */
    private void releaseDownloaderAsync(final SongDownloader downloader) {
        new Thread(new Runnable() {
            SongDownloader tmp = downloader;

            @Override
            public void run() {
                if (tmp != null) {
                    tmp.disconnect();
                }
                tmp = null;
            }
        }).start();
    }
}
