/*
 * Measures and lays out text for custom drawing using a fresh Android Paint at the given size, so
 * results follow the default typeface. splitTextLines and truncateText both add up the rounded-up
 * width of each character; the first wraps greedily into lines, the second cuts at the first
 * character that no longer fits and appends a suffix. The remaining helpers derive baselines and
 * heights from FontMetrics or join and test strings.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;

import java.util.Vector;

/**
 * 文本排版工具.
 */
public class TextLayout {

    /**
     * Greedy wrap: each character's width is rounded up and added to the current line; on overflow
     * the line ends before that character, which is measured again on the next line. E.g. width 10
     * with 4-pixel characters turns abcd into ab and cd. Returns null for null text or when a
     * single character is wider than width; empty text gives an empty array.
     */
    public static final String[] splitTextLines(String text, float textSize, int width) {
        if (text == null) return null;

        Vector lines = new Vector();
        Paint paint = new Paint();
        paint.setTextSize(textSize);

        char c;
        int start = 0;
        int best = 0; // 文字宽度
        for (int i = 0; i < text.length(); i++) {
            c = text.charAt(i);

            // 获取字符宽度
            float[] width_f = new float[1];
            paint.getTextWidths(String.valueOf(c), width_f);

            // 程序遇到换行符时，强制换行("\n"需要单独占一行)
            if (c == '\n') {
                // 该行的字符串 (不包括换行符)
                String s = text.substring(start, i);
                lines.addElement(s);
                start = i + 1;
                best = 0;
            }
            // 一行放不下，换行
            else {
                best += (int) Math.ceil(width_f[0]);
                // 没达到换行条件时，即可以放下当前字符继续遍历
                if (best <= width) {
                    // The final line is added only here, once its last character fits.
                    if (i == text.length() - 1) {
                        String s = text.substring(start, text.length());
                        lines.addElement(s);
                    }
                }
                // 该行所放下的字符已经达到最大限制，应换行
                else {
                    // 该行已暂无字符可放入
                    if (i == start) return null;
                    // 放下该字符串
                    String s = text.substring(start, i);
                    lines.addElement(s);
                    start = i;
                    // Step back so the overflowing character starts the next line.
                    i--;
                    best = 0;
                }

            }

        }
        String[] ret = new String[lines.size()];
        lines.copyInto(ret);
        return ret;
    }

    /**
     * 计算文本行合适的字体基线高度
     * 
     * @param yPos
     *            将文本内容置中的Y坐标
     * @param textSize
     *            尺寸
     * @return 基线高度
     */
    public static int getTextBaseline(int yPos, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        FontMetrics fm = paint.getFontMetrics();
        float textH = fm.bottom - fm.top;
        // Equals (yPos + textH) / 2 - bottom, which centres the text box between 0 and yPos. E.g.
        // yPos 100, top -20, bottom 5: textH 25, 100 - 37.5 - 5 = 57.5, truncated to 57.
        return (int) (yPos - (yPos - textH) / 2 - fm.bottom);
    }

    public static int getTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);

        FontMetrics fm = paint.getFontMetrics();
        // Height from top to descent rounded up, minus 2; e.g. 22.7 becomes 23 and returns 21.
        return (int) Math.ceil(fm.descent - fm.top) - 2;
    }

    /**
     * 获得文本行高
     * 
     * @param textSize
     *            字体大小
     */
    public static int getTextLineHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        FontMetrics fm = paint.getFontMetrics();
        return (int) (fm.bottom - fm.top);
    }

    /**
     * 文本内容截断
     * 
     * @param text
     *            当前已有的文本
     * @param textSize
     *            文本大小
     * @param width
     *            给出的文本框实际宽度
     * @param prompt
     *            文本截断后缀提示(如...)
     * @return 最终展示内容
     */
    public static final String truncateText(String text, float textSize, int width, String prompt) {
        if (text == null) return null;

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        int end = 0;
        int best = 0; // 文字宽度
        // end counts the leading characters whose summed rounded-up widths stay within width; e.g.
        // width 10, 4-pixel characters, abcd with ... gives ab...
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // 获取字符宽度
            float[] width_f = new float[1];
            paint.getTextWidths(String.valueOf(c), width_f);
            best += (int) Math.ceil(width_f[0]);
            // 没达到换行条件时，即可以放下当前字符继续遍历
            if (best <= width) {
                end = i + 1;
            } else {
                end = i;
                break;
            }
        }

        // Text that fits entirely, including empty text, is returned unchanged with no suffix.
        if (end == text.length()) {
            return text;
        } else {
            String s = text.substring(0, end) + prompt;
            return s;
        }
    }

    /**
     * 获取文本所占宽度
     */
    public static int measureTextWidth(String text, float textSize) {
        if (text == null || text.length() <= 0) return 0;

        // Leading and trailing whitespace is not measured, so a blank string measures 0.
        text = text.trim();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return (int) paint.measureText(text);
    }

    public static final boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static final String concat(Object... args) {
        StringBuilder b = new StringBuilder();
        // Null arguments are skipped, e.g. concat("a", null, 3) gives a3; no arguments give an
        // empty string.
        if (args == null || args.length == 0) {
            b.append("");
        } else {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    continue;// 跳过null
                } else {
                    b.append(args[i]);
                }
            }
        }
        return b.toString();
    }

}
