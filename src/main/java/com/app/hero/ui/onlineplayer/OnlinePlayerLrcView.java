/*
 * Draws one lyric line centred in the view: first whole in the normal colour, then again in the
 * sung colour, clipped to the part already sung. setLyric supplies either a parsed lyric or plain
 * text. seekTo stores the play position, and onDraw asks lineAt which line that position has
 * reached. seekTo does not redraw, so callers follow it with refresh. Without a timed line, the
 * plain text is drawn with no fill.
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
 * The one-line karaoke lyric: the line at the current position, filled in the sung colour as far
 * as the song has got through it.
 */
public class OnlinePlayerLrcView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LrcParser parser = null;
    private String text = null;
    private long position = 0;
    private int normalColor = Color.WHITE;
    private int sungColor = Color.parseColor("#FF4E6A");

    public OnlinePlayerLrcView(Context context) {
        this(context, null);
    }

    public OnlinePlayerLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(LyricStyle.textSize);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Shows the timed lines of parser, or, without one, the plain text as it is.
     */
    public void setLyric(LrcParser parser, String text, int type) {
        this.parser = parser;
        this.text = text;
        this.position = 0;
        invalidate();
    }

    /** Moves to the given position of the song, in ms. */
    public void seekTo(int position) {
        this.position = position;
    }

    public void refresh() {
        invalidate();
    }

    public void release() {
        parser = null;
        text = null;
        invalidate();
    }

    /**
     * Returns the index of the last non-null line whose start time is at or before time. It stops
     * at the first non-null line that starts later, so the lines must be sorted by start time;
     * null entries are skipped. Gives -1 for a null array or a time before the first line. For
     * example, starts 0, 4000 and 9000 with time 5000 give 1.
     */
    static int lineAt(LyricLine[] lines, long time) {
        if (lines == null) {
            return -1;
        }
        int found = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null && lines[i].startTime <= time) {
                found = i;
            } else if (lines[i] != null) {
                break;
            }
        }
        return found;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricLine[] lines = parser != null ? parser.getLines() : null;
        String line = text;
        float progress = 0f;
        int index = lineAt(lines, position);
        if (index >= 0) {
            LyricLine l = lines[index];
            line = l.text;
            // The length is end minus start when the end comes after the start, otherwise the
            // line's duration. For example, start 4000, end 8000 and position 6000 give a progress
            // of 0.5, and a zero length fills the whole line.
            long length = l.endTime > l.startTime ? l.endTime - l.startTime : l.duration;
            progress = length > 0 ? Math.min(1f, (position - l.startTime) / (float) length) : 1f;
        }
        if (line == null || line.length() == 0) {
            return;
        }
        float width = paint.measureText(line);
        float x = Math.max(0, (getWidth() - width) / 2);
        // The ascent is negative, so subtracting half of descent plus ascent puts the glyphs'
        // middle on the view's middle.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(normalColor);
        canvas.drawText(line, x, y, paint);
        if (progress > 0) {
            canvas.save();
            canvas.clipRect(x, 0, x + width * progress, getHeight());
            paint.setColor(sungColor);
            canvas.drawText(line, x, y, paint);
            canvas.restore();
        }
    }
}
