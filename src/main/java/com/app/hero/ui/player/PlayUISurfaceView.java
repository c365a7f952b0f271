/*
 * Holds every value the sing screen shows as plain fields. Each setter stores its value and calls
 * redraw, which locks the surface's canvas and paints the whole frame synchronously on the calling
 * thread. Until surfaceCreated, redraw returns at once; values set before then first show in the
 * redraw that surfaceCreated makes. Touches are matched against the same geometry that draw uses
 * and go to the seek-bar, magic-edit or button listeners.
 */
package com.app.hero.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

import app.data.LrcParser;
import app.data.LyricLine;
import app.data.MagicEditSeekBarListener;
import app.data.PlayButtonListener;
import app.data.ProgressChangeListener;

/**
 * The sing screen's drawing surface: the song's lyrics with the current line lit, the singer's
 * pitch against the guide, the line and total scores, the time and a seek bar, and the play,
 * action and score buttons. SongPlayer and MagicEditPlayer feed it; each change redraws it.
 */
public class PlayUISurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint litPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Context hostContext;
    private volatile boolean surfaceReady;
    private volatile boolean drawing;
    private boolean drawFinished = true;
    private boolean touching;
    private boolean threadRunning;

    private int playMode;
    private int songType;
    private boolean recording;
    private boolean pureSong;
    private String songId;
    private int sourceSung;
    private boolean hasBottom;
    private boolean hasAd;
    private int extraMode;
    private int extraValue;
    private String songInfo = "";
    private Bitmap albumPic;

    private LyricLine[] lines;
    private String[] textLines;
    private boolean showNotes;
    private int currentLine = -1;
    private boolean lineLit;

    private long musicTime;
    private long lyricTime;
    private long progressTime;
    private int playingTime;
    private int totalSec;
    private long firstLineTime;
    private int recTimeLen;
    private int startTimeShown;
    private boolean timeShown = true;

    /**
     * -1 hides the singer's tone dot; the three scores below use -1 the same way to stay hidden.
     */
    private short recordTone = -1;
    private int decibel;
    private int pitch;
    /**
     * The divisor that maps pitch and tone onto the pitch band's height.
     */
    private int pitchRange = 100;
    private int segmentIndex = -1;
    private int lineScore = -1;
    private int pitchScore = -1;
    private int lastScore = -1;

    private boolean playing;
    private int playState;
    private int buttonPlayState;
    private int rightBtnState;
    private boolean controlsHidden;
    private boolean fullscreen;
    private boolean slideHint;
    private int volMax = 100;
    private int volProgress;

    private boolean supportMagicEdit;
    private int magicEditState;
    private long magicEditStartTime;
    private long magicEditTime;

    private ProgressChangeListener seekBarListener;
    private MagicEditSeekBarListener magicEditSeekBarListener;
    private PlayButtonListener buttonListener;

    public PlayUISurfaceView(Context context) {
        this(context, null);
    }

    public PlayUISurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
        getHolder().addCallback(this);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        // Text is 16 density-independent pixels, so a density of 2 gives 32 px and a lyric line
        // height of 57.6 px.
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The lit paint copies size and centre alignment from the text paint and changes only the
        // colour.
        litPaint.set(textPaint);
        litPaint.setColor(Color.rgb(255, 96, 160));
        barPaint.setColor(Color.GRAY);
        barPaint.setStrokeWidth(4 * density);
        fillPaint.setColor(Color.rgb(255, 96, 160));
        fillPaint.setStrokeWidth(4 * density);
    }

    public void initView(int playMode, int songType, boolean recording, boolean pureSong, int width, int height, String songId) {
        this.playMode = playMode;
        this.songType = songType;
        this.recording = recording;
        this.pureSong = pureSong;
        this.songId = songId;
        reset();
    }

    public void configure(int playMode, int sourceSung, boolean hasBottom, boolean hasAd, int extraMode, int extraValue, String info) {
        this.playMode = playMode;
        this.sourceSung = sourceSung;
        this.hasBottom = hasBottom;
        this.hasAd = hasAd;
        this.extraMode = extraMode;
        this.extraValue = extraValue;
        this.songInfo = info;
        redraw();
    }

    public void setContext(Context context) {
        hostContext = context;
    }

    // Lyrics

    /** A parsed lyric, or plain text when there is no parser; note arrays are those SongPlayer read. */
    public void setLyrics(LrcParser parser, String text, long[] times, long[] flags, String[] words, boolean showNotes) {
        // When a parser is given, its lines take priority over the plain text in lineText.
        lines = parser != null ? parser.getLines() : null;
        textLines = text != null ? text.split("\n") : null;
        this.showNotes = showNotes;
        currentLine = -1;
        redraw();
    }

    public void showLyrics(LrcParser parser, String text, long[] times, long[] flags, String[] words, boolean showNotes) {
        setLyrics(parser, text, times, flags, words, showNotes);
    }

    public void resetLyrics() {
        currentLine = -1;
        lineLit = false;
        redraw();
    }

    public void highlightLine(int line, boolean lit) {
        currentLine = line;
        lineLit = lit;
        redraw();
    }

    public void setLyricTime(long time) {
        lyricTime = time;
        if (lines != null) {
            int line = -1;
            for (int i = 0; i < lines.length && lines[i].startTime <= time; i++) {
                line = i;
            }
            // Moving to a new line lights it again after highlightLine turned lighting off.
            if (line != currentLine) {
                lineLit = true;
            }
            currentLine = line;
        }
        redraw();
    }

    // Time

    public void setMusicTime(long time) {
        musicTime = time;
        redraw();
    }

    public void setProgressTime(long time) {
        progressTime = time;
        redraw();
    }

    public void setPlayingTime(int time) {
        playingTime = time;
        redraw();
    }

    public void setDuration(int seconds, long firstLine) {
        setTotalTime(seconds, firstLine);
    }

    public void setTotalTime(int seconds, long firstLine) {
        totalSec = seconds;
        firstLineTime = firstLine;
        redraw();
    }

    public void setRecTimelen(int seconds) {
        recTimeLen = seconds;
        redraw();
    }

    public void updateTime(int seconds, boolean fromUser) {
        musicTime = seconds * 1000L;
        redraw();
    }

    public void seekTo(int seconds) {
        musicTime = seconds * 1000L;
        // Moves the lit lyric line to the new time; setLyricTime also makes the redraw.
        setLyricTime(musicTime);
    }

    public void showStartTime(int seconds) {
        startTimeShown = seconds;
        redraw();
    }

    public void showTime() {
        timeShown = true;
        redraw();
    }

    public String getCurrTimeStr() {
        return format((int) (musicTime / 1000));
    }

    public String getTotalTimeStr() {
        // Falls back to the recording length when no song duration is set.
        return format(totalSec > 0 ? totalSec : recTimeLen);
    }

    private static String format(int seconds) {
        // Minutes and seconds with two digits each: 125 seconds gives 02:05. Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // Pitch and score

    public void setRecordTone(short tone) {
        recordTone = tone;
        redraw();
    }

    public void setDecibel(int decibel) {
        this.decibel = decibel;
        redraw();
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
        redraw();
    }

    public void setPitchRange(int range) {
        // Zero or a negative range becomes 100, so draw never divides by zero.
        pitchRange = range > 0 ? range : 100;
        redraw();
    }

    public void setSegmentIndex(int index) {
        segmentIndex = index;
        redraw();
    }

    public void clearPitch() {
        recordTone = -1;
        pitch = 0;
        decibel = 0;
        redraw();
    }

    public void setLineScore(int score) {
        lineScore = score;
        redraw();
    }

    public void setPitchScore(int score) {
        pitchScore = score;
        redraw();
    }

    public void setLastScore(int score) {
        lastScore = score;
        redraw();
    }

    public void clearScore() {
        lineScore = -1;
        pitchScore = -1;
        lastScore = -1;
        redraw();
    }

    // Controls

    public void setSongInfo(String info) {
        songInfo = info;
        redraw();
    }

    public void setAlbumPic(Bitmap bitmap) {
        albumPic = bitmap;
        redraw();
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
        redraw();
    }

    public void setPlayState(int state) {
        playState = state;
        redraw();
    }

    public void setButtonPlayState(int state) {
        buttonPlayState = state;
        redraw();
    }

    public void setRightBtnState(int state) {
        rightBtnState = state;
        redraw();
    }

    public void setControlsHidden(boolean hidden) {
        controlsHidden = hidden;
        redraw();
    }

    public boolean isControlsShown() {
        return !controlsHidden;
    }

    public void restoreControls() {
        setControlsHidden(false);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Full screen hides the album picture in draw.
        refreshLayout();
    }

    public void refreshLayout() {
        requestLayout();
        redraw();
    }

    public void showSlideHint() {
        slideHint = true;
        redraw();
    }

    public void setVolMax(int max) {
        // A maximum of zero or less hides the volume bar.
        volMax = max;
        redraw();
    }

    public void setVolProgress(int progress) {
        volProgress = progress;
        redraw();
    }

    public void setIsThreadRunning(boolean running) {
        threadRunning = running;
    }

    public void setCustomSeekBarListener(ProgressChangeListener listener) {
        seekBarListener = listener;
    }

    public void setPlayUIBtnAndTitleListener(PlayButtonListener listener) {
        buttonListener = listener;
    }

    // Magic edit

    public void setIsSupportMagicEdit(boolean support) {
        supportMagicEdit = support;
        redraw();
    }

    public void setMagicEditState(int state) {
        magicEditState = state;
        redraw();
    }

    public void setMagicEditStartTime(long time) {
        magicEditStartTime = time;
        redraw();
    }

    public long getMagicEditStartTime() {
        return magicEditStartTime;
    }

    public void setMagicEditTime(long time) {
        magicEditTime = time;
        redraw();
    }

    public void setMagicEditSeekBarListener(MagicEditSeekBarListener listener) {
        magicEditSeekBarListener = listener;
    }

    public void updateMagicEditView() {
        redraw();
    }

    public void clearMagicEditView() {
        magicEditState = 0;
        magicEditTime = 0;
        redraw();
    }

    // State

    public void reset() {
        lines = null;
        textLines = null;
        currentLine = -1;
        musicTime = lyricTime = progressTime = 0;
        playingTime = 0;
        recordTone = -1;
        lineScore = pitchScore = lastScore = -1;
        playing = false;
        redraw();
    }

    public void clearDisplay() {
        reset();
    }

    public void resume() {
        redraw();
    }

    public void resumeDraw() {
        redraw();
    }

    public boolean isBusy() {
        return drawing;
    }

    public boolean isDrawFinished() {
        return drawFinished;
    }

    public boolean isRedrawFinished() {
        return drawFinished;
    }

    public boolean isTouching() {
        return touching;
    }

    // Drawing

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /** Draws the whole screen now, on the calling thread. */
    public synchronized void redraw() {
        if (!surfaceReady) {
            return;
        }
        drawing = true;
        drawFinished = false;
        // lockCanvas can return null, for instance while the surface is going away. Nothing is
        // drawn then, but the busy flags are still cleared.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            try {
                draw(canvas, canvas.getWidth(), canvas.getHeight());
            } finally {
                // Posting in finally releases the canvas even when drawing throws.
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
        drawing = false;
        drawFinished = true;
    }

    private void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.BLACK);
        // Line height is 1.8 times the text size. Every region below is placed in these units, and
        // onTouchEvent repeats the same numbers.
        float lineHeight = textPaint.getTextSize() * 1.8f;
        if (albumPic != null && !fullscreen) {
            // A square a quarter of the width wide, in the top left corner.
            int side = w / 4;
            canvas.drawBitmap(albumPic, null, new Rect(0, 0, side, side), null);
        }
        canvas.drawText(songInfo != null ? songInfo : "", w / 2f, lineHeight, textPaint);
        if (recording) {
            canvas.drawText("REC", w - lineHeight * 1.5f, lineHeight, litPaint);
        }
        // The singer's loudness as a bar on the right edge.
        canvas.drawLine(w - 8, h / 2f, w - 8, h / 2f - Math.min(h / 4f, decibel * h / 400f), fillPaint);

        // The pitch band: the guide pitch as a bar, the singer's tone as a dot.
        float bandTop = lineHeight * 1.5f;
        float bandHeight = h / 4f;
        // Maps a value onto the band from the bottom up: with a range of 100, pitch 25 lies three
        // quarters of the way down and pitch 100 or more at the top.
        if (showNotes && !pureSong) {
            float guideY = bandTop + bandHeight * (1 - Math.min(1f, pitch / (float) pitchRange));
            canvas.drawLine(w * 0.3f, guideY, w * 0.7f, guideY, barPaint);
            if (recordTone >= 0) {
                float toneY = bandTop + bandHeight * (1 - Math.min(1f, recordTone / (float) pitchRange));
                canvas.drawCircle(w * 0.5f, toneY, fillPaint.getStrokeWidth() * 2, fillPaint);
            }
        }

        // Lyrics: the current line lit in the middle, two lines either side.
        float centerY = bandTop + bandHeight + (h - bandTop - bandHeight) / 3f;
        // Five lines around the current one; lineText returns null past either end, so fewer show
        // near the start and end.
        for (int offset = -2; offset <= 2; offset++) {
            String text = lineText(Math.max(currentLine, 0) + offset);
            if (text != null) {
                canvas.drawText(text, w / 2f, centerY + offset * lineHeight, offset == 0 && currentLine >= 0 && lineLit ? litPaint : textPaint);
            }
        }

        // The count-down to the first line.
        if (startTimeShown > 0) {
            canvas.drawText(String.valueOf(startTimeShown), w / 2f, centerY - 3 * lineHeight, litPaint);
        }
        if (lineScore >= 0 || pitchScore >= 0 || lastScore >= 0) {
            String score = (lineScore >= 0 ? lineScore : "-") + " / " + (pitchScore >= 0 ? pitchScore : "-")
                    + (lastScore >= 0 ? "  " + lastScore : "");
            canvas.drawText(score, w / 2f, bandTop + bandHeight + lineHeight, textPaint);
        }

        if (controlsHidden) {
            // With the controls hidden, the seek bar, times, volume bar and buttons are not drawn.
            return;
        }
        // The seek bar with the times, and the three buttons under it.
        float barY = h - lineHeight * 2.5f;
        canvas.drawLine(w * 0.1f, barY, w * 0.9f, barY, barPaint);
        if (totalSec > 0) {
            // The bar runs from 10 to 90 percent of the width: 60 of 240 seconds is 0.25, which
            // fills it to 30 percent of the width.
            float done = Math.min(1f, musicTime / (totalSec * 1000f));
            canvas.drawLine(w * 0.1f, barY, w * 0.1f + w * 0.8f * done, barY, fillPaint);
        }
        if (supportMagicEdit && magicEditState != 0 && totalSec > 0) {
            // The magic-edit start is placed on the seek bar by the same mapping, as a tick one
            // line tall.
            float x = w * 0.1f + w * 0.8f * Math.min(1f, magicEditStartTime / (totalSec * 1000f));
            canvas.drawLine(x, barY - lineHeight / 2, x, barY + lineHeight / 2, litPaint);
        }
        if (timeShown) {
            canvas.drawText(getCurrTimeStr() + " / " + getTotalTimeStr(), w / 2f, barY - lineHeight / 2, textPaint);
        }
        if (slideHint) {
            canvas.drawText("<<  >>", w / 2f, barY + lineHeight, textPaint);
        }
        if (volMax > 0) {
            // The volume bar spans 30 percent of the width, in proportion to progress over max.
            canvas.drawLine(w * 0.35f, h - lineHeight * 0.5f, w * 0.35f + w * 0.3f * volProgress / volMax, h - lineHeight * 0.5f, barPaint);
        }
        float buttonY = h - lineHeight;
        canvas.drawText(playing ? "||" : ">", w / 6f, buttonY, textPaint);
        canvas.drawText(rightBtnState != 0 ? "*" : "+", w * 5 / 6f, buttonY, textPaint);
    }

    private String lineText(int index) {
        if (lines != null) {
            return index >= 0 && index < lines.length ? lines[index].text : null;
        }
        if (textLines != null) {
            return index >= 0 && index < textLines.length ? textLines[index] : null;
        }
        return null;
    }

    // Touch: the seek bar seeks (or moves the magic-edit start), the bottom corners are the play
    // and action buttons, the score line opens the score.

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Geometry repeats draw's, so that hit areas stay over what is drawn.
        int w = getWidth();
        int h = getHeight();
        float lineHeight = textPaint.getTextSize() * 1.8f;
        float barY = h - lineHeight * 2.5f;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                slideHint = false;
                // Consuming the down event makes the view receive the up event of the same touch.
                return true;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (controlsHidden) {
                    // While the controls are hidden, any tap only shows them again.
                    restoreControls();
                } else if (Math.abs(y - barY) < lineHeight && totalSec > 0) {
                    // Maps x back onto the bar: in a 1000-wide view, x 300 gives 0.25, and with
                    // 240 seconds that is 60000 ms.
                    float ratio = Math.max(0f, Math.min(1f, (x - w * 0.1f) / (w * 0.8f)));
                    long time = (long) (ratio * totalSec * 1000);
                    // In magic edit the tap moves the start marker and reports milliseconds;
                    // otherwise the seek listener gets the ratio.
                    if (supportMagicEdit && magicEditState != 0 && magicEditSeekBarListener != null) {
                        magicEditStartTime = time;
                        magicEditSeekBarListener.onMagicEditSeek(time);
                    } else if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(null, ratio);
                    }
                } else if (y > h - lineHeight * 1.8f && buttonListener != null) {
                    // Only the left and right thirds of the button row act; a tap in the middle
                    // does nothing.
                    if (x < w / 3f) {
                        buttonListener.onPlayButtonClick();
                    } else if (x > w * 2 / 3f) {
                        buttonListener.onActionClick();
                    }
                } else if (buttonListener != null && (lineScore >= 0 || lastScore >= 0)) {
                    buttonListener.onScoreClick();
                }
                // Redraws to show the state this touch changed.
                redraw();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch only clears the touching flag and calls no listener.
                touching = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
