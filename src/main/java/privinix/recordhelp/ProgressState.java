/*
 * Mutable holder for a millisecond start, end and duration, plus a start and end index.
 */
package privinix.recordhelp;

public class ProgressState {
    public long startMs;
    public long endMs;
    public long durationMs;

    public int startIndex;
    public int endIndex;
}
