package com.app.hero.ui.player;

/**
 * Sizes shared by the lyric views: the text size of a lyric line and the padding above and below
 * it, in pixels.
 */
public final class LyricStyle {

    public static int textSize = 42;
    public static int linePadding = 12;

    private LyricStyle() {
    }
}
