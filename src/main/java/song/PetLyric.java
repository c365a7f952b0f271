package song;

/**
 * A pet level reached at a score threshold while a work plays.
 */
public class PetLyric {
    private int threshold;
    private int level;

    public int getThreshold() {
        return threshold;
    }

    public int getLevel() {
        return level;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
