package com.app.hero.ui.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import svga.AnimCallback;

/**
 * The view that plays a gift's SVGA animation: it plays the movie set as its drawable for loops
 * rounds (0 for endlessly), reports the end to its {@link AnimCallback}, and may clear the movie
 * once stopped. A heart-type gift keeps its last frame after it ends.
 */
public class SvgaAnimaView extends SVGAImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loops;
    private boolean clearsAfterStop = true;
    private boolean heartType;
    private AnimCallback callback;
    private boolean playing;

    private final Runnable finish = () -> {
        playing = false;
        super.w();
        if (clearsAfterStop && !heartType) setImageDrawable(null);
        if (callback != null) callback.onFinished();
    };

    public SvgaAnimaView(Context context) {
        super(context);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setHeartType(boolean heartType) {
        this.heartType = heartType;
    }

    public void setCallback(AnimCallback callback) {
        this.callback = callback;
    }

    private long movieMillis() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) return 0;
        SVGAVideoEntity movie = ((SVGADrawable) drawable).d();
        int fps = Math.max(movie.getFPS(), 1);
        return Math.max(movie.getFrames(), 1) * 1000L / fps;
    }

    public void start() {
        handler.removeCallbacks(finish);
        super.t();
        playing = super.k();
        long length = movieMillis();
        if (playing && loops > 0 && length > 0) handler.postDelayed(finish, loops * length);
    }

    /** Stops the movie; a stop before the end is reported as a cancel. */
    public void stop() {
        handler.removeCallbacks(finish);
        boolean wasPlaying = playing;
        playing = false;
        super.w();
        if (clearsAfterStop) setImageDrawable(null);
        if (wasPlaying && callback != null) callback.onCancel();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Removes the movie without telling the callback. */
    public void clear() {
        handler.removeCallbacks(finish);
        playing = false;
        super.w();
        setImageDrawable(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(finish);
        playing = false;
        super.onDetachedFromWindow();
    }
}
