/*
 * Groups text and image style settings (colors, font, gradient, margins, icon, played flag) in one
 * Serializable object, with one calculation: scaleToLimit scales a width/height pair for the
 * screen and shrinks it, keeping its aspect ratio, to fit a square box of 150 scaled units.
 */
package app.gift2;

import com.app.hero.ui.context.ScreenAdapter;

import java.io.Serializable;

public class ImageSpec implements Serializable {
    public String colorHex = null;
    public String textColor = null;
    public String borderColor = null;
    public String fontName = null;
    public int fontSize = 4;

    public String shadowColor = null;
    public String gradientStart = null;
    public String gradientEnd = null;
    public int strokeWidth = 0;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public String iconUrl = null;
    public int maxLines = 0;
    public int gravity = 0;
    /** 1 once the voice message has been listened to, else 0. */
    public int played = 0;

    /**
     * dim needs at least two entries, width then height, both run through ScreenAdapter.scaleFloat
     * first. If either side exceeds the limit, both are multiplied by the smaller of limit/w and
     * limit/h: scaled 300×150 with a limit of 150 becomes 150×75. A zero width gives an infinite
     * first ratio, so the height ratio is used.
     */
    public float[] scaleToLimit(float[] dim) {
        float w = ScreenAdapter.scaleFloat(dim[0]);
        float h = ScreenAdapter.scaleFloat(dim[1]);
        float tw = ScreenAdapter.scaleFloat(150);
        if ((w > tw) || (h > tw)) {
            float scale = tw / w;
            if (scale > tw / h) {
                scale = tw / h;
            }
            return new float[]{w * scale, h * scale};
        }
        return new float[]{w, h};
    }
}
