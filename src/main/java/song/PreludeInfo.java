package song;

import java.util.List;

/**
 * Where a work's prelude ends and which ranges the player may skip ("start|end" in ms).
 */
public class PreludeInfo {
    public long preludeEnd;
    public List<String> skipRanges;

    /** Forgets the prelude and skip ranges of the previous work. */
    public void reset() {
        preludeEnd = 0;
        skipRanges = null;
    }
}
