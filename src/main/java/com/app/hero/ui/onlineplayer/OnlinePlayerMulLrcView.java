/*
 * Lays out every lyric line in a fixed-height row, one under another, and draws the highlighted
 * row in its own colour. The lines come from the parser when it returns an array, otherwise from
 * the plain text split at newlines. seekTo maps a play position to a row through
 * OnlinePlayerLrcView.lineAt. highlightLine then asks the enclosing OnlinePlayerLrcListView, when
 * one is set, to centre that row. The measured height is the row count times the row height, so a
 * change of text size needs a new layout.
 */
package com.app.hero.ui.onlineplayer;

import app.data.LrcParser;
import app.data.LyricLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.player.LyricStyle;

/**
 * All the lines of a lyric, one under another, with the line being sung highlighted and kept in
 * the middle of the surrounding list view.
 */
public class OnlinePlayerMulLrcView extends View {

    /** The scrolling frame this view sits in. */
    public OnlinePlayerLrcListView lrcView = null;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LrcParser parser = null;
    private String[] textLines = null;
    private int highlighted = -1;
    private int normalColor = Color.WHITE;
    private int highlightColor = Color.parseColor("#FF4E6A");
    private boolean clearShadow = false;

    public OnlinePlayerMulLrcView(Context context) {
        this(context, null);
    }

    public OnlinePlayerMulLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(LyricStyle.textSize);
        applyShadow();
    }

    /** Shows the lines of parser, or, without one, the lines of the plain lyric text. */
    public void setLyric(LrcParser parser, String lyrics) {
        this.parser = parser;
        // Each newline starts a new row; an empty string still yields one empty row.
        this.textLines = lyrics != null ? lyrics.split("\n") : null;
        this.highlighted = -1;
        requestLayout();
        invalidate();
    }

    public void setLrc(LrcParser parser, int displayType) {
        setLyric(parser, null);
    }

    public void highlightLine(int line) {
        // Repeating the current index does nothing, so seekTo can run on every progress tick
        // without scrolling again.
        if (line == highlighted) {
            return;
        }
        highlighted = line;
        invalidate();
        // A negative index (no line reached yet) clears the highlight without scrolling. Row i
        // spans i*h to (i+1)*h in the content; for example, with h = 60, row 3 is centred on 210.
        if (lrcView != null && line >= 0) {
            int h = lineHeight();
            lrcView.centreOn(line * h, (line + 1) * h);
        }
    }

    /** Highlights the line sung at the given position of the song, in ms. */
    public void seekTo(int position) {
        LyricLine[] lines = parser != null ? parser.getLines() : null;
        highlightLine(OnlinePlayerLrcView.lineAt(lines, position));
    }

    public void refresh() {
        invalidate();
    }

    public void setClearShadow(boolean clear) {
        clearShadow = clear;
        applyShadow();
        invalidate();
    }

    public void setTextColors(int normal, int highlight) {
        normalColor = normal;
        highlightColor = highlight;
        invalidate();
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    private void applyShadow() {
        if (clearShadow) {
            paint.clearShadowLayer();
        } else {
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
        }
    }

    private int lineHeight() {
        // A row is the font's spacing plus the lyric padding above and below; onMeasure, onDraw
        // and highlightLine all rely on this same height.
        return (int) (paint.getFontSpacing() + LyricStyle.linePadding * 2);
    }

    private int lineCount() {
        LyricLine[] lines = parser != null ? parser.getLines() : null;
        // The parser's lines win whenever it returns an array, even an empty one, in which case
        // the plain text is ignored and no rows are drawn.
        if (lines != null) {
            return lines.length;
        }
        return textLines != null ? textLines.length : 0;
    }

    private String lineText(int i) {
        LyricLine[] lines = parser != null ? parser.getLines() : null;
        if (lines != null) {
            return lines[i] != null ? lines[i].text : null;
        }
        return textLines[i];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.max(lineCount() * lineHeight(), getSuggestedMinimumHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = lineHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < lineCount(); i++) {
            String line = lineText(i);
            if (line == null) {
                continue;
            }
            paint.setColor(i == highlighted ? highlightColor : normalColor);
            // The baseline sits one padding below the row's top, minus the negative ascent, so the
            // glyph tops meet the padding.
            canvas.drawText(line, x, i * h + LyricStyle.linePadding - paint.ascent(), paint);
        }
    }
}
