package svga;

import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * A decoded SVGA movie as the app passes it around: SVGAPlayer's video entity with its size
 * readable by name.
 */
public class SvgaVideoItem extends SVGAVideoEntity {

    public static class VideoSize {
        private final double width;
        private final double height;

        VideoSize(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public double getVideoWidth() {
            return width;
        }

        public double getVideoHeight() {
            return height;
        }
    }

    public SvgaVideoItem(SVGAVideoEntity source) {
        super(source);
    }

    public VideoSize getVideoSize() {
        return new VideoSize(r().b(), r().a());
    }
}
