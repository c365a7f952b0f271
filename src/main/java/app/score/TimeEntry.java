package app.score;

/** The pitch the singer held at a moment of the song (ms). */
public class TimeEntry {
    private final int time;
    private final int tone;

    public TimeEntry(int time, int tone) {
        this.time = time;
        this.tone = tone;
    }

    public int getTime() {
        return time;
    }

    public int getTone() {
        return tone;
    }
}
