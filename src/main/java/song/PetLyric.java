package song;

/**
 * A pet level reached at a score threshold while a work plays; the pet info reply
 * (RecordApi.parsePetList) gives each as "c" (the threshold) and "l" (the level).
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

    /** "c" of the pet info: the score the level needs. */
    public void setContent(String content) {
        threshold = toInt(content);
    }

    /** "l" of the pet info: the level. */
    public void setLyricUrl(String level) {
        this.level = toInt(level);
    }

    private static int toInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
