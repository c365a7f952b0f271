package util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short prompt tones of one kind of screen: kind 1 the floating player's next and close taps,
 * kind 4 the specify-sing countdown's tick. The tones are the system's, played on the music
 * stream; release() frees the tone generator.
 */
public class TuningItem {
    private static final int DURATION_MS = 150;

    private final int kind;
    private ToneGenerator tones;

    public TuningItem(int kind) {
        this.kind = kind;
        try {
            tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
        } catch (RuntimeException e) {
            // No tone generator on this device: the prompts stay silent.
            tones = null;
        }
    }

    /** The tick of this kind. */
    public void play() {
        start(kind == 4 ? ToneGenerator.TONE_PROP_BEEP : ToneGenerator.TONE_PROP_PROMPT);
    }

    public void playNextEffect() {
        start(ToneGenerator.TONE_PROP_ACK);
    }

    public void playCloseEffect() {
        start(ToneGenerator.TONE_PROP_NACK);
    }

    public synchronized void release() {
        if (tones != null) {
            tones.release();
            tones = null;
        }
    }

    private synchronized void start(int tone) {
        if (tones != null) {
            tones.startTone(tone, DURATION_MS);
        }
    }
}
