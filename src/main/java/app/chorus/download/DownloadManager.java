package app.chorus.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.EventBus;
import app.network.HttpClientUtil;
import app.util.PathEncoder;
import app.util.StorageUtil;
import model.AwardData;
import model.LocalSong;
import model.LocalSong2;
import model.Song;

/**
 * Downloads song files one at a time, in the order they were asked for. Each song's state and
 * progress are kept by song id; screens follow them as SongActionListeners (called on the main
 * thread), and every state change is also posted on EventBus as DOWNLOAD_STATE.
 */
public class DownloadManager {

    /** EventBus event posted with the new state (an Integer) whenever a download changes state. */
    public static final String DOWNLOAD_STATE = "DownloadManagerDownloadStateNotification";

    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;

    private static DownloadManager instance;

    /** Whether a download is running; the same flag under the names callers read. */
    public volatile boolean isDownloading = false;
    public volatile boolean downloading = false;
    public volatile boolean busy = false;
    /** True while downloads wait because the network is mobile data and the user has not allowed downloading over it. */
    public volatile boolean mobileBlocked = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<SongActionListener> listeners = new CopyOnWriteArrayList<>();
    private final LinkedHashMap<String, Song> queue = new LinkedHashMap<>();
    private final Map<String, Song> songs = new HashMap<>();
    private final Map<String, Integer> states = new HashMap<>();
    private final Map<String, Integer> progress = new HashMap<>();
    private final Map<String, Boolean> singAfter = new HashMap<>();

    private Thread worker;
    private volatile boolean stopped = false;
    private String currentSongId;
    private HttpClientUtil currentClient;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The songs downloaded in earlier runs, kept in LocalSongStore. */
    private DownloadManager() {
        for (Song song : LocalSongStore.getInstance().loadDownloaded()) {
            songs.put(song.getId(), song);
            states.put(song.getId(), STATE_COMPLETED);
            progress.put(song.getId(), 100);
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.shutdown();
            instance.listeners.clear();
        }
        instance = null;
    }

    // ---- listeners ----

    public void addListener(SongActionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SongActionListener listener) {
        listeners.remove(listener);
    }

    /** Makes listener the only one; null leaves none. */
    public void setListener(SongActionListener listener) {
        listeners.clear();
        addListener(listener);
    }

    public void clearListener() {
        listeners.clear();
    }

    // ---- asking for downloads ----

    public void addDownload(Song song) {
        startDownload(song, false);
    }

    public void startDownload(Song song) {
        startDownload(song, false);
    }

    /** Makes a list item known before it is queued by id (addDownload), and whether it is sung once downloaded. */
    public synchronized void prepareDownload(LocalSong2 song, boolean sing) {
        if (song == null || song.songId == null) {
            return;
        }
        songs.put(song.songId, song.toSong());
        singAfter.put(song.songId, sing);
    }

    /** Queues the song; with sing set, listeners hear onSongReady once its file is there. */
    public synchronized void startDownload(Song song, boolean sing) {
        if (song == null || song.getId() == null) {
            return;
        }
        String id = song.getId();
        songs.put(id, song);
        singAfter.put(id, sing);
        if (queue.containsKey(id) || id.equals(currentSongId)) {
            return;
        }
        if (getDownloadState(id) == STATE_COMPLETED) {
            // Already on the device: the listeners hear it done, as after a download.
            notifyListeners(song, true);
            return;
        }
        queue.put(id, song);
        progress.put(id, 0);
        setState(song, STATE_WAITING);
        startWorker();
    }

    /** Drops a waiting download, or stops the running one. */
    public synchronized void cancelDownload(String songId) {
        if (songId == null) {
            return;
        }
        Song song = queue.remove(songId);
        if (songId.equals(currentSongId) && currentClient != null) {
            currentClient.abort();
            song = songs.get(songId);
        }
        if (song != null) {
            progress.remove(songId);
            setState(song, STATE_NONE);
        }
    }

    public void cancelTask(String songId) {
        cancelDownload(songId);
    }

    public void removeTask(String songId) {
        cancelDownload(songId);
    }

    /** Starts again the downloads still waiting, after start-up or shutdown. */
    public synchronized void resumeTasks() {
        stopped = false;
        startWorker();
    }

    /** Stops downloading; waiting songs stay queued for resumeTasks. */
    public synchronized void shutdown() {
        stopped = true;
        if (currentClient != null) {
            currentClient.abort();
        }
    }

    // ---- state ----

    public synchronized int getDownloadState(String songId) {
        Integer state = states.get(songId);
        return state != null ? state : STATE_NONE;
    }

    public int getSongState(String songId) {
        return getDownloadState(songId);
    }

    public synchronized int getProgress(String songId) {
        Integer value = progress.get(songId);
        return value != null ? value : 0;
    }

    public synchronized boolean isDownloading(String songId) {
        return songId != null && songId.equals(currentSongId);
    }

    public boolean isSongDownloading(String songId) {
        return isDownloading(songId);
    }

    /** Waiting or downloading. */
    public synchronized boolean isBusy(String songId) {
        int state = getDownloadState(songId);
        return state == STATE_WAITING || state == STATE_DOWNLOADING;
    }

    public boolean isCompleted(String songId) {
        return getDownloadState(songId) == STATE_COMPLETED;
    }

    public synchronized String getCurrentSongId() {
        return currentSongId;
    }

    /** A song asked for in this run, by id. */
    public synchronized Song findSong(String songId) {
        return songs.get(songId);
    }

    /** A known song by id: one asked for in this run, else the one the song cache (InfoCache) holds. */
    public Song getSongInfo(String songId) {
        Song song = findSong(songId);
        return song != null ? song : InfoCache.getInstance().getSong(songId);
    }

    /** The picture of a known song (see getSongInfo), or null. */
    public String getSongCover(String songId) {
        Song song = getSongInfo(songId);
        return song != null ? song.getImageUrl() : null;
    }

    /** The picture of the song a recording was sung to, by the song's music id. */
    public String getMidCover(String mid) {
        return getSongCover(mid);
    }

    /** Re-reads nothing from disk: the queue lives here, so this only restarts the waiting downloads. */
    public void reloadTasks() {
        resumeTasks();
    }

    /** State of a song of the given source type; YouTube songs (type 5) are kept under "yt_" ids. */
    public synchronized int getTypedDownloadState(String songId, int sourceType) {
        if (sourceType == 5 && songId != null && !songId.startsWith("yt_") && states.containsKey("yt_" + songId)) {
            return getDownloadState("yt_" + songId);
        }
        return getDownloadState(songId);
    }

    /** Downloaded songs whose name or singer contains word (every downloaded song for a blank word). */
    public synchronized ArrayList<LocalSong2> findDownloaded(String word) {
        ArrayList<LocalSong2> result = new ArrayList<>();
        String key = word != null ? word.trim().toLowerCase() : "";
        for (Song song : songs.values()) {
            if (getDownloadState(song.getId()) != STATE_COMPLETED) {
                continue;
            }
            String name = song.getSongName() != null ? song.getSongName().toLowerCase() : "";
            String singer = song.getSingerName() != null ? song.getSingerName().toLowerCase() : "";
            if (key.isEmpty() || name.contains(key) || singer.contains(key)) {
                result.add(toDownloaded(song));
            }
        }
        return result;
    }

    /** A downloaded song as the download lists hold it: status 3, a finished download. */
    private static LocalSong2 toDownloaded(Song song) {
        LocalSong2 local = song.toLocalSong();
        local.status = STATE_COMPLETED;
        local.downloadState = STATE_COMPLETED;
        return local;
    }

    private static String getSongFilePath(Song song) {
        return song.getSongPath() != null ? song.getSongPath()
                : PathEncoder.SongPaths.INSTANCE.getSongFilePath(song.getId());
    }

    /** Keeps the length the player measured for a downloaded song. */
    public synchronized void updateSongInfo(String songId, int duration) {
        Song song = songs.get(songId);
        if (song != null) {
            song.setDuration(duration);
        }
    }

    /** Forgets the downloaded file of the song cached under key and deletes it from disk. */
    public synchronized void deleteCache(String key) {
        if (key == null) {
            return;
        }
        for (Song song : songs.values()) {
            if (key.equals(song.getKey())) {
                String path = song.getSongPath() != null ? song.getSongPath()
                        : PathEncoder.SongPaths.INSTANCE.getSongFilePath(song.getId());
                if (path != null) {
                    new java.io.File(path).delete();
                }
                states.remove(song.getId());
                progress.remove(song.getId());
                LocalSongStore.getInstance().removeDownloaded(song.getId());
            }
        }
    }

    public synchronized boolean isDownloaded(String songId) {
        return getDownloadState(songId) == STATE_COMPLETED;
    }

    public synchronized boolean isInQueue(String songId) {
        return songId != null && (queue.containsKey(songId) || songId.equals(currentSongId));
    }

    /** Records a song whose files were fetched elsewhere (the player's own download) as downloaded. */
    public synchronized void markDownloaded(String songId) {
        Song song = songs.get(songId);
        if (song != null) {
            progress.put(songId, 100);
            setState(song, STATE_COMPLETED);
        } else if (songId != null) {
            states.put(songId, STATE_COMPLETED);
            progress.put(songId, 100);
        }
    }

    /** Tells the listeners to show the download states again. */
    public void refreshList() {
        mainHandler.post(() -> {
            ArrayList<Song> known;
            synchronized (this) {
                known = new ArrayList<>(songs.values());
            }
            for (SongActionListener listener : new ArrayList<>(listeners)) {
                for (Song song : known) {
                    listener.onSongProgress(song, getProgress(song.getId()));
                }
            }
        });
    }

    /** Whether the song's lyric file (of the given lyric type) is on the device. */
    public boolean hasDownloadedLrc(String songId, int lrcType) {
        String path = PathEncoder.SongPaths.INSTANCE.getLyricFilePath(songId);
        return path != null && new java.io.File(path).exists();
    }

    /** Stops and forgets the song: queued, running or done, and deletes its files. */
    public synchronized void remove(String songId) {
        cancelDownload(songId);
        if (songId != null && songs.containsKey(songId)) {
            new java.io.File(getSongFilePath(songs.get(songId))).delete();
            new java.io.File(PathEncoder.SongPaths.INSTANCE.getLyricFilePath(songId)).delete();
            LocalSongStore.getInstance().removeDownloaded(songId);
        }
        songs.remove(songId);
        states.remove(songId);
        progress.remove(songId);
        singAfter.remove(songId);
    }

    public void removeDownloaded(String songId) {
        remove(songId);
    }

    public void deleteDownloaded(String songId) {
        remove(songId);
    }

    public void clearDownload(String songId) {
        remove(songId);
    }

    /** The songs downloaded in this run, for the download lists. */
    public synchronized ArrayList<Object> getDownloadedSongs() {
        ArrayList<Object> list = new ArrayList<>();
        for (Song song : songs.values()) {
            if (getDownloadState(song.getId()) == STATE_COMPLETED) {
                list.add(toDownloaded(song));
            }
        }
        return list;
    }

    public ArrayList<Object> searchDownloaded(String word) {
        return new ArrayList<Object>(findDownloaded(word));
    }

    /** Queues a song by id: one this manager or the song cache (InfoCache) knows; unknown ids are ignored. */
    public void addDownload(String songId) {
        Song song = findSong(songId);
        if (song == null) {
            song = InfoCache.getInstance().getSong(songId);
        }
        if (song != null) {
            Boolean sing;
            synchronized (this) {
                sing = singAfter.get(songId);
            }
            startDownload(song, sing != null && sing);
        }
    }

    /** Queues the song with this download key. */
    public void addToQueue(String downloadKey) {
        Song song = null;
        synchronized (this) {
            for (Song known : songs.values()) {
                if (downloadKey != null && downloadKey.equals(known.getDownloadKey())) {
                    song = known;
                    break;
                }
            }
        }
        if (song == null) {
            song = InfoCache.getInstance().findByDownloadKey(downloadKey);
        }
        if (song != null) {
            startDownload(song, false);
        }
    }

    /** Downloads the song, then tells the listeners it is ready to sing (onSongReady). */
    public void play(Song song) {
        startDownload(song, true);
    }

    /** A downloaded song as the local lists hold it, or null when it is not on the device. */
    public synchronized LocalSong findLocalSong(String songId) {
        Song song = songs.get(songId);
        if (song == null || getDownloadState(songId) != STATE_COMPLETED) {
            return null;
        }
        LocalSong local = new LocalSong();
        local.id = song.getId();
        local.songId = song.getId();
        local.songName = song.getSongName();
        local.title = song.getSongName();
        local.singerName = song.getSingerName();
        local.artist = song.getSingerName();
        local.songType = song.getSongType();
        local.lyricType = song.getLyricType();
        local.downloadState = STATE_COMPLETED;
        local.path = getSongFilePath(song);
        return local;
    }

    /** The downloaded songs whose name or singer contains word (all for an empty word), for the lists. */
    public ArrayList<Object> loadDownloadedSongs(String word) {
        return new ArrayList<Object>(findDownloaded(word));
    }

    /** Where a song's music file is kept on the device. */
    public String getSongPath(String songId) {
        return PathEncoder.SongPaths.INSTANCE.getSongFilePath(songId);
    }

    /** Where a recording made on this device (by its local id) is kept. */
    public String getLocalPath(String localId) {
        return StorageUtil.PathEncoder.encodePath(localId);
    }

    /** The song a recording made on this device sang, for its song page; null when the recording is gone. */
    public Song getRecordQuery(String localId) {
        AwardData record = LocalSongStore.getInstance().findRecord(localId);
        if (record == null) {
            return null;
        }
        Song song = findSong(record.getSongId());
        if (song == null) {
            song = new Song();
            song.setId(record.getSongId());
            song.setName(record.getSongName());
            song.setSinger(record.getArtist());
        }
        return song;
    }

    /** Notes a song file as in use, so cleaning temporary files keeps it. */
    public void addFileRecord(String fileName) {
        LocalSongStore.getInstance().markAccessed(fileName);
    }

    // ---- the worker ----

    private void startWorker() {
        if (stopped || (worker != null && worker.isAlive()) || queue.isEmpty()) {
            return;
        }
        worker = new Thread(this::runQueue, "song-download");
        worker.start();
    }

    private void runQueue() {
        while (true) {
            Song song;
            HttpClientUtil client;
            synchronized (this) {
                if (stopped || queue.isEmpty()) {
                    currentSongId = null;
                    currentClient = null;
                    setRunning(false);
                    worker = null;
                    return;
                }
                String id = queue.keySet().iterator().next();
                song = queue.remove(id);
                currentSongId = id;
                client = new HttpClientUtil();
                currentClient = client;
                setRunning(true);
                setState(song, STATE_DOWNLOADING);
            }
            boolean ok = false;
            try {
                ok = client.download(song.getFileUrl(), getSongFilePath(song));
                if (ok && song.getLrcUrl() != null && !song.getLrcUrl().isEmpty()) {
                    ok = client.download(song.getLrcUrl(), PathEncoder.SongPaths.INSTANCE.getLyricFilePath(song.getId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (this) {
                boolean cancelled = !song.getId().equals(currentSongId) || getDownloadState(song.getId()) == STATE_NONE;
                currentSongId = null;
                currentClient = null;
                if (cancelled) {
                    continue;
                }
                if (stopped && !ok) {
                    // Shut down while running: the song waits for resumeTasks.
                    queue.put(song.getId(), song);
                    setState(song, STATE_WAITING);
                    continue;
                }
                progress.put(song.getId(), ok ? 100 : 0);
                setState(song, ok ? STATE_COMPLETED : STATE_FAILED);
                if (ok) {
                    LocalSongStore.getInstance().saveDownloaded(song);
                }
            }
            notifyListeners(song, ok);
        }
    }

    private void setRunning(boolean running) {
        isDownloading = running;
        downloading = running;
        busy = running;
    }

    private void setState(Song song, int state) {
        states.put(song.getId(), state);
        song.setDownloadState(state);
        EventBus.getInstance().post(DOWNLOAD_STATE, state);
    }

    private synchronized void notifyListeners(Song song, boolean ok) {
        boolean ready = ok && Boolean.TRUE.equals(singAfter.get(song.getId()));
        int percent = getProgress(song.getId());
        mainHandler.post(() -> {
            for (SongActionListener listener : new ArrayList<>(listeners)) {
                listener.onSongProgress(song, percent);
                if (ok) {
                    listener.onSongFinished(song);
                }
                if (ready) {
                    listener.onSongReady(song);
                }
            }
        });
    }
}
