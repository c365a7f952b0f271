package text;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import emoticon.EmoticonManager;
import span.CenteredImageSpan;

/**
 * Turns emoticon codes such as "[微笑]" in a text into the emoticon images, sized to the text of
 * the view that shows it. Codes that the emoticon table does not know stay as text.
 */
public final class TextUtil {

    private static final Pattern EMOTICON_CODE = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");

    private TextUtil() {
    }

    public static CharSequence format(Context context, TextView textView, CharSequence text) {
        return render(context, textView, text);
    }

    /** For an input field: the same replacement, so typed codes show as images. */
    public static CharSequence parseEmoji(Context context, TextView editText, String text) {
        return render(context, editText, text);
    }

    /** Keeps the spans that [text] already carries and adds one image span per known code. */
    public static CharSequence render(Context context, TextView textView, CharSequence text) {
        if (text == null) return "";
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        // Icons are 13/11 of the text size, as in the status texts.
        int size = (int) (textView.getTextSize() * 13f / 11f);
        EmoticonManager emoticons = EmoticonManager.getInstance(context);
        Matcher matcher = EMOTICON_CODE.matcher(text);
        while (matcher.find()) {
            String name = emoticons.emoticonMap.get(matcher.group());
            if (name == null) continue;
            Bitmap bitmap = emoticons.loadBitmap(name, context, size);
            if (bitmap == null) continue;
            result.setSpan(new CenteredImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
