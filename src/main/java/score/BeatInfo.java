package score;

import java.util.List;

/** The beat of a song's lyrics: when the first timed words start, when the song ends, and its long silences ("end|start" ms). */
public class BeatInfo {
    public long firstStartTime;
    public long endTime;
    public List<String> silenceRanges;
}
