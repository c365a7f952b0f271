package app.data;

/**
 * One line of a lyric: its text and time span in ms and, for word-timed lyrics, each word with
 * its start time and pitch.
 */
public class LyricLine {
    public long startTime;
    public long endTime;
    public long duration;
    public String text;

    /** The words of a word-timed line; null for a plain line. */
    public String[] words;
    /** Start of each word, in ms from the start of the song. */
    public long[] times;
    /** Start of each word in ms from the start of the song, as the sing screen reads them (SongPlayer's word start times). */
    public long[] wordTimes;
    /** Pitch of each word. */
    public long[] pitches;
    /** Per-word marks given after the pitch; null when the lyric has none. */
    public long[] flags;
    /** Per-word marks of a word-timed line, 0 where none is given (0x80 marks the word that starts a sentence). */
    public long[] wordFlags;
    /** The words of a word-timed line, as words. */
    public String[] wordTexts;
}
