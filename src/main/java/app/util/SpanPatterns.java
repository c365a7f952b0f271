package app.util;

import java.util.regex.Pattern;

/** The pieces of user text that SpannableTextFormatter turns into coloured or clickable spans. */
public final class SpanPatterns {
    private SpanPatterns() {
    }

    /** Numbers, which highlightColorMatches colours. */
    public static final Pattern colorPattern = Pattern.compile("\\d+");
    /** "#tag#". */
    public static final Pattern hashtagPattern = Pattern.compile("#[^#\\s]+#");
    /** A level emoticon: a name followed by its level in brackets, as "lv[3]". */
    public static final Pattern emoticonPattern = Pattern.compile("[^\\s\\[\\]]+\\[\\d+\\]");
    /** A topic "#kind:name", whose text after the colon is the topic. */
    public static final Pattern topicPattern = Pattern.compile("#[^#\\s:]*:[^#\\s]+");
    /** "@name". */
    public static final Pattern mentionPattern = Pattern.compile("@[\\w\\u4e00-\\u9fa5\\-]+");
    /** A web address. */
    public static final Pattern urlPattern = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
    /** A keyword in book-title brackets, as "【keyword】". */
    public static final Pattern keywordPattern = Pattern.compile("【[^】]*】");
}
