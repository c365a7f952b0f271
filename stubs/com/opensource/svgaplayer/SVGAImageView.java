// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides.
// Shows a movie through SVGADrawable and steps its frames at the movie's frame rate, looping.
package com.opensource.svgaplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Unlike the library's view, this one has no loop count and no playback callback: a started movie
 * repeats without end until it is stopped, detached or given a new movie.
 */
public class SVGAImageView extends ImageView {
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        r(videoItem, new SVGADynamicEntity());
    }

    /** setVideoItem(videoItem, dynamicItem) */
    public void r(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        w();
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem, dynamicItem));
    }

    /** startAnimation */
    public void t() {
        w();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        SVGADrawable svga = (SVGADrawable) drawable;
        SVGAVideoEntity item = svga.d();
        int frames = Math.max(item.getFrames(), 1);
        animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(frames * 1000L / item.getFPS());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> svga.setCurrentFrame((Integer) a.getAnimatedValue()));
        animator.start();
    }

    /** stopAnimation */
    public void w() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** isAnimating */
    public boolean k() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        w();
    }
}
