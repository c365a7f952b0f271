package app.util;

/**
 * A stable non-negative number for a text id, so ids that are not all digits can stand where
 * the server expects a numeric one.
 */
public final class StringHasher {

    private StringHasher() {
    }

    public static long hash(String text) {
        if (text == null) {
            return 0;
        }
        long h = 0;
        for (int i = 0; i < text.length(); i++) {
            h = 31 * h + text.charAt(i);
        }
        return h & Long.MAX_VALUE;
    }
}
