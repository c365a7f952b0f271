// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides.
// Draws one frame of a movie: each sprite's image placed by the frame's layout and transform,
// the whole scaled to fit the bounds.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Unlike the library's drawable, which also draws vector shapes, masks and dynamic text and
 * follows the view's scale type, this one draws only bitmap sprites. It skips sprites keyed .matte
 * instead of masking with them, and always centers the movie in the bounds at the largest scale
 * that keeps its aspect ratio.
 */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF src = new RectF();
    private int currentFrame;
    private int alpha = 255;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    /** videoItem */
    public SVGAVideoEntity d() {
        return videoItem;
    }

    /** dynamicItem */
    public SVGADynamicEntity c() {
        return dynamicItem;
    }

    void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        double width = videoItem.r().b();
        double height = videoItem.r().a();
        if (width <= 0 || height <= 0 || bounds.isEmpty()) {
            return;
        }
        float scale = (float) Math.min(bounds.width() / width, bounds.height() / height);
        int save = canvas.save();
        canvas.translate(bounds.left + (float) (bounds.width() - width * scale) / 2f,
                bounds.top + (float) (bounds.height() - height * scale) / 2f);
        canvas.scale(scale, scale);
        for (SVGAVideoEntity.Sprite sprite : videoItem.getSprites()) {
            if (sprite.imageKey == null || currentFrame >= sprite.frames.size()) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            String key = sprite.imageKey.endsWith(".matte") ? null : sprite.imageKey;
            Bitmap bitmap = key == null ? null : dynamicItem.dynamicImages.get(key);
            if (bitmap == null && key != null) {
                bitmap = videoItem.getImages().get(key);
            }
            if (bitmap == null || frame.alpha <= 0f) {
                continue;
            }
            int spriteSave = canvas.save();
            canvas.concat(frame.transform);
            src.set(0, 0, frame.layout.width(), frame.layout.height());
            canvas.translate(frame.layout.left, frame.layout.top);
            paint.setAlpha(Math.round(frame.alpha * alpha));
            canvas.drawBitmap(bitmap, null, src, paint);
            canvas.restoreToCount(spriteSave);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
