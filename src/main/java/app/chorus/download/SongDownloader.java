/*
 * Keeps a playlist of songs and downloads them one at a time through one shared instance,
 * reporting states and percentages to a SeatStateListener. startSong or addSong leads to
 * prepareDownload. On the main thread, prepareDownload stops any running transfer and posts
 * runDownload to a new background HandlerThread. runDownload picks the word or music flow by song
 * type. Each flow fetches the tone file if it is missing or short, then the lyrics file, and when
 * both are complete it encrypts the tone file and posts message 0. All statuses, percentages and
 * errors pass through the main-looper handler, whose message 0 records the finished song and
 * starts the next queued one.
 */
package app.chorus.download;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.FileCipher;
import app.util.MessageHelper;
import app.util.StorageUtil;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.listener.SeatStateListener;
import app.api.ServerApi;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.util.ArrayList;

import exception.DataException;
import exception.NetworkException;

import model.SongItem2;


public class SongDownloader implements SongActionListener2 {
    /**
     * These codes go into notifyState as arg1. STATE_IDLE, STATE_PROGRESS and STATE_FAILED are
     * also sent alone as message what values, where 0 means completion, 2 a state change and 4 a
     * failure toast.
     */
    private final int STATE_IDLE=0;
    private final int STATE_STARTED=1;
    private final int STATE_PROGRESS=2;
    private final int STATE_LOCAL=3;
    private final int STATE_FAILED=4;
    private final int STATE_COMPLETE=5;
    private static SongDownloader instance;
    /**
     * Set to true when prepareDownload's main-thread runnable starts a song, and cleared when its
     * files are complete or its task is finished or aborted; addSong uses it to queue a song
     * instead of starting it.
     */
    private boolean downloading=false;
    /**
     * totalBytes is the combined size of the current song's files, baseBytes the bytes of files
     * finished before the current transfer, and lastPercent the last percentage sent, so repeated
     * values are dropped.
     */
    private int totalBytes=0, baseBytes=0, lastPercent=0;
    /**
     * previousId is the song that was current before the latest prepareDownload, and its task is
     * finished on the switch; currentId is the song whose task the handler finishes on failure or
     * error.
     */
    private String previousId=null, currentId=null;
    private SongItem2 currentSong=null;
    private Handler downloadHandler=null, mainHandler=null;
    private SeatStateListener callback=null;
    private ArrayList<SongItem2> playlist=new ArrayList();
    /**
     * This transfer engine calls back into this listener. It is set to null when a task is
     * finished or aborted, and runDownload creates a new one when needed.
     */
    private app.download3.SongDownloader downloadTask=null;
    private String userId=null;
    private boolean ready=true;

    /**
     * Runs on the background download thread; any exception becomes message 5, which shows a
     * network-error toast and finishes the current task.
     */
    private Runnable downloadRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                runDownload();
            } catch(Exception e) {
                e.printStackTrace();
                sendError(e.getMessage());
            }
        }
    };

    private SongDownloader() {
        downloadTask=new app.download3.SongDownloader(this);
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static SongDownloader getInstance() {
        if(instance == null)
            instance=new SongDownloader();
        return instance;
    }

    /**
     * Returns the first playlist entry whose id equals songId, or null.
     */
    private SongItem2 findSong(String songId) {
        for(int i=0; i < playlist.size(); i++) {
            if(playlist.get(i).getId().equals(songId))
                return playlist.get(i);
        }
        return null;
    }

    /**
     * Message 5 is handled on the main looper, so the background thread can report errors without
     * touching the UI.
     */
    private void sendError(String error) {
        Message msg=Message.obtain();
        msg.what=5;
        msg.obj=error;
        getHandler().sendMessage(msg);
    }

    /**
     * Disconnects and drops the transfer, then reports the song as state 1; a null songId leaves
     * the task in place.
     */
    private void finishTask(String songId) {
        try {
            if(downloadTask != null) {
                if(songId != null) {
                    downloading=false;
                    downloadTask.disconnect();
                    downloadTask=null;
                    notifyState(songId, STATE_STARTED);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects the request with a toast and a failure message when storage is short or the song is
     * unknown; otherwise it remembers the previous song and replaces currentSong before posting
     * the switch.
     */
    private void prepareDownload(SongItem2 song) {
        if(!DataCache.instance.checkStorageAvailable()) {
            MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.no_sd_space));
            getHandler().sendEmptyMessage(STATE_FAILED);
            return;
        }
        if(song == null) {
            MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.song_info_no_exit));
            getHandler().sendEmptyMessage(STATE_FAILED);
            return;
        }
        previousId=(currentSong != null) ? currentSong.getId() : null;
        currentSong=song;
        // The switch runs on the main looper, so finishing the old task, quitting the old download
        // thread and starting the new one happen in this order on one thread.
        getHandler().post(new Runnable() {
            public void run() {
                if(downloading) {
                    finishTask(previousId);
                }
                downloading=true;
                if(song == null) return;
                currentId=currentSong.getId();
                if(currentSong == null) return;
                notifyState(currentSong.getId(), STATE_PROGRESS);
                // Quitting the old looper and nulling the handler makes scheduleDownload build a
                // new thread, so a run queued for the previous song cannot execute after the new
                // one starts.
                if(downloadHandler != null) {
                    downloadHandler.getLooper().quit();
                }
                downloadHandler=null;
                scheduleDownload();
            }
        });
    }

    /**
     * When the download thread already exists, any pending downloadRunnable is removed before it
     * is posted again, so at most one run is queued on that handler.
     */
    private void scheduleDownload() {
        if(downloadHandler == null) {
            HandlerThread thread=new HandlerThread("down" + "_thread");
            thread.start();
            downloadHandler=new Handler(thread.getLooper());
        } else {
            downloadHandler.removeCallbacks(downloadRunnable);
        }
        downloadHandler.post(downloadRunnable);
    }

    /**
     * Stores the value on the first playlist entry with this id; notifyState passes state codes
     * here.
     */
    private void updateProgress(String songId, int progress) {
        if(playlist == null || playlist.size() <= 0) return;
        for(int i=0; i < playlist.size(); i++) {
            if(playlist.get(i).getId().equals(songId)) {
                playlist.get(i).setState(progress);
                break;
            }
        }
    }

    private void updateCurrentProgress(String songId, int progress) {
    }

    /**
     * Message 1 carries the percentage in arg1. After songId is checked as non-blank, the id sent
     * is the current song's.
     */
    private void sendProgress(String songId, int progress) {
        if(songId == null || songId.trim().length() <= 0) return;
        Message msg=getHandler().obtainMessage();
        msg.what=1;
        msg.obj=currentSong.getId();
        msg.arg1=progress;
        getHandler().sendMessage(msg);
    }

    /**
     * Updates the playlist entry and the CrashInit record and resets stored progress to 0 on
     * failure. It then posts message 2, so the listener's onUserJoin receives the id and state on
     * the main thread.
     */
    private void notifyState(String songId, int state) {
        updateProgress(songId, state);
        CrashInit.getInstance().updateState(songId, state);
        if(state == STATE_FAILED) {
            CrashInit.getInstance().setProgress(songId, 0);
        }
        Message msg=Message.obtain();
        msg.what=STATE_PROGRESS;
        msg.arg1=state;
        msg.obj=songId;
        getHandler().sendMessage(msg);
    }

    /**
     * Unlike finishTask, this calls cleanup on the transfer and sends no state notification.
     */
    private void abortTask(String songId) {
        try {
            if(downloadTask != null) {
                if(songId != null) {
                    downloading=false;
                    downloadTask.cleanup();
                    downloadTask=null;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 uses wordPath files, types 2 and 3 use tonePath files, and any other type deletes
     * nothing. Type 3 lyrics use the lrcFilePath of the song name.
     */
    private void deleteTempFiles(String songId) {
        SongItem2 song=findSong(songId);
        if(song == null) return;
        if(song.getType() == 1) {
            DataCache cache=DataCache.instance;
            StorageUtil.PathEncoder.PathBuilder pb=StorageUtil.PathEncoder.builder;
            cache.deleteFile(AppUtils.getMp3PathIfExists(pb.wordPath(song.getId())));
            cache.deleteFile(pb.lrcPath(song.getName()));
            // The _temptone suffix is appended to the built word path, while the score suffixes
            // are appended to the id before the path is built.
            cache.deleteFile(pb.wordPath(song.getId()) + "_temptone");
            cache.deleteFile(pb.wordPath(song.getId() + "_tempwordscore"));
            cache.deleteFile(pb.wordPath(song.getId() + "_temptotalscore"));
        } else if(song.getType() == 2 || song.getType() == 3) {
            DataCache cache=DataCache.instance;
            StorageUtil.PathEncoder.PathBuilder pb=StorageUtil.PathEncoder.builder;
            cache.deleteFile(AppUtils.getMp3PathIfExists(pb.tonePath(song.getId())));
            if(song.getType() == 2) {
                cache.deleteFile(pb.lrcPath(song.getName()));
            } else {
                cache.deleteFile(pb.lrcFilePath(song.getName()));
            }
            // The temporary tone file is removed only while the song's status is 0.
            if(song.getStatus() == 0) {
                cache.deleteFile(pb.tempPrefixPath(song.getId()) + "_temptone");
            }
        }
    }

    /**
     * Removes only the first playlist entry with this id.
     */
    private void removeSong(String songId) {
        if(songId == null || songId.trim().length() <= 0) return;
        if(playlist == null || playlist.size() <= 0) return;
        for(int i=0; i < playlist.size(); i++) {
            if(playlist.get(i).getId().equals(songId)) {
                playlist.remove(i);
                break;
            }
        }
    }

    /**
     * Works in stages, one per call. The first call fetches the tone file from the backup URL.
     * Unless the status is 4, the next call fetches the lyrics file from the main URL. A call that
     * finds both files complete finalizes the song.
     */
    private void downloadMusicFile() throws Exception {
        File toneFile=null;
        File lrcFile=null;
        StorageUtil.PathEncoder.PathBuilder pb=StorageUtil.PathEncoder.builder;
        String tonePath=pb.tonePath(currentSong.getId());
        String lrcPath;
        if(currentSong.getType() == 2) {
            lrcPath=pb.lrcPath(currentSong.getName());
        } else {
            lrcPath=pb.lrcFilePath(currentSong.getName());
        }
        // With status 4 only the tone file counts; otherwise both count, so 3000 tone bytes plus
        // 1000 lyric bytes give a totalBytes of 4000.
        if(currentSong.getStatus() == 4)
            totalBytes=currentSong.getTotalBytes();
        else
            totalBytes=currentSong.getTotalBytes() + currentSong.getPartBytes();

        DataCache cache=DataCache.instance;
        toneFile=new File(tonePath);
        cache.createFileDir(tonePath);
        lrcFile=new File(lrcPath);
        cache.createFileDir(lrcPath);

        if(!toneFile.exists() ||
                (toneFile.exists() && toneFile.length() < currentSong.getTotalBytes())) {
            // Tone file missing or incomplete - download it first
            baseBytes=0;
            downloadTask.startDownload(
                    currentSong.getId(),
                    currentSong.getBackupUrl(),
                    tonePath,
                    currentSong.getTotalBytes());
            return;
        }
        if(currentSong.getStatus() != 4 &&
                (!lrcFile.exists() || (lrcFile.exists() && lrcFile.length() < currentSong.getPartBytes()))) {
            // Lyrics file missing or incomplete
            baseBytes=currentSong.getTotalBytes();
            downloadTask.startDownload(
                    currentSong.getId(),
                    currentSong.getUrl(),
                    lrcPath,
                    currentSong.getPartBytes());
            return;
        }
        // All files ready
        downloading=false;
        // The tone file is encrypted in place only after both files are complete. The song is then
        // marked status 1, and message 0 records it and starts the next song.
        FileCipher.encryptFile(tonePath);
        currentSong.setStatus(1);
        notifyState(currentSong.getId(), STATE_LOCAL);
        getHandler().sendEmptyMessage(STATE_IDLE);
    }

    /**
     * Creates a new transfer if a previous finish or abort dropped it; types other than 1, 2 and 3
     * download nothing.
     */
    private void runDownload() throws Exception {
        if(currentSong == null) return;
        if(downloadTask == null) {
            downloadTask=new app.download3.SongDownloader(this);
        }
        if(currentSong.getType() == 1) {
            downloadWordFile();
        } else if(currentSong.getType() == 2 || currentSong.getType() == 3) {
            downloadMusicFile();
        }
    }

    /**
     * Follows the same staged flow as downloadMusicFile, but uses the word path for the tone file
     * and lrcPath for the lyrics, and leaves the song status unchanged on completion.
     */
    private void downloadWordFile() throws Exception {
        File toneFile=null;
        File lrcFile=null;
        StorageUtil.PathEncoder.PathBuilder pb=StorageUtil.PathEncoder.builder;
        String tonePath=pb.wordPath(currentSong.getId());
        String lrcPath=pb.lrcPath(currentSong.getName());
        if(currentSong.getStatus() == 4)
            totalBytes=currentSong.getTotalBytes();
        else
            totalBytes=currentSong.getTotalBytes() + currentSong.getPartBytes();

        DataCache cache=DataCache.instance;
        toneFile=new File(tonePath);
        cache.createFileDir(tonePath);
        lrcFile=new File(lrcPath);
        cache.createFileDir(lrcPath);

        if(!toneFile.exists() ||
                (toneFile.exists() && toneFile.length() < currentSong.getTotalBytes())) {
            baseBytes=0;
            downloadTask.startDownload(
                    currentSong.getId(),
                    currentSong.getBackupUrl(),
                    tonePath,
                    currentSong.getTotalBytes());
            return;
        }
        if(currentSong.getStatus() != 4 &&
                (!lrcFile.exists() || (lrcFile.exists() && lrcFile.length() < currentSong.getPartBytes()))) {
            baseBytes=currentSong.getTotalBytes();
            downloadTask.startDownload(
                    currentSong.getId(),
                    currentSong.getUrl(),
                    lrcPath,
                    currentSong.getPartBytes());
            return;
        }
        downloading=false;
        FileCipher.encryptFile(tonePath);
        notifyState(currentSong.getId(), STATE_LOCAL);
        getHandler().sendEmptyMessage(STATE_IDLE);
    }

    /**
     * Returns the first playlist entry whose download state is 1; this is the song started after
     * the current one completes.
     */
    private SongItem2 findActiveSong() {
        if(playlist == null || playlist.size() <= 0) return null;
        for(int i=0; i < playlist.size(); i++) {
            if(playlist.get(i).getDownloadState() == 1) {
                return playlist.get(i);
            }
        }
        return null;
    }

    /**
     * Creates the main-looper handler on first use; every case below runs on the main thread and
     * reads the shared currentSong.
     */
    private Handler getHandler() {
        if(mainHandler == null) {
            mainHandler=new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        // On completion, saves the song locally if it is absent and notifies the
                        // listener. It then records the access, the duration and the user record,
                        // removes the song from the playlist and starts the next entry with
                        // download state 1.
                        case 0:
                            if(LocalSongStore.getInstance().getSongById(currentSong.getId()) == null) {
                                LocalSongStore.getInstance().saveSong(currentSong.getId(), currentSong.getExtra());
                            }
                            if(callback != null) callback.onRoomInfo(currentSong);
                            LocalSongStore.getInstance().markAccessed(currentSong.getAlbumId());
                            DownloadManager.getInstance().updateSongInfo(currentSong.getId(), currentSong.getDuration());
                            if(CrashInit.getInstance().findRecord(UserSession.getInstance().getUserId(), currentSong.getId()) == null)
                                CrashInit.getInstance().insertRecord(UserSession.getInstance().getUserId(), currentSong.getId());
                            removeSong(currentSong.getId());
                            if(findActiveSong() != null) {
                                startSong(findActiveSong().getId());
                            }
                            break;
                        // Forwards the song id and percentage to onSeatChanged.
                        case 1:
                            updateCurrentProgress(currentId, msg.arg1);
                            if(callback != null) {
                                callback.onSeatChanged(msg.obj.toString(), msg.arg1);
                            }
                            break;
                        // Forwards the state change from notifyState with its state code.
                        case 2:
                            if(callback != null) {
                                callback.onUserJoin(msg.obj.toString(), msg.arg1);
                            }
                            break;
                        case 3:
                            MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.down_succ));
                            break;
                        // Failure and error both show a toast and finish currentId's task, which
                        // reports that song as state 1.
                        case 4:
                            MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
                            finishTask(currentId);
                            break;
                        case 5:
                            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                            finishTask(currentId);
                            break;
                    }
                }
            };
        }
        return mainHandler;
    }

    /**
     * Adds the song to the playlist and to CrashInit. While another download runs, the new song is
     * only reported as state 1 and waits in the playlist.
     */
    public void addSong(SongItem2 song) {
        if(song == null) return;
        playlist.add(song);
        CrashInit.getInstance().insertSong(song);
        if(downloading) {
            notifyState(song.getId(), STATE_STARTED);
        } else {
            startSong(song.getId());
        }
    }

    /**
     * Aborts the transfer only when this song is the one running. With notify set, the song is
     * reported as failed and its stored progress is reset. Its temporary files are deleted before
     * the playlist entry is removed, because deleteTempFiles looks the song up in the playlist.
     */
    public void deleteSong(String songId, boolean notify) {
        if(songId == null || songId.trim().length() <= 0) return;
        SongItem2 removeSong=findSong(songId);
        if(removeSong == null) return;
        if(songId.equals(currentId)) {
            currentId=null;
            abortTask(songId);
        }
        if(notify)
            notifyState(songId, STATE_FAILED);
        deleteTempFiles(songId);
        removeSong(songId);
    }

    /**
     * Does nothing for a blank id; an id not in the playlist reaches prepareDownload as null and
     * produces the song-info failure toast.
     */
    public void startSong(String songId) {
        if(songId == null || songId.trim().length() <= 0) return;
        SongItem2 startSong=findSong(songId);
        prepareDownload(startSong);
    }

    @Override
    public void onSongProgress(String songId, int progress) {
    }

    // Reports the overall download percentage, capped at 99 until the files are complete
    @Override
    public void onSongFinished(String songId, int totalLen) {
        // Skips songs whose download state is 3, callbacks for other songs and a zero total. For
        // example, baseBytes 3000, totalLen 500 and totalBytes 4000 give 3500*100/4000 = 87.
        if(currentSong == null || currentSong.getDownloadState() == 3) return;
        if(currentSong.getId().equals(songId) == false) return;
        if(totalBytes <= 0) return;
        int percent = ((baseBytes + totalLen) * 100 / totalBytes);
        if(percent > 99) percent = 99;
        if(percent == lastPercent) return;
        lastPercent = percent;
        sendProgress(songId, percent);
    }

    @Override
    public void onSongFailed(String songId, int code) {
    }

    /**
     * A removal from the transfer is treated as a failure: message 4 shows the failure toast and
     * finishes the current task.
     */
    @Override
    public void onSongRemoved(String songId) {
        getHandler().sendEmptyMessage(STATE_FAILED);
    }

    public void refreshList() {
        CrashInit.getInstance().setMode(2, 1);
    }

    /**
     * Fetches one page from the server and marks songs already stored locally with state 3.
     * Returns null when the server returns null or the session has no user id; otherwise it
     * remembers the user id.
     */
    public ArrayList<SongItem2> querySongs(int page, int size) throws NetworkException, DataException {
        ArrayList<SongItem2> data = ServerApi.getInstance().getBackList(page, size);
        if(data == null) return null;
        SongItem2 item;
        ArrayList<SongItem2> result = new ArrayList<>();
        if(UserSession.getInstance().getUserId() == null) {
            return null;
        }
        for (int i = 0; i < data.size(); i++) {
            item = data.get(i);
            if(LocalSongStore.getInstance().isSongLocal(item.getId())) {
                item.setState(3);
            }
            result.add(item);
        }
        userId = UserSession.getInstance().getUserId();
        return result;
    }

    /**
     * Deletes on the server first. Only a result of 0 removes the song locally, without a failure
     * notification, and deletes its CrashInit record.
     */
    public boolean deleteById(String songId) throws NetworkException, DataException {
        if(songId == null) return false;
        if (0 == ServerApi.getInstance().updateDelBack(songId, "0")) {
            deleteSong(songId, false);
            CrashInit.getInstance().deleteRecord(songId);
            return true;
        }
        return false;
    }

    /**
     * Runs the file checks again on the calling thread, so each call moves to the next missing
     * file or finalizes the song; errors become message 5.
     */
    @Override
    public void onSongAdded(String songId) {
        try {
            runDownload();
        } catch(Exception e) {
            sendError(e.getMessage());
        }
    }

    @Override
    public void onSongStateChanged(String songId, int state) {
    }

    public void setCallback(SeatStateListener callback) {
        this.callback=callback;
    }

    @Override
    public void onSongPaused(String songId, int code) {
    }

    @Override
    public void onSongResumed(String songId, int code) {
    }
}
