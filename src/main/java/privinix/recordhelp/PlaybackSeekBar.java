/*
 * Draws a horizontal seek track with a red filled part, a knob bitmap at the end of the fill, and
 * an optional play/pause button to its left. It also turns touches into progress reports.
 * Positions are pixel offsets from trackLeft: setProgress converts a value against maxValue into
 * an offset, and releasing a drag converts the drag offset back into a value for the
 * ProgressChangeListener. thumbRect is the state that both paths move and onDraw paints; it exists
 * only after layoutWithPlayButton, which reads the icon size measured when setOrigin loads the
 * bitmaps. While the finger is down, incoming setProgress calls are dropped, so playback cannot
 * move the knob during a drag.
 */
package privinix.recordhelp;

import app.data.PlayButtonListener;
import app.data.ProgressChangeListener;
import app.data.SlideBase;
import app.util.BitmapLoader;
import app.util.Logger;
import app.util.ResourceTextHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.app.hero.ui.context.ScreenAdapter;

public class PlaybackSeekBar extends SlideBase
{
    // 坐标与测量项
    private int originX = 0, originY = 0, leftMargin = 0, rightMargin = 0, gapSize = 0;
    // 交互状态
    private boolean dragging = false;
    /**
     * lastTouchX is reset to 0 on every touch event and set only when a touch moves the knob.
     * trackLeft is the pixel x where both the track and the fill start.
     */
    private int lastTouchX = 0, trackLeft = 0;
    // 数值与尺寸
    private float currentValue = 0, maxValue = 0;
    /**
     * trackLength is the track width in pixels and the upper bound for every offset. barHeight is
     * the thickness of both the background track and the fill.
     */
    private int trackLength = 0, barHeight = 0;
    private int progressIconWidth = 0, progressIconHeight = 0, playIconWidth = 0, playIconHeight = 0;
    private Paint paint = null;
    /**
     * The left edge stays at trackLeft and the right edge moves with the offset, so this rectangle
     * is exactly the filled part. It is null until layoutWithPlayButton runs and again after
     * recycle, and onDraw paints nothing while it is null.
     */
    private Rect thumbRect = null;
    // 业务状态
    private boolean playing = false, enabled = true;
    private ProgressChangeListener changeListener = null;
    private PlayButtonListener tapListener = null;
    // 资源
    private Bitmap progressBitmap = null, playRedBitmap = null, pauseRedBitmap = null;
    private Bitmap playWhiteBitmap = null, pauseWhiteBitmap = null;
    private TouchBitmapButton playButton = null;
    private boolean showPlayButton = false;
    /**
     * progressOffset and dragOffset are pixel distances from trackLeft. A dragOffset of 0 means no
     * user position is pending; a nonzero value is where the last drag ended, kept until playback
     * progress comes close to it.
     */
    private int leftInset = 0, rightInset = 0, progressOffset = 0, dragOffset = 0;

    public PlaybackSeekBar()
    {
        barHeight = ResourceTextHelper.getDimenPixels(com.app.hero.ui.R.dimen.dimens_size_3);
        leftMargin = ResourceTextHelper.getDimenPixels(com.app.hero.ui.R.dimen.dimens_size_20);
        rightMargin = ResourceTextHelper.getDimenPixels(com.app.hero.ui.R.dimen.dimens_size_20);
        gapSize = ResourceTextHelper.getDimenPixels(com.app.hero.ui.R.dimen.dimens_size_15);
        if (paint == null)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
    }

    /**
     * Clamps the offset to 0..trackLength, then decides whether a pending drag position overrides
     * it. If no drag position is pending, it is past the track, or playback is within 100 px of
     * it, the pending position is dropped and playback's offset is used; otherwise the knob stays
     * at the drag position. Example: with dragOffset 250, an incoming 120 leaves a gap of 130, so
     * the knob stays at 250; an incoming 200 leaves a gap of 50, so dragOffset resets to 0 and the
     * knob moves to 200.
     */
    private void applyProgress(int value)
    {
        int clamped = value;
        if (clamped < 0) clamped = 0;
        else if (clamped > trackLength) clamped = trackLength;
        progressOffset = clamped;
        if (dragOffset == 0 || dragOffset > trackLength || Math.abs(dragOffset - progressOffset) <= 100)
        {
            dragOffset = 0;
        }
        else
        {
            progressOffset = dragOffset;
        }
        thumbRect.right = trackLeft + progressOffset;
    }

    /**
     * Clamping pins touches left of the track to its start and touches past its end to its end.
     * The fill's right edge moves at once.
     */
    private void applyDragOffset(int offset)
    {
        int clamped = offset;
        if (clamped < 0) clamped = 0;
        else if (clamped > trackLength) clamped = trackLength;
        dragOffset = clamped;
        thumbRect.right = trackLeft + dragOffset;
    }

    /**
     * leftMargin and originY must already be set, since the play button is created at (leftMargin,
     * originY). The size used for every play and pause icon is read from the red play bitmap
     * alone.
     */
    private void loadBitmaps()
    {
        progressBitmap = BitmapLoader.loadBitmap(com.app.hero.ui.R.drawable.magic_progess_bar);
        progressIconWidth = progressBitmap.getWidth();
        progressIconHeight = progressBitmap.getHeight();
        playRedBitmap = BitmapLoader.loadBitmap(com.app.hero.ui.R.drawable.record_playback_play_red);
        playWhiteBitmap = BitmapLoader.loadBitmap(com.app.hero.ui.R.drawable.record_playback_play_white);
        pauseRedBitmap = BitmapLoader.loadBitmap(com.app.hero.ui.R.drawable.record_playback_pause_red);
        pauseWhiteBitmap = BitmapLoader.loadBitmap(com.app.hero.ui.R.drawable.record_playback_pause_white);
        playIconWidth = playRedBitmap.getWidth();
        playIconHeight = playRedBitmap.getHeight();
        playButton = new TouchBitmapButton(leftMargin, originY, playIconWidth, playIconHeight, playRedBitmap, true);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (thumbRect == null) return;
        if (isPlayButtonShown())
        {
            Bitmap playIcon;
            // While playing, the white play bitmap is shown; otherwise the white pause bitmap is
            // shown.
            if (playing == true)
            {
                playIcon = playWhiteBitmap;
            }
            else
            {
                playIcon = pauseWhiteBitmap;
            }
            playButton.setBitmap(playIcon);
            playButton.setEnabled(true);
            playButton.draw(canvas, paint);
        }
        else
        {
            playButton.setEnabled(false);
        }
        paint.setColor(0xFFF1F0E0);
        // The background runs from trackLeft to the right margin and is centered vertically in the
        // play icon's height. With an icon 60 px tall and a bar 6 px thick, its top sits at
        // originY + 27.
        canvas.drawRect(trackLeft, originY + (playIconHeight - barHeight) / 2, ScreenAdapter.screenWidth - rightMargin, originY
                + (playIconHeight - barHeight) / 2 + barHeight, paint);
        paint.setColor(0xFFF84242);
        canvas.drawRect(thumbRect.left, thumbRect.top, thumbRect.right, thumbRect.bottom, paint);
        // The knob bitmap starts a quarter of its width left of the fill's end and is centered on
        // the same icon-height band.
        canvas.drawBitmap(progressBitmap, thumbRect.right - progressIconWidth / 4, originY + (playIconHeight - progressIconHeight) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A down the play button claims is consumed here. An up it claims is consumed only when a
        // tap listener is set; otherwise the event goes on to the track logic below.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (playButton.onDown(event))
            {
                return playButton.onDown(event);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (playButton.onUp(event))
            {
                if (tapListener != null)
                {
                    tapListener.onPlayButtonClick();
                    return true;
                }
            }
        }
        int tapX = (int) event.getX();
        int tapY = (int) event.getY();
        lastTouchX = 0;
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Touching the track jumps the knob to the finger at once and starts a drag.
            if (hitTest(tapX, tapY))
            {
                lastTouchX = tapX;
                applyDragOffset(lastTouchX - trackLeft);
                dragging = true;
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            Logger.getInstance().debugLog("松开手指 === touchOpreate " + dragging + "+++" + changeListener);
            if (dragging)
            {
                dragging = false;
                // Converts the released pixel offset back to a value: dragOffset 100 on a 400 px
                // track with maxValue 120 gives 30. changeListener is called without a null check,
                // so it must be set before any drag ends. dragOffset stays set, so later
                // setProgress calls keep the knob here until playback comes within 100 px.
                currentValue = dragOffset * 1.0f / trackLength * maxValue;
                changeListener.onProgressChanged(this, currentValue);
            }
            else if (hitTest(tapX, tapY))
            {
                if (dragging == true)
                {
                    lastTouchX = tapX;
                    applyDragOffset(lastTouchX - trackLeft);
                    currentValue = dragOffset * 1.0f / trackLength * maxValue;
                    changeListener.onProgressChanged(this, currentValue);
                }
            }
            // Returns false even when a drag was just reported.
            return false;
        case MotionEvent.ACTION_MOVE:
            // Only x is checked, so the finger may drift above or below the bar while dragging.
            // Moves past either end of the track are ignored and leave the knob at its last
            // in-range spot.
            if (isInTrack(tapX) == true)
            {
                if (dragging)
                {
                    lastTouchX = tapX;
                    applyDragOffset(lastTouchX - trackLeft);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void recycle()
    {
        ResourceTextHelper.recycleBitmap(progressBitmap);
        ResourceTextHelper.recycleBitmap(playRedBitmap);
        ResourceTextHelper.recycleBitmap(playWhiteBitmap);
        ResourceTextHelper.recycleBitmap(pauseRedBitmap);
        ResourceTextHelper.recycleBitmap(pauseWhiteBitmap);
        // After this, setOrigin, which loads the bitmaps again, and then layoutWithPlayButton must
        // run before progress is set or the bar is drawn.
        thumbRect = null;
        dragging = false;
        dragOffset = 0;
    }

    @Override
    public void setProgress(float value)
    {
        // Needs layoutWithPlayButton to have run, because the offset is written into thumbRect.
        // Example: value 30 with maxValue 120 on a 400 px track gives offset 100. A maxValue of 0
        // makes the quotient infinite or NaN; the int cast turns that into Integer.MAX_VALUE,
        // which is then clamped to the track end, or into 0.
        if (dragging) return;
        currentValue = value;
        applyProgress((int) (currentValue * 1.0 / maxValue * trackLength));
    }

    /**
     * Splits the screen width between the optional button and the track. Example: screen 1080,
     * margins 60 each, gap 45, icon 90. With the button, trackLeft is 195 and trackLength is 825;
     * without it, trackLeft is 60 and trackLength is 960. The new thumbRect has zero width, so
     * earlier progress is not shown until the next setProgress.
     */
    public void layoutWithPlayButton(boolean showPlay)
    {
        showPlayButton = showPlay;
        if (isPlayButtonShown() == false)
        {
            trackLeft = leftMargin;
            trackLength = ScreenAdapter.screenWidth - trackLeft - rightMargin;
        }
        else
        {
            trackLeft = leftMargin + gapSize + playIconWidth;
            trackLength = ScreenAdapter.screenWidth - leftMargin - rightMargin - gapSize - playIconWidth;
        }
        thumbRect = new Rect(trackLeft, originY + (playIconHeight - barHeight) / 2, trackLeft, originY + (playIconHeight - barHeight) / 2 + barHeight);
    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
        progressOffset = 0;
        // Resets the progress offset and reloads every bitmap, which recreates the play button at
        // the new origin.
        loadBitmaps();
    }

    private boolean isPlayButtonShown()
    {
        return showPlayButton ? true : false;
    }

    /*
     * (non-Javadoc)
     * @see app.data.SlideBase#hitTest(int, int)
     */
    @Override
    public boolean hitTest(int x, int y)
    {
        // The hit area is the track's horizontal span crossed with the icon-height band, so a
        // shown play button lies outside it.
        if (x >= trackLeft && x <= ScreenAdapter.screenWidth - rightMargin && y >= originY && y <= originY + playIconHeight)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /*
     * (non-Javadoc)
     * @see app.data.SlideBase#setMaxValue(float)
     */
    @Override
    public void setMaxValue(float value)
    {
        maxValue = value;
    }

    /*
     * (non-Javadoc)
     * @see app.data.SlideBase#setChangeListener(app.data.ProgressChangeListener)
     */
    @Override
    public void setChangeListener(ProgressChangeListener listener)
    {
        changeListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see app.data.SlideBase#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    public int getIconHeight()
    {
        return playIconHeight;
    }

    public boolean isInTrack(int x)
    {
        if (x >= trackLeft && x <= ScreenAdapter.screenWidth - rightMargin)
        {
            return true;
        }
        return false;
    }

    public void setPlaying(boolean value)
    {
        playing = value;
    }

    public void setLeftInset(int value)
    {
        leftInset = value;
    }

    public void setRightInset(int value)
    {
        rightInset = value;
    }

    public void setTapListener(PlayButtonListener listener)
    {
        tapListener = listener;
    }
}
