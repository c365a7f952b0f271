package app.score;

/** How loud the singer was at a moment of the song (ms). */
public class DecibelPoint {
    private final int time;
    private final int decibel;

    public DecibelPoint(int time, int decibel) {
        this.time = time;
        this.decibel = decibel;
    }

    public int getTime() {
        return time;
    }

    public int getDecibel() {
        return decibel;
    }
}
