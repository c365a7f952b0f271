/*
 * Glide bitmap transformation. It draws the source into a pooled ARGB_8888 bitmap, scaled down by
 * sampling. It then runs a box blur as two passes of one routine, rows first and then columns,
 * over that bitmap's pixel array. radius and sampling feed the disk cache key, equals and
 * hashCode, so transforms with equal settings share cached results.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;


import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the image: it is scaled down by {@code sampling}, then each
 * pixel is averaged over a box of {@code radius} pixels, horizontally and vertically.
 */
public class BlurTransform extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public BlurTransform(int radius, int sampling) {
        // Values below 1 are raised to 1, which keeps the divisions and the blur window valid.
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 101x50 source with sampling 4 gives 25x12. The floor of 1 keeps a tiny source
        // from producing an empty bitmap.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scale draws the whole source into the smaller bitmap, and the filter flag smooths
        // the reduction.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The first pass treats each row as a line (pixels 1 apart, rows width apart) and writes
        // to temp. The second treats columns as lines and writes back into pixels.
        boxBlur(pixels, temp, width, height, 1, width);
        boxBlur(temp, pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Blurs along lines of {@code length} pixels, {@code step} apart inside a line and {@code lineStep} between lines. */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges, so edge pixels average fewer values. With
                // radius 2, i = 0 averages only pixels 0 to 2.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift yields alpha as 0 to 255, not a negative value.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel is an integer mean, with the fraction dropped.
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key holds the class name and both settings, so cached output differs whenever either
        // setting changes.
        messageDigest.update(("transform.BlurTransform:" + radius + ":" + sampling).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransform && ((BlurTransform) o).radius == radius && ((BlurTransform) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return BlurTransform.class.getName().hashCode() * 31 + radius * 17 + sampling;
    }
}
