package app.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.util.Logger;
import privinix.recordhelp.TimeListener;

/**
 * Records the microphone beside the accompaniment player into the output path, a 16-bit mono
 * 44.1 kHz PCM WAV. The file is kept aligned with the accompaniment: after the 44-byte header, the
 * sample at a byte offset is the one sung at that position of the song.
 * Capture starts with startRecord(); audio is written only while playing and not paused.
 */
public class CloudSongSession {
    private static final int SAMPLE_RATE = 44100;
    /** Callers seek the accompaniment this many ms before the target. */
    private static final long SEEK_LEAD_MS = 3000;
    private static final int HEADER = 44;

    private static CloudSongSession instance;

    public TimeListener timeListener;
    public TimeListener progressListener;
    /** Hears each recorded block as 16-bit samples, for the pitch detector. */
    private volatile PitchBufferListener pitchListener;

    private final Object lock = new Object();
    private int bufferSize;
    private String outputPath;
    private AudioRecord audioRecord;
    private RandomAccessFile output;
    private Thread captureThread;
    private volatile boolean capturing;
    private volatile boolean playing;
    private volatile boolean paused;

    public static synchronized CloudSongSession getInstance() {
        if (instance == null) {
            instance = new CloudSongSession();
        }
        return instance;
    }

    /** Works out the capture buffer size once; 0 means the device can't record this format. */
    public void init() {
        synchronized (lock) {
            if (bufferSize > 0) return;
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            bufferSize = min > 0 ? min * 2 : 0;
        }
    }

    public void setListener(PitchBufferListener listener) {
        pitchListener = listener;
    }

    public void setOutputPath(String path) {
        synchronized (lock) {
            outputPath = path;
        }
    }

    public void setRecordPath(String path) {
        setOutputPath(path);
    }

    /** Opens the output file empty and the microphone. */
    public void prepare() {
        init();
        synchronized (lock) {
            closeOutput();
            releaseRecord();
            if (outputPath == null || bufferSize <= 0) {
                Logger.kLog("CloudSongSession: no output path or buffer size");
                return;
            }
            try {
                File file = new File(outputPath);
                File dir = file.getParentFile();
                if (dir != null) dir.mkdirs();
                output = new RandomAccessFile(file, "rw");
                output.setLength(0);
                output.write(wavHeader(0));
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    Logger.kLog("CloudSongSession: microphone not initialised");
                    releaseRecord();
                }
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                Logger.kLog("CloudSongSession: prepare failed " + e);
                closeOutput();
                releaseRecord();
            }
        }
    }

    /** Starts capturing; nothing is written until startPlay(). */
    public void startRecord() {
        synchronized (lock) {
            if (capturing || audioRecord == null) return;
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                Logger.kLog("CloudSongSession: startRecording failed " + e);
                return;
            }
            capturing = true;
            paused = false;
            final AudioRecord record = audioRecord;
            captureThread = new Thread(() -> capture(record), "CloudSongSession");
            captureThread.start();
        }
    }

    public void startPlay() {
        playing = true;
    }

    public void start() {
        startRecord();
        startPlay();
    }

    public void pause() {
        paused = true;
    }

    /** Continues writing at the accompaniment position [positionMs]. */
    public void resume(int positionMs) {
        synchronized (lock) {
            align(positionMs);
        }
        paused = false;
    }

    public void resumeAt(int positionMs) {
        resume(positionMs);
    }

    /**
     * The accompaniment jumps from [current] to [target] less the lead; the file follows it and
     * the listeners get [value] (score or skip time) as the actual time.
     */
    public void seek(long current, long target, int value) {
        synchronized (lock) {
            align(current);
            align(Math.max(0, target - SEEK_LEAD_MS));
        }
        if (timeListener != null) timeListener.onProgressChanged(0L, value);
        if (progressListener != null) progressListener.onProgressChanged(0L, value);
    }

    public void skip(long current, long target, int time) {
        seek(current, target, time);
    }

    /**
     * Moves the write position to the accompaniment's [musicTime]. False until the microphone
     * has delivered audio, so the caller asks again on its next poll.
     */
    public boolean syncStart(int musicTime) {
        synchronized (lock) {
            if (!capturing || output == null) return false;
            try {
                if (output.length() <= HEADER) return false;
            } catch (IOException e) {
                return false;
            }
            align(musicTime);
            return true;
        }
    }

    /** Stops capturing and closes the output file, which keeps what was recorded. */
    public void stopRecord() {
        Thread thread;
        synchronized (lock) {
            capturing = false;
            playing = false;
            thread = captureThread;
            captureThread = null;
        }
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (lock) {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
            }
            closeOutput();
        }
    }

    public void stop() {
        stopRecord();
    }

    /** Forgets the listeners and the output path so the next song starts afresh. */
    public void clear() {
        stopRecord();
        synchronized (lock) {
            timeListener = null;
            progressListener = null;
            outputPath = null;
            paused = false;
        }
    }

    /** Stops and gives the microphone back. */
    public void release() {
        stopRecord();
        synchronized (lock) {
            releaseRecord();
        }
    }

    private void capture(AudioRecord record) {
        byte[] buffer = new byte[bufferSize];
        while (capturing) {
            int read = record.read(buffer, 0, buffer.length);
            if (read <= 0) {
                if (read < 0) break;
                continue;
            }
            if (!playing || paused) continue;
            synchronized (lock) {
                if (output == null) break;
                try {
                    output.write(buffer, 0, read);
                } catch (IOException e) {
                    Logger.kLog("CloudSongSession: write failed " + e);
                    break;
                }
            }
            PitchBufferListener listener = pitchListener;
            if (listener != null) {
                short[] samples = new short[read / 2];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                }
                listener.onPitchBuffer(samples);
            }
        }
    }

    /** Moves the write position to [positionMs], padding with silence or cutting off the rest. */
    private void align(long positionMs) {
        if (output == null) return;
        long offset = HEADER + Math.max(0, positionMs) * SAMPLE_RATE / 1000 * 2;
        try {
            long length = output.length();
            if (offset < length) {
                output.setLength(offset);
            } else if (offset > length) {
                output.seek(length);
                byte[] silence = new byte[8192];
                long left = offset - length;
                while (left > 0) {
                    int n = (int) Math.min(silence.length, left);
                    output.write(silence, 0, n);
                    left -= n;
                }
            }
            output.seek(offset);
        } catch (IOException e) {
            Logger.kLog("CloudSongSession: align failed " + e);
        }
    }

    private void closeOutput() {
        if (output == null) return;
        try {
            long length = output.length();
            output.seek(0);
            output.write(wavHeader(Math.max(0, length - HEADER)));
        } catch (IOException e) {
            Logger.kLog("CloudSongSession: header failed " + e);
        }
        try {
            output.close();
        } catch (IOException ignored) {
        }
        output = null;
    }

    private void releaseRecord() {
        if (audioRecord == null) return;
        audioRecord.release();
        audioRecord = null;
    }

    /** The header of a 16-bit mono PCM WAV at SAMPLE_RATE holding [dataBytes]. */
    private static byte[] wavHeader(long dataBytes) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataBytes);
        return header.array();
    }
}
