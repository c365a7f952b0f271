/*
 * Centres the image on the middle of the font's ascent-to-descent band. getSize widens the line's
 * metrics to fit the image, and draw shifts the canvas to that same centre.
 */
package span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** Image span drawn centred on the text line, so emoticons sit level with the letters. */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int half = rect.height() / 2;
            int center = pfm.ascent + fontHeight / 2;
            // For example, ascent -20 and descent 5 give a height of 25 and a centre of -8, so a
            // 16px image gets ascent -16 and descent 0.
            fm.ascent = fm.top = center - half;
            fm.descent = fm.bottom = center + half;
        }
        // The width is the bounds' right edge, which equals the image width only when the left
        // bound is 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The baseline plus the mean of descent and ascent is the font's middle, and moving up
        // half the image height centres the image on it.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
