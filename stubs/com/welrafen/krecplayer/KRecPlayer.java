// Stand-in for the native KRecPlayer karaoke engine (com.welrafen.krecplayer), which no served
// package provides. It plays the accompaniment with MediaPlayer and reports status changes
// (1 playing, 2 paused, 0 closed). While it plays, the voice is captured from the microphone
// (android.media.AudioRecord, 44.1 kHz mono 16-bit) in step with the accompaniment's position:
// recordPath holds the voice as a PCM WAV from the open position on, and each full buffer of 2048
// samples goes to onKRecPlayerPitchBufOut. On close, savePath is written as a 16-bit mono 44.1 kHz
// PCM WAV: the voice (at the record volume) mixed with the accompaniment (at the accompaniment
// volume) when the accompaniment is a 16-bit PCM WAV, else the voice alone. The ear-return, key
// shift and reverb are not available: those settings are kept and read back.
// Positions and durations are in seconds, seek takes milliseconds.
package com.welrafen.krecplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.welrafen.kplayer.LeadTrack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class KRecPlayer {
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSED = 2;

    private static final int RATE = 44100;
    private static final int HEADER = 44;

    private final MediaPlayer player = new MediaPlayer();
    private final LeadTrack lead = new LeadTrack();
    private KRecRlayerObs listener;
    private boolean opened;
    private boolean released;
    private float accompVolume = 1f;
    private float recordVolume = 1f;
    private float reverbGain;
    private float sysVolume = 1f;
    private int key;
    private boolean erBack;

    private String accompanyPath;
    private String recordPath;
    private String savePath;
    /** Accompaniment position (ms) where the voice file starts. */
    private long voiceStartMs;
    private AudioRecord recorder;
    private RandomAccessFile voice;
    /** Next voice sample to write, and the voice's length, in samples. */
    private long cursor;
    private long voiceLength;
    private Thread captureThread;
    private volatile boolean capturing;

    public KRecPlayer() {
        player.setOnCompletionListener(mp -> {
            KRecRlayerObs l = listener;
            if (l != null) {
                l.onKRecPlayerFinished();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            opened = false;
            KRecRlayerObs l = listener;
            if (l != null) {
                l.onKRecPlayerFailed(what);
            }
            return true;
        });
    }

    public void setListener(KRecRlayerObs listener) {
        this.listener = listener;
    }

    public int open(String accompanyPath, String recordPath, String savePath) {
        return open(accompanyPath, recordPath, savePath, 0f);
    }

    /** Opens the accompaniment at {@code startSeconds}; 0 on success, -1 on failure. */
    public int open(String accompanyPath, String recordPath, String savePath, float startSeconds) {
        stopCapture();
        return openPlayer(accompanyPath, recordPath, savePath, startSeconds);
    }

    private synchronized int openPlayer(String accompanyPath, String recordPath, String savePath, float startSeconds) {
        if (released || accompanyPath == null) {
            return -1;
        }
        finishRecording();
        try {
            player.reset();
            opened = false;
            player.setDataSource(accompanyPath);
            player.prepare();
            if (startSeconds > 0) {
                player.seekTo((int) (startSeconds * 1000));
            }
        } catch (Exception e) {
            KRecRlayerObs l = listener;
            if (l != null) {
                l.onKRecPlayerFailed(-1);
            }
            return -1;
        }
        opened = true;
        applyVolume();
        this.accompanyPath = accompanyPath;
        this.recordPath = recordPath;
        this.savePath = savePath;
        openRecording();
        return 0;
    }

    private void openRecording() {
        if (recordPath == null) {
            return;
        }
        try {
            File file = new File(recordPath);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            voice = new RandomAccessFile(file, "rw");
            voice.setLength(0);
            voice.write(wavHeader(0));
        } catch (IOException e) {
            voice = null;
            return;
        }
        voiceStartMs = player.getCurrentPosition();
        cursor = 0;
        voiceLength = 0;
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size * 2);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
            recorder = null;
        }
    }

    public synchronized void play() {
        if (opened) {
            player.start();
            lead.follow(true, player.getCurrentPosition());
            startCapture();
            status(STATUS_PLAYING);
        }
    }

    public void pause() {
        synchronized (this) {
            if (!opened || !player.isPlaying()) {
                return;
            }
            player.pause();
            lead.follow(false, player.getCurrentPosition());
        }
        stopCapture();
        status(STATUS_PAUSED);
    }

    public synchronized void seek(long positionMs) {
        if (opened) {
            player.seekTo((int) Math.max(0, positionMs));
            lead.follow(player.isPlaying(), positionMs);
            synchronized (captureLock) {
                // The voice follows the accompaniment: singing after a seek lands at the new place.
                cursor = Math.max(0, samplesAt(Math.max(0, positionMs)));
            }
        }
    }

    public synchronized double getPostion() {
        return opened ? player.getCurrentPosition() / 1000.0 : 0;
    }

    public synchronized double getDuration() {
        return opened ? player.getDuration() / 1000.0 : 0;
    }

    public void close() {
        stopCapture();
        synchronized (this) {
            finishRecording();
            if (!released) {
                player.reset();
                lead.follow(false, 0);
            }
            if (opened) {
                opened = false;
                status(STATUS_CLOSED);
            }
        }
    }

    public void release() {
        stopCapture();
        synchronized (this) {
            finishRecording();
            if (!released) {
                released = true;
                opened = false;
                player.release();
                lead.release();
            }
        }
    }

    private void status(int status) {
        KRecRlayerObs l = listener;
        if (l != null) {
            l.onKRecPlayerStatusChanged(status);
        }
    }

    // ---- the voice ----

    private final Object captureLock = new Object();

    private long samplesAt(long positionMs) {
        return (positionMs - voiceStartMs) * RATE / 1000;
    }

    /** The voice sample the accompaniment has reached, -1 while it is not playing. */
    private synchronized long target() {
        return opened && player.isPlaying() ? samplesAt(player.getCurrentPosition()) : -1;
    }

    private void startCapture() {
        if (recorder == null || voice == null || capturing) {
            return;
        }
        recorder.startRecording();
        capturing = true;
        captureThread = new Thread(() -> {
            while (capturing) {
                long target = target();
                if (target < 0 || !captureTo(target, false)) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "KRecPlayer-capture");
        captureThread.start();
    }

    private void stopCapture() {
        Thread thread;
        long target;
        synchronized (this) {
            if (!capturing) {
                return;
            }
            capturing = false;
            thread = captureThread;
            captureThread = null;
            target = opened ? samplesAt(player.getCurrentPosition()) : -1;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (target >= 0) {
            captureTo(target, true);
        }
        synchronized (this) {
            if (recorder != null) {
                recorder.stop();
            }
        }
    }

    /**
     * Reads the microphone in whole buffers up to {@code target} samples, the rest too when
     * {@code drain}; false when there was nothing to read.
     */
    private boolean captureTo(long target, boolean drain) {
        short[] buffer = new short[2048];
        boolean read = false;
        while (true) {
            int got;
            synchronized (captureLock) {
                if (recorder == null || voice == null || cursor >= target
                        || !drain && target - cursor < buffer.length) {
                    return read;
                }
                got = recorder.read(buffer, 0, (int) Math.min(buffer.length, target - cursor));
                if (got <= 0) {
                    return read;
                }
                try {
                    voice.seek(HEADER + cursor * 2);
                    voice.write(toBytes(buffer, got));
                } catch (IOException e) {
                    return read;
                }
                cursor += got;
                voiceLength = Math.max(voiceLength, cursor);
            }
            read = true;
            KRecRlayerObs l = listener;
            if (l != null && got == buffer.length) {
                try {
                    l.onKRecPlayerPitchBufOut(Arrays.copyOf(buffer, got));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Ends the voice file and writes the saved file from it. */
    private void finishRecording() {
        long length;
        synchronized (captureLock) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if (voice == null) {
                return;
            }
            length = voiceLength;
            try {
                voice.seek(0);
                voice.write(wavHeader(length * 2));
                voice.setLength(HEADER + length * 2);
                voice.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            voice = null;
        }
        if (savePath != null && !savePath.equals(recordPath)) {
            try {
                writeSaved(length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeSaved(long length) throws IOException {
        File out = new File(savePath);
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        PcmWav accompany = PcmWav.open(accompanyPath);
        try (InputStream in = new BufferedInputStream(new FileInputStream(recordPath));
             OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            os.write(wavHeader(length * 2));
            in.skip(HEADER);
            long startFrame = accompany == null ? 0 : voiceStartMs * accompany.rate / 1000;
            byte[] two = new byte[2];
            for (long i = 0; i < length; i++) {
                if (in.read(two) < 2) {
                    break;
                }
                double sample = (short) ((two[0] & 0xff) | (two[1] << 8)) * recordVolume;
                if (accompany != null) {
                    sample += accompany.sampleAt(startFrame + i * accompany.rate / RATE) * accompVolume;
                }
                int s = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample)));
                os.write(s & 0xff);
                os.write((s >> 8) & 0xff);
            }
        } finally {
            if (accompany != null) {
                accompany.close();
            }
        }
    }

    private static byte[] toBytes(short[] samples, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    /** The 44-byte header of a 16-bit mono 44.1 kHz PCM WAV holding {@code dataBytes}. */
    private static byte[] wavHeader(long dataBytes) {
        byte[] h = new byte[HEADER];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, RATE);
        putInt(h, 28, RATE * 2);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        return h;
    }

    private static void put(byte[] h, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            h[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int value) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (value >> (8 * i));
        }
    }

    /** A 16-bit PCM WAV read forward frame by frame, its channels averaged. */
    private static final class PcmWav {
        final int rate;
        private final int channels;
        private final DataInputStream in;
        private final long frames;
        private long next;
        private int current;

        private PcmWav(DataInputStream in, int rate, int channels, long frames) {
            this.in = in;
            this.rate = rate;
            this.channels = channels;
            this.frames = frames;
        }

        /** Null when the file is not a 16-bit PCM WAV. */
        static PcmWav open(String path) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
                byte[] id = new byte[4];
                in.readFully(id);
                if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                    throw new IOException("not RIFF");
                }
                in.skipBytes(4);
                in.readFully(id);
                if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                    throw new IOException("not WAVE");
                }
                int format = -1, channels = 0, rate = 0, bits = 0;
                while (true) {
                    in.readFully(id);
                    String chunk = new String(id, "US-ASCII");
                    long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                    if (chunk.equals("fmt ")) {
                        format = Short.reverseBytes(in.readShort()) & 0xffff;
                        channels = Short.reverseBytes(in.readShort());
                        rate = Integer.reverseBytes(in.readInt());
                        in.skipBytes(6);
                        bits = Short.reverseBytes(in.readShort());
                        skipFully(in, size - 16 + (size & 1));
                    } else if (chunk.equals("data")) {
                        boolean pcm = format == 1 || format == 0xfffe;
                        if (!pcm || bits != 16 || channels < 1 || rate <= 0) {
                            throw new IOException("not 16-bit PCM");
                        }
                        return new PcmWav(in, rate, channels, size / (2L * channels));
                    } else {
                        skipFully(in, size + (size & 1));
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                return null;
            }
        }

        private static void skipFully(DataInputStream in, long n) throws IOException {
            while (n > 0) {
                int skipped = in.skipBytes((int) Math.min(n, Integer.MAX_VALUE));
                if (skipped <= 0) {
                    throw new EOFException();
                }
                n -= skipped;
            }
        }

        /** The frame at {@code index} (never before the last one asked), 0 past the end. */
        int sampleAt(long index) throws IOException {
            if (index >= frames) {
                return 0;
            }
            while (next <= index) {
                int sum = 0;
                for (int c = 0; c < channels; c++) {
                    sum += Short.reverseBytes(in.readShort());
                }
                current = sum / channels;
                next++;
            }
            return current;
        }

        void close() {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- settings ----

    public synchronized void setAccompVolume(float accompVolume) {
        this.accompVolume = accompVolume;
        applyVolume();
    }

    public float getAccompVolume() {
        return accompVolume;
    }

    /** The voice's volume in the saved mix. */
    public void setRecordVolume(float recordVolume) {
        this.recordVolume = recordVolume;
    }

    public float getRecordVolume() {
        return recordVolume;
    }

    public void setReverbGain(float reverbGain) {
        this.reverbGain = reverbGain;
    }

    public float getReverbGain() {
        return reverbGain;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /** The system volume the engine balances the recording against; MediaPlayer already follows it. */
    public void setSysVolume(float sysVolume) {
        this.sysVolume = sysVolume;
    }

    /** Ear-return (hearing one's own voice in the headset); kept, as the stand-in plays no voice back. */
    public void setOnErBack(boolean erBack) {
        this.erBack = erBack;
    }

    /** The lead track's file; {@code type} is the engine's format code. */
    public void setLeadSongPath(String path, int type) {
        lead.setPath(path);
        synchronized (this) {
            if (opened) {
                lead.follow(player.isPlaying(), player.getCurrentPosition());
            }
        }
    }

    public float getLeadSongVolume() {
        return lead.getVolume();
    }

    public void setLeadSongVolume(float volume) {
        lead.setVolume(volume);
    }

    public boolean getUseLeadSong() {
        return lead.isOn();
    }

    public void setUseLeadSong(boolean use) {
        lead.setOn(use);
    }

    private void applyVolume() {
        if (opened) {
            float v = Math.max(0f, Math.min(1f, accompVolume));
            player.setVolume(v, v);
        }
    }
}
