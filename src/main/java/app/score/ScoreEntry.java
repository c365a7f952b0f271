package app.score;

/** A score the singer got at a moment of the song (ms). */
public class ScoreEntry {
    private final int time;
    private final int value;

    public ScoreEntry(int time, int value) {
        this.time = time;
        this.value = value;
    }

    public int getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }
}
