/*
 * Draws an SVGA movie in one of two ways. For CENTER_CROP it takes the parent's fitted drawing,
 * clips it to the bounds and scales it about their centre by the cover scale divided by the fit
 * scale. Any other scale type, a movie with no positive size or empty bounds is drawn by the
 * parent unchanged. setScaleType redraws only when the type really changes.
 */
package svga;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGADrawable;

/**
 * SVGAPlayer's drawable over an {@link SvgaVideoItem}. The movie is fitted into the bounds;
 * with {@link ImageView.ScaleType#CENTER_CROP} it is scaled up about the centre to cover them.
 */
public class SvgaDrawable extends SVGADrawable {
    /**
     * With FIT_CENTER as the default, draw() leaves all drawing to the parent until CENTER_CROP is
     * set.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public SvgaDrawable(SvgaVideoItem videoItem) {
        super(videoItem);
    }

    public SvgaVideoItem getVideoItem() {
        return (SvgaVideoItem) d();
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // A null type is ignored, so draw() always compares against a set value.
        if (scaleType != null && this.scaleType != scaleType) {
            this.scaleType = scaleType;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        SvgaVideoItem.VideoSize size = getVideoItem().getVideoSize();
        double width = size.getVideoWidth();
        double height = size.getVideoHeight();
        if (scaleType != ImageView.ScaleType.CENTER_CROP || width <= 0 || height <= 0 || bounds.isEmpty()) {
            super.draw(canvas);
            return;
        }
        // Example: 200x100 bounds and a 100x100 movie give fit = min(2, 1) = 1 and crop = max(2,
        // 1) = 2. The factor is 2, so the fitted square grows to 200x200 and the clip trims its
        // top and bottom.
        double fit = Math.min(bounds.width() / width, bounds.height() / height);
        double crop = Math.max(bounds.width() / width, bounds.height() / height);
        float factor = (float) (crop / fit);
        // Saving and restoring to this count undoes both the clip and the scale, so later drawing
        // on the canvas is unaffected.
        int save = canvas.save();
        canvas.clipRect(bounds);
        canvas.scale(factor, factor, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
