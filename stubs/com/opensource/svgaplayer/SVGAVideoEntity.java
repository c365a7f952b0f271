// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides.
// Holds a decoded SVGA movie: its view box, frame rate, images and sprites (image frames with
// alpha, layout and transform). Vector shapes, mattes and audio of the format are not read.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SVGAVideoEntity {
    public static class Frame {
        public float alpha;
        public final RectF layout = new RectF();
        public final Matrix transform = new Matrix();
    }

    public static class Sprite {
        public String imageKey;
        public final List<Frame> frames = new ArrayList<>();
    }

    protected SVGARect videoSize = new SVGARect(0, 0, 0, 0);
    protected int fps = 15;
    protected int frames;
    protected final Map<String, Bitmap> images = new HashMap<>();
    protected final List<Sprite> sprites = new ArrayList<>();

    protected SVGAVideoEntity() {
    }

    protected SVGAVideoEntity(SVGAVideoEntity source) {
        videoSize = source.videoSize;
        fps = source.fps;
        frames = source.frames;
        images.putAll(source.images);
        sprites.addAll(source.sprites);
    }

    /** videoSize */
    public SVGARect r() {
        return videoSize;
    }

    public int getFPS() {
        return fps > 0 ? fps : 15;
    }

    public int getFrames() {
        return frames;
    }

    Map<String, Bitmap> getImages() {
        return images;
    }

    List<Sprite> getSprites() {
        return sprites;
    }
}
