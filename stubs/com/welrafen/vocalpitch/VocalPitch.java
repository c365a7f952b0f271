// Stand-in for the native vocal pitch scorer (com.welrafen.vocalpitch), which no served package
// provides. For each buffer of 16-bit mono PCM (44.1 kHz) it returns {tone, score, decibel}: the
// sung MIDI note found by autocorrelation (0 when nothing is sung), -1 for the score (this
// stand-in does not grade against the melody) and the level in dB above the 16-bit floor (0..96).
package com.welrafen.vocalpitch;

import java.util.List;

public class VocalPitch {
    private static final int SAMPLE_RATE = 44100;
    private static final int MIN_LAG = SAMPLE_RATE / 1000; // 1000 Hz
    private static final int MAX_LAG = SAMPLE_RATE / 70;   // 70 Hz

    private boolean released;

    /** The melody to grade against from {@code startMs}; this stand-in does not grade. */
    public void init(List<NoteInfo> noteInfos, long startMs) {
        released = false;
    }

    public byte[] getDataOfBuf(short[] pcm) {
        if (released || pcm == null || pcm.length == 0) {
            return null;
        }
        double sum = 0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / pcm.length);
        int decibel = rms < 1 ? 0 : (int) Math.min(96, Math.round(20 * Math.log10(rms)));
        int tone = decibel < 30 ? 0 : midiNote(pcm);
        return new byte[]{(byte) tone, (byte) -1, (byte) decibel};
    }

    private static int midiNote(short[] pcm) {
        int maxLag = Math.min(MAX_LAG, pcm.length / 2);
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
        if (bestLag <= 0) {
            return 0;
        }
        double frequency = (double) SAMPLE_RATE / bestLag;
        int note = (int) Math.round(69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
        return Math.max(0, Math.min(127, note));
    }

    public void release() {
        released = true;
    }
}
