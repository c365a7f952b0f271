// Stand-in for the native vocal pitch scorer (com.welrafen.vocalpitch), which no served package
// provides. For each buffer of 16-bit mono PCM (44.1 kHz) it returns {tone, score, decibel}: the
// sung MIDI note found by autocorrelation (0 when nothing is sung), the score of that buffer
// (0..100) and the level in dB above the 16-bit floor (0..96). The buffers are timed from init's
// start on; the melody note in force is the last one given at or before that time. The score is -1
// before the first note; 0 when nothing is sung; when the note's value is a MIDI note (1..127),
// 100 less 15 for each semitone between the sung and the melody note (octaves aside); otherwise,
// how clearly the voice holds one pitch (its normalised autocorrelation peak, in percent).
// A note flagged 0x80 starts a sentence: the first buffer after the next sentence starts carries a
// fourth byte, the finished sentence's line score (the mean of its buffer scores, 0 when nothing
// was sung in it).
package com.welrafen.vocalpitch;

import java.util.ArrayList;
import java.util.List;

public class VocalPitch {
    private static final int SAMPLE_RATE = 44100;
    private static final int MIN_LAG = SAMPLE_RATE / 1000; // 1000 Hz
    private static final int MAX_LAG = SAMPLE_RATE / 70;   // 70 Hz
    private static final byte SENTENCE = (byte) 0x80;

    private final List<NoteInfo> notes = new ArrayList<>();
    private long samples;
    private long startMs;
    private boolean released;
    private long sentenceStart = -1;
    private int sentenceSum;
    private int sentenceCount;

    /** The melody to grade against, the buffers starting at {@code startMs}. */
    public void init(List<NoteInfo> noteInfos, long startMs) {
        notes.clear();
        if (noteInfos != null) {
            notes.addAll(noteInfos);
        }
        this.startMs = startMs;
        samples = 0;
        released = false;
        sentenceStart = -1;
        sentenceSum = 0;
        sentenceCount = 0;
    }

    public byte[] getDataOfBuf(short[] pcm) {
        if (released || pcm == null || pcm.length == 0) {
            return null;
        }
        long timeMs = startMs + samples * 1000 / SAMPLE_RATE;
        samples += pcm.length;
        double sum = 0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / pcm.length);
        int decibel = rms < 1 ? 0 : (int) Math.min(96, Math.round(20 * Math.log10(rms)));
        double[] pitch = decibel < 30 ? null : pitch(pcm);
        int tone = pitch == null ? 0 : midiNote(pitch[0]);
        NoteInfo note = null;
        long sentence = -1;
        for (NoteInfo n : notes) {
            if (n.value <= timeMs) {
                note = n;
                if (n.flag == SENTENCE) {
                    sentence = n.value;
                }
            }
        }
        int score;
        if (note == null) {
            score = -1;
        } else if (tone == 0) {
            score = 0;
        } else if (note.flag > 0) {
            int distance = Math.abs(tone - note.flag) % 12;
            score = Math.max(0, 100 - 15 * Math.min(distance, 12 - distance));
        } else {
            score = (int) Math.round(Math.max(0, Math.min(1, pitch[1])) * 100);
        }
        int lineScore = -1;
        if (sentence != sentenceStart) {
            if (sentenceStart >= 0) {
                lineScore = sentenceCount == 0 ? 0 : sentenceSum / sentenceCount;
            }
            sentenceStart = sentence;
            sentenceSum = 0;
            sentenceCount = 0;
        }
        if (sentence >= 0 && score >= 0) {
            sentenceSum += score;
            sentenceCount++;
        }
        return lineScore < 0 ? new byte[]{(byte) tone, (byte) score, (byte) decibel}
                : new byte[]{(byte) tone, (byte) score, (byte) decibel, (byte) lineScore};
    }

    /** {frequency, clarity} of the strongest period, null when none is found. */
    private static double[] pitch(short[] pcm) {
        int maxLag = Math.min(MAX_LAG, pcm.length / 2);
        double energy = 0;
        for (short s : pcm) {
            energy += (double) s * s;
        }
        double best = 0;
        int bestLag = -1;
        for (int lag = MIN_LAG; lag <= maxLag; lag++) {
            double acc = 0;
            for (int i = 0; i + lag < pcm.length; i++) {
                acc += (double) pcm[i] * pcm[i + lag];
            }
            if (acc > best) {
                best = acc;
                bestLag = lag;
            }
        }
        if (bestLag <= 0 || energy == 0) {
            return null;
        }
        double clarity = best / (energy * (pcm.length - bestLag) / pcm.length);
        return new double[]{(double) SAMPLE_RATE / bestLag, clarity};
    }

    private static int midiNote(double frequency) {
        int note = (int) Math.round(69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
        return Math.max(0, Math.min(127, note));
    }

    public void release() {
        released = true;
    }
}
