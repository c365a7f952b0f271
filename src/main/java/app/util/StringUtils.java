package app.util;

/**
 * The text helpers of TextLayout under the name most of their callers import.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(Object... args) {
        return TextLayout.concat(args);
    }

    public static boolean isNotBlank(String str) {
        return TextLayout.isNotBlank(str);
    }

    public static boolean nonEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static int measureTextWidth(String text, float textSize) {
        return TextLayout.measureTextWidth(text, textSize);
    }
}
