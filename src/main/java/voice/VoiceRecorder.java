package voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Records one voice message at a time from the microphone into a file (AAC), reporting the input
 * level while it runs. A recording ends by {@link #stop()} or after {@link #MAX_SECONDS}, and is
 * then reported with its length; {@link #cancel()} drops it.
 */
public class VoiceRecorder {
    public static final int MAX_SECONDS = 60;
    private static final int MIN_MILLIS = 1000;
    private static final long LEVEL_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private VoiceRecordListener listener;
    private String path;
    private long startedAt;

    private final Runnable levelTick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            if (SystemClock.elapsedRealtime() - startedAt >= MAX_SECONDS * 1000L) {
                stop();
                return;
            }
            int amplitude;
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                amplitude = 0;
            }
            if (listener != null) {
                listener.onVoiceLevel(amplitude > 1 ? (float) (20 * Math.log10(amplitude)) : 0f);
            }
            handler.postDelayed(this, LEVEL_INTERVAL_MS);
        }
    };

    public synchronized boolean isIdle() {
        return recorder == null;
    }

    public synchronized void start(String path, VoiceRecordListener listener) {
        if (recorder != null) {
            return;
        }
        this.path = path;
        this.listener = listener;
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mr.setOutputFile(path);
            mr.setOnErrorListener((r, what, extra) -> fail());
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            mr.release();
            if (listener != null) {
                listener.resetRecordState();
            }
            return;
        }
        recorder = mr;
        startedAt = SystemClock.elapsedRealtime();
        handler.post(levelTick);
    }

    /** Ends the recording and reports it with its length. */
    public void stop() {
        MediaRecorder mr;
        long millis;
        synchronized (this) {
            mr = recorder;
            if (mr == null) {
                return;
            }
            recorder = null;
            millis = SystemClock.elapsedRealtime() - startedAt;
        }
        handler.removeCallbacks(levelTick);
        int length;
        try {
            mr.stop();
            length = millis < MIN_MILLIS ? 0 : (int) Math.round(millis / 1000.0);
        } catch (RuntimeException e) {
            length = -1;
        } finally {
            mr.release();
        }
        if (length <= 0) {
            new File(path).delete();
        }
        if (listener != null) {
            listener.onVoiceRecorded(path, length);
        }
    }

    /** Drops the recording in progress without reporting it. */
    public void cancel() {
        MediaRecorder mr;
        synchronized (this) {
            mr = recorder;
            recorder = null;
        }
        handler.removeCallbacks(levelTick);
        if (mr == null) {
            return;
        }
        try {
            mr.stop();
        } catch (RuntimeException ignored) {
            // nothing was recorded yet
        }
        mr.release();
        new File(path).delete();
    }

    private void fail() {
        String failedPath = path;
        cancel();
        if (listener != null) {
            listener.onVoiceStopped(failedPath);
        }
    }
}
