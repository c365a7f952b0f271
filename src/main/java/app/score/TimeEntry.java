package app.score;

/** The pitch the singer held at a moment of the song (ms). */
public class TimeEntry {
    private final int time;
    /** Pitch values fit a short, as the score files store them. */
    private final short tone;

    public TimeEntry(int time, int tone) {
        this.time = time;
        this.tone = (short) tone;
    }

    public int getTime() {
        return time;
    }

    public short getTone() {
        return tone;
    }
}
