/*
 * Static bitmap helpers: decoding from files and resources, exact and scaled sizes, conversion to
 * and from drawables, geometric transforms and writing to disk. A sized decode first reads only
 * the bounds, then picks a power-of-two sample size with sampleSize, then decodes for real.
 * Decodes catch OutOfMemoryError and return null. Lookups that take no Context go through the
 * application context from AppContext, and they throw IllegalStateException when that context is
 * not set yet. Many public methods are alternate names that forward to decodeFile, decodeSampled
 * or decodeResource.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ids.AppContext;

/**
 * Decodes, scales and saves bitmaps from files and drawable resources. Every decode returns null
 * when the source is missing or cannot be read.
 */
public final class BitmapLoader {

    /** When set, screens keep bitmaps they would otherwise recycle after use. */
    public static boolean skipRecycle = false;
    public static boolean keepSource = false;
    public static boolean keepBitmaps = false;

    /** When cleared, views decode their pictures again instead of keeping them. */
    public static boolean cacheEnabled = true;

    /** Longest side of a picture that compressImage writes. */
    private static final int MAX_IMAGE_SIDE = 1280;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private BitmapLoader() {
    }

    /**
     * Resource lookups without a Context come through here, so before the application context
     * exists they throw IllegalStateException instead of failing later on a null.
     */
    private static Context context() {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            throw new IllegalStateException("BitmapLoader used before the application exists");
        }
        return context;
    }

    private static Resources resources() {
        return context().getResources();
    }

    // ---- files ----

    public static Bitmap decodeFile(String path) {
        // The isFile check turns a null path, a missing file or a directory into null before
        // BitmapFactory is asked.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The file as a drawable, decoded at a sample size that keeps it at least width x height. */
    public static Drawable decodeFile(String path, int width, int height) {
        return toDrawable(decodeSampled(path, width, height));
    }

    /** Decodes the file at a sample size that keeps it at least width x height. */
    private static Bitmap decodeSampled(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // Uses two passes. With inJustDecodeBounds set, only outWidth and outHeight are filled and
        // no pixels are allocated, so the sample size is chosen before the real decode below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the bounds pass cannot read the file, outWidth and outHeight are not positive, and
        // sampleSize then returns 1.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Alias of decodeFile, as are fromFile, loadBitmap(String), loadFileBitmap, createBitmap and
     * load(String).
     */
    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path, int width, int height) {
        return decodeSampled(path, width, height);
    }

    public static Bitmap fromFile(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadFileBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap createBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap load(String path) {
        return decodeFile(path);
    }

    /**
     * Full-size decode wrapped in a BitmapDrawable; a failed decode stays null.
     */
    public static Drawable loadDrawable(String path) {
        return toDrawable(decodeFile(path));
    }

    /**
     * Each sized drawable name, loadDrawable, decodeDrawable and loadDrawableSized, ends in
     * decodeFile(path, width, height).
     */
    public static Drawable loadDrawable(String path, int width, int height) {
        return decodeDrawable(path, width, height);
    }

    public static Drawable decodeDrawable(String path) {
        return loadDrawable(path);
    }

    public static Drawable decodeDrawable(String path, int width, int height) {
        return decodeFile(path, width, height);
    }

    public static Drawable loadDrawableSized(String path, int width, int height) {
        return decodeDrawable(path, width, height);
    }

    /** The drawable cached for an image URL, or null when it is not cached yet. */
    public static Drawable readDrawable(String url) {
        // Whatever path getImagePathByUrl gives is decoded at full size; a null path, or one with
        // no file, gives null.
        return loadDrawable(DataCache.instance.getImagePathByUrl(url));
    }

    /** The picture's width and height as stored, without decoding it. */
    public static Point getImageSize(String path) {
        // Bounds-only decode. The max with 0 keeps the result from going negative, so a null or
        // unreadable path gives 0 x 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** 1 for a landscape picture, 2 for a portrait one, 0 for a square or none. */
    public static int getImageType(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        // Example: 300 x 200 gives 1, 200 x 300 gives 2, and equal sides give 0.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w > h) {
            return 1;
        }
        return h > w ? 2 : 0;
    }

    /** The clockwise rotation in degrees that the picture's EXIF data asks for. */
    public static int readRotation(String path) {
        try {
            // Any failure, whether an IOException from reading or a RuntimeException such as one
            // from a bad path, reads as no rotation.
            ExifInterface exif = new ExifInterface(path);
            // Flipped and transposed orientations fall to default and read as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The local file path of a picked image, given as a path or a file:// URI. */
    public static String getLocalPath(String pathOrUri) {
        if (pathOrUri != null && pathOrUri.startsWith("file://")) {
            return Uri.parse(pathOrUri).getPath();
        }
        return pathOrUri;
    }

    // ---- resources ----

    public static Bitmap decodeResource(int resId) {
        try {
            return BitmapFactory.decodeResource(resources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Uses the caller's context rather than resources(), so it does not depend on AppContext being
     * set.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes the resource at a sample size that keeps it at least width x height. */
    public static Bitmap decodeResource(int resId, int width, int height) {
        // Same two-pass sampling as decodeSampled. Both passes go through resources(), so this
        // needs the application context.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources(), resId, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(resources(), resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The resource scaled to exactly width x height. */
    public static Bitmap decodeScaledResource(int resId, int width, int height) {
        Bitmap bitmap = decodeResource(resId, width, height);
        // Sampling stops at a size at or above the target, so the decode is often larger. Example:
        // a 400 x 400 resource asked for at 150 x 150 decodes at sample 2 as 200 x 200 and is then
        // scaled to 150 x 150. Scaling is skipped when the size already matches.
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap loadScaledBitmap(int resId, int width, int height) {
        return decodeScaledResource(resId, width, height);
    }

    public static Bitmap loadScaledBitmap(int resId, float scale) {
        Bitmap bitmap = decodeResource(resId);
        // A scale of exactly 1 returns the decoded bitmap itself, unscaled.
        if (bitmap == null || scale == 1.0f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, scale, scale);
    }

    public static Bitmap fromResource(int resId) {
        return decodeResource(resId);
    }

    public static Bitmap loadBitmap(int resId) {
        return decodeResource(resId);
    }

    public static Bitmap loadBitmapRes(int resId) {
        return decodeResource(resId);
    }

    public static Bitmap loadResourceBitmap(int resId) {
        return decodeResource(resId);
    }

    public static Bitmap load(int resId) {
        return decodeResource(resId);
    }

    /**
     * The digits of text drawn from a strip resource that holds the glyphs 0 to 9 side by side in
     * equal widths; other characters are skipped.
     */
    public static Bitmap load(int stripResId, String text) {
        Bitmap strip = decodeResource(stripResId);
        if (strip == null || text == null) {
            return null;
        }
        // Example: a 200 x 30 strip gives 20-pixel glyphs, so the text "a12" counts two digits and
        // yields a 40 x 30 bitmap, with glyph 1 at x 0 and glyph 2 at x 20. A strip narrower than
        // ten pixels gives a width of 0 and returns null.
        int glyphWidth = strip.getWidth() / 10;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts non-ASCII decimal digits; Character.digit gives them
            // values 0 to 9, so they draw the same glyphs.
            if (Character.isDigit(text.charAt(i))) {
                count++;
            }
        }
        if (glyphWidth <= 0 || count == 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(glyphWidth * count, strip.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isDigit(c)) {
                continue;
            }
            int digit = Character.digit(c, 10);
            // The source rectangle is the digit's slot in the strip: digit 3 with 20-pixel glyphs
            // covers x 60 to 80.
            Rect src = new Rect(digit * glyphWidth, 0, (digit + 1) * glyphWidth, strip.getHeight());
            Rect dst = new Rect(x, 0, x + glyphWidth, strip.getHeight());
            canvas.drawBitmap(strip, src, dst, null);
            x += glyphWidth;
        }
        return out;
    }

    /**
     * Bounds-only decode of a resource, clamped at 0 like getImageSize; getImageHeight and
     * getDrawableWidth each read one side of it.
     */
    private static Point resourceSize(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources(), resId, options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static int getImageHeight(int resId) {
        return resourceSize(resId).y;
    }

    public static int getDrawableWidth(int resId) {
        return resourceSize(resId).x;
    }

    // ---- transforms ----

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A drawable backed by a bitmap hands back its own bitmap rather than a copy, so recycling
        // the result also recycles the drawable's bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and the max keeps the canvas at least 1 x
        // 1.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(resources(), bitmap);
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // Any multiple of 360, including 0 and negative ones, returns the same bitmap rather than
        // a new one.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The filter flag smooths the rotated pixels. For 90 or 270 degrees, the result has its
        // width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Shrinks the bitmap by the sample size, 2 halving each side. */
    public static Bitmap scaleDown(Bitmap bitmap, int sampleSize) {
        // Example: a 1000 x 600 bitmap with sample size 4 becomes 250 x 150, and each side is kept
        // at least 1.
        if (bitmap == null || sampleSize <= 1) {
            return bitmap;
        }
        int w = Math.max(bitmap.getWidth() / sampleSize, 1);
        int h = Math.max(bitmap.getHeight() / sampleSize, 1);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        // Sizes below 1 are raised to 1, since createScaledBitmap rejects zero or negative sizes.
        return toDrawable(Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true));
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // Draws an opaque rounded rectangle as a mask. SRC_IN then keeps the bitmap's pixels only
        // where the mask is, which leaves the corners transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 keeps no transparency. A null bitmap gives null here, unlike
        // ByteUtil.bitmapToBytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // ---- saving ----

    /** Writes the bitmap to path as PNG; false when nothing was written. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (path == null) {
            return false;
        }
        return saveBitmap(new File(path), bitmap);
    }

    public static boolean saveBitmap(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) {
            return false;
        }
        File parent = file.getParentFile();
        // The result of mkdirs is ignored. If the folder is still absent, opening the stream
        // throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the file even when compress fails, and compress's own
            // result is what is returned.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeBitmap(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap);
    }

    /** Re-encodes the picture at src as a JPEG of at most MAX_IMAGE_SIDE pixels a side at dst. */
    public static boolean compressImage(String src, String dst) {
        // Sampling keeps both sides at least 1280, so the decode can still be larger. Example: a
        // 4000 x 3000 photo samples at 2 to 2000 x 1500, then scales by 0.64 to 1280 x 960.
        Bitmap bitmap = decodeSampled(src, MAX_IMAGE_SIDE, MAX_IMAGE_SIDE);
        if (bitmap == null || dst == null) {
            return false;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_IMAGE_SIDE) {
            float scale = MAX_IMAGE_SIDE / (float) longest;
            bitmap = scaleBitmap(bitmap, scale, scale);
        }
        // Rotation runs after scaling, so it works on the smaller bitmap. EXIF is read from src
        // because a decoded bitmap carries none, and the rotation is drawn into the pixels that
        // are written.
        bitmap = rotateBitmap(readRotation(src), bitmap);
        // The folder of dst must already exist; otherwise opening fails and false is returned.
        try (OutputStream out = new FileOutputStream(dst)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the picture file at src to dst. */
    public static boolean copyFile(String dst, String src) {
        // Destination comes first, source second.
        if (src == null || dst == null || !new File(src).isFile()) {
            return false;
        }
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            // Copies in 8 KB chunks; read returns -1 at the end of the file, which stops the loop.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gives the largest power of two that leaves both sides at or above the target, or 1 when a
     * target side is 0 or less. Example: a 3000 x 2000 source for 500 x 500 goes 1, 2, 4 and stops
     * at 4 because 2000/8 = 250, so the decode is 750 x 500.
     */
    private static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * A copy of the pet picture with its level number drawn in the lower right corner (white on a
     * dark outline), as the praise dialog shows each growth stage. Null for a null picture.
     */
    public static Bitmap getLevelBitmap(Bitmap bitmap, int level) {
        if (bitmap == null) {
            return null;
        }
        // A mutable ARGB copy, so the caller's bitmap is left unchanged.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text is a quarter of the picture's height, and its right-aligned anchor sits a
        // sixteenth in from the right and the bottom. For 160 x 160 that is size 40, ending at x
        // 150 on baseline 150.
        paint.setTextSize(copy.getHeight() / 4f);
        paint.setTextAlign(Paint.Align.RIGHT);
        String text = String.valueOf(level);
        float x = copy.getWidth() - copy.getWidth() / 16f;
        float y = copy.getHeight() - copy.getHeight() / 16f;
        // The stroke pass, at an eighth of the text size (5 for size 40), draws the dark outline
        // first; the white fill drawn on top leaves the outline as an edge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 8f);
        paint.setColor(0xFF333333);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(text, x, y, paint);
        return copy;
    }
}
