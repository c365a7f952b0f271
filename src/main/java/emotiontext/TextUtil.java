package emotiontext;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import emoticon.EmoticonManager;

/**
 * An emoticon of the chat input panel (its code and the alternative code that the second tab
 * inserts), and the helpers that count emoticon codes in text and show them as images.
 */
public class TextUtil {
    private static final Pattern CODE = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");

    public String code;
    public String altCode;

    public TextUtil(String code, String altCode) {
        this.code = code;
        this.altCode = altCode;
    }

    private static boolean isEmoticon(Context context, String code) {
        return EmoticonManager.getInstance(context).emoticonMap.containsKey(code);
    }

    /** Number of emoticon codes in text. */
    public static int getEmotionCount(Context context, String text) {
        if (text == null) return 0;
        int count = 0;
        Matcher m = CODE.matcher(text);
        while (m.find()) if (isEmoticon(context, m.group())) count++;
        return count;
    }

    /** Total length of the emoticon codes in text. */
    public static int getEmotionCodeLength(Context context, String text) {
        if (text == null) return 0;
        int length = 0;
        Matcher m = CODE.matcher(text);
        while (m.find()) if (isEmoticon(context, m.group())) length += m.group().length();
        return length;
    }

    /** text with each emoticon code shown as its image, at the text size of view. */
    public static CharSequence applyEmotions(Context context, TextView view, String text) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        EmoticonManager manager = EmoticonManager.getInstance(context);
        int size = (int) (view.getTextSize() * 13f / 11f);
        Matcher m = CODE.matcher(result);
        while (m.find()) {
            String file = manager.emoticonMap.get(m.group());
            if (file == null) continue;
            Bitmap bitmap = manager.loadBitmap(file, context, size);
            if (bitmap != null) {
                result.setSpan(new ImageSpan(context, bitmap), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
