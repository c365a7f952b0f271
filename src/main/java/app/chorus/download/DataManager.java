/*
 * Uploads local recordings on one background thread at a time. enqueueUpload stores a task per
 * record id with its optional form fields; startUpload runs it, replacing any other running
 * upload, and when a run ends finishUpload starts the first queued task in state STATE_WAITING, so
 * waiting tasks go out in queue order. The field uploadThread acts as a token: a thread that is no
 * longer current discards its reply and neither finishes nor chains. On success the server's share
 * link and kind are saved in Prefs under the online id, and the local record is updated and saved.
 */
package app.chorus.download;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.Prefs;
import entity.RecordInfo;
import model.AwardData;

/**
 * Uploads the user's local recordings (to share them or back them up), one at a time from a
 * queue, and remembers the share link the server gives each uploaded recording (by its online id).
 */
public class DataManager {

    /** Told how an upload goes. */
    public interface UploadListener {
        /**
         * state carries the task's upload type, which runUpload reports once the transfer is about
         * to begin.
         */
        void onUploadProgress(String recordId, int state);

        /**
         * Called on the upload thread once per finished run, after the task is dropped (success)
         * or kept (failure), and before the next waiting task starts.
         */
        void onUploadFinished(String recordId, boolean success);
    }

    public static final int STATE_READY = 0;
    public static final int STATE_WAITING = 5;

    private static final String KEY_SHARE_URL = "record_share_url_";
    private static final String KEY_SHARE_TYPE = "record_share_type_";

    private static DataManager instance;

    /**
     * Keyed by record id in insertion order; enqueuing the same id again swaps in the new task but
     * keeps the old place in the order.
     */
    private final LinkedHashMap<String, RecordInfo> tasks = new LinkedHashMap<>();
    private AwardData currentRecord;
    private UploadListener uploadListener;
    /**
     * Set for the length of a run and read without the lock by isUploading.
     */
    private volatile String uploadingId;
    private volatile boolean stopped;
    /**
     * The thread of the current run; cleared by stopUpload so a run still going can tell it was
     * superseded.
     */
    private volatile Thread uploadThread;
    /**
     * The client of the latest run, kept so stopUpload can disconnect it in the middle of a
     * transfer.
     */
    private HttpClientUtil httpClient;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public boolean isUploading() {
        return uploadingId != null;
    }

    public void setCurrentRecord(AwardData record) {
        this.currentRecord = record;
    }

    public AwardData getCurrentRecord() {
        return currentRecord;
    }

    public AwardData findRecord(String recordId) {
        return LocalSongStore.getInstance().findRecord(recordId);
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    /**
     * Queues the recording's upload. The optional texts (null when not given) go with it as form
     * fields: title, content, cover path, tags, friend ids, at-users, location and extra.
     */
    public synchronized RecordInfo enqueueUpload(String songId, String recordId, String title, String content,
                                                 String coverPath, int subStage, int state, String tags, int uploadType,
                                                 String friendIds, String atUsers, String location, String extra) {
        RecordInfo task = new RecordInfo();
        // A fresh key per enqueue lets cancelUpload tell this task apart from an older one for the
        // same recording.
        task.setTaskKey(UUID.randomUUID().toString());
        task.setSongId(songId);
        task.setRecordId(recordId);
        task.setSubStage(subStage);
        task.setState(state);
        task.setUploadType(uploadType);
        putParam(task, "title", title);
        putParam(task, "content", content);
        putParam(task, "cover_path", coverPath);
        putParam(task, "tags", tags);
        putParam(task, "friend_ids", friendIds);
        putParam(task, "at_users", atUsers);
        putParam(task, "location", location);
        putParam(task, "extra", extra);
        tasks.put(recordId, task);
        return task;
    }

    private static void putParam(RecordInfo task, String name, String value) {
        // Null fields are left out of the map, so they are not sent at all.
        if (value != null) {
            task.getParams().put(name, value);
        }
    }

    public synchronized RecordInfo getUploadTask(String recordId) {
        return tasks.get(recordId);
    }

    /** Starts the recording's queued upload; a running upload of another recording is stopped first. */
    public synchronized void startUpload(String recordId) {
        final RecordInfo task = tasks.get(recordId);
        // Nothing happens for an id with no task, or when this recording is already uploading.
        if (task == null || recordId.equals(uploadingId)) {
            return;
        }
        if (uploadingId != null && !uploadingId.equals(recordId)) {
            stopUpload();
        }
        // Moving the task out of STATE_WAITING keeps finishUpload from picking it again as the
        // next one.
        task.setState(STATE_READY);
        uploadingId = recordId;
        stopped = false;
        uploadThread = new Thread(() -> runUpload(task), "record-upload");
        uploadThread.start();
    }

    /** Stops the running upload; its task stays queued until cancelled. */
    public synchronized void stopUpload() {
        stopped = true;
        uploadingId = null;
        uploadThread = null;
        if (httpClient != null) {
            // Cuts off the transfer of the run that published this client; that run's later
            // finishUpload then finds it is no longer current and does nothing.
            httpClient.disconnectAll();
        }
    }

    /** Drops the recording's task when the key is that of its current task. */
    public synchronized void cancelUpload(String recordId, String taskKey) {
        RecordInfo task = tasks.get(recordId);
        // A stale key, from a task since replaced by a newer enqueue, leaves the queue unchanged.
        if (task != null && task.getTaskKey().equals(taskKey)) {
            tasks.remove(recordId);
            if (recordId.equals(uploadingId)) {
                stopUpload();
            }
        }
    }

    /** The share link of an uploaded recording, null until its upload succeeded. */
    public String getShareUrl(String onlineId) {
        if (onlineId == null) {
            return null;
        }
        String url = Prefs.getString(KEY_SHARE_URL + onlineId, "");
        // An empty stored value reads as no link.
        return url.length() > 0 ? url : null;
    }

    /** The share kind the server gave the recording (2: a private upload); 0 when unknown. */
    public int getShareType(String onlineId) {
        return onlineId == null ? 0 : Prefs.getInt(KEY_SHARE_TYPE + onlineId, 0);
    }

    private void runUpload(RecordInfo task) {
        boolean success = false;
        String recordId = task.getRecordId();
        try {
            AwardData record = findRecord(recordId);
            // Without the record or a network, the run ends at once as a failure, which still goes
            // through finishUpload.
            if (record != null && HttpClientUtil.isNetworkAvailable()) {
                notifyProgress(recordId, task.getUploadType());
                File file = new File(record.getStoreDir(), record.getFileName());
                // Once converted, the recording is the encrypted MP3 beside it (Wav2Mp3Converter), read as playback reads it.
                byte[] data = readFile(file.exists() ? file : new File(AppUtils.getPlayableTempPath(file.getPath() + "_mp3")));
                // The fixed fields go into the query as they are; only the optional task params
                // are URL-encoded, in the order the map yields them.
                StringBuilder url = new StringBuilder(UrlConfig.getUrl(ApiEndpoint.UPLOAD_RECORD))
                        .append("?user_id=").append(UserSession.getInstance().getUserId())
                        .append("&song_id=").append(task.getSongId())
                        .append("&record_id=").append(recordId)
                        .append("&upload_type=").append(task.getUploadType())
                        .append("&sub_stage=").append(task.getSubStage())
                        .append("&score=").append(record.getScore());
                for (Map.Entry<String, String> param : task.getParams().entrySet()) {
                    url.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpClientUtil client = new HttpClientUtil();
                // The client is published under the lock only if this thread is still current; a
                // run stopped before this point returns here without sending and without calling
                // finishUpload.
                synchronized (this) {
                    if (uploadThread != Thread.currentThread()) {
                        return;
                    }
                    httpClient = client;
                }
                String reply = client.sendPostForString(url.toString(), data);
                // A reply that arrives after stopUpload or after a newer startUpload is ignored.
                if (uploadThread == Thread.currentThread() && reply != null) {
                    // "o" 0 on success, "a" the online id, "b" the share link, "c" the share kind.
                    JSONObject json = new JSONObject(reply);
                    // Any other code, or no code at all (-1), leaves success false, so the task
                    // stays queued.
                    if (json.optInt("o", -1) == 0) {
                        String onlineId = json.optString("a");
                        Prefs.putString(KEY_SHARE_URL + onlineId, json.optString("b"));
                        Prefs.putInt(KEY_SHARE_TYPE + onlineId, json.optInt("c"));
                        record.setOnlineId(onlineId);
                        // The record keeps the online id and upload state 3, saved through
                        // LocalSongStore.
                        record.setUploadState(3);
                        LocalSongStore.getInstance().saveRecord(record);
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            // Read, network and JSON failures all end up as a failed upload.
            e.printStackTrace();
        }
        finishUpload(task, success);
    }

    private void finishUpload(RecordInfo task, boolean success) {
        RecordInfo next = null;
        synchronized (this) {
            // Only the current run of this recording may finish; a run that was stopped or
            // replaced meanwhile leaves the queue alone.
            if (!task.getRecordId().equals(uploadingId) || uploadThread != Thread.currentThread()) {
                return;
            }
            uploadingId = null;
            if (success) {
                // A failed task stays queued until a later startUpload or cancelUpload.
                tasks.remove(task.getRecordId());
            }
            // Scans a copy of the values in queue order. Example: the queue A (just finished), B
            // in state 0, C in state 5 gives next = C.
            for (RecordInfo queued : new ArrayList<>(tasks.values())) {
                if (queued.getState() == STATE_WAITING) {
                    next = queued;
                    break;
                }
            }
        }
        // The listener call and the next start run outside the lock; startUpload takes the lock
        // itself.
        UploadListener listener = uploadListener;
        if (listener != null) {
            listener.onUploadFinished(task.getRecordId(), success);
        }
        if (next != null) {
            startUpload(next.getRecordId());
        }
    }

    private void notifyProgress(String recordId, int state) {
        UploadListener listener = uploadListener;
        if (listener != null) {
            listener.onUploadProgress(recordId, state);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // The array is sized once from the file's length; the loop fills it and stops early only
        // at end of stream.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
        }
        return data;
    }
}
