package he;

import net.sourceforge.pinyin4j.PinyinHelper;

/** Pinyin of Chinese characters, read through pinyin4j. */
public class PinyinUtil {

    /**
     * The first letter of the character's pinyin (its first reading), or null for a character
     * that has none.
     */
    public static String firstLetter(char c) {
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        if (readings == null || readings.length == 0 || readings[0] == null || readings[0].isEmpty()) {
            return null;
        }
        return readings[0].substring(0, 1);
    }
}
