/*
 * Captures caption colors, edge type and typeface as one immutable value built from the system
 * captioning style. fromCaptioningStyle picks a conversion by SDK level. On SDK 21 and up, each
 * attribute the style does not set falls back to the matching field of DEFAULT. On older levels,
 * fields are copied directly.
 */
package app.captions;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

import androidx.media3.common.util.Util;

public final class CaptionStyleCompat {

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    /**
     * The third argument becomes windowColor and the fifth becomes edgeColor, so the argument
     * order follows the field order.
     */
    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int standardBackgroundColor, int edgeType, int standardEdgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = standardBackgroundColor;
        this.edgeType = edgeType;
        this.edgeColor = standardEdgeColor;
        this.typeface = typeface;
    }

    /**
     * Per-field fallback on SDK 21 and above: white text on black, a transparent window, no edge,
     * white edge color and a null typeface.
     */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(
            Color.WHITE,
            Color.BLACK,
            Color.TRANSPARENT,
            CaptioningManager.CaptionStyle.EDGE_TYPE_NONE,
            Color.WHITE,
            null
    );

    public static CaptionStyleCompat fromCaptioningStyle(CaptioningManager.CaptionStyle captionStyle) {
        return Util.SDK_INT >= 21
                ? fromPlatformCaptionStyle(captionStyle)
                : fromLegacyCaptionStyle(captionStyle);
    }

    /**
     * Copies the style's fields without presence checks and sets the window color to transparent,
     * because this path never reads one from the style.
     */
    private static CaptionStyleCompat fromLegacyCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat(
                captionStyle.foregroundColor,
                captionStyle.backgroundColor,
                Color.TRANSPARENT,
                captionStyle.edgeType,
                captionStyle.edgeColor,
                captionStyle.getTypeface()
        );
    }

    /**
     * Example: a style that sets only a foreground color keeps that color. It takes the black
     * background, transparent window, no edge and white edge color from DEFAULT.
     */
    private static CaptionStyleCompat fromPlatformCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat(
                captionStyle.hasForegroundColor() ? captionStyle.foregroundColor : DEFAULT.foregroundColor,
                captionStyle.hasBackgroundColor() ? captionStyle.backgroundColor : DEFAULT.backgroundColor,
                captionStyle.hasWindowColor() ? captionStyle.windowColor : DEFAULT.windowColor,
                captionStyle.hasEdgeType() ? captionStyle.edgeType : DEFAULT.edgeType,
                captionStyle.hasEdgeColor() ? captionStyle.edgeColor : DEFAULT.edgeColor,
                captionStyle.getTypeface()
        );
    }
}
