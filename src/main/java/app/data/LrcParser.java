/*
 * Turns lyric text into LyricLine objects sorted by start time, and answers which line is being
 * sung at a given time. parse stores the result for getLines, getStartTime and getDulLineByTimeEx,
 * and clear drops it. For each text line, the leading time tags are read first, then one LyricLine
 * is built per tag, all sharing the rest of the line. After sorting, lines that still have no
 * length end where the next line starts.
 */
package app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a lyric text into lines. A line starts with one or more time tags, either "[mm:ss.xx]"
 * or "[start,length]" in ms; words may carry "<offset,length,pitch[,mark]>" tags (offset in ms from
 * the start of the line). "[offset:ms]" shifts every line. Every lyric type is read this way.
 */
public class LrcParser {
    /**
     * The fraction may follow a dot or a colon, for example "[01:02.5]".
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private static final Pattern SPAN_TAG = Pattern.compile("\\[(\\d+),(\\d+)\\]");
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Groups: offset, length, then an optional pitch and an optional mark.
     */
    private static final Pattern WORD_TAG = Pattern.compile("<(\\d+),(\\d+)(?:,(-?\\d+))?(?:,(-?\\d+))?>");
    /** Length given to the last line of a lyric whose lines carry only start times. */
    private static final long LAST_LINE_LENGTH = 5000;

    private LyricLine[] lines;

    public void parse(String text, int lrcType) {
        // Null text leaves lines null, while text without tags gives an empty array. The getters
        // treat both as having no lines.
        lines = text == null ? null : parseText(text);
    }

    public void parseLrc(String text, int lrcType) {
        parse(text, lrcType);
    }

    public LyricLine[] getLines() {
        return lines;
    }

    /** Start of the first line in ms, 0 without lines. */
    public long getStartTime() {
        return lines != null && lines.length > 0 ? lines[0].startTime : 0;
    }

    /**
     * The line being sung at time (or the first line before it starts) and the line after it; the
     * last line is paired with itself. Null without lines.
     */
    public LyricLine[] getDulLineByTimeEx(long time) {
        if (lines == null || lines.length == 0) {
            return null;
        }
        int index = 0;
        // The loop stops at the first line that starts after time, which relies on the sorted
        // order. For starts 0, 5000 and 9000 with time 6000, index is 1 and the pair is (5000,
        // 9000).
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startTime <= time) {
                index = i;
            } else {
                break;
            }
        }
        LyricLine next = index + 1 < lines.length ? lines[index + 1] : lines[index];
        return new LyricLine[]{lines[index], next};
    }

    public void clear() {
        lines = null;
    }

    public void release() {
        clear();
    }

    private static LyricLine[] parseText(String text) {
        long offset = 0;
        Matcher om = OFFSET_TAG.matcher(text);
        if (om.find()) {
            // Only the first offset tag counts, wherever it appears. It is subtracted from every
            // start, so a positive offset moves lines earlier.
            offset = Long.parseLong(om.group(1));
        }
        List<LyricLine> result = new ArrayList<>();
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            List<long[]> spans = new ArrayList<>();
            int pos = 0;
            // Tags are read only back to back at the start of a line. The first character that is
            // not a tag ends them, so a tag after text stays in the body.
            while (pos < line.length()) {
                Matcher span = SPAN_TAG.matcher(line).region(pos, line.length());
                Matcher time = TIME_TAG.matcher(line).region(pos, line.length());
                if (span.lookingAt()) {
                    spans.add(new long[]{Long.parseLong(span.group(1)), Long.parseLong(span.group(2))});
                    pos = span.end();
                } else if (time.lookingAt()) {
                    long ms = Long.parseLong(time.group(1)) * 60000 + Long.parseLong(time.group(2)) * 1000;
                    String frac = time.group(3);
                    if (frac != null) {
                        // The fraction is scaled to ms by its digit count: "5" gives 500, "50"
                        // gives 500, and "1234" is cut to 123. So "[01:02.5]" gives 62500.
                        ms += frac.length() >= 3 ? Long.parseLong(frac.substring(0, 3))
                                : Long.parseLong(frac) * (frac.length() == 1 ? 100 : 10);
                    }
                    // A length of -1 marks the end as unknown until after sorting.
                    spans.add(new long[]{ms, -1});
                    pos = time.end();
                } else {
                    break;
                }
            }
            // Lines with no leading time tag are dropped, such as the "[offset:500]" line itself.
            if (spans.isEmpty()) {
                continue;
            }
            String body = line.substring(pos);
            // "[00:10.00][01:20.00]chorus" yields two lines with the same body.
            for (long[] span : spans) {
                result.add(buildLine(span[0] - offset, span[1], body));
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(a.startTime, b.startTime));
        for (int i = 0; i < result.size(); i++) {
            LyricLine l = result.get(i);
            // Only lines without word tags get here. Word-timed lines already took their end from
            // their last word tag in buildLine.
            if (l.duration < 0) {
                // For starts 1000 and 4000 with no lengths, the first line gets duration 3000 and
                // the last ends at 9000.
                l.endTime = i + 1 < result.size() ? result.get(i + 1).startTime : l.startTime + LAST_LINE_LENGTH;
                l.duration = l.endTime - l.startTime;
            }
        }
        return result.toArray(new LyricLine[0]);
    }

    private static LyricLine buildLine(long start, long length, String body) {
        LyricLine line = new LyricLine();
        line.startTime = start;
        line.duration = length;
        line.endTime = length >= 0 ? start + length : start;
        Matcher wm = WORD_TAG.matcher(body);
        List<long[]> tags = new ArrayList<>();
        List<String> words = new ArrayList<>();
        int last = -1;
        boolean hasMark = false;
        while (wm.find()) {
            // Text before the first word tag is not a word. Each word is the text after its tag,
            // up to the next tag.
            if (last >= 0) {
                words.add(body.substring(last, wm.start()));
            }
            long pitch = wm.group(3) != null ? Long.parseLong(wm.group(3)) : 0;
            long mark = wm.group(4) != null ? Long.parseLong(wm.group(4)) : 0;
            hasMark |= wm.group(4) != null;
            tags.add(new long[]{Long.parseLong(wm.group(1)), Long.parseLong(wm.group(2)), pitch, mark});
            last = wm.end();
        }
        if (tags.isEmpty()) {
            line.text = body;
            return line;
        }
        words.add(body.substring(last));
        int n = tags.size();
        line.words = words.toArray(new String[0]);
        line.times = new long[n];
        line.wordTimes = new long[n];
        line.pitches = new long[n];
        line.wordFlags = new long[n];
        // flags is the same array as wordFlags, and is set only when some tag had a mark.
        // wordTexts is the same array as words.
        line.flags = hasMark ? line.wordFlags : null;
        line.wordTexts = line.words;
        StringBuilder text = new StringBuilder(body.substring(0, body.indexOf('<')));
        for (int i = 0; i < n; i++) {
            long[] t = tags.get(i);
            // Word times are absolute: a line start of 10000 with tag offset 300 gives 10300.
            line.times[i] = start + t[0];
            line.wordTimes[i] = line.times[i];
            line.pitches[i] = t[2];
            line.wordFlags[i] = t[3];
            text.append(line.words[i]);
        }
        line.text = text.toString();
        if (length < 0) {
            long[] lastTag = tags.get(n - 1);
            // For a line start of 10000 and a last tag "<1500,400>", the end is 11900 and the
            // duration is 1900.
            line.endTime = start + lastTag[0] + lastTag[1];
            line.duration = line.endTime - start;
        }
        return line;
    }
}
